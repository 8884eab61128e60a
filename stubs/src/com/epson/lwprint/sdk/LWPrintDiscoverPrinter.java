// Stand-in for the Epson label printer SDK (not served by any registry): network printer discovery, which
// finds none.
package com.epson.lwprint.sdk;

public class LWPrintDiscoverPrinter {
    public void stopDiscover() {
    }
}

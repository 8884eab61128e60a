// Stand-in for the Brother label printer SDK (not served by any registry): a template stored in the printer.
package com.brother.ptouch.sdk;

public class TemplateInfo {
    public int key;
    public int checksum;
    public String fileName;
}

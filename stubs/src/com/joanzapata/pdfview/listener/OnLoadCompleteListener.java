// Stand-in for the PDF viewer library (not served by any registry): told when a document is loaded.
package com.joanzapata.pdfview.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}

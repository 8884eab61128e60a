// Stand-in for the PDF viewer library (not served by any registry): told when the shown page changes.
package com.joanzapata.pdfview.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}

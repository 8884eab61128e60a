// Stand-in for the Epson label printer SDK (not served by any registry): what the app hands the printer:
// the layout (form) of each page and the text or image of each named object.
package com.epson.lwprint.sdk;

import android.graphics.Bitmap;

import java.io.InputStream;

public interface LWPrintDataProvider {
    void startOfPrint();

    void endOfPrint();

    void startPage();

    void endPage();

    int getNumberOfPages();

    InputStream getFormDataForPage(int pageNumber);

    String getStringContentData(String name, int pageNumber);

    Bitmap getBitmapContentData(String name, int pageNumber);
}

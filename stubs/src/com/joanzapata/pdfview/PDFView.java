// Stand-in for the PDF viewer library (not served by any registry); no PDF renderer is rebuilt: the view
// stays blank. Loading a file counts its pages (its "/Type /Page" objects) and tells the listeners, the
// shown page being the default page.
package com.joanzapata.pdfview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private int mPageCount;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return mPageCount;
    }

    /**
     * Only resets the count in this stub, while the library's recycle also frees the pages it has
     * rendered.
     */
    public void recycle() {
        mPageCount = 0;
    }

    public class Configurator {
        private final File mFile;
        private int mDefaultPage = 1;
        private OnPageChangeListener mOnPageChange;
        private OnLoadCompleteListener mOnLoad;

        Configurator(File file) {
            mFile = file;
        }

        public Configurator defaultPage(int page) {
            mDefaultPage = page;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            mOnPageChange = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            mOnLoad = listener;
            return this;
        }

        /**
         * Ignores its argument, as enableSwipe and mask do; the library's Configurator uses them
         * to show a minimap, allow swiping and draw a mask.
         */
        public Configurator showMinimap(boolean show) {
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        public Configurator mask(int color, int alpha) {
            return this;
        }

        public void load() {
            int pages = 0;
            try {
                Matcher m = PAGE.matcher(new String(Files.readAllBytes(mFile.toPath()), "ISO-8859-1"));
                while (m.find()) pages++;
            } catch (IOException e) {
                pages = 0;
            }
            mPageCount = pages;
            if (mOnLoad != null) mOnLoad.loadComplete(pages);
            if (mOnPageChange != null) mOnPageChange.onPageChanged(Math.min(mDefaultPage, pages), pages);
        }
    }
}

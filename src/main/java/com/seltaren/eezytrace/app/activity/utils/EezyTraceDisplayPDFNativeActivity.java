package com.seltaren.eezytrace.app.activity.utils;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltaren.eezyandroidlib.Listener.OnSwipeTouchListener;
import com.seltaren.eezyandroidlib.widget.TouchImageView;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.helper.UIHelper;
import com.seltaren.eezytrace.app.widget.FooterBar;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;

import java.io.File;
import java.io.IOException;

/**
 * <p>
 * EezyTrace Activity visualization native PDF (Android 5.0+)
 * </p>
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public abstract class EezyTraceDisplayPDFNativeActivity extends EezyTraceActivity implements View.OnClickListener {

    /************************************************************************************************************
     * CONSTANTS
     ***********************************************************************************************************/
    /**
     * The file extension pdf
     */
    private static final String PDF_EXTENSION = ".pdf";
    /**
     * The dot caracter
     */
    private static final String DOT = ".";
    /**
     * Key string for saving the state of the current page index.
     */
    private static final String STATE_CURRENT_PAGE_INDEX = "current_page_index";

    /************************************************************************************************************
     * ATTRIBUTES
     ***********************************************************************************************************/
    /**
     * Screen mode (landscape or portrait)
     */
    private String mScreenMode = "";
    /**
     * {@link ParcelFileDescriptor} has an underlying file descriptor.
     */
    private ParcelFileDescriptor mFileDescriptor;
    /**
     * {@link PdfRenderer} to render the PDF.
     */
    private PdfRenderer mPdfRenderer;
    /**
     * Page using the current rendered page.
     */
    private PdfRenderer.Page mCurrentPage;
    /**
     * The path of the PDF file
     */
    private String mPdfPath;
    /**
     * Touch Image view
     */
    private TouchImageView mTouchImageView;
    /**
     * Button go to the previous page
     */
    private LinearLayout mPreviousPhoto;
    /**
     * Button go to the next page
     */
    private LinearLayout mNextPhoto;
    /**
     * Text view with the current page index/count displayed
     */
    private TextView mPageCurrentCount;

    /************************************************************************************************************
     * METHODS
     ***********************************************************************************************************/

    /**
     * Gets the intent extra key of the PDF path
     */
    public abstract String getExtraIntentPDF();

    /**
     * Listener when the user pressed the back button.
     */
    @Override
    public void onBackPressed() {
        // Delegates unchanged to the parent class.
        super.onBackPressed();
    }

    /**
     * Orientation listener
     * @param newConfig the new configuration
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Orientations other than landscape or portrait leave mScreenMode as it was, so the footer
        // label keeps the previous mode.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mScreenMode = getString(R.string.landscape);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mScreenMode = getString(R.string.portrait);
        }

        // init footer bar
        try {
            // Relabels the rotate button to match the new orientation. A footer failure is only
            // logged and the page stays displayed.
            initFooterBar();
        } catch (PlatformException e) {
            mLogger.error("error during initFooterBar", e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initUI() {
        mFooterBar = new FooterBar(this);

        mPreviousPhoto = (LinearLayout) findViewById(R.id.previousPhoto);
        mNextPhoto = (LinearLayout) findViewById(R.id.nextPhoto);
        mTouchImageView = (TouchImageView) findViewById(R.id.pdfView);
        mPageCurrentCount = (TextView) findViewById(R.id.pageCurrentCount);

        mPreviousPhoto.setOnClickListener(this);
        mNextPhoto.setOnClickListener(this);

        // touch listener
        mTouchImageView.setOnTouchListener(new OnSwipeTouchListener(this, mTouchImageView) {
            @Override
            protected void onSwipeLeft(View view) {
                // Swiping left moves forward. The page count bounds it, so on the last page
                // nothing happens.
                int indexToGo = mCurrentPage.getIndex() + 1;
                int pageCount = mPdfRenderer.getPageCount();
                if (indexToGo < pageCount) {
                    showPage(indexToGo);
                }
            }

            @Override
            protected void onSwipeTop(View view) {
                // DO NOTHING
            }

            @Override
            protected void onSwipeBottom(View view) {
                // DO NOTHING
            }

            @Override
            protected void onSwipeRight(View view) {
                // Swiping right moves back and stops at index 0.
                int indexToGo = mCurrentPage.getIndex() - 1;
                if (indexToGo >= 0) {
                    showPage(indexToGo);
                }
            }
        });

        // The subclass supplies the extra key. The returned path may be null when the intent lacks
        // that extra.
        mPdfPath = getPDFPathFromIntent(getExtraIntentPDF());

        // The suffix from the last dot must equal ".pdf" exactly and case-sensitively. "doc.pdf"
        // opens, while "doc.PDF" or "doc.pdf.bak" takes the error branch and closes the screen.
        if (mPdfPath != null && mPdfPath.lastIndexOf(DOT) >= 0 && mPdfPath.substring(mPdfPath.lastIndexOf(DOT)).equals(PDF_EXTENSION)) {

            // open render
            try {
                // When the file cannot be opened, the error is logged and the activity finishes
                // before any page is shown.
                openRenderer();
            } catch (IOException e) {
                mLogger.error("error during open document", new PlatformException(CodeException.IO_ERROR, "error during open document", e));
                actionOnError();
                return;
            }

            // Show the first page by default.
            int index = 0;

            // A document with zero pages makes showPage return at once, leaving mCurrentPage null
            // and the view empty.
            showPage(index);
        } else {
            mLogger.debug(getApplicationContext(), getString(R.string.file_must_be_pdf_message));
            Toast.makeText(this, getString(R.string.file_must_be_pdf_message), Toast.LENGTH_LONG).show();
            actionOnError();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void actionOnError() {
        // Every error path of this screen ends the activity.
        finish();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initFooterBar() throws PlatformException {
        // BACK BUTTON
        mFooterBar.getGoBackButtonTitle().setText(getString(R.string.footer_button_back));

        // Only small screens get the rotate toggle. On big screens the button stays in the layout
        // but is invisible.
        if (!UIHelper.isBigScreen(this)) {
            // NEXT BUTTON
            if (mScreenMode.equals(getString(R.string.landscape))) {
                // The label names the mode the button switches to, not the current one. In
                // landscape it reads the portrait label.
                mFooterBar.getGoNextButtonTitle().setText(getString(R.string.footer_button_portrait));
            } else {
                mFooterBar.getGoNextButtonTitle().setText(getString(R.string.footer_button_landscape));
            }

            // The toggle only updates mScreenMode, the label and the requested orientation.
            // onConfigurationChanged then fires if the activity handles the rotation itself.
            mFooterBar.getGoNextButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mScreenMode.equals(getString(R.string.landscape))) {
                        mFooterBar.getGoNextButtonTitle().setText(getString(R.string.footer_button_portrait));
                        mScreenMode = getString(R.string.portrait);

                        // orientation
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        // The second request replaces the first, leaving the sensor free to choose
                        // either portrait rotation.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    } else {
                        mFooterBar.getGoNextButtonTitle().setText(getString(R.string.footer_button_landscape));
                        mScreenMode = getString(R.string.landscape);

                        // orientation
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        // As above, the sensor variant lets the device pick either landscape
                        // rotation.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                }
            });
        } else {
            mFooterBar.getGoNextButton().setVisibility(View.INVISIBLE);
        }

        mFooterBar.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Releases the open page, the renderer and the file descriptor. A close failure is
            // only logged.
            closeRenderer();
        } catch (IOException e) {
            mLogger.error("error during close document", new PlatformException(CodeException.IO_ERROR, "error during close document", e));
        }
    }

    /**
     * Click listener of the previous and next page buttons.
     */
    @Override
    public void onClick(View view) {
        // No bounds are checked here. The buttons are hidden on the first and last page by
        // updateUi, and showPage itself guards only the upper bound.
        switch (view.getId()) {
            case R.id.nextPhoto: {
                // Show the next page.
                showPage(mCurrentPage.getIndex() + 1);
                break;
            }
            case R.id.previousPhoto: {
                // Show the previous page.
                showPage(mCurrentPage.getIndex() - 1);
                break;
            }
        }
    }

    /**
     * Gets the PDF path from the intent
     * @return the PDF path
     */
    private String getPDFPathFromIntent(String INTENT_EXTRA_PDF) {

        Intent intent = getIntent();
        // The result is "" when there is no intent, and null when the intent lacks the extra.
        String pdf = "";
        if (intent != null) {
            pdf = intent.getStringExtra(INTENT_EXTRA_PDF);
        }

        return pdf;
    }

    /**
     * Sets up a {@link PdfRenderer} and related resources.
     *
     * @throws IOException When the PDF file cannot be opened.
     */
    private void openRenderer() throws IOException {
        File file = null;

        // With an empty path only a toast is shown, and mPdfRenderer stays null.
        if (!TextUtils.isEmpty(mPdfPath)) {
            file = new File(mPdfPath);
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.pdf_file_not_found), Toast.LENGTH_LONG).show();
        }

        if (file != null) {
            // PdfRenderer needs a seekable descriptor, so the file is opened directly and
            // read-only.
            mFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            mPdfRenderer = new PdfRenderer(mFileDescriptor);
        }
    }

    /**
     * Closes the {@link PdfRenderer} and related resources.
     *
     * @throws IOException When the PDF file cannot be closed.
     */
    private void closeRenderer() throws IOException {
        // The order matters. PdfRenderer refuses to close while a page is still open, so the page
        // is closed first, then the renderer, then the descriptor.
        if (null != mCurrentPage) {
            mCurrentPage.close();
        }
        if (null != mPdfRenderer) {
            mPdfRenderer.close();
        }
        if (null != mFileDescriptor) {
            mFileDescriptor.close();
        }
    }

    /**
     * Shows the specified page of PDF to the screen.
     *
     * @param index The page index.
     */
    private void showPage(int index) {
        // Indexes at or past the page count are ignored. The bitmap is the page size in points at
        // one pixel per point, so an A4 page (595 x 842) takes about 2 MB at 4 bytes per pixel.
        if (mPdfRenderer.getPageCount() <= index) {
            return;
        }
        // Close the current page before opening another one.
        if (null != mCurrentPage) {
            // PdfRenderer allows only one open page at a time, and openPage fails while another
            // page is open.
            mCurrentPage.close();
        }

        // Use `openPage` to open a specific page in PDF.
        mCurrentPage = mPdfRenderer.openPage(index);

        // Important: the destination bitmap must be ARGB (not RGB).
        Bitmap bitmap = Bitmap.createBitmap(mCurrentPage.getWidth(), mCurrentPage.getHeight(), Bitmap.Config.ARGB_8888);

        // Here, we render the page onto the Bitmap.
        // To render a portion of the page, use the second and third parameter. Pass nulls to get the default result.
        // Pass either RENDER_MODE_FOR_DISPLAY or RENDER_MODE_FOR_PRINT for the last parameter.
        mCurrentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

        // Display the page
        mTouchImageView.setImageBitmap(bitmap);

        // Update the state of the UI
        updateUi();
    }

    /**
     * Updates the state of the UI controls.
     */
    private void updateUi() {
        int index = mCurrentPage.getIndex();
        int pageCount = mPdfRenderer.getPageCount();

        // Hides "previous" on the first page. INVISIBLE keeps the layout from shifting.
        if (index != 0)
            mPreviousPhoto.setVisibility(View.VISIBLE);
        else
            mPreviousPhoto.setVisibility(View.INVISIBLE);

        // Hides "next" on the last page. Example: with index 4 of 5 pages, 5 < 5 is false.
        if (index + 1 < pageCount)
            mNextPhoto.setVisibility(View.VISIBLE);
        else
            mNextPhoto.setVisibility(View.INVISIBLE);

        // Shows a 1-based position, so index 0 of 12 pages reads "1 / 12".
        String pageCurrentCount = Integer.toString(index + 1) + " / " + Integer.toString(pageCount);
        mPageCurrentCount.setText(pageCurrentCount);
    }
}

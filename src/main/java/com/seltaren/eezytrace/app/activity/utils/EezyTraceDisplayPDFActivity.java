/*
 * Base screen for PDF viewing. It takes a file path from the intent extra whose key the subclass
 * gives through getExtraIntentPDF, checks it in getFile and loads it into a PDFView with a
 * progress dialog that the load-complete listener closes. Page changes are kept in pageNumber,
 * which is the default page for display. On small screens the footer offers a portrait/landscape
 * toggle tracked in screenMode; onConfigurationChanged updates that mode and rebuilds the footer.
 * initUI must create mFooterBar, because the base onCreate calls initFooterBar after initUI.
 */
package com.seltaren.eezytrace.app.activity.utils;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.helper.UIHelper;
import com.seltaren.eezytrace.app.widget.FooterBar;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.log.Logger;
import com.google.common.io.Files;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;

/**
 * Use Library <b>Android-pdfview</b>
 */
public abstract class EezyTraceDisplayPDFActivity extends EezyTraceActivity implements OnPageChangeListener {
    /**
     * This private logger hides the public static mLogger of EezyTraceActivity inside this class.
     */
    private static final Logger mLogger = Logger.getLogger(EezyTraceDisplayPDFActivity.class);

    private static final String PDF_MIMETYPE = "application/pdf";

    private PDFView pdfView;

    /**
     * Starts at 1, is updated by onPageChanged and is passed to defaultPage when display loads a
     * file.
     */
    private int pageNumber = 1;

    /**
     * Holds a localized R.string.landscape or R.string.portrait value; while empty it differs from
     * landscape, so the footer first offers the landscape button.
     */
    private String screenMode = "";

    private String pdfPath = "";

    private ProgressDialog mProgress;

    @Override
    public void onPageChanged(int page, int pageCount) {
        // Keeps the last page shown so a later call to display reopens at that page.
        setPageNumber(page);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Permet de définir les comportements à adopter si le mode écran est changé en cours d'utilisation
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Other orientation values leave screenMode unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setScreenMode(getString(R.string.landscape));
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setScreenMode(getString(R.string.portrait));
        }
        try {
            // Re-running initFooterBar relabels the toggle for the new mode and reinstalls both
            // click listeners.
            initFooterBar();
        } catch (PlatformException e) {
            mLogger.error("error during initFooterBar", e);
        }
    }

    /**
     * Configure l'UI de l'activité selon la résolution disponible
     */
    @Override
    protected void initUI() {

        // The footer must exist before the base onCreate calls initFooterBar, which dereferences
        // it.
        mFooterBar = new FooterBar(this);

        // Configure vars
        pdfView = (PDFView) findViewById(R.id.pdfView);

        pdfPath = getPDFPathFromIntent(getExtraIntentPDF());
        File file = getFile(pdfPath);

        // A null file means getFile has already shown a toast explaining why, so the screen
        // closes.
        if (file != null) {
            try {
                pdfView.recycle();
                // The dialog stays up until OnLoadCompletePDFListener dismisses it.
                mProgress = ProgressDialog.show(this, this.getString(R.string.capture_title),
                        this.getString(R.string.open_pdf_file_message));
                display(file, pdfView);

            } catch (Exception e) {
                mLogger.error("error during the configuration", new PlatformException(CodeException.STANDARD_EXCEPTION,
                        "error during the configuration", e));
            }

        } else {
            this.finish();
        }
    }

    /**
     * return the file if it exists and is a pdf, null otherwise
     * @param pdfPath
     * @return
     */
    protected File getFile(String pdfPath) {

        // A file is kept only if the path is non-empty, the file exists and the MIME type from its
        // extension equals application/pdf, ignoring case. For example, "manual.pdf" gives the
        // extension "pdf" and passes, while "manual.txt" maps to another type and returns null. An
        // extension with no known type gives a null MIME type and is also rejected.
        File file = null;

        if (!TextUtils.isEmpty(pdfPath)) {
            file = new File(pdfPath);

        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.pdf_file_not_found),
                    Toast.LENGTH_LONG).show();
        }

        // An empty path reaches this else branch too, so the user sees both the not-found and the
        // no-file toasts.
        if ((file != null) && (file.exists())) {

            String MimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(Files.getFileExtension(pdfPath)); // type MIME du fichier

            // Vérifie que le fichier est un pdf
            if (!PDF_MIMETYPE.equalsIgnoreCase(MimeType)) {
                Toast.makeText(this, this.getString(R.string.file_must_be_pdf_message), Toast.LENGTH_LONG).show();
                file = null;
            }
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_pdf_file_to_display),
                    Toast.LENGTH_LONG).show();
            file = null;
        }

        return file;
    }

    /**
     * Returns "" when there is no intent, and whatever getStringExtra gives (possibly null) when
     * the extra is missing; getFile treats both as empty.
     */
    protected String getPDFPathFromIntent(String INTENT_EXTRA_PDF) {

        Intent intent = getIntent();

        String pdf = "";

        if (intent != null) {
            pdf = intent.getStringExtra(INTENT_EXTRA_PDF);
        }
        return pdf;
    }

    protected void display(File file, PDFView pdfView) {

        // A null view gets a toast here and another from the else branch below.
        if (pdfView == null) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_pdf_file_to_display),
                    Toast.LENGTH_LONG).show();
        }

        if ((pdfView != null) && (file != null) && file.exists()) {

            // The document opens at the stored pageNumber and reports page changes back to this
            // activity.
            pdfView.fromFile(file).defaultPage(getPageNumber()).onPageChange(this).onLoad(new OnLoadCompletePDFListener())
                    .showMinimap(true).enableSwipe(true).mask(0xFFFFFFFF, 0x000000FF) // white mask, alpha 255
                    .load();

        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_pdf_file_to_display),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void actionOnError() {
    }

    /**
     * Key of the intent extra that holds the PDF file path.
     */
    public abstract String getExtraIntentPDF();

    private class OnLoadCompletePDFListener implements OnLoadCompleteListener {

        @Override
        public void loadComplete(int nbPages) {

            mProgress.dismiss();
        }
    }

    public String getScreenMode() {
        // Compared against the localized landscape string, so it must hold values taken from the
        // same resources.
        return screenMode;
    }

    public void setScreenMode(String screenMode) {
        this.screenMode = screenMode;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    /**
     * Si l'utilisateur n'est pas sur une tablette, propose de changer le mode d'orientation
     */
    @Override
    protected void initFooterBar() throws PlatformException {

        mFooterBar.getGoBackButtonTitle().setText(this.getString(R.string.footer_button_back));

        // Only small screens get the orientation toggle, matching the portrait lock the base
        // onCreate applies to them.
        if (!UIHelper.isBigScreen(this)) {

            // définir le statut de départ du footer
            if (getScreenMode().equals(getString(R.string.landscape))) {
                // The button offers the mode opposite to the current one.
                mFooterBar.getGoNextButtonTitle().setText(this.getString(R.string.footer_button_portrait));
            } else {
                mFooterBar.getGoNextButtonTitle().setText(this.getString(R.string.footer_button_landscape));
            }

            // Comportement du clic sur le boutton portrait or landscape
            mFooterBar.getGoNextButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Requesting a new orientation leads to onConfigurationChanged, which sets
                    // screenMode from the real orientation and relabels the footer again.
                    if (getScreenMode().equals(getString(R.string.landscape))) {
                        mFooterBar.getGoNextButtonTitle().setText(EezyTraceDisplayPDFActivity.this.getString(R.string.footer_button_portrait));
                        EezyTraceDisplayPDFActivity.this.setScreenMode(getString(R.string.portrait));
                        EezyTraceDisplayPDFActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    } else {
                        mFooterBar.getGoNextButtonTitle().setText(EezyTraceDisplayPDFActivity.this.getString(R.string.footer_button_landscape));
                        EezyTraceDisplayPDFActivity.this.setScreenMode(getString(R.string.landscape));
                        EezyTraceDisplayPDFActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                }
            });

        } else {
            // sur une tablette
            mFooterBar.getGoNextButton().setVisibility(View.INVISIBLE);
        }

        // retour au menu précédent
        mFooterBar.getGoBackButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The viewer is cleared before finishing so the loaded document is released when
                // leaving.
                mProgress.dismiss();
                pdfView.recycle();
                EezyTraceDisplayPDFActivity.this.finish();
            }
        });
    }
}

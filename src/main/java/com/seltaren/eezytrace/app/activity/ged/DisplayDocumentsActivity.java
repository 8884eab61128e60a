/*
 * Displays a PDF whose path arrives in the "PDF" intent extra, using the shared PDFView screen,
 * and fills the header bar with the current section label, the local user's name and the alert
 * bell. The base onCreate calls initUI before initHeaderBar, and then builds the footer because
 * showFooterBar returns true.
 */
package com.seltaren.eezytrace.app.activity.ged;

import android.view.View;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.utils.EezyTraceDisplayPDFActivity;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.User;

/**
 * Use Library <b>Android-pdfview</b>
 */
public class DisplayDocumentsActivity extends EezyTraceDisplayPDFActivity {

    private Section mSection;
    private User mUser;

    /**
     * The caller must put the file path under this key, because the base initUI reads it through
     * getPDFPathFromIntent.
     */
    @Override
    public String getExtraIntentPDF() {
        return "PDF";
    }

    @Override
    protected int getLayoutResourceId() {
        // The layout must hold a view with id pdfView, which the base initUI casts to PDFView, and
        // the header bar id returned below.
        return R.layout.activity_display_pdf;
    }

    @Override
    protected Integer getHeaderBarResourceId() {
        return R.id.headerBarView;
    }

    @Override
    protected boolean showFooterBar() {
        return true;
    }

    @Override
    protected void initHeaderBar() throws PlatformException {

        // Section
        mSection = null;
        // The full Section is loaded through the DAO by the session's section id.
        // With no section, no section label is set.
        if (mSession.getSection() != null) {
            mSection = SectionDAO.getInstance().findById(mSession.getSection().getId());
        }

        // Utilisateur
        mUser = SessionApplication.getInstance().getUserLocal();

        // HeaderBar
        if (mSection != null) {
            // The section label doubles as a button that opens the section list and finishes this
            // screen.
            mHeaderBarView.setTextLabel(mSection.getLabel(), mExitSectionClickedHandler);
        }

        // With no local user the name area keeps its layout default, and only the bell is set.
        if (mUser != null) {
            mHeaderBarView.setName(mUser.getFirstName(), mUser.getLastName(), mExitUserClickedHandler);
        }

        // Bell
        mHeaderBarView.setBellVisibility(View.VISIBLE, mAlertClickedHandler);
    }

}

/*
 * Shows a PDF through the native PDF base screen and fills its header bar with the section label,
 * the user's name and the alert bell. Unlike DisplayDocumentsActivity, it takes the Section
 * straight from the session object instead of reloading it by id through the DAO.
 */
package com.seltaren.eezytrace.app.activity.ged;

import android.view.View;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.utils.EezyTraceDisplayPDFNativeActivity;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.User;

public class DisplayDocumentsNativeActivity extends EezyTraceDisplayPDFNativeActivity {

    private Section mSection;
    private User mUser;

    @Override
    public String getExtraIntentPDF() {
        // The same "PDF" key as DisplayDocumentsActivity, so a caller can pass the path under one
        // key to either screen.
        return "PDF";
    }

    @Override
    protected int getLayoutResourceId() {
        // This is a separate layout from the PDFView screen, matching the native base class.
        return R.layout.activity_display_pdf_native;
    }

    @Override
    protected Integer getHeaderBarResourceId() {
        return R.id.headerBarView;
    }

    @Override
    protected boolean showFooterBar() {
        // When true, the base onCreate calls initFooterBar after the header bar is built.
        return true;
    }

    @Override
    protected void initHeaderBar() throws PlatformException {

        // Section
        mSection = SessionApplication.getInstance().getSection();

        // Utilisateur
        mUser = SessionApplication.getInstance().getUserLocal();

        // HeaderBar
        if (mSection != null) {
            // If the session has no section, no label or exit handler is set.
            mHeaderBarView.setTextLabel(mSection.getLabel(), mExitSectionClickedHandler);
        }

        if (mUser != null) {
            mHeaderBarView.setName(mUser.getFirstName(), mUser.getLastName(), mExitUserClickedHandler);
        }

        // Bell
        mHeaderBarView.setBellVisibility(View.VISIBLE, mAlertClickedHandler);

    }

}

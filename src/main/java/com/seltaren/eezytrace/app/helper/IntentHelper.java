/*
 * Builds the app's navigation steps. Some methods return an Intent for the caller to start; the
 * others immediately swap a fragment into a container of the given activity. The users and
 * sections builders log out through SessionApplication while building the Intent, and the
 * identification and processus builders clear the current processus, so these calls change session
 * state even if the Intent is never started. Fragment methods target frame_main_container,
 * extern_view_container or frame_notif_container, and most push the change onto the back stack.
 * Every fragment method commits with commitAllowingStateLoss, so it can run after the activity has
 * saved its state, though the change may then be lost if the activity is restored. Alerts go
 * through the support fragment manager; the rest use the platform fragment manager.
 */
package com.seltaren.eezytrace.app.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.AssistanceActivity;
import com.seltaren.eezytrace.app.activity.IdentificationActivity;
import com.seltaren.eezytrace.app.activity.InitTabletActivity;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.activity.SectionsActivity;
import com.seltaren.eezytrace.app.activity.UsersActivity;
import com.seltaren.eezytrace.app.activity.ged.DisplayDocumentsActivity;
import com.seltaren.eezytrace.app.activity.ged.DisplayDocumentsNativeActivity;
import com.seltaren.eezytrace.app.fragment.ActionCorrectiveFragment;
import com.seltaren.eezytrace.app.fragment.AlertsFragment;
import com.seltaren.eezytrace.app.fragment.DisplayMainGedFragment;
import com.seltaren.eezytrace.app.fragment.EezyTraceChecklistRecordMainFragment;
import com.seltaren.eezytrace.app.fragment.EezyTraceMultiRecordMainFragment;
import com.seltaren.eezytrace.app.fragment.EezyTraceRecordMainFragment;
import com.seltaren.eezytrace.app.fragment.FinishedRecordsFragment;
import com.seltaren.eezytrace.app.fragment.OnGoingRecordsFragment;
import com.seltaren.eezytrace.app.fragment.PhotoMainViewerFragment;
import com.seltaren.eezytrace.app.fragment.TodoTasksFragment;
import com.seltaren.eezytrace.app.fragment.TypeRecordFragment;
import com.seltaren.eezytrace.app.fragment.ValidationNCFragment;
import com.seltaren.eezytrace.app.fragment.camera.CameraMultipleControlUpdateFragment;
import com.seltaren.eezytrace.app.fragment.camera.CameraMultipleRecordUpdateFragment;
import com.seltaren.eezytrace.app.fragment.camera.WebCamMultipleControlUpdateFragment;
import com.seltaren.eezytrace.app.fragment.camera.WebCamMultipleRecordUpdateFragment;
import com.seltaren.eezytrace.app.fragment.ged.VideoViewerFragment;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;

/**
 * Holds no state and has only static methods, so each call acts only on its context argument and
 * the SessionApplication singleton.
 */
public final class IntentHelper {

    /**
     * Get Intent for start InitTabletActivity.
     *
     * @param context : activity context
     * @return Intent
     */
    public static Intent getInitSiteIntent(final Context context) {
        return new Intent(context, InitTabletActivity.class);
    }

    /**
     * Get Intent for start UsersActivity.
     *
     * @param context : App Context
     * @return Intent
     */
    public static Intent getUsersIntent(Context context, boolean wake) {
        // The caller must start the returned Intent itself; this method only prepares it and logs
        // out.
        final Intent userIntent = new Intent(context, UsersActivity.class);

        // FLAG_ACTIVITY_NEW_TASK lets the Intent be started from a non-Activity context such as
        // the application context.
        userIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // UsersActivity must read the flag back under the same "WAKE_EEZYTRACE" key.
        userIntent.putExtra("WAKE_EEZYTRACE", wake);
        // Logout happens here, while the Intent is built and before UsersActivity exists, so the
        // session is already ended when the caller starts it.
        SessionApplication.getInstance().logout();
        return userIntent;
    }

    /**
     * Get Intent for start IdentificationActivity.
     *
     * @param context : App Context
     * @return Intent
     */
    public static Intent getIdentificationIntent(Context context) {
        // The processus is cleared as soon as the Intent is requested, not when
        // IdentificationActivity opens.
        SessionApplication.getInstance().clearProcessus();
        return new Intent(context, IdentificationActivity.class);
    }

    /**
     * Get Intent for start ProcessusActivity.
     *
     * @param context : App Context
     * @return Intent
     */
    public static Intent getProcessusIntent(final Context context) {
        // Same clearing as for identification, so ProcessusActivity always starts without a
        // previously selected processus.
        SessionApplication.getInstance().clearProcessus();
        return new Intent(context, ProcessusActivity.class);
    }

    /**
     * Show the TypeRecordFragment in the main container.
     *
     * @param context : App Context
     */
    public static void getTypeRecordsIntent(ProcessusActivity context) {
        // The record tab state is cleared before the type list is shown, and the activity is
        // passed to do it; the tag "type_record_main_fragment" lets the fragment be found again
        // with findFragmentByTag.
        SessionApplication.getInstance().clearTabRecord(context);
        context.getFragmentManager().beginTransaction()
                .replace(R.id.frame_main_container, TypeRecordFragment.newInstance(), "type_record_main_fragment").addToBackStack(null)
                .commitAllowingStateLoss();


    }

    public static void getRecordIntent(Activity context) {
        // Puts the record screen in the main container; getToValidateRecordIntent and
        // getRecordIntentInExternView run the same transaction against extern_view_container.
        context.getFragmentManager().beginTransaction()
                .replace(R.id.frame_main_container, EezyTraceRecordMainFragment.newInstance(), "record_main_fragment").addToBackStack(null)
                .commitAllowingStateLoss();
    }

    public static void getToValidateRecordIntent(Activity context) {
        // Runs the same transaction as getRecordIntentInExternView.
        context.getFragmentManager().beginTransaction()
                .replace(R.id.extern_view_container, EezyTraceRecordMainFragment.newInstance(), "record_main_fragment").addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * method launching the fragment for actionCorrective
     *
     * @param context App context
     * @param action  value passed to the fragment
     */
    public static void getActionCorrectives(Activity context, String action) {
        // Not added to the back stack, so pressing back does not undo this replace; the fragment
        // is tagged "anomaly_fragment" and receives the action string through newInstance.
        context.getFragmentManager().beginTransaction()
                .replace(R.id.extern_view_container, ActionCorrectiveFragment.newInstance(action), "anomaly_fragment")
                .commitAllowingStateLoss();
    }

    /**
     * method launching the fragment for Display Main Ged.
     *
     * @param context App context
     */
    public static void getDocumentsIntent(Activity context, int action) {
        // No tag is given here, so this fragment cannot be looked up by tag afterwards; the int
        // action goes to newInstance.
        context.getFragmentManager().beginTransaction()
                .replace(R.id.frame_main_container, DisplayMainGedFragment.newInstance(action)).addToBackStack(null)
                .commitAllowingStateLoss();
    }


    /**
     * Get Intent for start Display PDF.
     *
     * @param context : App Context
     * @param urlPDF  : URL of PDF
     * @return Intent
     */
    public static Intent getDisplayPDFIntent(final Context context, String urlPDF) {
        final Intent displayPDFIntent = new Intent(context, DisplayDocumentsActivity.class);
        // The URL travels under the "PDF" key, which DisplayDocumentsActivity must read.
        displayPDFIntent.putExtra("PDF", urlPDF);
        return displayPDFIntent;
    }

    /**
     * Get Intent for start Display PDF via DisplayDocumentsNativeActivity.
     */
    public static Intent getDisplayPDFNativeIntent(final Context context, String urlPDF) {
        final Intent displayPDFNativeIntent = new Intent(context, DisplayDocumentsNativeActivity.class);
        // Uses the same "PDF" key as getDisplayPDFIntent, so callers can switch between the two
        // viewers without changing the extra.
        displayPDFNativeIntent.putExtra("PDF", urlPDF);
        return displayPDFNativeIntent;
    }

    /**
     * Get Intent for start Display Video.
     *
     * @param context : App Context
     * @param fileUrl : URL of Video
     */
    public static void getDisplayVideoIntent(Activity context, String fileUrl) {
        // Despite its name this returns nothing: it shows the video fragment directly, without
        // adding it to the back stack.
        context.getFragmentManager().beginTransaction()
                .replace(R.id.extern_view_container, VideoViewerFragment.newInstance(fileUrl), "video_fragment")
                .commitAllowingStateLoss();
    }


    public static void getCameraMultipleControlUpdateIntent(Activity context, int controlId) {
        // All four camera and webcam methods use extern_view_container and the tag
        // "camera_fragment", so opening any of them replaces whichever one is showing.
        context.getFragmentManager().beginTransaction()
                .replace(R.id.extern_view_container, CameraMultipleControlUpdateFragment.newInstance(controlId), "camera_fragment").addToBackStack(null)
                .commitAllowingStateLoss();
    }

    public static void getCameraMultipleRecordUpdateIntent(Activity context, int recordId, Boolean visibility) {
        // visibility is a boxed Boolean and is passed to newInstance as is, null included.
        context.getFragmentManager().beginTransaction()
                .replace(R.id.extern_view_container, CameraMultipleRecordUpdateFragment.newInstance(recordId, visibility), "camera_fragment").addToBackStack(null)
                .commitAllowingStateLoss();
    }

    public static void getWebcamMultipleControlUpdateIntent(Activity context, int controlId) {
        context.getFragmentManager().beginTransaction()
                .replace(R.id.extern_view_container, WebCamMultipleControlUpdateFragment.newInstance(controlId), "camera_fragment").addToBackStack(null)
                .commitAllowingStateLoss();
    }

    public static void getWebcamMultipleRecordUpdateIntent(Activity context, int recordId, Boolean visibility) {
        // Webcam counterpart of getCameraMultipleRecordUpdateIntent, taking the same record id and
        // visibility arguments.
        context.getFragmentManager().beginTransaction()
                .replace(R.id.extern_view_container, WebCamMultipleRecordUpdateFragment.newInstance(recordId, visibility), "camera_fragment").addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Get Intent for start SectionsActivity.
     *
     * @param context : App Context
     * @return Intent
     */
    public static Intent getSectionsIntent(Context context, boolean wake) {
        final Intent sectionIntent = new Intent(context, SectionsActivity.class);

        // As in getUsersIntent, NEW_TASK allows starting from a non-Activity context, and the wake
        // flag uses the same "WAKE_EEZYTRACE" key.
        sectionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sectionIntent.putExtra("WAKE_EEZYTRACE", wake);
        // Logs out first, then removes the selected section, so the sections screen opens with
        // neither a user nor a section set.
        SessionApplication.getInstance().logout();
        SessionApplication.getInstance().removeSection();
        return sectionIntent;
    }

    /**
     * Show the ValidationNCFragment.
     */
    public static void getValidationNCIntent(Activity context) {
        // This screen and the to-do, ongoing and finished screens share the tag
        // "record_main_fragment" with the record screen, so a lookup by that tag does not identify
        // which of them is showing.
        context.getFragmentManager().beginTransaction()
                .replace(R.id.frame_main_container, ValidationNCFragment.newInstance(), "record_main_fragment").addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Get to do tasks view.
     */
    public static void getToDoTasksIntent(Activity context) {
        context.getFragmentManager().beginTransaction()
                .replace(R.id.frame_main_container, TodoTasksFragment.newInstance(), "record_main_fragment").addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Get ongoing records view.
     */
    public static void getOnGoingRecordsIntent(Activity context) {
        // OnGoingRecordsFragment and FinishedRecordsFragment are created with their constructors,
        // not with a newInstance factory.
        context.getFragmentManager().beginTransaction()
                .replace(R.id.frame_main_container, new OnGoingRecordsFragment(), "record_main_fragment").addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Get finished records
     */
    public static void getFinishedRecordsIntent(Activity context) {
        context.getFragmentManager().beginTransaction()
                .replace(R.id.frame_main_container, new FinishedRecordsFragment(), "record_main_fragment").addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Get alerts
     */
    public static void getAlertsIntent(FragmentActivity context) {
        // Uses the support manager, so the context must be a FragmentActivity; the four animations
        // are, in order, enter, exit, pop enter and pop exit.
        context.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.push_bottom_in, R.anim.push_bottom_out, R.anim.push_top_in, R.anim.push_top_out)
                .replace(R.id.frame_notif_container, AlertsFragment.newInstance(), "alerts_fragment").addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Record group of records
     */
    public static void getMultiRecordIntent(Activity context, TypeRecord typeRecord) {
        // With a non-null type record its id is passed to newInstance; with null, newInstance
        // receives null. The two branches are otherwise the same.
        if (typeRecord != null) {
            context.getFragmentManager().beginTransaction()
                    .replace(R.id.frame_main_container, EezyTraceMultiRecordMainFragment.newInstance(typeRecord.getId()), "multi_record_main_fragment").addToBackStack(null)
                    .commitAllowingStateLoss();
        } else {
            context.getFragmentManager().beginTransaction()
                    .replace(R.id.frame_main_container, EezyTraceMultiRecordMainFragment.newInstance(null), "multi_record_main_fragment").addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Show the EezyTraceChecklistRecordMainFragment in the main container.
     */
    public static void getCheckListRecordIntent(final Activity context) {
        // Shows the checklist record screen in the main container;
        // getCheckListRecordIntentInExternView does the same in extern_view_container.
        context.getFragmentManager().beginTransaction()
                .replace(R.id.frame_main_container, EezyTraceChecklistRecordMainFragment.newInstance(), "checklist_record_main_fragment").addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Fragment PhotoViewer By Record.
     */
    public static void getPhotoViewerRecordIntent(Activity context, Integer idRecord, Boolean validation, Boolean isSigned, String title) {
        // This newInstance overload opens the viewer on a record's photos: record id, validation
        // flag, signed flag and title.
        context.getFragmentManager().beginTransaction()
                .replace(R.id.extern_view_container, PhotoMainViewerFragment.newInstance(idRecord, validation, isSigned, title), "photo_viewer").addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Fragment PhotoViewer By Controle.
     */
    public static void getPhotoViewerControlIntent(Activity context, Integer idControl, Integer position, Integer idResponse, Boolean updateControl) {
        // This overload opens the viewer on a control's photos, starting at position, for the
        // given response, with the updateControl flag.
        context.getFragmentManager().beginTransaction()
                .replace(R.id.extern_view_container, PhotoMainViewerFragment.newInstance(idControl, position, idResponse, updateControl), "photo_viewer").addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Fragment PhotoViewer By Controle with Animation
     */
    public static void getPhotoViewerControlIntentWithAnimation(Activity context, Integer idControl, Integer position, Integer idResponse, Boolean updateControl) {
        // The two-argument setCustomAnimations sets only enter and exit fades, so popping this
        // fragment off the back stack has no animation.
        context.getFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                .replace(R.id.extern_view_container, PhotoMainViewerFragment.newInstance(idControl, position, idResponse, updateControl), "photo_viewer").addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Get Intent for start AssistanceActivity.
     *
     * @param context : App Context
     * @return Intent
     */
    public static Intent getAssistanceIntent(Context context) {
        // Builds the Intent only; it has no flags or extras and touches no session state.
        return new Intent(context, AssistanceActivity.class);
    }

    /**
     * Start Recording (EezyTraceRecordMainFragment) in the extern view.
     *
     * @param context : App Context
     */
    public static void getRecordIntentInExternView(Activity context) {
        // Opens the record screen over the current view, in extern_view_container, under the same
        // tag as getRecordIntent.
        context.getFragmentManager().beginTransaction()
                .replace(R.id.extern_view_container, EezyTraceRecordMainFragment.newInstance(), "record_main_fragment").addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Start Recording (EezyTraceChecklistRecordMainFragment) in the extern view.
     *
     * @param context : App Context
     */
    public static void getCheckListRecordIntentInExternView(Activity context) {
        // Opens the checklist screen in extern_view_container under the same tag as
        // getCheckListRecordIntent.
        context.getFragmentManager().beginTransaction()
                .replace(R.id.extern_view_container, EezyTraceChecklistRecordMainFragment.newInstance(), "checklist_record_main_fragment").addToBackStack(null)
                .commitAllowingStateLoss();
    }

}

package com.seltaren.eezytrace.app.fragment.alert;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.beans.alerts.alertEvent.type.message.DefaultMessage;
import com.seltaren.eezytrace.common.enums.EnumSeverity;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.alert.TabletAlertDAO;
import com.seltaren.eezytrace.database.dao.alerts.AlertEventDAO;
import com.seltaren.eezytrace.database.dao.alerts.AlertEventUserDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.alert.Alert;
import com.seltaren.eezytrace.models.alert.TabletAlert;
import com.seltaren.eezytrace.models.alerts.AlertEvent;
import com.seltaren.eezytrace.models.alerts.AlertEventUser;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.service.alerts.ServiceNotification;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * The fragment displays a Tablet Alert or an AlertEvent
 *
 */
public class AlertFragment extends Fragment {

    //region ****STATIC FINAL VARIABLES
    // ------------------------------------------------------------------------
    // PUBLIC STATIC FINAL VARIABLE
    // ------------------------------------------------------------------------

    // ------------------------------------------------------------------------
    // PRIVATE STATIC FINAL VARIABLE
    // ------------------------------------------------------------------------
    private static final Logger mLogger = Logger.getLogger(AlertFragment.class);
    //endregion

    //region ****VARIABLES
    // ------------------------------------------------------------------------
    // PRIVATE VARIABLES
    // ------------------------------------------------------------------------
    private TextView mTitle;
    private TextView mLabel;
    private TextView mDescription;
    private ImageView mSeverityImgView;
    private LinearLayout mAlertHeader;
    private TextView mCreatedDate;
    private TextView mViewedDate;
    private ImageView mGoBack;

    /**
     * The information for alert
     */
    private TabletAlert mTabletAlert;

    /**
     * The id alert
     */
    private Long mAlertId;

    /**
     * The id of alertEventUser
     */
    private Long mAlertEventUserId;

    private SimpleDateFormat mDateFormat;

    /**
     * Test if the alert is alertEvent or TabletAlert (false)
     */
    private boolean mIsNewAlert;

    //endregion

    //region ****LISTENERS
    // ------------------------------------------------------------------------
    // LISTENERS
    // ------------------------------------------------------------------------

    /**
     * Listener to the alertevent detail click event, display alert list
     */
    private View.OnClickListener mGoBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Returns to the list fragment whose transaction added this one to the back stack.
            getActivity().getSupportFragmentManager().popBackStackImmediate();
        }
    };
    //endregion

    // ------------------------------------------------------------------------
    // INTERFACE - LISTENER
    // ------------------------------------------------------------------------
    public interface OnSendDataListener {

        public void sendDataEvent(Long message);
    }
    /**
     * Only called for tablet alerts, with the id read from the arguments.
     */
    private OnSendDataListener listener;


    //region ****FRAGMENT LIFECYCLE CALLBACK
    // ------------------------------------------------------------------------
    // FRAGMENT - LIFE CYCLE CALLBACKS
    // ------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_alert, container, false);

        // The pattern comes from a string resource and the device locale; it formats both the
        // created and the viewed date.
        mDateFormat = new SimpleDateFormat(getString(R.string.date_alert_format), Locale.getDefault());

        mTitle = (TextView) rootView.findViewById(R.id.alertTitle);
        mLabel = (TextView) rootView.findViewById(R.id.alertLabel);
        mDescription = (TextView) rootView.findViewById(R.id.alertDescription);
        mSeverityImgView = (ImageView) rootView.findViewById(R.id.alertSeverity);
        mCreatedDate = (TextView) rootView.findViewById(R.id.createdDate);
        mViewedDate = (TextView) rootView.findViewById(R.id.viewedDate);
        mGoBack = (ImageView) rootView.findViewById(R.id.imageViewBack);
        mAlertHeader = (LinearLayout) rootView.findViewById(R.id.layoutAlertHeader);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        mAlertId = null;
        if (bundle != null) {
            // A missing "newAlert" counts as false, so a tablet alert is shown.
            mIsNewAlert = bundle.getBoolean("newAlert", false);
            if (!mIsNewAlert) {
                // Bundle.getLong returns 0 when the key is missing. treatmentTabletAlert then
                // shows the first unacknowledged alert instead of a given one.
                mAlertId = bundle.getLong("tabletAlertId");

                // send back the alert id to alert listview
                if(listener != null) {
                    // The listener receives the raw id, which is 0 when none was passed.
                    listener.sendDataEvent(mAlertId);
                }
                treatmentTabletAlert();
            }

            // AlertEvent
            else if (mIsNewAlert) {
                mAlertId = bundle.getLong("alertEventId");
                // A missing flag reads as false. mAlertEventUserId then stays null and the event
                // is acknowledged when displayed.
                Boolean isAlertEventUser = bundle.getBoolean("alertEventUser");
                if (isAlertEventUser) {
                    mAlertEventUserId = bundle.getLong("alertEventUserId");
                }
                // Load, parse or acknowledge failures are only logged; the view keeps whatever was
                // set before the failure.
                try {
                    treatmentAlertEvent();
                }
                catch (PlatformException pe) {
                    mLogger.error("Error during show alertEvent", pe);
                }
            }
        }
    }
    //endregion

    public void setListener(OnSendDataListener dataListener) {
        listener = dataListener;
    }

    /**
     * The method update the layout content with alert fields value
     * @throws PlatformException if it is impossible to retreive the alert or to desasociate.
     */
    private void treatmentAlertEvent() throws PlatformException {
        // Alert events always get the notification title, icon and colours; tablet alerts are
        // styled by severity in initAlert.
        AlertEvent alertEvent = AlertEventDAO.getInstance().findById(mAlertId);
        mTitle.setText(R.string.alert_notification);
        mLabel.setTextColor(getResources().getColor(R.color.urobilin));
        mSeverityImgView.setImageResource(R.drawable.notification);
        mAlertHeader.setBackgroundColor(getResources().getColor(R.color.sandstorm));
        // generate java from message
        DefaultMessage defaultMessageJson;
        try {
            // The message is JSON mapped to DefaultMessage. A parse failure is rethrown as
            // PlatformException code 80, which onActivityCreated logs.
            defaultMessageJson = new ObjectMapper().readValue(alertEvent.getMessage(), DefaultMessage.class);
        }
        catch (IOException e) {
            throw new PlatformException(CodeException.IO_ERROR, "Error during generate java from json.", e);
        }
        if (defaultMessageJson != null) {
            String title = defaultMessageJson.getTitle();
            String bodyHTML = defaultMessageJson.getBody();
            // An empty or null title or body leaves the layout's own text in place.
            if (title != null && !title.isEmpty()) {
                mLabel.setText(title);
            }
            if (bodyHTML != null && !bodyHTML.isEmpty()) {
                mDescription.setText(Html.fromHtml(bodyHTML));
            }
        }
        mCreatedDate.setText(mDateFormat.format(alertEvent.getCreationDate()));

        // An existing AlertEventUser means the event was viewed before, so its acknowledge date is
        // shown and no new record is made.
        if (mAlertEventUserId != null) {
            mViewedDate.setVisibility(View.VISIBLE);
            AlertEventUser alertEventUser = AlertEventUserDAO.getInstance().findById(mAlertEventUserId);
            mViewedDate.setText(getString(R.string.viewed_on) + "  " + mDateFormat.format(alertEventUser.getAcknowledgeDate()));
        }
        else {
            // set to viewed, because is open on the tablet
            mViewedDate.setVisibility(View.GONE);
            // Opening the event counts as viewing it, so an acknowledgement is recorded now.
            acknowledgeAlertEvent(alertEvent);
        }

        mGoBack.setOnClickListener(mGoBackClickListener);
    }


    /**
     * The method create and insert the alertEventUser as an acknowledge alertEvent. Update the counter to information bar.
     * @param alertEvent The alertEvent to attach to an alertEventUser.
     * @throws PlatformException if it is impossible to retreive the alert or to desasociate.
     */
    private void acknowledgeAlertEvent(AlertEvent alertEvent) throws PlatformException {
        // Create new alertEventUser
        Tablet tablet = SessionApplication.getInstance().getTablet();
        // Tablet, section and user come from the session, not from the activity that hosts the
        // lists.
        Section section = SessionApplication.getInstance().getSection();
        User user = SessionApplication.getInstance().getUserLocal();
        // The acknowledge time is the current device time.
        Calendar calendar = new GregorianCalendar();
        Date dateAknowledge = calendar.getTime();
        AlertEventUser alertEventUser = new AlertEventUser(alertEvent, tablet, section, user, dateAknowledge);
        // Insertion in alertEventUser table
        AlertEventUserDAO.getInstance().createOrUpdate(alertEventUser);

        // Update notification information
        ServiceNotification.getInstance().notifyListener();
    }

    /**
     * The method test if it's first to display, request the alert and update the layout content.
     */
    private void treatmentTabletAlert() {
        // check if this is the new alert or the pushed alert (from alert list)
        if (mAlertId != null && mAlertId > 0) {
            // set mTabletAlert from input ID
            displayTabletAlert();
        }
        else {
            // get the first unplayed alert
            initTabletAlert();
            // keep the chosen alert in the arguments so a re-created fragment shows the same one
            if (mTabletAlert != null && getArguments() != null) {
                getArguments().putLong("tabletAlertId", mTabletAlert.getId());
            }
        }

        // if the alert is new one to acknowledge, set to acknowledge
        if (mTabletAlert != null) {
            try {
                // Only the first view acknowledges; reopening keeps the original acknowledge date.
                if (!mTabletAlert.isAcknowledged()) {
                    mTabletAlert.setAcknowledged(true);
                    mTabletAlert.setAcknowledgedDate(new Date());
                    // The change is saved before listeners are notified, so a recount sees this
                    // alert as acknowledged.
                    TabletAlertDAO.getInstance().createOrUpdate(mTabletAlert);

                    // Update notification information
                    ServiceNotification.getInstance().notifyListener();
                }
            } catch (PlatformException e) {
                // A failed save is only logged. The alert stays marked acknowledged in memory, so
                // initAlert still shows a viewed date.
                mLogger.error("Error during updating tablet.", e);
            }
        }

        // Runs even when no alert was found; initAlert then leaves the layout untouched.
        initAlert();
    }

    /**
     * The method update the layout content with alert fields value
     */
    private void initAlert() {
        if (mTabletAlert != null) {
            Alert alert = mTabletAlert.getAlert();
            EnumSeverity severity = alert.getSeverity();

           // Any other severity keeps the layout's default title, colours and icon.
           if (severity.compareTo(EnumSeverity.DANGER) == 0) {
                mTitle.setText(R.string.alert_danger);
                mLabel.setTextColor(getResources().getColor(R.color.eezyRed));
                mSeverityImgView.setImageResource(R.drawable.alert_danger);
                mAlertHeader.setBackgroundColor(getResources().getColor(R.color.eezyRed));
            }
            else if (severity.compareTo(EnumSeverity.WARNING) == 0) {
                mTitle.setText(R.string.alert_warning);
                mLabel.setTextColor(getResources().getColor(R.color.eezyOrange));
                mSeverityImgView.setImageResource(R.drawable.alert_warning);
                mAlertHeader.setBackgroundColor(getResources().getColor(R.color.eezyOrange));
            }
            else if (severity.compareTo(EnumSeverity.INFO) == 0) {
                mTitle.setText(R.string.alert_info);
                mLabel.setTextColor(getResources().getColor(R.color.eezyBlueHard));
                mSeverityImgView.setImageResource(R.drawable.alert_information);
                mAlertHeader.setBackgroundColor(getResources().getColor(R.color.eezyBlueHard));
            }
            mLabel.setText(alert.getLabel());
            String description = alert.getDescription();
            // A null or empty description becomes "" before it is given to Html.fromHtml.
            if (TextUtils.isEmpty(description)) {
                description = "";
            }
            mDescription.setText(Html.fromHtml(description));
            mCreatedDate.setText(mDateFormat.format(alert.getDateSent()));
            // After treatmentTabletAlert this is normally true, so the viewed date is shown.
            if (mTabletAlert.isAcknowledged()) {
                mViewedDate.setVisibility(View.VISIBLE);
                mViewedDate.setText(getString(R.string.viewed_on) + "  " + mDateFormat.format(mTabletAlert.getAcknowledgedDate()));
            }
            else {
                mViewedDate.setVisibility(View.GONE);
            }

            mGoBack.setOnClickListener(mGoBackClickListener);
        }

    }

    /**
     * The method test get the first tabletAlert unread, if it is possible, set it, if not set alert to null.
     */
    private void initTabletAlert() {
        // Cleared first, so no alert or a failed lookup leaves nothing to display.
        mTabletAlert = null;
        try {
            // Takes the first match in DAO order and saves it as already shown before
            // treatmentTabletAlert acknowledges it.
            List<TabletAlert> tabletAlerts = TabletAlertDAO.getInstance().findToAcknowledge(false);
            if (tabletAlerts != null && !tabletAlerts.isEmpty()) {
                mTabletAlert = tabletAlerts.get(0);
                mTabletAlert.setAlreadyShow(true);
                TabletAlertDAO.getInstance().createOrUpdate(mTabletAlert);
            }
        }
        catch (PlatformException e) {
            mLogger.error("Error during updating tablet.", e);
        }
    }

    /**
     * Sets the tabletAlert matching the alert id, or null if none is found.
     */
    private void displayTabletAlert() {
        // Cleared first, so an unknown id or a failed lookup leaves nothing to display.
        mTabletAlert = null;
        try {
            // Only the first match for the id is used.
            List<TabletAlert> tabletAlerts = TabletAlertDAO.getInstance().findByIdToAcknowledge(mAlertId);
            if (tabletAlerts != null && !tabletAlerts.isEmpty()) {
                mTabletAlert = tabletAlerts.get(0);
            }
        }
        catch (PlatformException e) {
            mLogger.error("Error during updating tablet.", e);
        }
    }
}

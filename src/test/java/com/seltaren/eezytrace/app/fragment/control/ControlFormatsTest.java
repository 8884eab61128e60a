/*
 * Three Robolectric scenarios walk the Opening round record for Roast chicken, one control at a
 * time. The first answers every format, shows that Finish is refused while required controls are
 * empty, then checks each saved response and its state. The second types the remarks and clears
 * them at once, then checks that nothing was saved. The third answers the four choice screens,
 * reopens each with only its control id, and checks that all four kinds were met. Every step goes
 * through open, next and settle: open waits for a given screen class in the tab, next settles and
 * taps Next, and settle idles the main looper and then waits for AsyncTask's pool to go quiet. The
 * first test's steps must follow the type's control order, because open asserts the exact screen
 * that comes next.
 */
package com.seltaren.eezytrace.app.fragment.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.StartApp;
import com.seltaren.eezytrace.app.ScreensSupport;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.helper.RecordHelper;
import com.seltaren.eezytrace.common.enums.EnumControlState;
import com.seltaren.eezytrace.common.enums.EnumRecordState;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.helper.FormaterHelper;
import com.seltaren.eezytrace.models.common.TypeResponse.EnumTypeResponse;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.record.ControlResponse;
import com.seltaren.eezytrace.models.record.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.StubServer;

/**
 * The manager walks a record of the common input formats (compliant/not, hour, use-by day,
 * numeric pad, formula, three thresholds, compliant with a date or a duration, done, days back,
 * date, calendar, opened use-by, number with its unit, incident, text, duration); finishing with a required control empty is
 * refused, and a duration out of its bounds makes the control and the record non-conforming.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlFormatsTest {

    @Test
    public void recordsEachFormatAndGradesTheOutOfBoundsDuration() throws Exception {
        StubServer server = StartApp.startServer();
        try {
            ProcessusActivity processus = ScreensSupport.login("Kitchen", "Martin", "1234");
            View screen = processus.getWindow().getDecorView();
            ScreensSupport.openProcessusAndTypeRecord(processus, "Opening checks", "Opening round");
            ScreensSupport.chooseElement(processus, "Roast chicken");

            // valuesOK is the compliant answer on the yes/no screen.
            open(processus, BooleanFragment.class).findViewById(R.id.valuesOK).performClick();
            next(processus);
            open(processus, HourFragment.class).findViewById(R.id.timeHoursMinutes).performClick();
            // 7:30 is stored as minutes, 7 * 60 + 30 = 450, which the Opening hour check reads
            // back.
            pickTime(processus, 7, 30);
            next(processus);
            // dateDayAdd2 sets the use-by date to the control's creation date plus 2 days.
            open(processus, AddDayFragment.class).findViewById(R.id.dateDayAdd2).performClick();
            next(processus);
            // Pad key 4 gives the Portion weight that the formula then uses: 4.0 * 2 = 8, and 8 <=
            // 10 holds, so the comparison is true.
            ScreensSupport.pressPadKeys(open(processus, NumericFragment.class), "4");
            next(processus);
            assertTrue(ScreensSupport.texts(open(processus, FormulaFragment.class)).contains("(4.0 * 2) <= (10)"));
            next(processus);
            // Yellow is the middle of the three thresholds; it is stored as the text "YELLOW" and
            // still graded SUCCESS.
            open(processus, ThreeThresholdFragment.class).findViewById(R.id.valuesYellow).performClick();
            next(processus);
            Calendar delivered = Calendar.getInstance();
            // Two days back, used both for the delivery date and for Delivered on.
            delivered.add(Calendar.DATE, -2);
            View delivery = open(processus, BooleanDateFragment.class);
            delivery.findViewById(R.id.valuesOK).performClick();
            // The answer is settled before the date is changed, so the date change saves against
            // an answered control.
            settle(processus, 300);
            // once answered, a new date is saved at once
            pickDate(delivery, delivered);
            next(processus);
            open(processus, BooleanDurationFragment.class).findViewById(R.id.timeHoursMinutes).performClick();
            // 1 h 15 is stored as 1 * 60 + 15 = 75 minutes for Defrosting.
            pickTime(processus, 1, 15);
            // The compliant tap comes after the duration has been picked on the same screen.
            ScreensSupport.tab(processus).getView().findViewById(R.id.valuesOK).performClick();
            next(processus);
            open(processus, DoItFragment.class).findViewById(R.id.valuesOK).performClick();
            next(processus);
            // dateDayMinus1 makes Made on the creation date minus one day.
            open(processus, MinusDayFragment.class).findViewById(R.id.dateDayMinus1).performClick();
            next(processus);
            pickDate(open(processus, DateFragment.class), delivered);
            next(processus);
            Calendar today = Calendar.getInstance();
            // The calendar is answered by tapping today's day number, for example "17" on the
            // 17th; the saved date is checked as today converted with getUTCDate.
            ScreensSupport.clickText(open(processus, CalendarFragment.class), String.valueOf(today.get(Calendar.DAY_OF_MONTH)));
            next(processus);
            // the dishes keep 3 days once opened: the date is worked out and cannot be changed
            assertFalse(open(processus, DlcSecondaireFragment.class).findViewById(R.id.datePicker).isEnabled());
            next(processus);
            View oil = open(processus, NumericUniteFragment.class);
            // Pressing 2 on the pad and then the Litres row gives Oil used both a numeric response
            // and a unit response.
            ScreensSupport.pressPadKeys(oil, "2");
            settle(processus, 300);
            ScreensSupport.clickRow((ListView) oil.findViewById(R.id.listViewUnite), "Litres");
            next(processus);
            // The incident and remarks screens are only passed through here; both are answered on
            // the way back.
            open(processus, DeclaNcFragment.class);
            next(processus);
            open(processus, TextFragment.class);
            next(processus);

            // the remarks and the duration are required and still empty: finishing is refused
            open(processus, DurationFragment.class);
            ScreensSupport.clickText(screen, "Finish");
            // The refusal shows as a toast with the terminate-impossible string, and the tab stays
            // on the duration screen.
            assertEquals(processus.getString(R.string.footer_button_terminate_impossible), ShadowToast.getTextOfLatestToast());
            assertTrue(ScreensSupport.tab(processus) instanceof DurationFragment);

            // One Back reaches the remarks; a second Back, after typing, reaches the incident
            // screen.
            ScreensSupport.clickText(screen, "Back");
            ((EditText) open(processus, TextFragment.class).findViewById(R.id.textArea)).setText("Floor wet");
            // The longer idle gives the typed remarks time to be handed over and saved before the
            // screen is left.
            settle(processus, 1500);
            ScreensSupport.clickText(screen, "Back");
            // valuesKO declares the incident, which is later read back as a FAILURE control
            // holding false.
            open(processus, DeclaNcFragment.class).findViewById(R.id.valuesKO).performClick();
            next(processus);
            open(processus, TextFragment.class);
            next(processus);
            open(processus, DurationFragment.class).findViewById(R.id.timeHoursMinutes).performClick();
            // Picking 2:00 exceeds the duration's bound, so this Finish leads to the manager
            // alert, which is then closed.
            pickTime(processus, 2, 0);
            ScreensSupport.clickText(screen, "Finish");
            ScreensSupport.closeManagerAlert(processus);

            List<Record> records = RecordDAO.getInstance().findToSynchronize(10, SessionApplication.getInstance().getTablet());
            assertEquals(1, records.size());
            Record record = records.get(0);
            assertEquals(EnumRecordState.FAILURE.getId(), record.getState().getId());
            assertEquals(Boolean.TRUE, response(record, "Door seal", EnumTypeResponse.BOOLEAN, EnumControlState.SUCCESS).getBoolResponse());
            assertEquals(7 * 60 + 30, response(record, "Opening hour", EnumTypeResponse.HOUR, EnumControlState.SUCCESS).getNumResponse(), 0f);
            // The expected date is built from the control's stored creation date rather than from
            // today.
            assertEquals(FormaterHelper.getNextDays(ScreensSupport.control(record, "Use by").getCreationDate(), 2), response(record, "Use by", EnumTypeResponse.DATE, EnumControlState.SUCCESS).getDateResponse());
            assertEquals(4f, response(record, "Portion weight", EnumTypeResponse.NUMERIC, EnumControlState.SUCCESS).getNumResponse(), 0f);
            // The formula control keeps two responses, the computed 8 and the true comparison,
            // told apart by response type.
            assertEquals(8f, response(record, "Two portions", EnumTypeResponse.FORMULA_FORMULA, EnumControlState.SUCCESS).getNumResponse(), 0f);
            assertEquals(Boolean.TRUE, response(record, "Two portions", EnumTypeResponse.FORMULA_COMPARISON, EnumControlState.SUCCESS).getBoolResponse());
            assertEquals("YELLOW", response(record, "Cleanliness", EnumTypeResponse.THRESHOLD, EnumControlState.SUCCESS).getTextResponse());
            // The delivery day is compared with its time part stripped, while Delivered on is
            // compared after getUTCDate.
            Date deliveryDay = FormaterHelper.getJustDateWithoutTime(delivered.getTime());
            assertEquals(Boolean.TRUE, response(record, "Delivery checked", EnumTypeResponse.BOOLEAN, EnumControlState.SUCCESS).getBoolResponse());
            assertEquals(deliveryDay, response(record, "Delivery checked", EnumTypeResponse.DATE, EnumControlState.SUCCESS).getDateResponse());
            assertEquals(Boolean.TRUE, response(record, "Defrosting", EnumTypeResponse.BOOLEAN, EnumControlState.SUCCESS).getBoolResponse());
            assertEquals(75f, response(record, "Defrosting", EnumTypeResponse.HOUR, EnumControlState.SUCCESS).getNumResponse(), 0f);
            assertEquals(Boolean.TRUE, response(record, "Bins emptied", EnumTypeResponse.BOOLEAN, EnumControlState.SUCCESS).getBoolResponse());
            assertEquals(FormaterHelper.getNextDays(ScreensSupport.control(record, "Made on").getCreationDate(), -1), response(record, "Made on", EnumTypeResponse.DATE, EnumControlState.SUCCESS).getDateResponse());
            assertEquals(FormaterHelper.getUTCDate(deliveryDay), response(record, "Delivered on", EnumTypeResponse.DATE, EnumControlState.SUCCESS).getDateResponse());
            assertEquals(FormaterHelper.getNextDays(ScreensSupport.control(record, "Opened use by").getCreationDate(), 3), response(record, "Opened use by", EnumTypeResponse.DATE, EnumControlState.SUCCESS).getDateResponse());
            assertEquals(FormaterHelper.getUTCDate(today.getTime()), response(record, "Best before", EnumTypeResponse.DATE, EnumControlState.SUCCESS).getDateResponse());
            assertEquals(2f, response(record, "Oil used", EnumTypeResponse.NUMERIC, EnumControlState.SUCCESS).getNumResponse(), 0f);
            // The unit is stored as a control-element response and checked by its label.
            assertEquals("Litres", response(record, "Oil used", EnumTypeResponse.CTRL_ELEMENT, EnumControlState.SUCCESS).getControlElement().getLabel());
            assertEquals(Boolean.FALSE, response(record, "Incident", EnumTypeResponse.BOOLEAN, EnumControlState.FAILURE).getBoolResponse());
            assertEquals("Floor wet", response(record, "Remarks", EnumTypeResponse.TEXT, EnumControlState.SUCCESS).getTextResponse());
            // 2 h is beyond the 90 minutes allowed
            assertEquals(120f, response(record, "Cooking time", EnumTypeResponse.HOUR, EnumControlState.FAILURE).getNumResponse(), 0f);
        } finally {
            server.stop();
        }
    }

    @Test
    public void remarksClearedAtOnceAreNotSavedLater() throws Exception {
        StubServer server = StartApp.startServer();
        try {
            ProcessusActivity processus = ScreensSupport.login("Kitchen", "Martin", "1234");
            ScreensSupport.openProcessusAndTypeRecord(processus, "Opening checks", "Opening round");
            ScreensSupport.chooseElement(processus, "Roast chicken");
            // Presses Next up to 20 times, without answering, until the remarks screen shows; the
            // bound ends the loop, and open then fails naming the screen that was actually shown.
            for (int i = 0; i < 20 && !(ScreensSupport.tab(processus) instanceof TextFragment); i++) {
                next(processus);
                settle(processus, 300);
            }
            EditText remarks = (EditText) open(processus, TextFragment.class).findViewById(R.id.textArea);
            // Set and cleared before any idle, so the saved state has to end empty rather than
            // keep "Floor wet".
            remarks.setText("Floor wet");
            remarks.setText("");
            // 1500 ms lets any pending hand-over of the text run before the database is read.
            settle(processus, 1500);

            // The current record is reloaded from RecordDAO by its tablet id, so the check reads
            // what was stored.
            Record record = RecordDAO.getInstance().findById(RecordHelper.getRecordWithSession(true).getIdOnTablet());
            assertTrue(ScreensSupport.control(record, "Remarks").getResponses().isEmpty());
        } finally {
            server.stop();
        }
    }

    @Test
    public void screensHandedTheirControlByIdAloneLoadItsType() throws Exception {
        StubServer server = StartApp.startServer();
        try {
            ProcessusActivity processus = ScreensSupport.login("Kitchen", "Martin", "1234");
            ScreensSupport.openProcessusAndTypeRecord(processus, "Opening checks", "Opening round");
            ScreensSupport.chooseElement(processus, "Roast chicken");
            List<Class<?>> reopened = new ArrayList<>();
            for (int i = 0; i < 20 && !(ScreensSupport.tab(processus) instanceof TextFragment); i++) {
                settle(processus, 300);
                Fragment shown = ScreensSupport.tab(processus);
                // Each choice screen gets its own answer: yellow on three thresholds, KO on the
                // incident, OK on the rest.
                int answer = shown instanceof ThreeThresholdFragment ? R.id.valuesYellow : shown instanceof DeclaNcFragment ? R.id.valuesKO : R.id.valuesOK;
                // Only the four choice kinds are answered and reopened; any other screen is just
                // passed with Next.
                if (shown instanceof BooleanFragment || shown instanceof ThreeThresholdFragment
                        || shown instanceof DoItFragment || shown instanceof DeclaNcFragment) {
                    shown.getView().findViewById(answer).performClick();
                    settle(processus, 300);
                    // The answer is settled before the screen is reopened with only its control
                    // id.
                    ScreensSupport.reopenWithControlIdOnly(processus);
                    reopened.add(shown.getClass());
                }
                next(processus);
                settle(processus, 300);
            }
            // containsAll ignores order and repeats; the message lists the kinds actually met.
            assertTrue(reopened.toString(), reopened.containsAll(Arrays.asList(BooleanFragment.class, ThreeThresholdFragment.class, DoItFragment.class, DeclaNcFragment.class)));
        } finally {
            server.stop();
        }
    }

    /** Waits for the control's screen in the record's tab; returns its view. */
    private static View open(ProcessusActivity processus, Class<? extends Fragment> screen) throws Exception {
        // On failure the message names the expected class and the fragment that is actually in the
        // tab.
        assertTrue("no " + screen.getSimpleName() + " but " + ScreensSupport.tab(processus),
                StartApp.await(() -> screen.isInstance(ScreensSupport.tab(processus)) && ScreensSupport.tab(processus).getView() != null));
        // Settling after the view appears lets the screen's own delayed work run before the caller
        // touches it.
        settle(processus, 300);
        return ScreensSupport.tab(processus).getView();
    }

    private static void next(ProcessusActivity processus) throws Exception {
        // Settling first lets the current answer save before Next moves on.
        settle(processus, 300);
        ScreensSupport.clickText(processus.getWindow().getDecorView(), "Next");
    }

    /** Runs the delayed input hand-overs, then lets the background saves end. */
    private static void settle(ProcessusActivity processus, long millis) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // quiet for five checks in a row: a save just handed to a new thread shows no count yet
        ThreadPoolExecutor saves = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // A one-element array lets the lambda keep a counter that any busy check resets to 0.
        int[] quiet = {0};
        // The condition holds only once the counter exceeds 5, meaning six consecutive checks find
        // no active task and an empty queue.
        assertTrue(StartApp.await(() -> (quiet[0] = saves.getActiveCount() == 0 && saves.getQueue().isEmpty() ? quiet[0] + 1 : 0) > 5));
    }

    /** Turns the wheels of the open time picker and confirms. */
    private static void pickTime(ProcessusActivity processus, int hours, int minutes) throws Exception {
        // The time picker dialog lives on the activity's manager under the tag TimePickerDialog.
        assertTrue(StartApp.await(() -> processus.getFragmentManager().findFragmentByTag("TimePickerDialog") != null));
        View dialog = ((DialogFragment) processus.getFragmentManager().findFragmentByTag("TimePickerDialog")).getDialog().getWindow().getDecorView();
        // The picker is found by class anywhere in the dialog's view tree.
        TimePicker picker = find(dialog, TimePicker.class);
        picker.setHour(hours);
        picker.setMinute(minutes);
        // OK confirms the picked time, and the settle that follows lets it save.
        ScreensSupport.clickText(dialog, "OK");
        settle(processus, 300);
    }

    /**
     * updateDate takes the zero-based month straight from Calendar.MONTH; idling the looper then
     * runs whatever the change posted to the main thread.
     */
    private static void pickDate(View screen, Calendar day) {
        ((DatePicker) screen.findViewById(R.id.datePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search: returns the view itself if it matches, otherwise the first match
        // among the children in order, or null.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The control's saved response of the type, once its state is checked. */
    private static ControlResponse response(Record record, String name, EnumTypeResponse type, EnumControlState state) {
        Control control = ScreensSupport.control(record, name);
        // The control's state is asserted first, with its name as the message, before its
        // responses are searched.
        assertEquals(name, state.getId(), control.getState().getId());
        for (ControlResponse response : new ArrayList<>(control.getResponses())) {
            // Responses are matched by type id because a control can hold several, as Two portions
            // holds a formula and a comparison.
            if (response.getTypeResponse().getId() == type.getId()) {
                return response;
            }
        }
        throw new AssertionError("no " + type + " response for " + name);
    }
}

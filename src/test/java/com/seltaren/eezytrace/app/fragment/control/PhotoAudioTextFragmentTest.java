/*
 * Tests the notes control (audio and text notes) and the signature control of the Quality
 * process's Cleaning report in Robolectric. No real recording takes place: recordAudio writes four
 * bytes where FileHelper.getAudioCaptured points and gives ShadowMediaPlayer a 4000 ms length for
 * that path. The first test shows that a recording closed with the close button is not counted,
 * then saves one audio note and one text note, signs, comments and finishes. It reads the results
 * through a map keyed by control name and response type. The second test shows that deleting the
 * only audio note, and later the only text note, leaves the Notes control ONGOING.
 */
package com.seltaren.eezytrace.app.fragment.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.gesture.GestureOverlayView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.seltaren.eezyandroidlib.fragment.dialog.TextEntryDialog;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.StartApp;
import com.seltaren.eezytrace.app.ScreensSupport;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.dialog.AudioPlayerDialog;
import com.seltaren.eezytrace.app.fragment.AddTextFragment;
import com.seltaren.eezytrace.app.fragment.TypeRecordFragment;
import com.seltaren.eezytrace.app.helper.RecordHelper;
import com.seltaren.eezytrace.common.enums.EnumControlState;
import com.seltaren.eezytrace.common.enums.EnumRecordState;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.helper.FileHelper;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.record.ControlResponse;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.models.common.TypeResponse.EnumTypeResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/**
 * On a cleaning report the manager adds an audio note (played back) and a text note, then signs; the
 * record waits for the sync with the text, the audio file and the signature file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class PhotoAudioTextFragmentTest {

    @Test
    public void notesAndSignatureAreSavedWithTheRecord() throws Exception {
        StubServer server = StartApp.startServer();
        try {
            ProcessusActivity processus = ScreensSupport.login("Kitchen", "Martin", "1234");
            ScreensSupport.openProcessusAndTypeRecord(processus, "Quality", "Cleaning report");
            assertTrue(StartApp.await(() -> ScreensSupport.tab(processus) instanceof PhotoAudioTextFragment && ScreensSupport.tab(processus).getView() != null));
            View notes = ScreensSupport.tab(processus).getView();

            // a recording closed with the close button is not saved
            recordAudio(processus, notes, R.id.close);
            // The audio dialog must be gone before the next recording starts, since recordAudio
            // looks it up by the same tag.
            assertTrue(StartApp.await(() -> processus.getFragmentManager().findFragmentByTag("audio") == null));
            StartApp.follow(processus);

            recordAudio(processus, notes, R.id.validate);
            StartApp.follow(processus); // the audio note is saved in the background

            addText(processus, notes, "Floor washed twice");
            // Each counter reads 1, so only the validated recording counted and the closed one did
            // not.
            assertTrue(StartApp.await(() -> ((TextView) notes.findViewById(R.id.addedAudios)).getText().toString().equals("1")
                    && ((TextView) notes.findViewById(R.id.addedText)).getText().toString().equals("1")));

            // the audio note opens in the player, which is closed again
            ((View) notes.findViewById(R.id.audioTime).getParent().getParent()).performClick();
            // The click went two levels above the audioTime text, and it opens the player dialog
            // under the same audio tag as the recorder.
            assertTrue(StartApp.await(() -> processus.getFragmentManager().findFragmentByTag("audio") instanceof AudioPlayerDialog));
            ((DialogFragment) processus.getFragmentManager().findFragmentByTag("audio")).getDialog().getWindow().getDecorView().findViewById(R.id.close).performClick();
            assertTrue(StartApp.await(() -> processus.getFragmentManager().findFragmentByTag("audio") == null));

            ScreensSupport.clickText(processus.getWindow().getDecorView(), "Next");
            assertTrue(StartApp.await(() -> ScreensSupport.tab(processus) instanceof ValidationSignatureFragment && ScreensSupport.tab(processus).getView() != null));
            View signature = ScreensSupport.tab(processus).getView();
            // btConforme is pressed before signing, which gives the true Signature BOOLEAN checked
            // below.
            signature.findViewById(R.id.btConforme).performClick();
            sign((GestureOverlayView) signature.findViewById(R.id.signaturePad));
            // follow lets the save finish before the Comment button is clicked.
            StartApp.follow(processus); // the control's save ends in the background
            ScreensSupport.clickText(signature, "Comment"); // a saved comment shows in the button's place
            // The comment dialog is looked up in the tab fragment's own fragment manager, not in
            // the activity's.
            TextEntryDialog comment = (TextEntryDialog) ScreensSupport.tab(processus).getFragmentManager().findFragmentByTag("TextEntryDialog");
            ((EditText) comment.getDialog().findViewById(R.id.textArea)).setText("Checked by Martin");
            comment.getmPositiveButton().performClick();
            StartApp.follow(processus);
            TextView commentText = (TextView) signature.findViewById(R.id.commentText);
            // The comment must be both visible and equal to the typed text.
            assertTrue(commentText.isShown() && commentText.getText().toString().equals("Checked by Martin"));
            ScreensSupport.clickText(processus.getWindow().getDecorView(), "Finish");
            assertTrue(StartApp.await(() -> ScreensSupport.main(processus) instanceof TypeRecordFragment));

            List<Record> records = RecordDAO.getInstance().findToSynchronize(10, SessionApplication.getInstance().getTablet());
            assertEquals(1, records.size());
            assertEquals(EnumRecordState.SUCCESS.getId(), records.get(0).getState().getId());
            Map<String, ControlResponse> responses = responses(records.get(0));
            assertEquals("Floor washed twice", responses.get("Notes TEXT").getTextResponse());
            // 4000 is the length registered with ShadowMediaPlayer in recordAudio, so the audio
            // response stores the note's length in milliseconds.
            assertEquals(4000f, responses.get("Notes AUDIO").getNumResponse(), 0f);
            // Each stored path is resolved through FileHelper.getDataFile, and the file must exist
            // for both the audio note and the signature.
            assertTrue(FileHelper.getDataFile(responses.get("Notes AUDIO").getFile().getPath()).exists());
            assertEquals(Boolean.TRUE, responses.get("Signature BOOLEAN").getBoolResponse());
            assertTrue(FileHelper.getDataFile(responses.get("Signature SIGNATURE").getFile().getPath()).exists());
            assertEquals("Checked by Martin", responses.get("Signature TEXT").getTextResponse());
        } finally {
            server.stop();
        }
    }

    @Test
    public void deletingTheOnlyNoteReopensTheControl() throws Exception {
        StubServer server = StartApp.startServer();
        try {
            ProcessusActivity processus = ScreensSupport.login("Kitchen", "Martin", "1234");
            ScreensSupport.openProcessusAndTypeRecord(processus, "Quality", "Cleaning report");
            assertTrue(StartApp.await(() -> ScreensSupport.tab(processus) instanceof PhotoAudioTextFragment && ScreensSupport.tab(processus).getView() != null));
            recordAudio(processus, ScreensSupport.tab(processus).getView(), R.id.validate);
            StartApp.follow(processus); // the audio note is saved in the background
            // The notes screen is reopened so it shows the note that was saved after it opened.
            View notes = reopenNotes(processus);
            assertTrue(StartApp.await(() -> notes.findViewById(R.id.audioTime) != null));

            ((View) notes.findViewById(R.id.audioTime).getParent().getParent()).performClick();
            assertTrue(StartApp.await(() -> processus.getFragmentManager().findFragmentByTag("audio") instanceof AudioPlayerDialog));
            ((DialogFragment) processus.getFragmentManager().findFragmentByTag("audio")).getDialog().getWindow().getDecorView().findViewById(R.id.delete).performClick();
            StartApp.follow(processus);

            // The current record's id comes from the session, and the record is reloaded from the
            // DAO so the state checked is the stored one.
            Record record = RecordDAO.getInstance().findById(RecordHelper.getRecordWithSession(true).getIdOnTablet());
            // Once its only note is deleted, the Notes control is ONGOING again.
            assertEquals(EnumControlState.ONGOING.getId(), ScreensSupport.control(record, "Notes").getState().getId());

            // so does deleting the only text note, from its edit screen
            addText(processus, ScreensSupport.tab(processus).getView(), "Shelves wiped");
            reopenNotes(processus);
            StartApp.follow(processus);
            // Clicking the note's text opens its edit screen, which appears in the extern area.
            ScreensSupport.clickText(processus.getWindow().getDecorView(), "Shelves wiped");
            assertTrue(StartApp.await(() -> ScreensSupport.extern(processus) instanceof AddTextFragment && ScreensSupport.extern(processus).getView() != null));
            ScreensSupport.extern(processus).getView().findViewById(R.id.delete_add_text).performClick();
            // The positive button of the latest alert dialog confirms the delete.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            StartApp.follow(processus);
            // The record is reloaded again, because the object read earlier does not show the
            // second delete.
            record = RecordDAO.getInstance().findById(record.getIdOnTablet());
            assertEquals(EnumControlState.ONGOING.getId(), ScreensSupport.control(record, "Notes").getState().getId());
        } finally {
            server.stop();
        }
    }

    /**
     * Records a 4 s audio note and leaves the recorder with the given button: the recorder writes its capture where
     * the code reads it back, and the player knows its length.
     */
    private static void recordAudio(ProcessusActivity processus, View notes, int button) throws Exception {
        notes.findViewById(R.id.addAudio).performClick();
        assertTrue(StartApp.await(() -> processus.getFragmentManager().findFragmentByTag("audio") != null));
        View recorder = ((DialogFragment) processus.getFragmentManager().findFragmentByTag("audio")).getDialog().getWindow().getDecorView();
        // The first validate press comes before any capture exists. Only after it is the capture
        // file written and the chosen button pressed.
        recorder.findViewById(R.id.validate).performClick();
        File capture = FileHelper.getAudioCaptured();
        // The parent folders are created in case they do not exist yet, so Files.write does not
        // fail.
        capture.getParentFile().mkdirs();
        Files.write(capture.toPath(), new byte[] {1, 2, 3, 4});
        // MediaInfo(4000, 0) gives the capture path a 4000 ms length and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(capture.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        recorder.findViewById(button).performClick();
    }

    /** Writes a text note on its own screen and validates it. */
    private static void addText(ProcessusActivity processus, View notes, String text) throws Exception {
        notes.findViewById(R.id.addText).performClick();
        assertTrue(StartApp.await(() -> ScreensSupport.extern(processus) instanceof AddTextFragment && ScreensSupport.extern(processus).getView() != null));
        ((EditText) ScreensSupport.extern(processus).getView().findViewById(R.id.content)).setText(text);
        ScreensSupport.extern(processus).getView().findViewById(R.id.validate).performClick();
        // The helper returns only once the text screen has left the extern area, meaning the note
        // was validated.
        assertTrue(StartApp.await(() -> !(ScreensSupport.extern(processus) instanceof AddTextFragment)));
    }

    /** Goes to the next tab and back: the notes screen then shows the notes saved since it opened. */
    private static View reopenNotes(ProcessusActivity processus) throws Exception {
        // Moving to the signature tab and back rebuilds the notes screen.
        ScreensSupport.clickText(processus.getWindow().getDecorView(), "Next");
        assertTrue(StartApp.await(() -> ScreensSupport.tab(processus) instanceof ValidationSignatureFragment));
        ScreensSupport.clickText(processus.getWindow().getDecorView(), "Back");
        assertTrue(StartApp.await(() -> ScreensSupport.tab(processus) instanceof PhotoAudioTextFragment && ScreensSupport.tab(processus).getView() != null));
        return ScreensSupport.tab(processus).getView();
    }

    /** Draws a stroke across the pad as a finger does. */
    private static void sign(GestureOverlayView pad) {
        // Every event takes its time from one uptime value, so the stroke's timing stays
        // consistent.
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 20 ms apart, each step x by 20 and y by 8, running from (10, 10) to (210,
            // 90) at 200 ms.
            pad.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, 10 + i * 20, 10 + i * 8, 0));
        }
        // The finger lifts at 240 ms where the last move ended, which closes the stroke.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 240, MotionEvent.ACTION_UP, 210, 90, 0));
        // Idling the main looper runs the work posted by the touch events before the caller goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The record's responses by control name and response type. */
    private static Map<String, ControlResponse> responses(Record record) {
        Map<String, ControlResponse> responses = new HashMap<>();
        for (Control control : record.getControls()) {
            for (ControlResponse response : control.getResponses()) {
                // The key is the control name, a space and the response type's enum name, for
                // example "Notes AUDIO". A second response with the same key would replace the
                // first.
                responses.put(control.getTypeControl().getName() + " " + EnumTypeResponse.getState(response.getTypeResponse().getId()).name(), response);
            }
        }
        return responses;
    }
}

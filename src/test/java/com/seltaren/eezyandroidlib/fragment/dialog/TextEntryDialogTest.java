/*
 * Robolectric tests of the text entry dialog. One test shows it with a note, checks what it
 * displays, edits the text, presses OK, and expects the text handed to the close listener and the
 * dialog removed. The other dismisses the dialog at once and then lets delayed work run.
 */
package com.seltaren.eezyandroidlib.fragment.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.seltaren.eezyandroidlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextEntryDialogTest {

    @Test
    public void enteredTextIsHandedBackOnOk() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous listener store the text, because it can only
        // capture effectively final locals.
        final String[] handedBack = new String[1];
        TextEntryDialog textDialog = new TextEntryDialog();
        Bundle arguments = new Bundle();
        arguments.putString("noteString", "first note");
        arguments.putBoolean("isModify", true);
        textDialog.setArguments(arguments);
        textDialog.setListenerClose(new TextEntryDialog.CloseListener() {
            @Override
            public void onOkClicked(String text) {
                handedBack[0] = text;
            }
        });

        textDialog.show(activity.getFragmentManager(), "TextEntryDialog");
        // Idling the main looper runs the posted fragment transaction, so the dialog and its views
        // exist before getDialog is called.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = textDialog.getDialog();
        assertEquals("Comment", ((TextView) dialog.findViewById(R.id.eezyDialogTitleBar)).getText().toString());
        // With isModify true the test expects the negative button to be gone.
        assertEquals(View.GONE, dialog.findViewById(R.id.negativeButton).getVisibility());
        EditText textArea = (EditText) dialog.findViewById(R.id.textArea);
        assertEquals("first note", textArea.getText().toString());

        textArea.setText("second note");
        textDialog.getmPositiveButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("second note", handedBack[0]);
        // isAdded being false shows that OK also dismissed the dialog.
        assertFalse(textDialog.isAdded());
    }

    @Test
    public void closingBeforeTheKeyboardDelayDoesNotCrash() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextEntryDialog textDialog = new TextEntryDialog();
        Bundle arguments = new Bundle();
        arguments.putBoolean("isModify", true);
        textDialog.setArguments(arguments);

        textDialog.show(activity.getFragmentManager(), "TextEntryDialog");
        shadowOf(Looper.getMainLooper()).idle();
        textDialog.dismiss();
        // Advancing the clock 500 ms runs the tasks delayed past the dismissal, and the test
        // passes if none of them throws once the dialog is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertFalse(textDialog.isAdded());
    }
}

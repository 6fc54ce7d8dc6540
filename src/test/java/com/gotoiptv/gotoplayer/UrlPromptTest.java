/*
 * Checks the URL prompt that a promptUrl call opens: every way of closing it must put exactly one
 * value on the reply. Enter in the text field submits what was typed; Cancel and Back give null;
 * OK with an empty field gives the empty string rather than null.
 */
package com.gotoiptv.gotoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UrlPromptTest {
    /**
     * A fresh activity for each test, since JUnit makes a new instance per test method.
     */
    private final MainActivity main = Harness.launchMain();

    private Harness.Reply prompt() {
        return Harness.call(main, "promptUrl", Harness.args("title", "URL", "text", ""));
    }

    private static AlertDialog dialog() {
        // Each prompt call opens a new dialog, so calling this right after prompt returns that
        // prompt's dialog.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void enterSubmitsTypedUrlOnce() {
        Harness.Reply reply = prompt();
        // The text field must already hold focus when the dialog opens, or the cast below fails
        // with the focused view's name in the message.
        View focused = dialog().getCurrentFocus();
        assertTrue(String.valueOf(focused), focused instanceof EditText);
        EditText field = (EditText) focused;
        field.setText("http://a/x.m3u");
        // Simulates the keyboard's Done key; the dialog's buttons are never touched.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Harness.idle();
        assertEquals(Collections.singletonList("http://a/x.m3u"), reply.values);
    }

    @Test
    public void cancelBackAndEmptyOkReplyOnce() {
        Harness.Reply cancel = prompt();
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Harness.Reply back = prompt();
        dialog().onBackPressed();
        Harness.Reply empty = prompt();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One idle runs the work of all three dialogs, so each list also shows that no second
        // value was added.
        Harness.idle();
        assertEquals(Arrays.asList((Object) null), cancel.values);
        assertEquals(Arrays.asList((Object) null), back.values);
        assertEquals(Collections.singletonList(""), empty.values);
    }
}

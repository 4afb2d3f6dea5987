/*
 * Checks the dialog raised by the back button and the confirm dialog from
 * DialogBuilder.newConfirm. For the quit dialog it checks the localised title, message, button
 * text and AppCompat alert theme, and that its negative button only closes it. For the confirm
 * dialog it checks that cancelling reaches the listener as a positive answer.
 */
package com.app.gamemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ContextThemeWrapper;

import com.cybelio.gamemaker.dialog.DialogBuilder;
import com.cybelio.gameruntime123456789.GameController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackTest {

    @Test
    public void backAsksBeforeQuittingAndCancellingAConfirmAnswersYes() throws Exception {
        GameController activity = Engine.start();

        activity.onBackPressed();
        AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Confirm", shadowOf(quit).getTitle());
        assertEquals("Quit Game", shadowOf(quit).getMessage());
        assertEquals("Done", quit.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // The dialog's context must be a ContextThemeWrapper that carries the AppCompat light
        // alert theme, or this cast fails.
        assertEquals(androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert,
                ((ContextThemeWrapper) quit.getContext()).getThemeResId());
        // the positive button and cancelling exit the process, so only the negative one is pressed
        quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The click's dismissal is posted, so the main looper is drained before isShowing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(quit.isShowing());
        // Answering no must leave the activity running, not finishing.
        assertFalse(activity.isFinishing());

        List<Integer> answers = new ArrayList<>();
        DialogBuilder.newConfirm(activity, "Overwrite?", (dialog, which) -> answers.add(which)).show();
        // Cancelling, for example with back or a tap outside, is what is tested here, not a
        // button.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // A cancel reports BUTTON_POSITIVE, so dismissing the confirm counts as yes.
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), answers);
    }
}

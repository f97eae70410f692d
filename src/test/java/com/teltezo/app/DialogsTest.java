/*
 * Exercises the app's dialogs on a bare Activity. Each test builds a dialog, shows it, presses its
 * buttons or back, and checks the shown text, whether the dialog stays open and what the listener
 * heard. The heard list records every onDismiss value in order through heard::add, so one
 * assertion checks both the answers and their order. Database effects are read through
 * AppHost.value, and timers are advanced with idleFor.
 */
package com.teltezo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.teltezo.app.dialogs.ConfirmDeleteDialog;
import com.teltezo.app.dialogs.ConfirmationDialog;
import com.teltezo.app.dialogs.InfoDialog;
import com.teltezo.app.dialogs.OtherAppsDialog;
import com.teltezo.app.dialogs.TicketClaimOptionsDialog;
import com.teltezo.app.dialogs.UpdateDialog;
import com.teltezo.app.dialogs.WinnerDialog;
import com.teltezo.app.models.OtherApps;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DialogsTest extends AppHost {

    private Activity activity;
    /**
     * Collects each listener call in order; JUnit makes a new instance per test, so it starts
     * empty every time.
     */
    private final List<Boolean> heard = new ArrayList<>();

    @Before
    public void setUpActivity() {
        // A plain Activity gives the dialogs a window to attach to without starting any app
        // screen.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void confirmDeleteAcceptsOnlyTheExactWord() {
        ConfirmDeleteDialog dialog = new ConfirmDeleteDialog(activity, heard::add);
        dialog.show();
        EditText answer = dialog.findViewById(R.id.dialog_confirm_delete_edittext_answer);
        // Only the exact lowercase word passes: "Delete" raises the toast, keeps the dialog open
        // and calls nothing.
        answer.setText("Delete");
        dialog.findViewById(R.id.dialog_confirm_delete_button_delete).performClick();
        assertEquals("Type 'delete' to proceed.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(heard.isEmpty());
        answer.setText("delete");
        dialog.findViewById(R.id.dialog_confirm_delete_button_delete).performClick();
        assertFalse(dialog.isShowing());

        // A second dialog checks cancel; heard then holds true from the delete and false from the
        // cancel.
        dialog = new ConfirmDeleteDialog(activity, heard::add);
        dialog.show();
        dialog.findViewById(R.id.dialog_confirm_delete_button_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList(true, false), heard);
    }

    @Test
    public void confirmationAndInfoTellTheListenerAndKeepTheirCancelable() {
        ConfirmationDialog confirmation = new ConfirmationDialog(activity, "Continue?", false, heard::add);
        confirmation.show();
        // Built with isCancelable false, so back leaves it open; cancel then closes it and adds
        // false.
        confirmation.onBackPressed();
        assertTrue(confirmation.isShowing());
        confirmation.findViewById(R.id.dialog_confirmation_button_cancel).performClick();
        assertFalse(confirmation.isShowing());

        InfoDialog info = new InfoDialog(activity, "Done.", true, heard::add);
        info.show();
        assertEquals("Done.", text(info, R.id.dialog_info_textview_info));
        info.findViewById(R.id.dialog_info_button_ok).performClick();
        assertFalse(info.isShowing());
        // false from the confirmation's cancel, then true from OK.
        assertEquals(Arrays.asList(false, true), heard);

        // With a null listener and isCancelable true, back closes the dialog and nothing is
        // called.
        info = new InfoDialog(activity, "Done.", true, null);
        info.show();
        info.onBackPressed();
        assertFalse(info.isShowing());
    }

    @Test
    public void otherAppsListsTheApps() {
        List<OtherApps> apps = new ArrayList<>();
        for (String name : new String[]{"Quiz", "Puzzle"}) {
            OtherApps app = new OtherApps();
            app.setName(name);
            apps.add(app);
        }
        OtherAppsDialog dialog = new OtherAppsDialog(activity, apps);
        dialog.show();
        // Idling lets the RecyclerView lay out its rows before they are counted.
        idle();
        RecyclerView list = dialog.findViewById(R.id.dialog_other_apps_recyclerview);
        assertEquals(2, list.getChildCount());
        assertEquals("Puzzle", text(list.getChildAt(1), R.id.viewgroup_other_apps_textview_name));
        dialog.findViewById(R.id.dialog_other_apps_button_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void freeTicketClaimWritesTheTimeAndStartsTheHourCountdown() {
        // The 3 is the ticket count that appears in the "You received 3 tickets." message checked
        // below.
        TicketClaimOptionsDialog dialog = new TicketClaimOptionsDialog(activity, "u1", 3, 0, heard::add, true);
        dialog.show();
        idle();
        dialog.findViewById(R.id.dialog_ticket_claim_options_free).performClick();
        idle();
        // The claim opens an InfoDialog and writes ticketsLastClaimed under the user.
        assertEquals("You received 3 tickets.", text(latestDialog(), R.id.dialog_info_textview_info));
        assertNotNull(value("userMembership/u1/ticketsLastClaimed"));

        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_ticket_claim_options_linearlayout_timer).getVisibility());
        // After a claim the countdown starts at 59:59, and one minute of looper time moves it to
        // 58:59.
        assertEquals("Tickets available in 59:59", text(dialog, R.id.dialog_ticket_claim_options_textview_timer));
        idleFor(60000);
        assertEquals("Tickets available in 58:59", text(dialog, R.id.dialog_ticket_claim_options_textview_timer));
        // Even with the stored time removed, a second claim is refused and nothing is written, so
        // the refusal does not depend on the stored value.
        db.child("userMembership/u1/ticketsLastClaimed").removeValue();
        dialog.findViewById(R.id.dialog_ticket_claim_options_free).performClick();
        idle();
        assertEquals("Free tickets not yet available. Come back later.", ShadowToast.getTextOfLatestToast());
        assertNull(value("userMembership/u1/ticketsLastClaimed"));

        // Watch reports true to the listener but leaves the dialog open.
        dialog.findViewById(R.id.dialog_ticket_claim_options_watch).performClick();
        assertEquals(Arrays.asList(true), heard);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void updateCannotBeCancelledAndOpensTheStoreIfAnAppCan() {
        UpdateDialog dialog = new UpdateDialog(activity, "A new version is out.", "market://details?id=com.teltezo.app");
        dialog.show();
        // Back does not close it; update sends an ACTION_VIEW intent carrying the given link, and
        // the dialog stays up.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertEquals("A new version is out.", text(dialog, R.id.dialog_update_message));
        dialog.findViewById(R.id.dialog_update_button_update).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.teltezo.app", intent.getDataString());
        assertTrue(dialog.isShowing());

        // With checkActivities on, Robolectric resolves the intent first and finds no app for the
        // link here, so nothing is started and the dialog stays open.
        shadowOf(activity.getApplication()).checkActivities(true);
        dialog.findViewById(R.id.dialog_update_button_update).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(dialog.isShowing());
    }

    private WinnerDialog winner(boolean win, double prize, int yourScore, int opponentScore) {
        // The times 1500 and 2250 and the opponent's name are fixed; only win, prize and the two
        // scores vary.
        WinnerDialog dialog = new WinnerDialog(activity, "u1", win, prize, yourScore, 1500, opponentScore, 2250,
                "", "", "Ana", "market://details?id=com.teltezo.app", heard::add);
        dialog.show();
        return dialog;
    }

    private static int visibility(WinnerDialog dialog, int id) {
        return dialog.findViewById(id).getVisibility();
    }

    @Test
    public void winnerShowsWinsTiesAndPrizes() {
        WinnerDialog dialog = winner(true, 12000, 7, 7);
        // 12000 shows as "12,000"; the times 1500 and 2250 show as "1.5" and "2.25", that is,
        // divided by 1000.
        assertEquals("12,000", text(dialog, R.id.dialog_winner_textview_prize));
        // A win shows the first captcha block, and with the scores tied at 7 the crown goes to
        // this player, not to the opponent.
        assertEquals(View.VISIBLE, visibility(dialog, R.id.dialog_winner_linearlayout_first_captcha));
        assertEquals("1.5", text(dialog, R.id.dialog_winner_textview_your_time));
        assertEquals("2.25", text(dialog, R.id.dialog_winner_textview_opponent_time));
        assertEquals(View.VISIBLE, visibility(dialog, R.id.dialog_winner_imageview_your_crown));
        assertEquals(View.GONE, visibility(dialog, R.id.dialog_winner_imageview_opponent_crown));
        // Back leaves it open, and home reports true.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_winner_button_home).performClick();
        assertEquals(Arrays.asList(true), heard);

        // A loss hides the captcha block. A prize of 50 with score 10 shows the prize row but
        // score 9 hides it, and the opponent, scoring 12, gets the crown.
        dialog = winner(false, 50, 10, 12);
        assertEquals(View.GONE, visibility(dialog, R.id.dialog_winner_linearlayout_first_captcha));
        assertEquals(View.VISIBLE, visibility(dialog, R.id.dialog_winner_linearlayout_prize));
        assertEquals(View.VISIBLE, visibility(dialog, R.id.dialog_winner_imageview_opponent_crown));
        assertEquals(View.GONE, visibility(winner(false, 50, 9, 12), R.id.dialog_winner_linearlayout_prize));
    }
}

/*
 * Drives GameResultActivity for match m1, seen from user u1, with player records seeded in the
 * test database. player() stores a score, a first-captcha time and a sort key, and start()
 * launches the activity with the match extras. The tests then advance the clock: the result stays
 * behind a please-wait dialog for about five seconds, after which the screen shows both scores
 * and, on a win, u1 is written as the winner and flagged in preferences. Connectivity and the back
 * key are driven through Robolectric shadows and key events.
 */
package com.teltezo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.teltezo.app.dialogs.PleaseWaitDialog;
import com.teltezo.app.dialogs.RateUsDialog;
import com.teltezo.app.models.TelteZoPlayers;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class GameResultActivityTest extends AppHost {

    /**
     * The sort key ranks a higher score first and, on equal scores, the smaller first-captcha time
     * first. Score 5 at 3100 ms gives -(500000 + 60000 - 3100) = -556900, below -355800 for score
     * 3 at 4200 ms, so ascending order lists u1 first. With times between 0 and 60000 ms the time
     * part stays under 100000, so it never outweighs one score point.
     */
    private void player(String userId, int score, long timeToFirst) {
        TelteZoPlayers player = new TelteZoPlayers();
        player.setScore(score);
        player.setTimeLeft(timeToFirst);
        player.setReversedScoreTime(-(score * 100000L + 60000 - timeToFirst));
        db.child("oneVoneMatch").child("m1").child("players").child(userId).setValue(player);
    }

    private ActivityController<GameResultActivity> start(int score) {
        // The prize extra is 500 points for a win, and 50 for a loss that earns consolation.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameResultActivity.class)
                .putExtra("matchKey", "m1").putExtra("userId", "u1").putExtra("opponentName", "Ana")
                .putExtra("score", score).putExtra("captchaSolvingPrize", 500).putExtra("nonWinnerPoints", 50);
        return Robolectric.buildActivity(GameResultActivity.class, intent).setup();
    }

    private static int visibility(GameResultActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void winnerIsMarkedAfterFiveSeconds() {
        player("u1", 5, 3100);
        player("u2", 3, 4200);
        GameResultActivity activity = start(5).get();
        // At 4000 ms the result is still hidden behind the waiting message and dialog.
        idleFor(4000);
        assertEquals("Please wait...", text(activity.getWindow().getDecorView(), R.id.activity_game_result_textview_message));
        assertTrue(latestDialog() instanceof PleaseWaitDialog && latestDialog().isShowing());

        // Crossing five seconds releases the result: the dialog closes, u1 is written as winner
        // and the screen shows both scores with the 500-point prize.
        idleFor(1100);
        assertFalse(latestDialog().isShowing());
        assertEquals(View.GONE, visibility(activity, R.id.activity_game_result_imageview_blank));
        assertEquals("u1", value("oneVoneMatch/m1/winner"));
        assertTrue(prefs().getBoolean("isWinner", false));
        View screen = activity.getWindow().getDecorView();
        assertEquals("5", text(screen, R.id.activity_game_result_textview_your_score));
        assertEquals("3", text(screen, R.id.activity_game_result_textview_opponent_score));
        assertEquals("Ana", text(screen, R.id.activity_game_result_textview_opponent_name));
        assertEquals("500", text(screen, R.id.activity_game_result_textview_prize));
        assertEquals(View.VISIBLE, visibility(activity, R.id.activity_game_result_linearlayout_prize));
        assertEquals(View.VISIBLE, visibility(activity, R.id.activity_game_result_imageview_your_crown));
        assertEquals(View.GONE, visibility(activity, R.id.activity_game_result_imageview_opponent_crown));
        // The first-captcha times stay hidden because the scores differ.
        assertEquals(View.GONE, visibility(activity, R.id.activity_game_result_linearlayout_first_captcha));
        assertEquals(R.mipmap.you_win, icon(screen, R.id.activity_game_result_imageview_status));
        assertEquals(activity.getColor(R.color.result_score_win),
                ((TextView) activity.findViewById(R.id.activity_game_result_textview_your_score)).getCurrentTextColor());
    }

    @Test
    public void tieGoesToTheFasterFirstCaptchaAndShowsBothTimes() {
        // On equal scores, u2's key -458750 is below u1's -457500, so the faster first captcha
        // puts u2 first.
        player("u1", 4, 2500);
        player("u2", 4, 1250);
        GameResultActivity activity = start(4).get();
        idleFor(5100);
        // u1 lost the tie, so this run writes no winner and leaves isWinner false.
        assertEquals(null, value("oneVoneMatch/m1/winner"));
        assertFalse(prefs().getBoolean("isWinner", false));
        assertEquals(View.VISIBLE, visibility(activity, R.id.activity_game_result_linearlayout_first_captcha));
        // Times are stored in milliseconds and shown in seconds: 1250 as 1.25 and 2500 as 2.5.
        assertEquals("1.25", text(activity.getWindow().getDecorView(), R.id.activity_game_result_textview_opponent_time));
        assertEquals("2.5", text(activity.getWindow().getDecorView(), R.id.activity_game_result_textview_your_time));
        assertEquals(View.VISIBLE, visibility(activity, R.id.activity_game_result_imageview_opponent_crown));
        assertEquals(View.GONE, visibility(activity, R.id.activity_game_result_linearlayout_prize));
    }

    @Test
    public void loserGetsConsolationPointsOnlyFromTenCorrect() {
        // u1 loses 10 to 12 yet still gets the 50 consolation points.
        player("u2", 12, 1000);
        player("u1", 10, 1000);
        GameResultActivity activity = start(10).get();
        idleFor(5100);
        assertEquals(View.VISIBLE, visibility(activity, R.id.activity_game_result_linearlayout_prize));
        assertEquals("50", text(activity.getWindow().getDecorView(), R.id.activity_game_result_textview_prize));

        // Rewriting u1 to 9 and opening a fresh activity leaves the prize box hidden and shows the
        // losing icon, so ten correct answers is the threshold.
        player("u1", 9, 1000);
        activity = start(9).get();
        idleFor(5100);
        assertEquals(View.GONE, visibility(activity, R.id.activity_game_result_linearlayout_prize));
        assertEquals(R.mipmap.you_lose, icon(activity.getWindow().getDecorView(), R.id.activity_game_result_imageview_status));
    }

    @Test
    public void offlineSaysSoChecksAgainOnceConnectedAndBackLeaves() {
        // The current network is kept so it can be restored after the offline phase.
        ConnectivityManager connectivityManager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        // A null active network makes the activity treat the device as offline.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        player("u1", 5, 3100);
        GameResultActivity activity = start(5).get();
        idleFor(5100);
        assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast());
        assertEquals("Please check your internet connection.", text(activity.getWindow().getDecorView(), R.id.activity_game_result_textview_message));
        assertEquals(null, value("oneVoneMatch/m1/winner"));

        Dialog waiting = latestDialog();
        assertTrue(waiting instanceof PleaseWaitDialog);
        // Back closes only the waiting dialog and leaves the activity running.
        pressBack(waiting);
        assertFalse(waiting.isShowing());
        assertFalse(activity.isFinishing());

        shadowOf(connectivityManager).setActiveNetworkInfo(network);
        // The connectivity broadcast, sent after the network is restored, makes the activity check
        // again, and another five seconds later the winner is written.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleFor(5000);
        assertEquals("u1", value("oneVoneMatch/m1/winner"));
        assertEquals(View.GONE, visibility(activity, R.id.activity_game_result_imageview_blank));
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    /**
     * Sends a down and then an up back event, since the back action runs when a tracked press is
     * released, then idles so the resulting work runs.
     */
    private static void pressBack(Window.Callback target) {
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void rateUsOpensTheDialogAndHomeOrBackCloseWithoutReadingLater() {
        player("u1", 5, 3100);
        // A score of 0 is passed in, while the stored u1 record still holds 5.
        ActivityController<GameResultActivity> controller = start(0);
        GameResultActivity activity = controller.get();
        activity.findViewById(R.id.activity_game_result_button_rate_us).performClick();
        assertTrue(latestDialog() instanceof RateUsDialog && latestDialog().isShowing());

        activity.findViewById(R.id.activity_game_result_button_home).performClick();
        assertTrue(activity.isFinishing());
        // Tearing the activity down before the five seconds pass leaves no winner written, so the
        // pending result work does not run after it is gone.
        controller.pause().stop().destroy();
        idleFor(5100);
        assertEquals(null, value("oneVoneMatch/m1/winner"));

        activity = start(0).get();
        // Back on a fresh result screen also finishes it.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}

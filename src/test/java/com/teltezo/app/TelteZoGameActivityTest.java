/*
 * Drives TelteZoGameActivity under Robolectric and checks scoring, the stored player record, the
 * timer display and the hand-off to GameResultActivity, with either a fixed captcha set or an
 * empty one. Each test builds the activity through start, submits answers through answer, and
 * moves the clock with idleFor, so timed steps come in order: answers first, then the wait dialog
 * when the timer reaches 00:00, then the result screen. The extras passed at start (matchKey m1,
 * userId u1, prize 500) reappear in the database path that is checked and in the result intent.
 */
package com.teltezo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.teltezo.app.dialogs.PleaseWaitDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class TelteZoGameActivityTest extends AppHost {

    /**
     * Launches the activity with the given comma-separated captcha set; an empty string makes it
     * choose captchas itself, as the third test shows. setup() takes it through creation and
     * resume, and idle() then runs its startup work.
     */
    private TelteZoGameActivity start(String captchaSet) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TelteZoGameActivity.class)
                .putExtra("matchKey", "m1").putExtra("userId", "u1").putExtra("opponentName", "Ana")
                .putExtra("captchaSolvingPrize", 500).putExtra("nonWinnerPoints", 50).putExtra("captchaSet", captchaSet);
        TelteZoGameActivity activity = Robolectric.buildActivity(TelteZoGameActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Submits by clicking the button; the first test also submits once through the editor's GO
     * action.
     */
    private static void answer(TelteZoGameActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.activity_teltezo_game_edittext_captcha)).setText(text);
        activity.findViewById(R.id.activity_teltezo_game_button_captcha).performClick();
        idle();
    }

    @Test
    public void matchScoresAnswersAndOpensTheResultAtTimeOut() {
        TelteZoGameActivity activity = start("1234,5678");
        assertNotNull(((ImageView) activity.findViewById(R.id.activity_teltezo_game_imageview_captcha)).getDrawable());

        // Waits two seconds before the first answer, so the time taken to answer can be measured.
        idleFor(2000);
        answer(activity, "1234");
        assertEquals("1", text(activity.getWindow().getDecorView(), R.id.activity_teltezo_game_textview_score));
        Map<?, ?> player = (Map<?, ?>) value("oneVoneMatch/m1/players/u1");
        // Whatever its name says, timeLeft holds the time taken: after 2000 ms of waiting it lies
        // between 2000 and 2999.
        long timeToFirst = (Long) player.get("timeLeft");
        assertEquals(1L, player.get("score"));
        assertTrue(timeToFirst >= 2000 && timeToFirst < 3000);
        // With timeToFirst at 2000, the expected reversedScoreTime is -(100000 + 60000 - 2000) =
        // -158000, so a faster first answer gives a more negative number.
        assertEquals(-(100000 + 60000 - timeToFirst), player.get("reversedScoreTime"));

        EditText editText = activity.findViewById(R.id.activity_teltezo_game_edittext_captcha);
        editText.setText("9999");
        // A wrong answer to the second and last captcha leaves the score at 1; with no captcha
        // left, the field hides and the waiting text shows.
        editText.onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();
        assertEquals("1", text(activity.getWindow().getDecorView(), R.id.activity_teltezo_game_textview_score));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_teltezo_game_textview_waiting_to_end).getVisibility());
        assertEquals(View.INVISIBLE, editText.getVisibility());

        // 58 more seconds bring the clock to 60000 ms after the first answer's wait began; the
        // timer then reads 00:00 and the wait dialog is showing.
        idleFor(58000);
        assertTrue(latestDialog() instanceof PleaseWaitDialog);
        assertTrue(latestDialog().isShowing());
        assertEquals("00:00", text(activity.getWindow().getDecorView(), R.id.activity_teltezo_game_textview_timer));

        // 2100 ms later the activity has finished and has started the result screen with both
        // sets; answerSet keeps the wrong 9999 as it was typed.
        idleFor(2100);
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(1, result.getIntExtra("score", -1));
        assertEquals(500, result.getIntExtra("captchaSolvingPrize", -1));
        assertEquals("m1", result.getStringExtra("matchKey"));
        assertEquals(Arrays.asList("1234", "5678"), result.getStringArrayListExtra("captchaSet"));
        assertEquals(Arrays.asList("1234", "9999"), result.getStringArrayListExtra("answerSet"));
    }

    @Test
    public void shortAnswersOnlyToastAndWrongAnswersScoreNothing() {
        TelteZoGameActivity activity = start("1234,5678");
        // Three characters, trailing space included, only raise the length toast and leave the
        // text in the field.
        answer(activity, "12 ");
        assertEquals("Answer should be 4 characters.", ShadowToast.getTextOfLatestToast());
        assertEquals("12 ", ((EditText) activity.findViewById(R.id.activity_teltezo_game_edittext_captcha)).getText().toString());

        answer(activity, "4321");
        assertEquals("0", text(activity.getWindow().getDecorView(), R.id.activity_teltezo_game_textview_score));
        // A wrong answer writes no player record at all.
        assertNull(value("oneVoneMatch/m1/players/u1"));
        // The first captcha is gone: the same answer no longer fits the second.
        answer(activity, "1234");
        assertEquals("0", text(activity.getWindow().getDecorView(), R.id.activity_teltezo_game_textview_score));
    }

    @Test
    public void timerTurnsRedAtTenSecondsAndRandomCaptchasAreFourDigits() {
        TelteZoGameActivity activity = start("");
        ImageView timerIcon = activity.findViewById(R.id.activity_teltezo_game_imageview_timer);
        // At 48 seconds the timer reads 00:11 and its icon has no drawable yet; two seconds later
        // both the icon and the box have turned red.
        idleFor(48000);
        assertEquals("00:11", text(activity.getWindow().getDecorView(), R.id.activity_teltezo_game_textview_timer));
        assertNull(timerIcon.getDrawable());
        idleFor(2000);
        assertEquals(R.mipmap.red_clock, resId(timerIcon.getDrawable()));
        assertEquals(R.drawable.red_box, resId(activity.findViewById(R.id.activity_teltezo_game_linearlayout_timer_box).getBackground()));

        // The extra 12100 ms passes the end of the match; with an empty set the activity made up
        // 70 captchas, each exactly four digits.
        idleFor(12100);
        List<String> captchas = shadowOf(activity).getNextStartedActivity().getStringArrayListExtra("captchaSet");
        assertEquals(70, captchas.size());
        for (String captcha : captchas) assertTrue(captcha, captcha.matches("[0-9]{4}"));
    }
}

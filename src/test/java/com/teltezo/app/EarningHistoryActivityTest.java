/*
 * Seeds earning records for user u1 in the test database, opens EarningHistoryActivity on them and
 * checks the rows its RecyclerView lays out. earning() writes one record per day, and start()
 * writes the user's pointsCount before building the activity, so each test seeds first and starts
 * last. Rows come back newest first, so the latest day is child 0 and a footer follows the last
 * row.
 */
package com.teltezo.app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * A 3000dp-tall screen gives the RecyclerView room to lay out every row and the footer, so
 * getChildAt and getChildCount reach all of them and not only those that would fit a normal
 * screen.
 */
@Config(qualifiers = "w400dp-h3000dp")
public class EarningHistoryActivityTest extends AppHost {

    /**
     * Each day adds 86400000 ms to a fixed base, e.g. day 2 gives 1765172800000. The reversed copy
     * is its negation, so ascending order on it lists the newest record first. The long literal
     * keeps day * 86400000L in long arithmetic.
     */
    private void earning(int day, String log, String code, int points) {
        long createDate = 1765000000000L + day * 86400000L;
        Map<String, Object> earning = new HashMap<>();
        earning.put("createDate", createDate);
        earning.put("reversedCreateDate", -createDate);
        earning.put("log", log);
        earning.put("code", code);
        earning.put("points", points);
        db.child("userPoints/u1/e" + day).setValue(earning);
    }

    private RecyclerView start(int pointsCount) {
        // The activity goes by this count: with 0 it shows the empty text even though a record
        // exists.
        db.child("userMembership/u1/pointsCount").setValue(pointsCount);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EarningHistoryActivity.class).putExtra("userId", "u1");
        EarningHistoryActivity activity = Robolectric.buildActivity(EarningHistoryActivity.class, intent).setup().get();
        // Lets the database callbacks queued during setup deliver their rows before the list is
        // read.
        idle();
        return activity.findViewById(R.id.activity_earning_history_recyclerview);
    }

    @Test
    public void earningsShowLabelsIconsAndColoursByLogAndCode() {
        earning(1, "Winner of Captcha Solving match 12", "winner", 1500);
        earning(2, "Redeemed $2 PayPal", "payment", 20000);
        earning(3, "Archived Points", "archived points", 40);
        earning(4, "Received 100 points for playing TelteZo", "bonus", 100);
        RecyclerView list = start(4);
        // Seeded on days 1 to 4, the rows come back in reverse, so the day-4 bonus is child 0 and
        // the day-1 winner is child 3.
        View bonus = list.getChildAt(0), archived = list.getChildAt(1), payment = list.getChildAt(2), winner = list.getChildAt(3);

        // The bonus log is shown as a fixed label rather than as stored.
        assertEquals("Consolation for playing TelteZo", text(bonus, R.id.viewgroup_earning_history_log));
        assertEquals(R.mipmap.others, icon(bonus, R.id.viewgroup_earning_history_icon));
        // The archived-points row leaves its date blank.
        assertEquals("", text(archived, R.id.viewgroup_earning_history_date));
        assertEquals(R.mipmap.archive, icon(archived, R.id.viewgroup_earning_history_icon));
        assertEquals("Redeemed $2 PayPal", text(payment, R.id.viewgroup_earning_history_log));
        // 20000 points are shown with a grouping comma, and the payment code turns the figure to
        // the decrease colour.
        assertEquals("20,000", text(payment, R.id.viewgroup_earning_history_textview_points));
        assertEquals(R.mipmap.dollar_coin, icon(payment, R.id.viewgroup_earning_history_imageview_points));
        assertEquals(list.getContext().getColor(R.color.earning_decrease_points),
                ((TextView) payment.findViewById(R.id.viewgroup_earning_history_textview_points)).getCurrentTextColor());
        // The trailing match number is dropped from the winner log.
        assertEquals("Winner of Captcha Solving", text(winner, R.id.viewgroup_earning_history_log));
        assertEquals(R.mipmap.winner, icon(winner, R.id.viewgroup_earning_history_icon));
        assertEquals(R.mipmap.digicoin, icon(winner, R.id.viewgroup_earning_history_imageview_points));
        assertEquals(list.getContext().getColor(R.color.earning_increase_points),
                ((TextView) winner.findViewById(R.id.viewgroup_earning_history_textview_points)).getCurrentTextColor());
    }

    @Test
    public void pagesOfTwentyLoadMoreThroughTheFooter() {
        for (int day = 1; day <= 22; day++) earning(day, "Watched a video", "ads", day);
        RecyclerView list = start(22);
        // The first page of twenty rows, days 22 down to 3, plus the footer makes 21 children.
        assertEquals(21, list.getChildCount());
        assertEquals("22", text(list.getChildAt(0), R.id.viewgroup_earning_history_textview_points));
        View loadMore = list.getChildAt(20).findViewById(R.id.footer_load_more_button_load_more);
        assertEquals(View.VISIBLE, loadMore.getVisibility());

        loadMore.performClick();
        idle();
        // The second page adds days 2 and 1, so 22 rows and the footer make 23, and the footer
        // hides its button once nothing is left.
        assertEquals(23, list.getChildCount());
        assertEquals("1", text(list.getChildAt(21), R.id.viewgroup_earning_history_textview_points));
        assertEquals(View.GONE, list.getChildAt(22).findViewById(R.id.footer_load_more_button_load_more).getVisibility());
    }

    @Test
    public void noEarningsShowsTheEmptyText() {
        earning(1, "Watched a video", "ads", 20);
        RecyclerView list = start(0);
        assertEquals(View.VISIBLE, list.getRootView().findViewById(R.id.activity_earning_history_textview_no_earnings).getVisibility());
        assertEquals(View.GONE, list.getRootView().findViewById(R.id.activity_earning_history_progressbar).getVisibility());
    }
}

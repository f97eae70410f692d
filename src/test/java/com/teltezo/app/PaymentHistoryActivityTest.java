/*
 * Seeds payment records under userPayments/u1, opens PaymentHistoryActivity and checks the rows
 * its RecyclerView shows. payment() writes one record per day carrying every account field, so the
 * account text each mode picks can be checked. start() builds the activity and idles so the
 * database callbacks deliver. Rows are sorted newest first and paged ten at a time, with a footer
 * after the last row whose load-more button hides once no records remain.
 */
package com.teltezo.app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * The tall screen lets every row and the footer be laid out as children.
 */
@Config(qualifiers = "w400dp-h3000dp")
public class PaymentHistoryActivityTest extends AppHost {

    /**
     * createDate adds one day per step to a fixed base and its negation sorts newest first. The
     * remarks carry the day, so tests can tell rows apart.
     */
    private void payment(int day, String mode, double amount, int status) {
        long createDate = 1765000000000L + day * 86400000L;
        Map<String, Object> payment = new HashMap<>();
        payment.put("createDate", createDate);
        payment.put("reversedCreateDate", -createDate);
        payment.put("modeOfPayment", mode);
        payment.put("amountRequested", amount);
        payment.put("status", status);
        payment.put("remarks", "Day " + day);
        payment.put("name", "Ana Cruz");
        payment.put("mobileNumber", "0917");
        payment.put("paypalEmailAddress", "ana@example.com");
        db.child("userPayments/u1/p" + day).setValue(payment);
    }

    private RecyclerView start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentHistoryActivity.class).putExtra("userId", "u1");
        PaymentHistoryActivity activity = Robolectric.buildActivity(PaymentHistoryActivity.class, intent).setup().get();
        idle();
        return activity.findViewById(R.id.activity_payment_history_recyclerview);
    }

    @Test
    public void listsRedemptionsNewestFirstWithTheirModeAmountAndStatus() {
        // Inserted as days 1, 3, 2, the rows still list 3, 2, 1. Status 1, 0 and 2 map to the
        // approved, disapproved and pending icons.
        payment(1, "paypal", 2, 1);
        payment(3, "gcash", 50, 0);
        payment(2, "load", 20.5, 2);
        RecyclerView list = start();
        // Three rows plus the footer make four children.
        assertEquals(4, list.getChildCount());
        View gcash = list.getChildAt(0), load = list.getChildAt(1), paypal = list.getChildAt(2);
        assertEquals("GCash", text(gcash, R.id.viewgroup_payment_history_textview_mode));
        // GCash shows name and number joined by a slash, load shows only the number, and PayPal
        // shows the email.
        assertEquals("Ana Cruz/0917", text(gcash, R.id.viewgroup_payment_history_account));
        assertEquals("Php50", text(gcash, R.id.viewgroup_payment_history_amount));
        assertEquals(R.mipmap.disapproved, icon(gcash, R.id.viewgroup_payment_history_imageview_status));
        assertEquals("Prepaid Load", text(load, R.id.viewgroup_payment_history_textview_mode));
        // Amounts drop a zero fraction, so 50.0 shows as Php50 and 2.0 as $2, while 20.5 keeps its
        // decimal.
        assertEquals("Php20.5", text(load, R.id.viewgroup_payment_history_amount));
        assertEquals("0917", text(load, R.id.viewgroup_payment_history_account));
        assertEquals(R.mipmap.pending, icon(load, R.id.viewgroup_payment_history_imageview_status));
        assertEquals("PayPal", text(paypal, R.id.viewgroup_payment_history_textview_mode));
        assertEquals("$2", text(paypal, R.id.viewgroup_payment_history_amount));
        assertEquals("ana@example.com", text(paypal, R.id.viewgroup_payment_history_account));
        assertEquals("Day 1", text(paypal, R.id.viewgroup_payment_history_remarks));
        assertEquals(R.mipmap.approved, icon(paypal, R.id.viewgroup_payment_history_imageview_status));
        assertEquals(View.GONE, list.getChildAt(3).findViewById(R.id.footer_load_more_button_load_more).getVisibility());
    }

    @Test
    public void moreThanAPageLoadsTheRestThroughTheFooter() {
        for (int day = 1; day <= 12; day++) payment(day, "paypal", day, 1);
        RecyclerView list = start();
        // Ten rows, days 12 to 3, plus the footer.
        assertEquals(11, list.getChildCount());
        assertEquals("Day 12", text(list.getChildAt(0), R.id.viewgroup_payment_history_remarks));
        View loadMore = list.getChildAt(10).findViewById(R.id.footer_load_more_button_load_more);
        assertEquals(View.VISIBLE, loadMore.getVisibility());

        loadMore.performClick();
        idle();
        // The second page adds days 2 and 1, and the footer button hides.
        assertEquals(13, list.getChildCount());
        assertEquals("Day 1", text(list.getChildAt(11), R.id.viewgroup_payment_history_remarks));
        assertEquals(View.GONE, list.getChildAt(12).findViewById(R.id.footer_load_more_button_load_more).getVisibility());
    }

    @Test
    public void noRedemptionsShowsTheEmptyText() {
        // With nothing seeded, the empty text shows and the progress bar is hidden.
        RecyclerView list = start();
        View screen = list.getRootView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_payment_history_textview_no_redemptions).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.activity_payment_history_progressbar).getVisibility());
    }
}

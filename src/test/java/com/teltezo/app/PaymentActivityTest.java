/*
 * Exercises PaymentActivity, where user u1 picks a PayPal, GCash or prepaid-load amount, fills the
 * account fields and redeems points. A click on redeem checks the choice, the fields and the
 * balance in userMembership, asks for confirmation, then writes the request under a paymentRequest
 * path and waits for an answer, ending in an InfoDialog with the outcome. Tests set the balance
 * first and use the kept controller to tear the activity down while a request is pending.
 */
package com.teltezo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.teltezo.app.dialogs.ConfirmationDialog;
import com.teltezo.app.dialogs.InfoDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class PaymentActivityTest extends AppHost {

    /**
     * Kept so a test can pause, stop and destroy the activity while a request is still waiting for
     * an answer.
     */
    private ActivityController<PaymentActivity> controller;

    /**
     * One value switches off all three smallest amounts at once. With isGCashAvailable at 0, the
     * GCash and load sections both end up hidden.
     */
    private PaymentActivity start(int isGCashAvailable, int disableSmallest) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class)
                .putExtra("userId", "u1").putExtra("isGCashAvailable", isGCashAvailable).putExtra("disablePaypal2", disableSmallest)
                .putExtra("disableGCash20", disableSmallest).putExtra("disableLoad20", disableSmallest);
        controller = Robolectric.buildActivity(PaymentActivity.class, intent).setup();
        PaymentActivity activity = controller.get();
        idle();
        return activity;
    }

    private static EditText field(PaymentActivity activity, int id) {
        return activity.findViewById(id);
    }

    private static void redeem(PaymentActivity activity) {
        activity.findViewById(R.id.activity_payment_button_redeem).performClick();
        idle();
    }

    /**
     * Fails the test unless an InfoDialog is on screen, then returns its message.
     */
    private static String info() {
        assertTrue(latestDialog() instanceof InfoDialog && latestDialog().isShowing());
        return text(latestDialog(), R.id.dialog_info_textview_info);
    }

    @Test
    public void confirmedPaypalRequestEndsInSuccessIsKeptAndShowsNothingOnceLeft() {
        db.child("userMembership/u1/balance").setValue(30000);
        PaymentActivity activity = start(1, 0);
        // Tapping an amount gives it the selected background.
        activity.findViewById(R.id.activity_payment_relativelayout_paypal_2usd).performClick();
        assertEquals(R.drawable.button_payment_selected, resId(activity.findViewById(R.id.activity_payment_relativelayout_paypal_2usd).getBackground()));
        field(activity, R.id.activity_payment_edittext_paypal_email).setText("ana@example.com");
        redeem(activity);

        assertTrue(latestDialog() instanceof ConfirmationDialog);
        assertEquals("You are requesting to redeem $2 PayPal (ana@example.com). Continue?",
                text(latestDialog(), R.id.dialog_confirmation_textview_message));
        // Confirming replaces the confirmation with a please-wait dialog, and the answer comes
        // within about a second.
        latestDialog().findViewById(R.id.dialog_confirmation_button_confirm).performClick();
        assertEquals("Processing your request...", text(latestDialog(), R.id.dialog_please_wait_textview_message));
        idleFor(1100);
        assertEquals("Success! You should receive your payment within 3 days.", info());

        // The request is stored under the user and a 20000 key, beside the email address.
        assertEquals("ana@example.com", value("paymentRequestPaypal/u1/20000/paypalEmailAddress"));

        db.child("userMembership/u1/balance").setValue(30000);
        activity = start(1, 0);
        // A second launch pre-fills the email used by the earlier request.
        assertEquals("ana@example.com", field(activity, R.id.activity_payment_edittext_paypal_email).getText().toString());
        activity.findViewById(R.id.activity_payment_relativelayout_paypal_2usd).performClick();
        redeem(activity);
        latestDialog().findViewById(R.id.dialog_confirmation_button_confirm).performClick();
        // The activity is destroyed while the request is pending, so no outcome dialog appears
        // even after the fifteen-second limit has passed.
        controller.pause().stop().destroy();
        idleFor(17000);
        assertFalse(latestDialog() instanceof InfoDialog);
    }

    @Test
    public void requestWithoutAnAnswerWithinFifteenSecondsFails() {
        db.child("userMembership/u1/balance").setValue(5000);
        PaymentActivity activity = start(1, 0);
        activity.findViewById(R.id.activity_payment_relativelayout_gcash_20php).performClick();
        field(activity, R.id.activity_payment_edittext_gcash_account_name).setText("Ana Cruz");
        field(activity, R.id.activity_payment_edittext_gcash_account_number).setText("09171234567");
        redeem(activity);
        assertEquals("You are requesting to redeem Php20 GCash (Ana Cruz/09171234567). Continue?",
                text(latestDialog(), R.id.dialog_confirmation_textview_message));
        // The balance is spent elsewhere before the request reaches the server, which then pays nothing.
        db.child("userMembership/u1/balance").setValue(0);
        latestDialog().findViewById(R.id.dialog_confirmation_button_confirm).performClick();
        // At 15.5 seconds the waiting dialog is still up, and by 16.5 seconds the failure message
        // has replaced it.
        idleFor(15500);
        assertTrue(latestDialog().isShowing());
        idleFor(1000);
        assertEquals("Something went wrong. Please try again.", info());
        // The request itself was still written, under a 5000 key and the account number, but no
        // payment record appears under userPayments.
        assertEquals("Ana Cruz", value("paymentRequestGCash/u1/5000/09171234567/name"));
        assertNull(value("userPayments/u1"));
        // The GCash account number is kept in preferences even though the request failed.
        assertEquals("09171234567", prefs().getString("gcashAccountNumber", ""));
    }

    @Test
    public void missingAmountDetailsOrBalanceStopTheRequest() {
        db.child("userMembership/u1/balance").setValue(40000);
        PaymentActivity activity = start(1, 0);
        // Checks run in order: first the amount, then the fields of the chosen method, then the
        // balance.
        redeem(activity);
        assertEquals("Please select the amount to redeem.", info());
        latestDialog().findViewById(R.id.dialog_info_button_ok).performClick();

        activity.findViewById(R.id.activity_payment_relativelayout_paypal_5usd).performClick();
        redeem(activity);
        assertEquals("PayPal email address is required.", field(activity, R.id.activity_payment_edittext_paypal_email).getError());
        activity.findViewById(R.id.activity_payment_relativelayout_gcash_50php).performClick();
        // Choosing a GCash amount clears the PayPal selection, so only one amount is selected at a
        // time.
        assertEquals(R.drawable.button_payment_unselected, resId(activity.findViewById(R.id.activity_payment_relativelayout_paypal_5usd).getBackground()));
        redeem(activity);
        assertEquals("Account name is required.", field(activity, R.id.activity_payment_edittext_gcash_account_name).getError());
        assertEquals("Account number is required.", field(activity, R.id.activity_payment_edittext_gcash_account_number).getError());
        activity.findViewById(R.id.activity_payment_relativelayout_load_100php).performClick();
        redeem(activity);
        assertEquals("Mobile number is required.", field(activity, R.id.activity_payment_edittext_mobile_number).getError());

        activity.findViewById(R.id.activity_payment_relativelayout_paypal_5usd).performClick();
        field(activity, R.id.activity_payment_edittext_paypal_email).setText("ana@example.com");
        redeem(activity);
        // $5 needs 50,000 points, more than the 40000 balance, so nothing is written under
        // paymentRequestPaypal.
        assertEquals("You need at least 50,000 points to redeem.", info());
        assertNull(value("paymentRequestPaypal"));
    }

    @Test
    public void extrasHideGCashLoadAndTheSmallestAmounts() {
        PaymentActivity activity = start(0, 1);
        assertEquals(View.GONE, activity.findViewById(R.id.activity_payment_linearlayout_gcash).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_payment_linearlayout_load).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_payment_relativelayout_paypal_2usd).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_payment_relativelayout_paypal_5usd).getVisibility());

        // The redemption-history button starts PaymentHistoryActivity for the same user.
        activity.findViewById(R.id.activity_payment_button_view_redemption).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentHistoryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("u1", intent.getStringExtra("userId"));
    }
}

/*
 * Offers two ways to get tickets: watching an ad, which only reports true to the dismiss listener,
 * and a free claim whose button is shown only when isFreeTicketDue. When free tickets are due, a
 * countdown of timeRemaining milliseconds starts; while it ticks, the timer row is visible and the
 * free button disabled, and when it finishes the row hides and the button is enabled again. A free
 * claim shows a wait dialog and writes the server timestamp to
 * userMembership/<userId>/ticketsLastClaimed. On success it reports the ticket count and restarts
 * a one-hour countdown; on failure it shows a toast.
 */
package com.teltezo.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltezo.app.R;
import com.teltezo.app.listeners.DialogDismissListener;
import com.teltezo.app.utilities.DialogUtils;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

public class TicketClaimOptionsDialog extends Dialog {

    private Context context;
    private RelativeLayout buttonFree;
    private TextView textViewTimer;
    private LinearLayout linearLayoutTimer;
    private CountDownTimer countDownTimer;
    private PleaseWaitDialog pleaseWaitDialog;
    private DatabaseReference mFirebaseDatabase;

    public TicketClaimOptionsDialog(final Context context, final String userId, final int hourlyTickets, long timeRemaining, final DialogDismissListener dialogDismissListener, boolean isFreeTicketDue) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setContentView(R.layout.dialog_ticket_claim_options);
        this.context = context;
        RelativeLayout buttonWatchAd = findViewById(R.id.dialog_ticket_claim_options_watch);
        this.buttonFree = findViewById(R.id.dialog_ticket_claim_options_free);
        ImageView buttonClose = findViewById(R.id.dialog_ticket_claim_options_close);
        textViewTimer = findViewById(R.id.dialog_ticket_claim_options_textview_timer);
        linearLayoutTimer = findViewById(R.id.dialog_ticket_claim_options_linearlayout_timer);

        // Without a due free ticket, only the watch-ad and close controls are offered.
        this.buttonFree.setVisibility(isFreeTicketDue ? View.VISIBLE : View.GONE);
        // The timer row starts hidden; the first onTick shows it.
        this.linearLayoutTimer.setVisibility(View.GONE);

        mFirebaseDatabase = FirebaseDatabase.getInstance().getReference();

        if (isFreeTicketDue){
            startCountdown(timeRemaining);
        }

        buttonWatchAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogDismissListener.onDismiss(true);
            }
        });

        buttonFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer row's visibility is the gate: while a countdown is showing, a tap only
                // gives a toast instead of claiming.
                if (linearLayoutTimer.getVisibility()==View.GONE) {

                    showProgressBar();
                    getFreeTickets(userId, hourlyTickets);

                }else{
                    Toast.makeText(context,"Free tickets not yet available. Come back later.",Toast.LENGTH_LONG).show();
                }
            }
        });

        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });

    }

    /**
     * Ticks once per second until timeRemaining runs out, keeping the timer row and the free
     * button's enabled state in step with the remaining time.
     */
    private void startCountdown(long timeRemaining) {

        countDownTimer = null;

        countDownTimer = new CountDownTimer(timeRemaining, 1000) {

            public void onTick(long millisUntilFinished) {

                linearLayoutTimer.setVisibility(View.VISIBLE);
                buttonFree.setEnabled(false);

                // Example: 3,599,400 ms left gives 3599 seconds, so minutes = 3599 % 3600 / 60 =
                // 59 and seconds = 3599 % 60 = 59, shown as "59:59".
                int seconds = (int) (millisUntilFinished / 1000);

                int minutes = seconds % 3600 / 60;

                seconds = seconds % 60;

                textViewTimer.setText("Tickets available in " + String.format("%02d:%02d", minutes, seconds));
            }

            public void onFinish() {

                linearLayoutTimer.setVisibility(View.GONE);

                buttonFree.setEnabled(true);
                if (countDownTimer != null)
                    countDownTimer.cancel();
            }

        };

        countDownTimer.start();

    }

    /**
     * Cancelling on stop keeps ticks from updating views after the dialog has closed.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Each call creates a new wait dialog, and hideProgressBar only dismisses the latest one.
     */
    private void showProgressBar() {
        pleaseWaitDialog = new PleaseWaitDialog(context, "Please wait...");
        pleaseWaitDialog.show();
    }

    private void hideProgressBar() {
        if (pleaseWaitDialog != null && pleaseWaitDialog.isShowing()) {
            pleaseWaitDialog.dismiss();
        }
    }

    /**
     * ServerValue.TIMESTAMP lets the database server fill in the claim time rather than the device
     * clock. The wait dialog is hidden in the completion callback whether the write succeeded or
     * failed.
     */
    private void getFreeTickets(String userId, final int amount){
        mFirebaseDatabase.child("userMembership").child(userId).child("ticketsLastClaimed").setValue(ServerValue.TIMESTAMP, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                hideProgressBar();

                if (databaseError == null){
                    // The word "ticket" is plural above one: amount 1 gives "You received 1
                    // ticket.", amount 3 gives "You received 3 tickets."
                    String message = amount>1 ? "You received " + amount + " tickets." : "You received " + amount + " ticket.";
                    InfoDialog infoDialog = new InfoDialog(context, message, true, null);
                    new DialogUtils().resizeDialog(context,infoDialog);
                    infoDialog.show();

                    // Next free tickets become available in one hour.
                    linearLayoutTimer.setVisibility(View.VISIBLE);
                    // 3,600,000 ms is one hour, so the first tick shows "59:59".
                    startCountdown(3600000L);

                }
                else
                    Toast.makeText(context,"Free tickets not yet available. Come back later.",Toast.LENGTH_LONG).show();
            }
        });
    }

}

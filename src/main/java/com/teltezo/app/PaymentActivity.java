/*
 * Screen where a user turns a points balance into a PayPal, GCash or mobile-load payout. Tapping
 * an amount tile stores its points cost and payment mode in shared fields. The redeem button
 * checks that the chosen mode's contact fields are filled, reads the balance once from the
 * realtime database and asks for confirmation. A confirmed request is written under a per-mode
 * request node. A chain of one-second timers then checks a flag set by a live listener on the
 * user's payment history. Contact details are restored from shared preferences on open and saved
 * again whenever a request is sent.
 */
package com.teltezo.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.teltezo.app.dialogs.ConfirmationDialog;
import com.teltezo.app.dialogs.InfoDialog;
import com.teltezo.app.dialogs.PleaseWaitDialog;
import com.teltezo.app.listeners.DialogDismissListener;
import com.teltezo.app.utilities.StringUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

/**
 * Keeps the selected amount and mode between taps, and keeps the database queries and listeners in
 * fields so they can be detached when the screen is destroyed.
 */
public class PaymentActivity extends AppCompatActivity{
    private EditText editTextMobileNumber;
    private EditText editTextGcashAccountName;
    private EditText editTextGcashAccountNumber;
    private EditText editTextPaypalEmailAddress;
    private TextView buttonRedeem;
    private TextView buttonViewRedemption;
    private LinearLayout linearLayoutLoad;

    private RelativeLayout buttonPaypal2Usd;
    private RelativeLayout buttonPaypal5Usd;
    private RelativeLayout buttonPaypal10Usd;
    private RelativeLayout buttonPaypal20Usd;
    private RelativeLayout buttonPaypal25Usd;
    private RelativeLayout buttonGCash20Php;
    private RelativeLayout buttonGCash50Php;
    private RelativeLayout buttonGCash100Php;
    private RelativeLayout buttonGCash250Php;
    private RelativeLayout buttonGCash500Php;
    private LinearLayout linearLayoutGCash;
    private RelativeLayout buttonLoad20Php;
    private RelativeLayout buttonLoad50Php;
    private RelativeLayout buttonLoad100Php;
    private RelativeLayout buttonLoad250Php;
    private RelativeLayout buttonLoad500Php;

    /**
     * Set true by the payment-history listener and read by the timers. Each send method resets it
     * to false before writing, so a snapshot that arrived earlier does not count as success; the
     * listener also fires once with current data as soon as it is attached.
     */
    private boolean paymentSuccessful = false;
    private String userId;
    private SharedPreferences prefs;
    /**
     * Points cost of the selected tile, where 0 means nothing is selected, and the redeem button
     * checks that first. PayPal tiers cost 10,000 points per dollar (5 USD = 50,000); GCash and
     * load tiers cost 250 points per peso (50 PHP = 12,500).
     */
    private int pointsEquivalent;
    /**
     * Holds "paypal", "gcash" or "load". It is only ever set together with a non-zero
     * pointsEquivalent, so it is non-null whenever that value is positive.
     */
    private String modeOfPayment;
    private PleaseWaitDialog pleaseWaitDialog;

    /**
     * Flags read from the launching intent, where 1 means on and any other value, including the
     * default 0, means off. isGCashAvailable shows or hides both the GCash and the load sections;
     * each disable flag hides the smallest tier of its mode.
     */
    private int isGCashAvailable;
    private int disableGCash20;
    private int disableLoad20;
    private int disablePaypal2;

    private FirebaseDatabase mFirebaseInstance;
    private DatabaseReference mFirebaseDatabase;

    /**
     * Stored as fields so onDestroy can remove the listeners from the queries they were added to.
     */
    private Query checkBalanceQuery;
    private ValueEventListener checkBalanceListener;
    private Query userPaymentQuery;
    private ValueEventListener userPaymentListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, because the platform
        // throws if it is requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_payment);

        editTextMobileNumber = findViewById(R.id.activity_payment_edittext_mobile_number);
        editTextPaypalEmailAddress = findViewById(R.id.activity_payment_edittext_paypal_email);
        editTextGcashAccountName = findViewById(R.id.activity_payment_edittext_gcash_account_name);
        editTextGcashAccountNumber = findViewById(R.id.activity_payment_edittext_gcash_account_number);
        buttonRedeem = findViewById(R.id.activity_payment_button_redeem);
        buttonViewRedemption = findViewById(R.id.activity_payment_button_view_redemption);
        linearLayoutGCash = findViewById(R.id.activity_payment_linearlayout_gcash);
        linearLayoutLoad = findViewById(R.id.activity_payment_linearlayout_load);
        buttonPaypal2Usd = findViewById(R.id.activity_payment_relativelayout_paypal_2usd);
        buttonPaypal5Usd = findViewById(R.id.activity_payment_relativelayout_paypal_5usd);
        buttonPaypal10Usd = findViewById(R.id.activity_payment_relativelayout_paypal_10usd);
        buttonPaypal20Usd = findViewById(R.id.activity_payment_relativelayout_paypal_20usd);
        buttonPaypal25Usd = findViewById(R.id.activity_payment_relativelayout_paypal_25usd);
        buttonGCash20Php = findViewById(R.id.activity_payment_relativelayout_gcash_20php);
        buttonGCash50Php = findViewById(R.id.activity_payment_relativelayout_gcash_50php);
        buttonGCash100Php = findViewById(R.id.activity_payment_relativelayout_gcash_100php);
        buttonGCash250Php = findViewById(R.id.activity_payment_relativelayout_gcash_250php);
        buttonGCash500Php = findViewById(R.id.activity_payment_relativelayout_gcash_500php);
        buttonLoad20Php = findViewById(R.id.activity_payment_relativelayout_load_20php);
        buttonLoad50Php = findViewById(R.id.activity_payment_relativelayout_load_50php);
        buttonLoad100Php = findViewById(R.id.activity_payment_relativelayout_load_100php);
        buttonLoad250Php = findViewById(R.id.activity_payment_relativelayout_load_250php);
        buttonLoad500Php = findViewById(R.id.activity_payment_relativelayout_load_500php);

        // initialize must run before triggerUserPaymentChanges, because it sets the userId and the
        // database reference that method uses.
        initialize();
        triggerUserPaymentChanges(userId);

        // Each amount tile highlights itself and records its points cost and mode. Tapping another
        // tile overwrites both, so only the last tap counts.
        buttonPaypal2Usd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAmount((RelativeLayout) view);
                pointsEquivalent = 20000;
                modeOfPayment = "paypal";
            }
        });
        buttonPaypal5Usd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAmount((RelativeLayout) view);
                pointsEquivalent = 50000;
                modeOfPayment = "paypal";
            }
        });
        buttonPaypal10Usd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAmount((RelativeLayout) view);
                pointsEquivalent = 100000;
                modeOfPayment = "paypal";

            }
        });
        buttonPaypal20Usd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAmount((RelativeLayout) view);
                pointsEquivalent = 200000;
                modeOfPayment = "paypal";

            }
        });
        buttonPaypal25Usd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAmount((RelativeLayout) view);
                pointsEquivalent = 250000;
                modeOfPayment = "paypal";

            }
        });
        buttonGCash20Php.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAmount((RelativeLayout) view);
                pointsEquivalent = 5000;
                modeOfPayment = "gcash";

            }
        });
        buttonGCash50Php.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAmount((RelativeLayout) view);
                pointsEquivalent = 12500;
                modeOfPayment = "gcash";

            }
        });
        buttonGCash100Php.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAmount((RelativeLayout) view);
                pointsEquivalent = 25000;
                modeOfPayment = "gcash";

            }
        });
        buttonGCash250Php.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAmount((RelativeLayout) view);
                pointsEquivalent = 62500;
                modeOfPayment = "gcash";

            }
        });
        buttonGCash500Php.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAmount((RelativeLayout) view);
                pointsEquivalent = 125000;
                modeOfPayment = "gcash";

            }
        });
        buttonLoad20Php.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAmount((RelativeLayout) view);
                pointsEquivalent = 5000;
                modeOfPayment = "load";

            }
        });
        buttonLoad50Php.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAmount((RelativeLayout) view);
                pointsEquivalent = 12500;
                modeOfPayment = "load";

            }
        });
        buttonLoad100Php.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAmount((RelativeLayout) view);
                pointsEquivalent = 25000;
                modeOfPayment = "load";

            }
        });
        buttonLoad250Php.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAmount((RelativeLayout) view);
                pointsEquivalent = 62500;
                modeOfPayment = "load";

            }
        });
        buttonLoad500Php.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAmount((RelativeLayout) view);
                pointsEquivalent = 125000;
                modeOfPayment = "load";

            }
        });

        buttonRedeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order: an amount must be chosen, then the fields for the
                // chosen mode must be non-blank after trimming. GCash needs both the account name
                // and the account number.
                if (pointsEquivalent > 0){
                    if ((modeOfPayment.equals("paypal") && !editTextPaypalEmailAddress.getText().toString().trim().isEmpty())
                            || modeOfPayment.equals("gcash") && (!editTextGcashAccountName.getText().toString().trim().isEmpty() && !editTextGcashAccountNumber.getText().toString().trim().isEmpty())
                            || modeOfPayment.equals("load") && !editTextMobileNumber.getText().toString().trim().isEmpty()) {
                        pleaseWaitDialog.show();
                        // The balance is read only once, so it reflects the balance at the moment
                        // of the tap, not any later change.
                        checkBalanceQuery = mFirebaseDatabase.child("userMembership").child(userId);
                        checkBalanceListener = new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                int balance = 0;
                                try {
                                    // A missing balance makes String.valueOf return "null", and a
                                    // non-integer value such as "12.5" also fails to parse. Both
                                    // leave balance at 0, so the request is refused with the
                                    // not-enough-points message.
                                    balance = Integer.parseInt(String.valueOf(dataSnapshot.child("balance").getValue()));
                                }catch (NumberFormatException e){}
                                // The wait dialog is closed before either the confirmation dialog
                                // or the info dialog appears.
                                dismissDialog(pleaseWaitDialog);
                                // Example: with a balance of 20,000 and the 100 PHP tile selected
                                // (25,000 points), the user sees the "need at least 25,000"
                                // message.
                                if (balance >= pointsEquivalent) {
                                    String confirmationMessage = "";
                                    if (modeOfPayment.equals("gcash")) {
                                        // Integer division turns points back into currency: 12,500
                                        // / 250 gives Php50, and for PayPal 50,000 / 10,000 gives
                                        // $5. Every tier divides evenly.
                                        confirmationMessage = "You are requesting to redeem Php" + StringUtils.formatStr(pointsEquivalent / 250, "#,###") + " GCash (" + editTextGcashAccountName.getText().toString().trim() + "/" + editTextGcashAccountNumber.getText().toString().trim() + "). Continue?";
                                    } else if (modeOfPayment.equals("paypal")) {
                                        confirmationMessage = "You are requesting to redeem $" + StringUtils.formatStr(pointsEquivalent / 10000, "#,###") + " PayPal (" + editTextPaypalEmailAddress.getText().toString().trim() + "). Continue?";
                                    } else {
                                        confirmationMessage = "You are requesting to redeem Php" + StringUtils.formatStr(pointsEquivalent / 250, "#,###") + " prepaid load (" + editTextMobileNumber.getText().toString().trim() + "). Continue?";
                                    }
                                    ConfirmationDialog confirmationDialog = new ConfirmationDialog(PaymentActivity.this, confirmationMessage, true, new DialogDismissListener() {
                                        @Override
                                        public void onDismiss(boolean moveOn) {
                                            // moveOn false means the user declined, and nothing is
                                            // written. The mode, the points and the field values
                                            // are read at this moment and passed to the matching
                                            // send method.
                                            if (moveOn) {
                                                if (modeOfPayment.equals("paypal")) {
                                                    sendPaymentRequestPaypal(PaymentActivity.this, userId, pointsEquivalent, editTextPaypalEmailAddress.getText().toString().trim());
                                                } else if (modeOfPayment.equals("gcash")) {
                                                    sendPaymentRequestGCash(PaymentActivity.this, userId, pointsEquivalent, editTextGcashAccountNumber.getText().toString().trim(), editTextGcashAccountName.getText().toString().trim());
                                                } else {
                                                    sendPaymentRequestLoad(PaymentActivity.this, userId, pointsEquivalent, editTextMobileNumber.getText().toString().trim());
                                                }
                                            }
                                        }
                                    });
                                    // The dialog is sized to 90% of the screen width, for example
                                    // 972 px on a display 1080 px wide.
                                    int DIALOG_WIDTH = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
                                    confirmationDialog.getWindow().setLayout(DIALOG_WIDTH, WindowManager.LayoutParams.WRAP_CONTENT);

                                    confirmationDialog.show();
                                } else {
                                    showInfoDialog("You need at least " + StringUtils.formatStr(pointsEquivalent, "#,###") + " points to redeem.");
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                dismissDialog(pleaseWaitDialog);
                                Toast.makeText(PaymentActivity.this, "Oops! Something went wrong!", Toast.LENGTH_LONG).show();
                            }
                        };
                        // The listener is also kept in a field, so onDestroy can detach it if the
                        // screen closes before the read returns.
                        checkBalanceQuery.addListenerForSingleValueEvent(checkBalanceListener);
                    } else {
                        // Only the fields of the current mode get errors. For GCash both fields
                        // are flagged even when only one of them is blank.
                        if (modeOfPayment.equals("gcash")) {
                            editTextGcashAccountName.setError("Account name is required.");
                            editTextGcashAccountNumber.setError("Account number is required.");
                        } else if (modeOfPayment.equals("paypal")) {
                            editTextPaypalEmailAddress.setError("PayPal email address is required.");
                        } else {
                            editTextMobileNumber.setError("Mobile number is required.");
                        }
                    }
                } else {
                    // Reached when no tile has been tapped since the screen opened.
                    showInfoDialog("Please select the amount to redeem.");
                }
            }
        });
        buttonViewRedemption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The history screen receives the same userId under the "userId" extra key.
                Intent intent = new Intent(PaymentActivity.this, PaymentHistoryActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("userId", userId);
                intent.putExtras(bundle);
                startActivityChecked(PaymentActivity.this, intent);
            }
        });
    }

    /**
     * Builds a new dialog on each call, sized like the confirmation dialog. The null listener
     * means nothing runs when it is dismissed.
     */
    private void showInfoDialog(String info){
        InfoDialog infoDialog = new InfoDialog(this, info, true, null);
        int DIALOG_WIDTH = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
        infoDialog.getWindow().setLayout(DIALOG_WIDTH, WindowManager.LayoutParams.WRAP_CONTENT);
        infoDialog.show();
    }

    private void initialize() {
        // With no extras, userId stays null and every flag stays 0, so the GCash and load sections
        // are hidden and the smallest tiers are shown.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            userId = extras.getString("userId", "");
            isGCashAvailable = extras.getInt("isGCashAvailable", 0);
            disableGCash20 = extras.getInt("disableGCash20", 0);
            disableLoad20 = extras.getInt("disableLoad20", 0);
            disablePaypal2 = extras.getInt("disablePaypal2", 0);
        }

        // This first wait dialog has an empty message. The send methods replace it with one that
        // shows a processing message.
        pleaseWaitDialog = new PleaseWaitDialog(PaymentActivity.this, "");

        linearLayoutGCash.setVisibility(isGCashAvailable == 1 ? View.VISIBLE : View.GONE);
        linearLayoutLoad.setVisibility(isGCashAvailable == 1 ? View.VISIBLE : View.GONE);

        pointsEquivalent = 0;

        // Tile visibility is the inverse of the flag, so a value of 1 hides the tile.
        buttonLoad20Php.setVisibility(disableLoad20 == 1 ? View.GONE : View.VISIBLE);
        buttonGCash20Php.setVisibility(disableGCash20 == 1 ? View.GONE : View.VISIBLE);
        buttonPaypal2Usd.setVisibility(disablePaypal2 == 1 ? View.GONE : View.VISIBLE);

        linearLayoutGCash.setVisibility(isGCashAvailable == 1 ? View.VISIBLE : View.GONE);

        // Resets every tile to the unselected look, which matches pointsEquivalent being 0.
        unselectAllAmounts();

        // The preferences file is named after the app-name string. The four keys read here are the
        // same ones the send methods write, so the form is prefilled with the last details used.
        prefs = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);

        editTextMobileNumber.setText(prefs.getString("mobileNumber", ""));
        editTextPaypalEmailAddress.setText(prefs.getString("paypalEmailAddress", ""));
        editTextGcashAccountName.setText(prefs.getString("gcashAccountName", ""));
        editTextGcashAccountNumber.setText(prefs.getString("gcashAccountNumber", ""));

        // Root reference; every read and write on this screen uses a path under it.
        mFirebaseInstance = FirebaseDatabase.getInstance();
        mFirebaseDatabase = mFirebaseInstance.getReference();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null checks skip listeners that were never created, for example the balance listener
        // when redeem was never tapped with valid input.
        if (checkBalanceListener != null) checkBalanceQuery.removeEventListener(checkBalanceListener);
        if (userPaymentListener != null) userPaymentQuery.removeEventListener(userPaymentListener);
    }

    /**
     * Dismisses only while the dialog is showing and its activity is not finishing. From API 17,
     * where isDestroyed exists, the activity must also not be destroyed, because dismissing a
     * dialog whose window is gone can throw. The dialog's context is unwrapped one level to reach
     * the activity; if the result is not an activity, the dialog is dismissed without these
     * checks.
     */
    private void dismissDialog(Dialog dialog){
        if(dialog != null && dialog.isShowing())
        {
            Context context = ((ContextWrapper)dialog.getContext()).getBaseContext();
            if(context instanceof Activity) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if(!((Activity) context).isFinishing() && !((Activity) context).isDestroyed())
                        dismissWithExceptionHandling(dialog);
                } else {
                    if (!((Activity) context).isFinishing())
                        dismissWithExceptionHandling(dialog);
                }
            }
            else
                dismissWithExceptionHandling(dialog);
        }
    }

    /**
     * Swallows any exception from dismiss, so a dialog that can no longer be dismissed does not
     * stop the caller.
     */
    public void dismissWithExceptionHandling(Dialog dialog){

        try {
            dialog.dismiss();
        } catch ( final Exception ignored ) {

        }
    }

    /**
     * Clearing all tiles first keeps exactly one tile highlighted.
     */
    private void selectAmount(RelativeLayout view){
        unselectAllAmounts();
        view.setBackground(getDrawable(R.drawable.button_payment_selected));
    }

    private void unselectAllAmounts() {
        buttonPaypal2Usd.setBackground(getDrawable(R.drawable.button_payment_unselected));
        buttonPaypal5Usd.setBackground(getDrawable(R.drawable.button_payment_unselected));
        buttonPaypal10Usd.setBackground(getDrawable(R.drawable.button_payment_unselected));
        buttonPaypal20Usd.setBackground(getDrawable(R.drawable.button_payment_unselected));
        buttonPaypal25Usd.setBackground(getDrawable(R.drawable.button_payment_unselected));
        buttonGCash20Php.setBackground(getDrawable(R.drawable.button_payment_unselected));
        buttonGCash50Php.setBackground(getDrawable(R.drawable.button_payment_unselected));
        buttonGCash100Php.setBackground(getDrawable(R.drawable.button_payment_unselected));
        buttonGCash250Php.setBackground(getDrawable(R.drawable.button_payment_unselected));
        buttonGCash500Php.setBackground(getDrawable(R.drawable.button_payment_unselected));
        buttonLoad20Php.setBackground(getDrawable(R.drawable.button_payment_unselected));
        buttonLoad50Php.setBackground(getDrawable(R.drawable.button_payment_unselected));
        buttonLoad100Php.setBackground(getDrawable(R.drawable.button_payment_unselected));
        buttonLoad250Php.setBackground(getDrawable(R.drawable.button_payment_unselected));
        buttonLoad500Php.setBackground(getDrawable(R.drawable.button_payment_unselected));
    }

    /**
     * Saves the email for the next visit, then writes it at
     * paymentRequestPaypal/userId/points/paypalEmailAddress, for example
     * paymentRequestPaypal/u1/50000/paypalEmailAddress for 5 USD. Polling starts only after the
     * write completes without error; on an error the wait dialog closes and a toast is shown.
     */
    private void sendPaymentRequestPaypal(final Context context, String userId, final int pointsEquivalent, final String paypalEmailAddress) {
        prefs.edit().putString("paypalEmailAddress", paypalEmailAddress).apply();
        // Reset before the write, so only a history change that arrives after this point counts as
        // success.
        paymentSuccessful= false;
        pleaseWaitDialog = new PleaseWaitDialog(context, "Processing your request...");
        pleaseWaitDialog.show();
        // Clears any earlier request from this user, so the node holds only the new amount key.
        mFirebaseDatabase.child("paymentRequestPaypal").child(userId).removeValue();
        mFirebaseDatabase.child("paymentRequestPaypal").child(userId).child(String.valueOf(pointsEquivalent)).child("paypalEmailAddress").setValue(paypalEmailAddress, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                if (databaseError == null) {
                    checkUserPaymentChangesPaypal(0);
                } else {
                    dismissDialog(pleaseWaitDialog);
                    Toast.makeText(context, "Oops! Something went wrong!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    // Checks once a second, up to 15 times, whether the payment listener has reported a new payment;
    // stops once the screen is destroyed.
    private void checkUserPaymentChangesPaypal(int counter) {

        // The total time and the interval are both one second, so onTick does nothing useful and
        // onFinish runs about a second later. Each call creates one new timer. Trace: the first
        // call passes 0, checks happen at counters 0 through 14, and the call with 15 shows the
        // failure message about 16 seconds after the write.
        new CountDownTimer(1*1000, 1*1000) {

            public void onTick(long millisUntilFinished) {
                // not used
            }

            public void onFinish() {
                // Ends the chain once the screen is gone, so no dialog is shown on a destroyed
                // activity.
                if (isDestroyed()) return;
                if (counter < 15) {
                    if (paymentSuccessful) {
                        dismissDialog(pleaseWaitDialog);
                        showInfoDialog("Success! You should receive your payment within 3 days.");
                        // Reset so that a later request starts from false.
                        paymentSuccessful = false;
                    } else {
                        checkUserPaymentChangesPaypal(counter + 1);
                    }
                } else {
                    dismissDialog(pleaseWaitDialog);
                    showInfoDialog("Something went wrong. Please try again.");
                }
            }
        }.start();
    }

    /**
     * The GCash request is stored at paymentRequestGCash/userId/points/accountNumber/name with the
     * account name as the value, so the account number becomes a path key. Completion and error
     * handling match the PayPal request.
     */
    private void sendPaymentRequestGCash(final Context context, String userId, final int pointsEquivalent, final String accountNumber, final String accountName) {
        prefs.edit().putString("gcashAccountName", accountName).apply();
        prefs.edit().putString("gcashAccountNumber", accountNumber).apply();
        paymentSuccessful= false;
        pleaseWaitDialog = new PleaseWaitDialog(context, "Processing your request...");
        pleaseWaitDialog.show();
        mFirebaseDatabase.child("paymentRequestGCash").child(userId).removeValue();
        mFirebaseDatabase.child("paymentRequestGCash").child(userId).child(String.valueOf(pointsEquivalent)).child(accountNumber).child("name").setValue(accountName, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                if (databaseError == null) {
                    checkUserPaymentChangesGCash(0);
                } else {
                    dismissDialog(pleaseWaitDialog);
                    Toast.makeText(context, "Oops! Something went wrong!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * A one-second check chain like the PayPal one: success shows the success dialog, and a
     * counter of 15 or more shows the failure message.
     */
    private void checkUserPaymentChangesGCash(int counter) {

        new CountDownTimer(1*1000, 1*1000) {

            public void onTick(long millisUntilFinished) {
                // not used
            }

            public void onFinish() {
                if (isDestroyed()) return;
                if (counter < 15) {
                    if (paymentSuccessful) {
                        dismissDialog(pleaseWaitDialog);
                        showInfoDialog("Success! You should receive your payment within 3 days.");
                        paymentSuccessful = false;
                    } else {
                        checkUserPaymentChangesPaypal(counter + 1);
                    }
                } else {
                    dismissDialog(pleaseWaitDialog);
                    showInfoDialog("Something went wrong. Please try again.");
                }
            }
        }.start();
    }

    /**
     * The load request is stored at paymentRequestLoad/userId/points/mobileNumber with the number
     * as the value. The number is also saved to preferences to prefill the form next time.
     */
    private void sendPaymentRequestLoad(final Context context, String userId, final int pointsEquivalent, final String mobileNumber) {
        prefs.edit().putString("mobileNumber", mobileNumber).apply();
        paymentSuccessful= false;
        pleaseWaitDialog = new PleaseWaitDialog(context, "Processing your request...");
        pleaseWaitDialog.show();
        mFirebaseDatabase.child("paymentRequestLoad").child(userId).removeValue();
        mFirebaseDatabase.child("paymentRequestLoad").child(userId).child(String.valueOf(pointsEquivalent)).child("mobileNumber").setValue(mobileNumber, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                if (databaseError == null) {
                    checkUserPaymentChangesLoad(0);
                } else {
                    dismissDialog(pleaseWaitDialog);
                    Toast.makeText(context, "Oops! Something went wrong!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Polls the same shared flag as the other checkers, one second per step, and gives up once the
     * counter reaches 15.
     */
    private void checkUserPaymentChangesLoad(int counter) {

        new CountDownTimer(1*1000, 1*1000) {

            public void onTick(long millisUntilFinished) {
                // not used
            }

            public void onFinish() {
                if (isDestroyed()) return;
                if (counter < 15) {
                    if (paymentSuccessful) {
                        dismissDialog(pleaseWaitDialog);
                        showInfoDialog("Success! You should receive your payment within 3 days.");
                        paymentSuccessful = false;
                    } else {
                        checkUserPaymentChangesLoad(counter + 1);
                    }
                } else {
                    dismissDialog(pleaseWaitDialog);
                    showInfoDialog("Something went wrong. Please try again.");
                }
            }
        }.start();
    }


    /**
     * Listens to the newest child under userPayments/userId. Any change to that last entry sets
     * the flag, including the snapshot delivered right after attaching. Errors are ignored and
     * leave the flag unchanged, so the timers fall through to the failure message. The listener
     * stays attached until onDestroy.
     */
    private void triggerUserPaymentChanges(String userId) {
        userPaymentQuery = mFirebaseDatabase.child("userPayments").child(userId).limitToLast(1);
        userPaymentListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                paymentSuccessful = true;
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        userPaymentQuery.addValueEventListener(userPaymentListener);
    }


    /**
     * Starts the intent only when it is non-null; a null intent does nothing.
     */
    public static void startActivityChecked(PaymentActivity activity, Intent intent) {
        if (intent != null) {
            activity.startActivity(intent);
        }
    }
}

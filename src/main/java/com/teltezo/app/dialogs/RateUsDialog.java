/*
 * Shows a five-star rating dialog in which tapping a star sets the shared rating field to 1–5,
 * redraws the stars and reveals the submit button. Submitting marks the app as rated in private
 * SharedPreferences and then routes by rating: five stars opens appUrl with a view intent, and any
 * lower rating opens an email chooser. Both routes write 1 to userMembership/<userId>/isAppRated
 * in the Firebase Realtime Database and then close the dialog. The close button only dismisses,
 * without calling the dismiss listener.
 */
package com.teltezo.app.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltezo.app.R;
import com.teltezo.app.listeners.DialogDismissListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.safedk.android.utils.Logger;

public class RateUsDialog extends Dialog {

    private ImageView buttonClose;
    private ImageButton buttonStar1, buttonStar2, buttonStar3, buttonStar4, buttonStar5;
    private TextView buttonSubmit;

    private Context context;
    private DialogDismissListener dialogDismissListener;

    private String appUrl;
    private String userId;
    private SharedPreferences prefs;
    private FirebaseDatabase mFirebaseInstance;
    private DatabaseReference mDatabaseReference;

    /**
     * Zero means no star is chosen yet; submit stays hidden until then, so the submit handler only
     * ever sees a rating from 1 to 5.
     */
    private int rating = 0;

    public RateUsDialog(final Context context, DialogDismissListener dialogDismissListener, String appUrl, String userId) {
        super(context);
        // The no-title feature has to be requested before setContentView below, because Android
        // rejects feature requests once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setContentView(R.layout.dialog_rate_us);
        buttonSubmit = findViewById(R.id.dialog_rate_us_button_submit);
        buttonClose = findViewById(R.id.dialog_rate_us_button_close);
        buttonStar1 = findViewById(R.id.dialog_rate_us_button_star_1);
        buttonStar2 = findViewById(R.id.dialog_rate_us_button_star_2);
        buttonStar3 = findViewById(R.id.dialog_rate_us_button_star_3);
        buttonStar4 = findViewById(R.id.dialog_rate_us_button_star_4);
        buttonStar5 = findViewById(R.id.dialog_rate_us_button_star_5);
        this.appUrl = appUrl;
        this.userId = userId;
        this.context = context;
        this.dialogDismissListener = dialogDismissListener;
        // The preferences file is named by the app_name string, so other code reading that name
        // sees the isAppRated flag written here.
        this.prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        buttonSubmit.setVisibility(View.GONE);
        mFirebaseInstance = FirebaseDatabase.getInstance();
        mDatabaseReference = mFirebaseInstance.getReference();
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Remember that the user has gone on to rate the app or send feedback.
                prefs.edit().putBoolean("isAppRated", true).apply();
                // Only exactly five stars goes to the store page; ratings 1–4 go to the feedback
                // email instead.
                if (rating == 5) {
                    launchPlayStore();
                }else {
                    sendEmail();
                }
            }
        });
        buttonStar1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setRating(buttonStar1);
            }
        });
        buttonStar2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setRating(buttonStar2);
            }
        });
        buttonStar3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setRating(buttonStar3);
            }
        });
        buttonStar4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setRating(buttonStar4);
            }
        });
        buttonStar5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setRating(buttonStar5);
            }
        });
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Marks the app as rated locally and in the database, then offers the user's mail apps an
     * ACTION_SEND with a fixed recipient and a subject built from the app name. Any exception
     * while building or starting the chooser is swallowed, and in that case the listener is not
     * told.
     */
    private void sendEmail() {
        prefs.edit().putBoolean("isAppRated", true).apply();
        // No completion listener is attached, so a failed database write goes unnoticed here.
        mDatabaseReference.child("userMembership").child(userId).child("isAppRated").setValue(1);

        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("plain/text");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});

            intent.putExtra(Intent.EXTRA_SUBJECT, "Why I hate " + context.getString(R.string.app_name));

            startActivityChecked(context,Intent.createChooser(intent, "Email us your concern"));
            // Reached only when the chooser started without throwing, so the listener hears true
            // only on that path.
            dialogDismissListener.onDismiss(true);
        } catch (Exception ex){}


        // Runs whether or not the chooser opened, so the dialog always closes after submit.
        dismiss();

    }

    /**
     * The listener is notified before any app is opened, so it gets true even if neither intent
     * below finds an activity.
     */
    private void launchPlayStore() {

        dialogDismissListener.onDismiss(true);
        mDatabaseReference.child("userMembership").child(userId).child("isAppRated").setValue(1);
        Uri uri = Uri.parse(appUrl);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the opened page off the back stack once the user leaves it, and
        // NEW_DOCUMENT with MULTIPLE_TASK opens it in a task of its own.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivityChecked(context, goToMarket);
        } catch (ActivityNotFoundException e) {
            // Retries the same URI without the task flags; if no app opens it either, none opens.
            try {
                startActivityChecked(context, new Intent(Intent.ACTION_VIEW,
                        Uri.parse(appUrl)));
            } catch (ActivityNotFoundException ignored) {}
        }
        dismiss();

    }

    /**
     * Finds the rating by comparing the tapped button's identity with each star field; a button
     * that matches none leaves the rating unchanged. Every star up to the rating is then drawn
     * selected and the rest unselected. For example, tapping star 3 gives rating 3, stars 1–3
     * selected and stars 4–5 unselected; tapping star 1 afterwards lowers it to 1.
     */
    private void setRating(ImageButton stars) {

        if (stars == buttonStar1) rating = 1;
        else if (stars == buttonStar2) rating = 2;
        else if (stars == buttonStar3) rating = 3;
        else if (stars == buttonStar4) rating = 4;
        else if (stars == buttonStar5) rating = 5;

        buttonStar1.setImageResource(rating >= 1 ? R.mipmap.rate_star_selected : R.mipmap.rate_star_unselected);
        buttonStar2.setImageResource(rating >= 2 ? R.mipmap.rate_star_selected : R.mipmap.rate_star_unselected);
        buttonStar3.setImageResource(rating >= 3 ? R.mipmap.rate_star_selected : R.mipmap.rate_star_unselected);
        buttonStar4.setImageResource(rating >= 4 ? R.mipmap.rate_star_selected : R.mipmap.rate_star_unselected);
        buttonStar5.setImageResource(rating >= 5 ? R.mipmap.rate_star_selected : R.mipmap.rate_star_unselected);

        // Each star sets a rating of at least 1, so after the first tap submit stays visible.
        buttonSubmit.setVisibility(rating > 0 ? View.VISIBLE : View.GONE);

    }


    // Logs the call and starts the activity, skipping a null intent.
    public static void startActivityChecked(Context context, Intent intent){
        // The debug line is logged before the null check, so it appears even when nothing is
        // started.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent==null) {
            return;
        }
        // An ActivityNotFoundException from here reaches the caller; launchPlayStore catches it to
        // retry, but sendEmail swallows it.
        context.startActivity(intent);
    }

}

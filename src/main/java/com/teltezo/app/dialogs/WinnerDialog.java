/*
 * Shows the end-of-match result for two players: both profile pictures, both scores, tiebreaker
 * solve times when scores are equal, and a prize when one applies. The styling depends on whether
 * the local player won. All setup happens once in the constructor. Back presses and taps outside
 * the dialog cannot close it, so the home button is the way out, and it hands control back through
 * the caller's listener. The rate-us button opens a RateUsDialog, and when that dialog reports its
 * dismissal, a flag is stored in shared preferences.
 */
package com.teltezo.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.teltezo.app.R;
import com.teltezo.app.listeners.DialogDismissListener;
import com.teltezo.app.utilities.DialogUtils;
import com.teltezo.app.utilities.StringUtils;
import com.squareup.picasso.Picasso;

public class WinnerDialog extends Dialog{

    /**
     * Preferences file named after the app's name string; here it is used only to store the
     * "isAppRated" flag.
     */
    private SharedPreferences prefs;

    ImageView imageViewYourCrown;
    ImageView imageViewYourStatus;
    ImageView imageViewYourProfilePic;
    ImageView imageViewOpponentCrown;
    ImageView imageViewOpponentStatus;
    ImageView imageViewOpponentProfilePic;
    ImageView imageViewGameStatus;

    TextView textViewYourScore;
    TextView textViewOpponentScore;
    TextView textViewOpponentName;
    TextView textViewYourTime;
    TextView textViewOpponentTime;
    TextView textViewPrize;

    LinearLayout linearLayoutFirstCaptcha;
    LinearLayout linearLayoutPrize;

    LinearLayout buttonRateUs;
    LinearLayout buttonHome;

    /**
     * Solve times are taken in milliseconds and shown in seconds. The listener is called without a
     * null check, so the home button needs a non-null one.
     */
    public WinnerDialog(@NonNull Context mContext, String userId, boolean win, double prize, int yourScore, long yourSolveTime, int opponentScore, long opponentSolveTime, String yourProfilePicUrl, String opponentProfilePicUrl, String opponentName, String appUrl, DialogDismissListener dialogDismissListener){
        super(mContext);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_winner);
        // Because both ways of cancelling are blocked, the result stays on screen until code
        // dismisses it. Nothing in this class calls dismiss, so that is left to whoever handles
        // the home callback.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        textViewYourScore = findViewById(R.id.dialog_winner_textview_your_score);
        textViewOpponentScore = findViewById(R.id.dialog_winner_textview_opponent_score);
        buttonRateUs = findViewById(R.id.dialog_winner_button_rate_us);
        buttonHome = findViewById(R.id.dialog_winner_button_home);
        imageViewYourCrown = findViewById(R.id.dialog_winner_imageview_your_crown);
        imageViewYourStatus = findViewById(R.id.dialog_winner_imageview_your_status);
        imageViewYourProfilePic = findViewById(R.id.dialog_winner_imageview_your_profile_pic);
        imageViewOpponentCrown = findViewById(R.id.dialog_winner_imageview_opponent_crown);
        imageViewOpponentStatus = findViewById(R.id.dialog_winner_imageview_opponent_status);
        imageViewOpponentProfilePic = findViewById(R.id.dialog_winner_imageview_opponent_profile_pic);
        imageViewGameStatus = findViewById(R.id.dialog_winner_imageview_status);
        textViewOpponentName = findViewById(R.id.dialog_winner_textview_opponent_name);
        linearLayoutFirstCaptcha = findViewById(R.id.dialog_winner_linearlayout_first_captcha);
        textViewYourTime = findViewById(R.id.dialog_winner_textview_your_time);
        textViewOpponentTime = findViewById(R.id.dialog_winner_textview_opponent_time);
        linearLayoutPrize = findViewById(R.id.dialog_winner_linearlayout_prize);
        textViewPrize = findViewById(R.id.dialog_winner_textview_prize);

        textViewOpponentName.setText(opponentName);
        textViewYourScore.setText(StringUtils.formatStr(yourScore, "#,####"));
        textViewOpponentScore.setText(StringUtils.formatStr(opponentScore, "#,####"));
        // Both optional sections start hidden and are shown only by the win or lose branch below.
        linearLayoutFirstCaptcha.setVisibility(View.GONE);
        linearLayoutPrize.setVisibility(View.GONE);

        prefs = mContext.getSharedPreferences(mContext.getString(R.string.app_name), Context.MODE_PRIVATE);

        // If loading fails, Picasso shows the error image on its own. The catch handles exceptions
        // thrown while the request is built, and sets the default picture directly.
        try {
            Picasso.get().load(yourProfilePicUrl).placeholder(R.mipmap.default_profile).error(R.mipmap.default_profile).into(imageViewYourProfilePic);
        } catch (Exception e) {
            imageViewYourProfilePic.setImageResource(R.mipmap.default_profile);
        }

        try {
            Picasso.get().load(opponentProfilePicUrl).placeholder(R.mipmap.default_profile).error(R.mipmap.default_profile).into(imageViewOpponentProfilePic);
        } catch (Exception e) {
            imageViewOpponentProfilePic.setImageResource(R.mipmap.default_profile);
        }

        // On a win, the player's own status circle turns yellow and gets the crown, and the own
        // score is coloured as the winning score; the loss branch mirrors this for the opponent.
        if (win) {
            imageViewYourStatus.setImageResource(R.drawable.yellow_circle);
            imageViewYourCrown.setVisibility(View.VISIBLE);
            imageViewOpponentStatus.setImageResource(R.drawable.gray_circle);
            imageViewOpponentCrown.setVisibility(View.GONE);
            textViewYourScore.setTextColor(mContext.getResources().getColor(R.color.result_score_win));
            textViewOpponentScore.setTextColor(mContext.getResources().getColor(R.color.result_score_lose));
            // Milliseconds are divided by 1000d to give seconds, so 12345 ms becomes 12.345 before
            // formatting. On a win, the own time is always set, even when its section stays
            // hidden.
            textViewYourTime.setText(StringUtils.formatStr(yourSolveTime/1000d, "#.##"));

            // On equal scores the solve times are shown as the tiebreaker
            if(yourScore == opponentScore) {
                linearLayoutFirstCaptcha.setVisibility(View.VISIBLE);
                textViewOpponentTime.setText(StringUtils.formatStr(opponentSolveTime/1000d, "#.##"));
            } else {
                linearLayoutFirstCaptcha.setVisibility(View.GONE);
            }
            // On a win the prize section is always shown, even when the prize is zero.
            textViewPrize.setText(StringUtils.formatStr(prize, "#,###"));
            linearLayoutPrize.setVisibility(View.VISIBLE);
            imageViewGameStatus.setImageResource(R.mipmap.you_win);
        } else {
            imageViewYourStatus.setImageResource(R.drawable.gray_circle);
            imageViewYourCrown.setVisibility(View.GONE);
            imageViewOpponentStatus.setImageResource(R.drawable.yellow_circle);
            imageViewOpponentCrown.setVisibility(View.VISIBLE);
            textViewYourScore.setTextColor(mContext.getResources().getColor(R.color.result_score_lose));
            textViewOpponentScore.setTextColor(mContext.getResources().getColor(R.color.result_score_win));

            // On a loss, both times are filled in only on a tie, because the section is hidden
            // otherwise.
            if(yourScore == opponentScore) {
                linearLayoutFirstCaptcha.setVisibility(View.VISIBLE);
                textViewOpponentTime.setText(StringUtils.formatStr(opponentSolveTime/1000d, "#.##"));
                textViewYourTime.setText(StringUtils.formatStr(yourSolveTime/1000d, "#.##"));
            } else {
                linearLayoutFirstCaptcha.setVisibility(View.GONE);
            }

            // A losing player still sees the prize when it is positive and their own score is at
            // least 10. For example, a prize of 50 with a score of 9 hides the section, while the
            // same prize with a score of 10 shows it.
            if(prize>0 && yourScore >= 10) {
                textViewPrize.setText(StringUtils.formatStr(prize, "#,###"));
                linearLayoutPrize.setVisibility(View.VISIBLE);
            }else{
                linearLayoutPrize.setVisibility(View.GONE);
            }

            imageViewGameStatus.setImageResource(R.mipmap.you_lose);
        }

        buttonRateUs.setOnClickListener((v)->{
            // The callback ignores proceed, so the rated flag is set to true whichever result
            // RateUsDialog reports.
            RateUsDialog dialog = new RateUsDialog(mContext, new DialogDismissListener(){
                @Override
                public void onDismiss(boolean proceed) {
                    prefs.edit().putBoolean("isAppRated", true).apply();
                }
            }, appUrl, userId);
            // The size is applied before show(), so the dialog appears at the size DialogUtils
            // chooses.
            new DialogUtils().resizeDialog(mContext, dialog);
            dialog.show();
        });

        buttonHome.setOnClickListener((v)->{
            // Only signals the caller with true; this dialog keeps showing unless the listener
            // dismisses it.
            dialogDismissListener.onDismiss(true);
        });

    }

}

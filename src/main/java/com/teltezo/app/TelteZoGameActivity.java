/*
 * Runs one timed captcha round. Intent extras supply the match details and a comma-separated
 * captcha set, or random four-digit codes are made. Each captcha is drawn as a bitmap and typed
 * answers are compared in order, and every correct answer writes the player's score and timing to
 * the match node in Firebase. When the 60-second timer ends, input locks, a wait dialog shows, and
 * two seconds later an interstitial is tried from the configured ad list. The ad closing, or no ad
 * being ready, leads to finishGame, which opens the result screen with the score, times, captchas
 * and answers.
 */
package com.teltezo.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.teltezo.app.dialogs.PleaseWaitDialog;
import com.teltezo.app.models.TelteZoPlayers;
import com.teltezo.app.utilities.GlobalVariables;
import com.teltezo.app.utilities.TextCaptcha;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.safedk.android.utils.Logger;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;

public class TelteZoGameActivity extends AppCompatActivity {

    private ImageView imageViewCaptcha, imageViewResult, imageViewTimer;
    private EditText editTextCaptcha;
    private TextView buttonCaptcha, textViewTimer, textViewScore, textViewWaitingToEnd;
    /**
     * itemNumber is both the index of the captcha on screen and the count of answers given; timer
     * holds whole seconds left and is overwritten on every tick; the initial 70 is only used when
     * random captchas are generated, because initialize resets numberOfCaptcha to the list size
     * afterwards.
     */
    private int gameMode, itemNumber = 0, myScore = 0, timer = 60, captchaSolvingPrize, nonWinnerPoints, numberOfCaptcha = 70;
    private CountDownTimer countDownTimer;
    private DatabaseReference mFirebaseDatabase;
    private FirebaseDatabase mFirebaseInstance;
    private String matchKey, userId, opponentName, yourProfilePic, opponentProfilePic, appUrl;
    /**
     * timeLeft follows the countdown in milliseconds, while myTimeLeft freezes that value at the
     * first correct answer and stays 0 if there is none.
     */
    private long timeLeft = 0, myTimeLeft = 0;
    /**
     * isFinished makes checkAnswer ignore input once controls are disabled; isFirstCorrect ensures
     * myTimeLeft is captured only once.
     */
    private boolean isFinished = false, isFirstCorrect = false;
    /**
     * myAnswerList records every submitted answer, right or wrong, so its indexes line up with
     * captchaList.
     */
    private ArrayList<String> myAnswerList = new ArrayList<>(), captchaList = new ArrayList<>();
    Animation zoomInFadeIn, fadeOut;
    private AdColonyInterstitial adColonyInterstitial;
    AdColonyInterstitialListener adColonyInterstitialListener;
    private boolean isAdAvailable = false;
    PleaseWaitDialog pleaseWaitDialog;
    private LinearLayout timerBox;
    private IUnityAdsListener iUnityAdsListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_teltezo_game);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        imageViewCaptcha = findViewById(R.id.activity_teltezo_game_imageview_captcha);
        editTextCaptcha = findViewById(R.id.activity_teltezo_game_edittext_captcha);
        buttonCaptcha = findViewById(R.id.activity_teltezo_game_button_captcha);
        textViewTimer = findViewById(R.id.activity_teltezo_game_textview_timer);
        textViewScore = findViewById(R.id.activity_teltezo_game_textview_score);
        textViewWaitingToEnd = findViewById(R.id.activity_teltezo_game_textview_waiting_to_end);
        imageViewResult = findViewById(R.id.activity_teltezo_game_imageview_result);
        imageViewTimer = findViewById(R.id.activity_teltezo_game_imageview_timer);
        timerBox = findViewById(R.id.activity_teltezo_game_linearlayout_timer_box);

        // Needs the views found above, since it sets their text and draws the first captcha.
        initialize();

        editTextCaptcha.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        editTextCaptcha.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The keyboard's Go action submits exactly as the button does; trimmed answers
                // shorter than 4 characters are rejected with a toast, and the action is consumed
                // either way.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    if (editTextCaptcha.getText().toString().trim().length() < 4) {
                        Toast.makeText(TelteZoGameActivity.this, "Answer should be 4 characters.", Toast.LENGTH_LONG).show();
                    } else {
                        // Longer answers are accepted and compared lowercased, so they simply fail
                        // to match a 4-character captcha.
                        checkAnswer(editTextCaptcha.getText().toString().trim().toLowerCase());
                    }
                    handled = true;
                }
                return handled;
            }
        });

        buttonCaptcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editTextCaptcha.getText().toString().trim().length() < 4) {
                    Toast.makeText(TelteZoGameActivity.this, "Answer should be 4 characters.", Toast.LENGTH_LONG).show();
                } else {
                    checkAnswer(editTextCaptcha.getText().toString().trim().toLowerCase());
                }
            }
        });
    }

    private void initialize() {
        pleaseWaitDialog = new PleaseWaitDialog(this, "Game finished. Please wait...");
        mFirebaseInstance = FirebaseDatabase.getInstance();
        mFirebaseDatabase = mFirebaseInstance.getReference();
        zoomInFadeIn = AnimationUtils.loadAnimation(this, R.anim.zoom_in_fade_in);
        fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            gameMode = extras.getInt("Game Mode", 0);
            captchaSolvingPrize = extras.getInt("captchaSolvingPrize", 0);
            nonWinnerPoints = extras.getInt("nonWinnerPoints", 0);
            matchKey = extras.getString("matchKey", "");
            userId = extras.getString("userId", "");
            appUrl = extras.getString("appUrl", "");
            yourProfilePic = extras.getString("yourProfilePic", "");
            opponentProfilePic = extras.getString("opponentProfilePic", "");
            opponentName = extras.getString("opponentName", "");
            // Called while numberOfCaptcha still holds 70, so an empty or missing set yields 70
            // random codes.
            captchaList = getRandomCaptchas(extras.getString("captchaSet", ""));
        }

        imageViewResult.setVisibility(View.INVISIBLE);
        textViewTimer.setText("00:00");
        textViewScore.setText("0");
        // From here on numberOfCaptcha is the real count; for example "ab12,cd34" gives 2. Without
        // extras the list is empty, so loadCaptcha at once shows the waiting text.
        numberOfCaptcha = captchaList.size();

        loadCaptcha(imageViewCaptcha, itemNumber);
        loadTimer();

        // onRequestFilled keeps the ad and marks it ready for showAd; onClosed ends the game once
        // the user closes the ad.
        adColonyInterstitialListener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(final AdColonyInterstitial ad) {
                isAdAvailable = true;
                adColonyInterstitial = ad;
            }

            @Override
            public void onClosed(AdColonyInterstitial ad) {
                super.onClosed(ad);
                finishGame();
            }

            @Override
            public void onExpiring(AdColonyInterstitial ad) {
                super.onExpiring(ad);
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                super.onRequestNotFilled(zone);
            }
        };

        // Any finish state of a Unity ad, including skipped or errored, leads to finishGame; the
        // listener is registered on the static UnityAds API and removed in onDestroy.
        iUnityAdsListener = new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String placementId) {
            }
            @Override
            public void onUnityAdsStart(String placementId) {
            }
            @Override
            public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
                finishGame();
            }
            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            }
        };
        UnityAds.addListener(iUnityAdsListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests a new interstitial only when none is held or the held one has expired; this
        // also runs on each return from an ad.
        if (adColonyInterstitial == null || adColonyInterstitial.isExpired()) {
            AdColony.requestInterstitial("YOUR_ADCOLONY_ZONE_ID", adColonyInterstitialListener);
        }
    }

    /**
     * Walks GlobalVariables.adCounterList from index i and shows the first listed network whose ad
     * is ready, skipping unready or unknown names by recursing with i + 1; past the end it
     * finishes the game directly. Example: with [UnityAds, AdColony], Unity not ready and an
     * AdColony ad filled, i=0 is skipped and i=1 shows AdColony, whose onClosed then calls
     * finishGame. An empty list finishes at once.
     */
    private void showAd(int i) {
        if (i < GlobalVariables.adCounterList.size()) {
            if ("AdColony".equals(GlobalVariables.adCounterList.get(i).getAdName())) {
                if (isAdAvailable) {
                    adColonyInterstitial.show();
                    // Cleared so the same interstitial object is never shown twice.
                    isAdAvailable = false;
                } else {
                    showAd(i + 1);
                }

            } else if ("UnityAds".equals(GlobalVariables.adCounterList.get(i).getAdName())) {
                if (UnityAds.isReady("Interstitial_Android")) {
                    UnityAds.show(this, "Interstitial_Android");
                } else {
                    showAd(i + 1);
                }
            } else {
                showAd(i + 1);
            }
        } else {
            finishGame();
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled during the game
    }

    /**
     * Empty input gives numberOfCaptcha codes of 4 digits, each picked uniformly as floor(random ×
     * 10), i.e. 0–9. Otherwise entries are split on commas and kept untrimmed, so an entry with
     * spaces or uppercase letters can never equal a trimmed, lowercased answer; String.split also
     * drops trailing empty entries.
     */
    private ArrayList<String> getRandomCaptchas(String captchaSet) {
        ArrayList<String> captchaList = new ArrayList<>();

        if (captchaSet.equals("")) {
            for (int i = 0; i < numberOfCaptcha; i++) {
                StringBuilder sb = new StringBuilder();
                String characters = "0123456789";
                for (int j = 0; j < 4; j++) {
                    sb.append(characters.charAt((int) Math.floor(Math.random() * characters.length())));
                }
                captchaList.add(sb.toString());
            }
        } else {
            String[] split = captchaSet.split(",");
            for (String s : split) {
                captchaList.add(s);
            }
        }

        return captchaList;
    }

    private void loadTimer() {

        // Ticks every 10 ms over timer seconds, which is 60 here; each tick floors the remaining
        // milliseconds to whole seconds, e.g. 59,990 ms shows 00:59.
        countDownTimer = new CountDownTimer(timer * 1000, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeLeft = millisUntilFinished;
                timer = (int) (millisUntilFinished / 1000);
                // Minutes and seconds come from whole seconds; for example 75 would show 01:15.
                int minutes = (timer % 3600) / 60;
                int seconds = timer % 60;
                String timeString = String.format("%02d:%02d", minutes, seconds);

                // From 10 seconds down the clock switches to the red icon and box; this is
                // reapplied on every later tick.
                if (timer <= 10) {
                    imageViewTimer.setImageResource(R.mipmap.red_clock);
                    timerBox.setBackground(getDrawable(R.drawable.red_box));
                }

                textViewTimer.setText(timeString);
            }

            @Override
            public void onFinish() {
                timeLeft = 0;

                // The last tick can leave timer at 1, so it is forced to 0 for the final 00:00
                // display.
                if (timer == 1) {
                    timer = 0;
                }

                int minutes = (timer % 3600) / 60;
                int seconds = timer % 60;
                String timeString = String.format("%02d:%02d", minutes, seconds);

                textViewTimer.setText(timeString);
                // Setting isFinished here makes answers typed during the wait dialog and ad be
                // ignored.
                disableControls();
                stopMyCountDownTimer();
                pleaseWaitDialog.show();

                // A 2-second pause before any ad is tried; only its onFinish does work.
                new CountDownTimer(2000, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        showAd(0);
                    }
                }.start();
            }
        }.start();
    }

    /**
     * Each answer advances to the next captcha whether right or wrong, so every captcha gets one
     * try. itemNumber cannot pass the list end here, because loadCaptcha disables controls, and so
     * sets isFinished, once the last captcha is answered.
     */
    private void checkAnswer(String userAnswer) {
        if (!isFinished) {
            editTextCaptcha.setText("");
            myAnswerList.add(userAnswer);
            if (captchaList.get(itemNumber).equals(userAnswer)) {
                myScore++;
                setScore(myScore);
                animateResult(true);
            } else {
                animateResult(false);
            }
            itemNumber++;
            loadCaptcha(imageViewCaptcha, itemNumber);
        }
    }

    /**
     * The image is 90% of the screen width and a quarter as tall, e.g. 1080 px gives 972 × 243.
     * Past the last captcha the input is hidden and the waiting text shown, but the round still
     * ends only when the timer runs out.
     */
    private void loadCaptcha(ImageView captchaImageView, int itemNumber) {
        if (itemNumber < numberOfCaptcha) {
            String captcha = captchaList.get(itemNumber);
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);

            TextCaptcha textCaptcha = new TextCaptcha(width, width / 4, captcha.length(), captcha);

            Bitmap image = textCaptcha.getImage();

            captchaImageView.setImageBitmap(image);
        } else {
            disableControls();
            editTextCaptcha.setVisibility(View.INVISIBLE);
            buttonCaptcha.setVisibility(View.INVISIBLE);
            imageViewCaptcha.setVisibility(View.INVISIBLE);
            textViewWaitingToEnd.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reached from an ad closing, a Unity ad finishing, or showAd running out of networks. The
     * dialog is dismissed before finish() so the owning activity is not yet finishing when
     * dismissDialog checks it; finish() only schedules destruction, so starting the result
     * activity afterwards still works.
     */
    private void finishGame() {

        dismissDialog(pleaseWaitDialog);
        finish();

        Intent returnIntent = new Intent(TelteZoGameActivity.this, GameResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("Game Mode", gameMode);
        bundle.putString("yourProfilePic", yourProfilePic);
        bundle.putString("opponentName", opponentName);
        bundle.putString("opponentProfilePic", opponentProfilePic);
        bundle.putString("matchKey", matchKey);
        bundle.putString("userId", userId);
        bundle.putString("appUrl", appUrl);
        bundle.putInt("score", myScore);
        bundle.putInt("captchaSolvingPrize", captchaSolvingPrize);
        bundle.putInt("nonWinnerPoints", nonWinnerPoints);
        // The result screen gets raw milliseconds left at the first correct answer (0 if none),
        // while setScore stores elapsed time in Firebase.
        bundle.putLong("timeLeft", myTimeLeft);
        bundle.putStringArrayList("captchaSet", captchaList);
        bundle.putStringArrayList("answerSet", myAnswerList);
        returnIntent.putExtras(bundle);
        startActivityChecked(this, returnIntent);
    }

    /**
     * Returns silently on a null intent; otherwise it logs and starts the activity.
     */
    public static void startActivityChecked(TelteZoGameActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/teltezo/app/TelteZoGameActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    private void disableControls() {
        editTextCaptcha.setEnabled(false);
        buttonCaptcha.setEnabled(false);
        isFinished = true;
    }

    /**
     * Writes the whole player node for this user on every correct answer. Example: score 3 with
     * the first correct answer at 52,000 ms left stores timeLeft 8,000 ms elapsed and
     * reversedScoreTime −(300,000 + 52,000) = −352,000. Since myTimeLeft stays at or below 60,000
     * it never reaches the score digits, so an ascending sort ranks higher scores first and breaks
     * ties by the earlier first correct answer.
     */
    private void setScore(int score) {
        textViewScore.setText(String.valueOf(score));

        TelteZoPlayers myPlayer = new TelteZoPlayers();
        myPlayer.setScore(score);
        if (!isFirstCorrect) {
            isFirstCorrect = true;
            myTimeLeft = timeLeft;
        }

        myPlayer.setTimeLeft((60000 - myTimeLeft));
        myPlayer.setReversedScoreTime(((score * 100000 + myTimeLeft) * -1));
        mFirebaseDatabase.child("oneVoneMatch").child(matchKey).child("players").child(userId).setValue(myPlayer);
    }

    /**
     * The listeners on the shared Animation objects are replaced on every call: the zoom's start
     * shows the icon, the zoom's end chains fadeOut, and the fade's end hides the icon again.
     */
    private void animateResult(boolean isCorrect) {
        imageViewResult.setImageResource(isCorrect ? R.mipmap.correct : R.mipmap.wrong);
        imageViewResult.startAnimation(zoomInFadeIn);
        zoomInFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                imageViewResult.startAnimation(fadeOut);
            }

            @Override
            public void onAnimationStart(Animation animation) {
                imageViewResult.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                imageViewResult.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * Does nothing if the timer was never created.
     */
    private void stopMyCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Cancelling stops a pending onFinish from locking controls and showing ads after the activity
     * is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopMyCountDownTimer();
        if (iUnityAdsListener != null) {
            UnityAds.removeListener(iUnityAdsListener);
        }
    }

    /**
     * Unwraps the dialog's context to its owning activity and dismisses only while that activity
     * is neither finishing nor destroyed; isDestroyed needs API 17, so older versions check
     * isFinishing alone.
     */
    private void dismissDialog(Dialog dialog) {//Dismiss Dialog With Exception Handling
        if (dialog != null && dialog.isShowing()) {
            Context context = ((ContextWrapper) dialog.getContext()).getBaseContext();
            if (context instanceof Activity) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                        dismissWithExceptionHandling(dialog);
                    }
                } else {
                    if (!((Activity) context).isFinishing()) {
                        dismissWithExceptionHandling(dialog);
                    }
                }
            } else {
                dismissWithExceptionHandling(dialog);
            }
        }
    }

    /**
     * Swallows any exception from dismiss, such as IllegalArgumentException when the dialog's
     * window is no longer attached.
     */
    public void dismissWithExceptionHandling(Dialog dialog) {
        try {
            dialog.dismiss();
        } catch (final IllegalArgumentException e) {
            // Do nothing.
        } catch (final Exception e) {
            // Do nothing.
        }
    }
}

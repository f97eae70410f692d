/*
 * Shows the outcome of a one-versus-one match once play ends. onCreate binds the views and calls
 * initialize, which reads the match and player data from the intent extras, loads both profile
 * pictures and starts waitingForResults. A five-second CountDownTimer then calls checkResult if
 * the device is online and otherwise repeats the wait. checkResult reads the match's players
 * ordered by reversedScoreTime, and loadPlayers decides whether this user won, may write the
 * winner back to the database, and fills in the scores, times and prize. isConnected is kept
 * current by onResume and the connectivity callback, and onDestroy stops the timer and detaches
 * the listener.
 */
package com.teltezo.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.teltezo.app.dialogs.PleaseWaitDialog;
import com.teltezo.app.dialogs.RateUsDialog;
import com.teltezo.app.listeners.ConnectivityReceiver;
import com.teltezo.app.listeners.DialogDismissListener;
import com.teltezo.app.utilities.DialogUtils;
import com.teltezo.app.utilities.StringUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GameResultActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    RelativeLayout relativeLayoutMessage;
    ImageView imageViewOpponentCrown, imageViewOpponentStatus, imageViewOpponentProfilePic,
            imageViewYourStatus, imageViewYourProfilePic, imageViewYourCrown;
    TextView textViewMessage, textViewOpponentName, textViewYourScore, textViewOpponentScore,
            textViewYourTime, textViewOpponentTime, textViewPrize;
    LinearLayout linearLayoutFirstCaptcha, linearLayoutPrize, buttonRateUs, buttonHome;
    ImageView imageViewGameStatus;

    private PleaseWaitDialog pleaseWaitDialog;
    private CountDownTimer resultTimer;
    private FirebaseDatabase mFirebaseInstance;
    private DatabaseReference mDatabaseReference;
    private SharedPreferences prefs;
    private String matchKey, userId, appUrl, yourProfilePic, opponentName, opponentProfilePic;
    private int myScore;

    private ValueEventListener oneVoneMatchListener;
    private Query oneVoneMatchQuery;

    private ValueEventListener userMembershipListener;
    private Query userMembershipQuery;

    /**
     * scoreList and timeLeftList are filled in parallel by loadPlayers, so the same index refers
     * to the same player, in the order the query returned them.
     */
    private ArrayList<Integer> scoreList;

    private ArrayList<Integer> timeLeftList;
    private long timeLeft;

    /**
     * Read by the timer when it finishes; set in onResume and by onNetworkConnectionChanged.
     */
    private boolean isConnected;
    private int captchaSolvingPrize, nonWinnerPoints;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so the title and
        // fullscreen settings come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_game_result);

        relativeLayoutMessage = findViewById(R.id.activity_game_result_imageview_blank);
        textViewMessage = findViewById(R.id.activity_game_result_textview_message);
        textViewYourScore = findViewById(R.id.activity_game_result_textview_your_score);
        textViewOpponentScore = findViewById(R.id.activity_game_result_textview_opponent_score);
        buttonRateUs = findViewById(R.id.activity_game_result_button_rate_us);
        buttonHome = findViewById(R.id.activity_game_result_button_home);
        imageViewYourCrown = findViewById(R.id.activity_game_result_imageview_your_crown);
        imageViewYourStatus = findViewById(R.id.activity_game_result_imageview_your_status);
        imageViewYourProfilePic = findViewById(R.id.activity_game_result_imageview_your_profile_pic);
        imageViewOpponentCrown = findViewById(R.id.activity_game_result_imageview_opponent_crown);
        imageViewOpponentStatus = findViewById(R.id.activity_game_result_imageview_opponent_status);
        imageViewOpponentProfilePic = findViewById(R.id.activity_game_result_imageview_opponent_profile_pic);
        imageViewGameStatus = findViewById(R.id.activity_game_result_imageview_status);
        textViewOpponentName = findViewById(R.id.activity_game_result_textview_opponent_name);
        linearLayoutFirstCaptcha = findViewById(R.id.activity_game_result_linearlayout_first_captcha);
        textViewYourTime = findViewById(R.id.activity_game_result_textview_your_time);
        textViewOpponentTime = findViewById(R.id.activity_game_result_textview_opponent_time);
        linearLayoutPrize = findViewById(R.id.activity_game_result_linearlayout_prize);
        textViewPrize = findViewById(R.id.activity_game_result_textview_prize);

        initialize();

        // initialize sets the score text to "0", so this line overwrites it with the score from
        // the extras; loadPlayers later sets the same value again.
        textViewYourScore.setText(String.valueOf(myScore));

        buttonRateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show rate us dialog
                RateUsDialog dialog = new RateUsDialog(GameResultActivity.this, new DialogDismissListener() {
                    @Override
                    public void onDismiss(boolean needToReload) {
                        // The flag is stored whenever the dialog reports a dismissal, whatever
                        // needToReload holds.
                        prefs.edit().putBoolean("isAppRated", true).apply();
                    }
                }, appUrl, userId);
                new DialogUtils().resizeDialog(GameResultActivity.this, dialog);
                dialog.show();
            }
        });

        buttonHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
    }

    private void initialize() {
        mFirebaseInstance = FirebaseDatabase.getInstance();
        mDatabaseReference = mFirebaseInstance.getReference();

        // Create shared preferences
        prefs = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);

        scoreList = new ArrayList<>();

        timeLeftList = new ArrayList<>();

        // Every key has a default, so missing values become empty strings and zeros; if the whole
        // bundle is absent, the fields keep their Java defaults, such as a null matchKey.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            matchKey = extras.getString("matchKey", "");
            userId = extras.getString("userId", "");
            appUrl = extras.getString("appUrl", "");
            yourProfilePic = extras.getString("yourProfilePic", "");
            opponentName = extras.getString("opponentName", "");
            opponentProfilePic = extras.getString("opponentProfilePic", "");
            myScore = extras.getInt("score", 0);
            captchaSolvingPrize = extras.getInt("captchaSolvingPrize", 0);
            nonWinnerPoints = extras.getInt("nonWinnerPoints", 0);
            timeLeft = extras.getLong("timeLeft", 0);
        }

        // If the load call throws, for example when Picasso rejects an empty path (the default for
        // a missing extra), the catch shows the default picture directly.
        try {
            Picasso.get().load(yourProfilePic)
                    .placeholder(R.mipmap.default_profile)
                    .error(R.mipmap.default_profile)
                    .into(imageViewYourProfilePic);
        } catch (Exception e) {
            imageViewYourProfilePic.setImageResource(R.mipmap.default_profile);
        }

        try {
            Picasso.get().load(opponentProfilePic)
                    .placeholder(R.mipmap.default_profile)
                    .error(R.mipmap.default_profile)
                    .into(imageViewOpponentProfilePic);
        } catch (Exception e) {
            imageViewOpponentProfilePic.setImageResource(R.mipmap.default_profile);
        }

        // The message overlay and zeroed scores stay up until loadPlayers hides the overlay.
        relativeLayoutMessage.setVisibility(View.VISIBLE);
        textViewMessage.setText("Please wait...");
        textViewOpponentName.setText(opponentName);
        textViewYourScore.setText("0");
        textViewOpponentScore.setText("0");
        linearLayoutFirstCaptcha.setVisibility(View.GONE);
        linearLayoutPrize.setVisibility(View.GONE);

        waitingForResults();
    }

    private void waitingForResults() {
        // The dialog stays up until loadPlayers or the query's onCancelled dismisses it.
        pleaseWaitDialog = new PleaseWaitDialog(GameResultActivity.this, "Checking result...");
        pleaseWaitDialog.show();

        // 5000 ms in total with a 100 ms tick; only onFinish does work, so this acts as a
        // five-second delay before the first result check.
        resultTimer = new CountDownTimer(5000, 100) {
            @Override
            public void onTick(long l) {}

            @Override
            public void onFinish() {
                // Uses the value last set by onResume or the connectivity callback at the moment
                // the timer ends.
                if (isConnected) {
                    checkResult();
                } else {
                    textViewMessage.setText("Please check your internet connection.");
                    Toast.makeText(GameResultActivity.this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                    // Waits five more seconds and checks again.
                    start();
                }
            }
        }.start();
    }

    private void checkResult() {
        // Players are sorted ascending by reversedScoreTime, so the order of the children decides
        // who counts as the first scorer in loadPlayers.
        oneVoneMatchQuery = mDatabaseReference.child("oneVoneMatch").child(matchKey)
                .child("players").orderByChild("reversedScoreTime");

        oneVoneMatchListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                loadPlayers(dataSnapshot);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a failed read the dialog goes away, but the message overlay stays and now
                // shows an error.
                dismissDialog(pleaseWaitDialog);
                textViewMessage.setText("Oops! Something went wrong!");
            }
        };
        oneVoneMatchQuery.addListenerForSingleValueEvent(oneVoneMatchListener);
    }

    /**
     * Walks the players in query order. A player counts as scored when score or timeLeft is above
     * zero. While exactly one scored player has been seen, a child keyed by userId with a score
     * above zero writes the match winner and stores isWinner. Example: the opponent comes first
     * with score 0 and timeLeft 0, then this user with score 4; the count first reaches 1 on this
     * user, so this user is recorded as the winner.
     */
    private void loadPlayers(DataSnapshot dataSnapshot) {
        int scoredPlayersCount = 0;
        boolean isImWinner = false;
        for (DataSnapshot item : dataSnapshot.getChildren()) {
            String itemKey = item.getKey();
            String scoreStr = String.valueOf(item.child("score").getValue());
            int score = 0;
            try {
                // A missing child becomes the text "null", which fails to parse, so the value
                // stays 0 and the player is not counted as scored.
                score = Integer.parseInt(scoreStr);
            } catch (NumberFormatException e) {}

            int timeLeft = 0;
            String timeLeftStr = String.valueOf(item.child("timeLeft").getValue());
            try {
                timeLeft = Integer.parseInt(timeLeftStr);
            } catch (NumberFormatException e) {}

            if (score > 0 || timeLeft > 0) scoredPlayersCount++;

            scoreList.add(score);
            timeLeftList.add(timeLeft);

            // Every player whose key differs from userId writes the opponent score, so the last
            // such player in order is the one shown.
            if (!userId.equals(itemKey)) {
                textViewOpponentScore.setText(String.valueOf(score));
            }

            // The count stays at 1 through later unscored players, but only a child keyed by
            // userId can claim the win here.
            if (scoredPlayersCount == 1) {
                if (userId.equals(itemKey)) {
                    if (score > 0) {
                        // setValue is not awaited; the screen is drawn from the locally computed
                        // result whether or not the write succeeds.
                        mDatabaseReference.child("oneVoneMatch").child(matchKey)
                                .child("winner").setValue(itemKey);
                        isImWinner = true;

                        prefs.edit().putBoolean("isWinner", true).apply();
                    }
                }
            }
        }

        if (isImWinner) {
            imageViewYourStatus.setImageResource(R.drawable.yellow_circle);
            imageViewYourCrown.setVisibility(View.VISIBLE);
            imageViewOpponentStatus.setImageResource(R.drawable.gray_circle);
            imageViewOpponentCrown.setVisibility(View.GONE);
            textViewYourScore.setTextColor(getResources().getColor(R.color.result_score_win));
            textViewOpponentScore.setTextColor(getResources().getColor(R.color.result_score_lose));
            // timeLeft is divided by 1000.0 (12345 becomes 12.345, for example) before being
            // formatted with the "#.##" pattern.
            textViewYourTime.setText(StringUtils.formatStr(timeLeftList.get(0).intValue() / 1000.0, "#.##"));
            // Equal scores for the first two players in order show the tie note and the second
            // player's time alongside the winner's.
            if (scoreList.size() > 1) {
                if (scoreList.get(0).equals(scoreList.get(1))) {
                    linearLayoutFirstCaptcha.setVisibility(View.VISIBLE);
                    textViewOpponentTime.setText(StringUtils.formatStr(timeLeftList.get(1).intValue() / 1000.0, "#.##"));
                }
            }
            textViewPrize.setText(String.valueOf(captchaSolvingPrize));
            linearLayoutPrize.setVisibility(View.VISIBLE);
            imageViewGameStatus.setImageResource(R.mipmap.you_win);
        } else {
            imageViewYourStatus.setImageResource(R.drawable.gray_circle);
            imageViewYourCrown.setVisibility(View.GONE);
            imageViewOpponentStatus.setImageResource(R.drawable.yellow_circle);
            imageViewOpponentCrown.setVisibility(View.VISIBLE);
            textViewYourScore.setTextColor(getResources().getColor(R.color.result_score_lose));
            textViewOpponentScore.setTextColor(getResources().getColor(R.color.result_score_win));
            // In the losing branch, index 0 is shown as the opponent's time (only on a tie) and
            // index 1 as this user's time.
            if (scoreList.size() > 1 && scoreList.get(0).equals(scoreList.get(1))) {
                linearLayoutFirstCaptcha.setVisibility(View.VISIBLE);
                textViewOpponentTime.setText(StringUtils.formatStr(timeLeftList.get(0).intValue() / 1000.0, "#.##"));
            }
            if (scoreList.size() > 1) {
                textViewYourTime.setText(StringUtils.formatStr(timeLeftList.get(1).intValue() / 1000.0, "#.##"));
            }
            // A loser's prize appears only when nonWinnerPoints is positive and myScore is at
            // least 10; for example, 5 points with a score of 9 shows no prize.
            if (nonWinnerPoints > 0 && myScore >= 10) {
                textViewPrize.setText(String.valueOf(nonWinnerPoints));
                linearLayoutPrize.setVisibility(View.VISIBLE);
            }
            imageViewGameStatus.setImageResource(R.mipmap.you_lose);
        }
        // The displayed own score comes from the extras, not from the database read.
        textViewYourScore.setText(String.valueOf(myScore));

        dismissDialog(pleaseWaitDialog);
        relativeLayoutMessage.setVisibility(View.GONE);
    }

    private void closeActivity() {
        finish();
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops a pending onFinish from querying the database or restarting
        // the wait after the activity is gone.
        if (resultTimer != null) {
            resultTimer.cancel();
        }
        if (oneVoneMatchListener != null) {
            oneVoneMatchQuery.removeEventListener(oneVoneMatchListener);
        }
        if (userMembershipListener != null) {
            userMembershipQuery.removeEventListener(userMembershipListener);
        }
    }

    /**
     * Dismisses only a showing dialog whose activity is neither finishing nor destroyed. The cast
     * requires the dialog's context to be a ContextWrapper, and a base context that is not an
     * Activity is dismissed without the lifecycle check.
     */
    private void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            Context context = ((ContextWrapper) dialog.getContext()).getBaseContext();
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                    dismissWithExceptionHandling(dialog);
                }
            } else
                dismissWithExceptionHandling(dialog);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // register connection status listener
        TelteZoApplication.getInstance().setConnectivityListener(this);
        // Seeds the flag from the current network state, so the timer has a value even if no
        // change is ever reported.
        isConnected = isConnected();
    }

    /**
     * Callback will be triggered when there is change in
     * network connection
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        this.isConnected = isConnected;
    }

    /**
     * To check network connectivity
     */
    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) TelteZoApplication.getInstance().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network yields false, and a network that is still connecting already counts as
        // connected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Swallows any exception from dismiss, such as the IllegalArgumentException raised when the
     * dialog's window is no longer attached.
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

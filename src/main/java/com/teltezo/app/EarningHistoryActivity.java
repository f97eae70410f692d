/*
 * Shows a user's point-earning history as a paged list read from the Firebase Realtime Database.
 * onCreate reads the userId extra and starts a chain of single-value reads: getTotalItems reads
 * the user's pointsCount and builds the adapter, getStartDate finds the smallest
 * reversedCreateDate under userPoints, and getEarningHistory loads one page from there. The
 * activity is passed to the adapter as its LoadMoreClickListener, and onLoadMoreClick fetches the
 * next page starting at nextStartDate. Each query and listener field holds the latest read of its
 * kind so onDestroy can detach it.
 */
package com.teltezo.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltezo.app.adapters.EarningHistoryAdapter;
import com.teltezo.app.listeners.LoadMoreClickListener;
import com.teltezo.app.models.EarningHistory;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class EarningHistoryActivity extends AppCompatActivity implements LoadMoreClickListener {

    RecyclerView recyclerView;
    EarningHistoryAdapter earningHistoryAdapter;
    ProgressBar progressBar;
    TextView textViewNoEarnings;

    private List<EarningHistory> earningHistoryList;

    private FirebaseDatabase mFirebaseInstance;
    private DatabaseReference mFirebaseDatabase;

    private String userId;
    /**
     * The reversedCreateDate at which the next page starts, taken from the extra record of the
     * last page loaded.
     */
    private long nextStartDate;

    // Items per page; one extra item is fetched to find the start of the next page.
    private static final int LIMIT = 20;

    private ValueEventListener totalItemsListener;
    private Query totalItemsQuery;

    private ValueEventListener startDateListener;
    private Query startDateQuery;

    private ValueEventListener earningHistoryListener;
    private Query earningHistoryQuery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earning_history);

        recyclerView = findViewById(R.id.activity_earning_history_recyclerview);
        progressBar = findViewById(R.id.activity_earning_history_progressbar);
        textViewNoEarnings = findViewById(R.id.activity_earning_history_textview_no_earnings);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing key gives an empty string; if the extras bundle itself is absent, userId
            // keeps its default of null.
            userId = extras.getString("userId", "");
        }

        // The progress bar stays visible until a database callback hides it or pointsCount turns
        // out to be zero.
        progressBar.setVisibility(View.VISIBLE);
        textViewNoEarnings.setVisibility(View.GONE);

        mFirebaseInstance = FirebaseDatabase.getInstance();
        mFirebaseDatabase = mFirebaseInstance.getReference();

        earningHistoryList = new ArrayList<>();
        earningHistoryList.clear();

        getTotalItems();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (totalItemsListener != null) {
            totalItemsQuery.removeEventListener(totalItemsListener);
        }
        if (startDateListener != null) {
            startDateQuery.removeEventListener(startDateListener);
        }
        if (earningHistoryListener != null) {
            earningHistoryQuery.removeEventListener(earningHistoryListener);
        }
    }

    private void getTotalItems() {
        totalItemsQuery = mFirebaseDatabase.child("userMembership").child(userId);
        totalItemsListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                int totalPoints = 0;
                // String.valueOf turns a missing child into the text "null", which fails to parse
                // and leaves totalPoints at 0, the same as an account with no points.
                String totalPointsStr = String.valueOf(dataSnapshot.child("pointsCount").getValue());
                try {
                    totalPoints = Integer.parseInt(totalPointsStr);
                } catch (NumberFormatException e) {}
                // The adapter is created only once the total is known, and it receives the same
                // list instance that getEarningHistory later appends to.
                earningHistoryAdapter = new EarningHistoryAdapter(EarningHistoryActivity.this, EarningHistoryActivity.this,
                        earningHistoryList, totalPoints);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(EarningHistoryActivity.this);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setAdapter(earningHistoryAdapter);

                // With zero points no history query runs, and the empty-state text replaces the
                // spinner.
                if (totalPoints == 0) {
                    progressBar.setVisibility(View.GONE);
                    textViewNoEarnings.setVisibility(View.VISIBLE);
                } else {
                    getStartDate();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                progressBar.setVisibility(View.GONE);
            }
        };
        totalItemsQuery.addListenerForSingleValueEvent(totalItemsListener);
    }

    private void getStartDate() {
        // Sorting by reversedCreateDate ascending and keeping one record yields the smallest
        // value, which becomes the startAt bound of the first page.
        startDateQuery = mFirebaseDatabase.child("userPoints").child(userId).orderByChild("reversedCreateDate")
                .limitToFirst(1);
        startDateListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                nextStartDate = 0;
                // limitToFirst(1) returns at most one child, so this loop starts the page load at
                // most once.
                for (DataSnapshot item : dataSnapshot.getChildren()) {
                    String nextStartDateStr = String.valueOf(item.child("reversedCreateDate").getValue());
                    try {
                        nextStartDate = Long.parseLong(nextStartDateStr);
                    } catch (NumberFormatException e) {}
                    getEarningHistory(userId, nextStartDate);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                progressBar.setVisibility(View.GONE);
            }
        };
        startDateQuery.addListenerForSingleValueEvent(startDateListener);
    }

    private void getEarningHistory(String userId, long startDate) {
        // startAt is inclusive, and one record more than LIMIT is requested. For example, 21
        // records come back: records 1 to 20 are added, and the 21st only sets nextStartDate, so
        // it is loaded again as the first record of the next page.
        earningHistoryQuery = mFirebaseDatabase.child("userPoints").child(userId).orderByChild("reversedCreateDate")
                .startAt(startDate).limitToFirst(LIMIT + 1);
        earningHistoryListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                int counter = 0;
                for (DataSnapshot item : dataSnapshot.getChildren()) {
                    counter++;
                    if (counter == LIMIT + 1) {
                        String nextStartDateStr = String.valueOf(item.child("reversedCreateDate").getValue());
                        try {
                            nextStartDate = Long.parseLong(nextStartDateStr);
                        } catch (NumberFormatException e) {}
                    } else {
                        // Resetting for every added record means that a short page leaves
                        // nextStartDate at 0. For example, 7 records give 7 items and a bound of
                        // 0.
                        nextStartDate = 0;
                        EarningHistory earningHistory = new EarningHistory();

                        String createDateStr = String.valueOf(item.child("createDate").getValue());
                        long createDate = 0;
                        try {
                            createDate = Long.parseLong(createDateStr);
                        } catch (NumberFormatException e) {}

                        String logStr = String.valueOf(item.child("log").getValue());
                        String code = String.valueOf(item.child("code").getValue());

                        String pointsStr = String.valueOf(item.child("points").getValue());
                        int points = 0;
                        try {
                            points = Integer.parseInt(pointsStr);
                        } catch (NumberFormatException e) {}

                        earningHistory.setCreateDate(createDate);
                        earningHistory.setLog(logStr);
                        earningHistory.setCode(code);
                        earningHistory.setPoints(points);

                        earningHistoryList.add(earningHistory);
                    }
                }
                // Records are only ever appended, so each load-more call grows the list the
                // adapter shows instead of replacing it.
                earningHistoryAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                progressBar.setVisibility(View.GONE);
            }
        };
        earningHistoryQuery.addListenerForSingleValueEvent(earningHistoryListener);
    }

    @Override
    public void onLoadMoreClick() {
        // Reuses the bound left by the last page, so the next page begins with the record that was
        // fetched as the extra one.
        getEarningHistory(userId, nextStartDate);
    }
}

/*
 * Shows a user's payout requests from userPayments/<userId> as a list that loads one page at a
 * time. The work runs as a chain of one-time database reads. onCreate starts getTotalItems, which
 * counts the entries, builds the adapter and, if any entries exist, calls getStartDate.
 * getStartDate finds the entry that sorts first by reversedCreateDate and hands its value to
 * getPaymentHistory. Each page is appended to paymentHistoryList, which the adapter shares, and
 * records in nextStartDate where the next page begins; onLoadMoreClick, called back through the
 * adapter, continues from there.
 */
package com.teltezo.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltezo.app.adapters.PaymentHistoryAdapter;
import com.teltezo.app.listeners.LoadMoreClickListener;
import com.teltezo.app.models.PaymentHistory;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class PaymentHistoryActivity extends AppCompatActivity implements LoadMoreClickListener {

    RecyclerView recyclerView;
    PaymentHistoryAdapter paymentHistoryAdapter;
    ProgressBar progressBar;
    TextView textViewNoRedemptions;

    /**
     * The same list object is handed to the adapter, so pages appended here appear once
     * notifyDataSetChanged runs.
     */
    private List<PaymentHistory> paymentHistoryList;

    private FirebaseDatabase mFirebaseInstance;
    private DatabaseReference mFirebaseDatabase;

    private String userId;
    /**
     * reversedCreateDate of the first entry of the next page, or 0 once a page came back with
     * LIMIT entries or fewer.
     */
    private long nextStartDate;

    // Items per page; one extra item is fetched to find the start of the next page.
    private static final int LIMIT = 10;

    /**
     * Each listener is kept with its query so onDestroy can detach it; both stay null until their
     * stage starts.
     */
    private ValueEventListener totalItemsListener;
    private Query totalItemsQuery;

    private ValueEventListener startDateListener;
    private Query startDateQuery;

    private ValueEventListener paymentHistoryListener;
    private Query paymentHistoryQuery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_history);

        recyclerView = findViewById(R.id.activity_payment_history_recyclerview);
        progressBar = findViewById(R.id.activity_payment_history_progressbar);
        textViewNoRedemptions = findViewById(R.id.activity_payment_history_textview_no_redemptions);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing key gives an empty userId; with no extras at all, userId stays null.
            userId = extras.getString("userId", "");
        }

        // The bar stays up until a read finishes or fails; the empty-list text is shown only when
        // the count comes back as zero.
        progressBar.setVisibility(View.VISIBLE);
        textViewNoRedemptions.setVisibility(View.GONE);

        mFirebaseInstance = FirebaseDatabase.getInstance();
        mFirebaseDatabase = mFirebaseInstance.getReference();

        paymentHistoryList = new ArrayList<>();

        getTotalItems();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listener and query are assigned together, so a non-null listener means its query is set;
        // the later two stay null when the count was zero.
        if (totalItemsListener != null) {
            totalItemsQuery.removeEventListener(totalItemsListener);
        }
        if (startDateListener != null) {
            startDateQuery.removeEventListener(startDateListener);
        }
        if (paymentHistoryListener != null) {
            paymentHistoryQuery.removeEventListener(paymentHistoryListener);
        }
    }

    private void getTotalItems() {
        totalItemsQuery = mFirebaseDatabase.child("userPayments").child(userId);
        totalItemsListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Counts the child nodes one by one; the total is given to the adapter and decides
                // between the empty message and loading the first page.
                int totalItems = 0;
                for (DataSnapshot item : dataSnapshot.getChildren()) {
                    totalItems++;
                }
                // Built here rather than in onCreate because the adapter takes the total; this
                // activity is passed as both the context and the LoadMoreClickListener.
                paymentHistoryAdapter = new PaymentHistoryAdapter(PaymentHistoryActivity.this, PaymentHistoryActivity.this,
                        userId, paymentHistoryList, totalItems);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(PaymentHistoryActivity.this);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setAdapter(paymentHistoryAdapter);

                if (totalItems == 0) {
                    progressBar.setVisibility(View.GONE);
                    textViewNoRedemptions.setVisibility(View.VISIBLE);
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
        // limitToFirst(1) on reversedCreateDate returns the single entry that sorts first, which
        // is where page one begins.
        startDateQuery = mFirebaseDatabase.child("userPayments").child(userId).orderByChild("reversedCreateDate")
                .limitToFirst(1);
        startDateListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                nextStartDate = 0;
                for (DataSnapshot item : dataSnapshot.getChildren()) {
                    // A missing value becomes the text "null", whose parse fails and leaves
                    // nextStartDate at 0; the page is then still requested, starting from 0.
                    String nextStartDateStr = String.valueOf(item.child("reversedCreateDate").getValue());
                    try {
                        nextStartDate = Long.parseLong(nextStartDateStr);
                    } catch (NumberFormatException e) {}
                    // Runs at most once because the query returns at most one child; an empty
                    // result requests no page.
                    getPaymentHistory(userId, nextStartDate);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                progressBar.setVisibility(View.GONE);
            }
        };
        startDateQuery.addListenerForSingleValueEvent(startDateListener);
    }

    private void getPaymentHistory(String userId, long startDate) {
        // startAt is inclusive, so a page begins with the entry whose reversedCreateDate was
        // saved, and the one entry beyond LIMIT shows whether more follow.
        paymentHistoryQuery = mFirebaseDatabase.child("userPayments").child(userId).orderByChild("reversedCreateDate")
                .startAt(startDate).limitToFirst(LIMIT + 1);
        paymentHistoryListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                int counter = 0;
                // With 25 entries, the first call gets 11, lists 10 and saves the 11th's
                // reversedCreateDate. The second call starts at that 11th entry and lists entries
                // 11 to 20, saving the 21st. The third call gets entries 21 to 25, lists all 5
                // and, since no 11th entry arrives, leaves nextStartDate at 0.
                for (DataSnapshot item : dataSnapshot.getChildren()) {
                    counter++;
                    if (counter == LIMIT + 1) {
                        String nextStartDateStr = String.valueOf(item.child("reversedCreateDate").getValue());
                        try {
                            nextStartDate = Long.parseLong(nextStartDateStr);
                        } catch (NumberFormatException e) {}
                    } else {
                        // Reset for every listed entry, so a saved value survives only when an
                        // 11th entry arrives last.
                        nextStartDate = 0;
                        PaymentHistory paymentHistory = new PaymentHistory();

                        // Each number falls back to 0 when its field is missing or not parseable,
                        // since String.valueOf(null) yields "null".
                        int status = 0;
                        try {
                            status = Integer.parseInt(String.valueOf(item.child("status").getValue()));
                        } catch (NumberFormatException e) {}

                        double amountRequested = 0;
                        try {
                            amountRequested = Double.parseDouble(String.valueOf(item.child("amountRequested").getValue()));
                        } catch (NumberFormatException e) {}

                        long createDate = 0;
                        try {
                            createDate = Long.parseLong(String.valueOf(item.child("createDate").getValue()));
                        } catch (NumberFormatException e) {}

                        paymentHistory.setStatus(status);
                        // Missing text fields are stored as the string "null", not as null.
                        paymentHistory.setRemarks(String.valueOf(item.child("remarks").getValue()));
                        paymentHistory.setModeOfPayment(String.valueOf(item.child("modeOfPayment").getValue()));
                        paymentHistory.setName(String.valueOf(item.child("name").getValue()));
                        paymentHistory.setMobileNumber(String.valueOf(item.child("mobileNumber").getValue()));
                        paymentHistory.setPaypalEmailAddress(String.valueOf(item.child("paypalEmailAddress").getValue()));
                        paymentHistory.setAmountRequested(amountRequested);
                        paymentHistory.setCreateDate(createDate);

                        paymentHistoryList.add(paymentHistory);
                    }
                }
                // The adapter is refreshed even when a page adds nothing, and only then is the bar
                // hidden.
                paymentHistoryAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                progressBar.setVisibility(View.GONE);
            }
        };
        paymentHistoryQuery.addListenerForSingleValueEvent(paymentHistoryListener);
    }

    @Override
    public void onLoadMoreClick() {
        // Continues from the entry saved by the last page; the adapter calls this through the
        // listener it was given.
        getPaymentHistory(userId, nextStartDate);
    }
}

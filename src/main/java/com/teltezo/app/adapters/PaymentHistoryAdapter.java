/*
 * Backs a RecyclerView listing payment requests, followed by a single load-more footer.
 * getItemCount adds one row to the list size, and getItemViewType makes the position equal to the
 * list size the footer. onBindViewHolder fills a request row from its status, payment mode,
 * amount, remarks and date, or sets up the footer. A footer tap shows a progress bar and calls the
 * LoadMoreClickListener. New rows appear once the stored list grows and the adapter is notified.
 */
package com.teltezo.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltezo.app.R;
import com.teltezo.app.listeners.LoadMoreClickListener;
import com.teltezo.app.models.PaymentHistory;
import com.teltezo.app.utilities.DateCalendar;
import com.teltezo.app.utilities.StringUtils;

import java.util.List;

public class PaymentHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    public View view;

    private List<PaymentHistory> paymentHistoryList;

    private Context mContext;

    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    private LoadMoreClickListener loadMoreClickListener;

    private String userId;

    /**
     * Total number of payment requests available. The footer compares its own position, the loaded
     * count, against it.
     */
    private int totalItems;

    public PaymentHistoryAdapter(LoadMoreClickListener loadMoreClickListener, Context mContext, String userId, List<PaymentHistory> paymentHistoryList, int totalItems) {
        this.paymentHistoryList = paymentHistoryList;
        this.userId = userId;
        this.totalItems = totalItems;
        this.mContext = mContext;
        this.loadMoreClickListener = loadMoreClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view;
        // Any view type other than TYPE_ITEM gets the footer layout.
        if (viewType == TYPE_ITEM) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewgroup_payment_history, parent, false);
            return new PaymentHistoryAdapter.ItemViewHolder(view);
        }
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_load_more, parent, false);
        return new PaymentHistoryAdapter.FooterViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // With 4 loaded requests, positions 0–3 are rows and position 4 is the footer. An empty
        // list puts the footer at 0.
        return position == paymentHistoryList.size() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof PaymentHistoryAdapter.ItemViewHolder) {

            final ItemViewHolder itemHolder = (PaymentHistoryAdapter.ItemViewHolder) holder;

            int status = paymentHistoryList.get(position).getStatus();

            itemHolder.textViewRemarks.setText(paymentHistoryList.get(position).getRemarks());

            // Status 0 shows the disapproved icon and 1 the approved icon. Any other value, such
            // as 2 or -1, falls through to pending.
            if (status == 0) {
                itemHolder.imageViewStatus.setImageResource(R.mipmap.disapproved);
            } else if (status == 1) {
                itemHolder.imageViewStatus.setImageResource(R.mipmap.approved);
            } else {
                itemHolder.imageViewStatus.setImageResource(R.mipmap.pending);
            }

            // The mode string is matched exactly and case-sensitively. "gcash" shows name and
            // mobile number joined by a slash with a "Php" amount. "paypal" shows the email
            // address with a "$" amount. Every other mode is shown as prepaid load with the mobile
            // number and a "Php" amount. Each branch sets all four views, so a recycled row never
            // keeps an earlier mode.
            if (paymentHistoryList.get(position).getModeOfPayment().equals("gcash")) {
                itemHolder.textViewPaymentDetails.setText(paymentHistoryList.get(position).getName() + "/" + paymentHistoryList.get(position).getMobileNumber());
                itemHolder.textViewAmount.setText("Php" + StringUtils.convertAmountToString(paymentHistoryList.get(position).getAmountRequested()));
                itemHolder.textViewMode.setText("GCash");
                itemHolder.imageViewMode.setImageResource(R.mipmap.gcash);
            } else if (paymentHistoryList.get(position).getModeOfPayment().equals("paypal")) {
                itemHolder.textViewAmount.setText("$" + StringUtils.convertAmountToString(paymentHistoryList.get(position).getAmountRequested()));
                itemHolder.textViewPaymentDetails.setText(paymentHistoryList.get(position).getPaypalEmailAddress());
                itemHolder.textViewMode.setText("PayPal");
                itemHolder.imageViewMode.setImageResource(R.mipmap.paypal);
            } else {
                itemHolder.textViewAmount.setText("Php" + StringUtils.convertAmountToString(paymentHistoryList.get(position).getAmountRequested()));
                itemHolder.textViewPaymentDetails.setText(paymentHistoryList.get(position).getMobileNumber());
                itemHolder.textViewMode.setText("Prepaid Load");
                itemHolder.imageViewMode.setImageResource(R.mipmap.load);
            }

            itemHolder.textViewDate.setText(DateCalendar.convertMillisToDateFormat(paymentHistoryList.get(position).getCreateDate(),"MMM dd, yyyy hh:mm aa"));
        } else if (holder instanceof PaymentHistoryAdapter.FooterViewHolder) {

            final FooterViewHolder footerViewHolder = (FooterViewHolder) holder;

            // The button hides when nothing is loaded or when the loaded count equals totalItems
            // exactly. With totalItems 30 and 10 loaded, the footer sits at 10 and the button
            // shows; with 30 loaded it hides.
            footerViewHolder.buttonLoadMore.setVisibility(position == 0 || position == totalItems ? View.GONE : View.VISIBLE);
            // Clears any spinner left from a previous tap each time the footer is rebound.
            footerViewHolder.progressBar.setVisibility(View.GONE);

            footerViewHolder.buttonLoadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hiding the button on tap means it cannot be pressed again until the footer
                    // is bound again.
                    footerViewHolder.progressBar.setVisibility(View.VISIBLE);
                    footerViewHolder.buttonLoadMore.setVisibility(View.GONE);
                    loadMoreClickListener.onLoadMoreClick();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields no rows at all, and an empty list the footer alone. Otherwise the
        // count is the entries plus the trailing footer.
        if (paymentHistoryList == null) return 0;
        if (paymentHistoryList.size() == 0) {
            // Footer only
            return 1;
        } else {
            return paymentHistoryList.size() + 1;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Caches the seven views of one request row, found once at inflation so each bind reuses them.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView textViewRemarks, textViewAmount, textViewDate, textViewPaymentDetails, textViewMode;
        ImageView imageViewStatus, imageViewMode;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewRemarks = itemView.findViewById(R.id.viewgroup_payment_history_remarks);
            imageViewStatus = itemView.findViewById(R.id.viewgroup_payment_history_imageview_status);
            textViewAmount = itemView.findViewById(R.id.viewgroup_payment_history_amount);
            textViewDate = itemView.findViewById(R.id.viewgroup_payment_history_date);
            textViewMode = itemView.findViewById(R.id.viewgroup_payment_history_textview_mode);
            textViewPaymentDetails = itemView.findViewById(R.id.viewgroup_payment_history_account);
            imageViewMode = itemView.findViewById(R.id.viewgroup_payment_history_imageview_mode);
        }
    }

    /**
     * Footer views: the load-more control, declared as a TextView, and the progress bar.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        TextView buttonLoadMore;
        ProgressBar progressBar;

        FooterViewHolder(@NonNull View itemView) {
            super(itemView);

            buttonLoadMore = itemView.findViewById(R.id.footer_load_more_button_load_more);
            progressBar = itemView.findViewById(R.id.footer_load_more_progressbar);
        }
    }
}

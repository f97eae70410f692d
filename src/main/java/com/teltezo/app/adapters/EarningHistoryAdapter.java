/*
 * Backs a RecyclerView that lists earning-history entries followed by one "load more" footer row.
 * getItemCount reports the list size plus one, and getItemViewType marks the position equal to the
 * list size as the footer. onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills either a history row or the footer. The list is stored by reference from the constructor,
 * so entries added to it appear only after the adapter is notified. Tapping the footer swaps its
 * button for a progress bar and hands control to the LoadMoreClickListener.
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
import com.teltezo.app.models.EarningHistory;
import com.teltezo.app.utilities.DateCalendar;
import com.teltezo.app.utilities.StringUtils;

import java.util.List;

public class EarningHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public View view;

    private List<EarningHistory> earningHistoryList;

    private Context mContext;

    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    private LoadMoreClickListener loadMoreClickListener;

    /**
     * Total number of entries available, fixed at construction. The footer compares its own
     * position, which equals the loaded count, against it to decide whether more can be loaded.
     */
    private int totalItems;

    public EarningHistoryAdapter(
            LoadMoreClickListener loadMoreClickListener,
            Context mContext,
            List<EarningHistory> earningHistoryList,
            int totalItems) {
        this.loadMoreClickListener = loadMoreClickListener;
        this.earningHistoryList = earningHistoryList;
        this.totalItems = totalItems;
        this.mContext = mContext;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits one past the last entry. With 10 loaded entries, positions 0–9 are items
        // and position 10 is the footer. With an empty list, position 0 is the footer.
        return (position == earningHistoryList.size()) ? TYPE_FOOTER : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view;
        // Any view type other than TYPE_ITEM gets the footer layout.
        if (viewType == TYPE_ITEM) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewgroup_earning_history, parent, false);
            return new EarningHistoryAdapter.ItemViewHolder(view);
        }
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_load_more, parent, false);
        return new EarningHistoryAdapter.FooterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof EarningHistoryAdapter.ItemViewHolder) {

            final ItemViewHolder itemHolder = (ItemViewHolder) holder;

            int points = earningHistoryList.get(position).getPoints();
            String log = earningHistoryList.get(position).getLog();
            String code = earningHistoryList.get(position).getCode();

            // The date is set to an empty string for the "Archived Points" log rather than left
            // untouched. Holders are recycled, so skipping the call would leave a previous row's
            // date showing.
            itemHolder.textViewCreateDate.setText(log.equals("Archived Points") ? "" : DateCalendar.convertMillisToDateFormat(earningHistoryList.get(position).getCreateDate(), "MMM dd, yyyy hh:mm aa"));
            itemHolder.textViewPoints.setText(StringUtils.formatStr(points, "#,###"));

            // Checks run in order and the first substring match wins, replacing the log with a
            // shorter label. Any other log text is shown unchanged.
            if (log.contains("Winner of Captcha Solving")) {
                itemHolder.textViewLog.setText("Winner of Captcha Solving");
            } else if (log.contains("Share reward from direct referral")){
                itemHolder.textViewLog.setText("Share reward from referral");
            } else if (log.contains("points for playing TelteZo")) {
                itemHolder.textViewLog.setText("Consolation for playing TelteZo");
            } else {
                itemHolder.textViewLog.setText(log);
            }

            // Each branch sets the row icon, the points icon and the points colour, so a recycled
            // holder never keeps values from an earlier row. Only "payment" uses the dollar-coin
            // icon and the decrease colour. Unmatched codes fall back to the "others" icon.
            if (code.equals("ads")) {
                itemHolder.imageViewIcon.setImageResource(R.mipmap.task_completed);
                itemHolder.imageViewPoints.setImageResource(R.mipmap.digicoin);
                itemHolder.textViewPoints.setTextColor(mContext.getResources().getColor(R.color.earning_increase_points));
            } else if (code.equals("share reward")) {
                itemHolder.imageViewIcon.setImageResource(R.mipmap.commission);
                itemHolder.imageViewPoints.setImageResource(R.mipmap.digicoin);
                itemHolder.textViewPoints.setTextColor(mContext.getResources().getColor(R.color.earning_increase_points));
            } else if (code.equals("winner")) {
                itemHolder.imageViewIcon.setImageResource(R.mipmap.winner);
                itemHolder.imageViewPoints.setImageResource(R.mipmap.digicoin);
                itemHolder.textViewPoints.setTextColor(mContext.getResources().getColor(R.color.earning_increase_points));
            } else if (code.equals("archived points")) {
                itemHolder.imageViewIcon.setImageResource(R.mipmap.archive);
                itemHolder.imageViewPoints.setImageResource(R.mipmap.digicoin);
                itemHolder.textViewPoints.setTextColor(mContext.getResources().getColor(R.color.earning_increase_points));
            } else if (code.equals("referral_reward")) {
                itemHolder.imageViewIcon.setImageResource(R.mipmap.referral_reward);
                itemHolder.imageViewPoints.setImageResource(R.mipmap.digicoin);
                itemHolder.textViewPoints.setTextColor(mContext.getResources().getColor(R.color.earning_increase_points));
            } else if (code.equals("enter_code")) {
                itemHolder.imageViewIcon.setImageResource(R.mipmap.invitation);
                itemHolder.imageViewPoints.setImageResource(R.mipmap.digicoin);
                itemHolder.textViewPoints.setTextColor(mContext.getResources().getColor(R.color.earning_increase_points));
            } else if (code.equals("payment")) {
                itemHolder.imageViewIcon.setImageResource(R.mipmap.payment);
                itemHolder.imageViewPoints.setImageResource(R.mipmap.dollar_coin);
                itemHolder.textViewPoints.setTextColor(mContext.getResources().getColor(R.color.earning_decrease_points));
            }  else {
                itemHolder.imageViewIcon.setImageResource(R.mipmap.others);
                itemHolder.imageViewPoints.setImageResource(R.mipmap.digicoin);
                itemHolder.textViewPoints.setTextColor(mContext.getResources().getColor(R.color.earning_increase_points));
            }

        } else if (holder instanceof EarningHistoryAdapter.FooterViewHolder) {

            final FooterViewHolder footerViewHolder = (FooterViewHolder) holder;

            // The footer's position equals the number of loaded entries, so the button hides when
            // nothing is loaded or when all totalItems are shown. With totalItems 25, 10 loaded
            // puts the footer at 10 and shows the button, while 25 loaded hides it.
            footerViewHolder.buttonLoadMore.setVisibility(position == 0 || position >= totalItems ? View.GONE : View.VISIBLE);
            // Rebinding resets the progress bar, so a spinner started by a tap clears once the
            // footer is bound again.
            footerViewHolder.progressBar.setVisibility(View.GONE);

            // A new listener is set on each bind, replacing the one from the holder's previous
            // binding.
            footerViewHolder.buttonLoadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button is hidden on tap, so it cannot be pressed again until the footer
                    // is rebound.
                    footerViewHolder.progressBar.setVisibility(View.VISIBLE);
                    footerViewHolder.buttonLoadMore.setVisibility(View.GONE);
                    loadMoreClickListener.onLoadMoreClick();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, not even the footer. An empty list gives the footer alone.
        // Otherwise one extra row is added for the footer at index size.
        if (earningHistoryList == null) return 0;
        if (earningHistoryList.size() == 0) {
            // Footer only
            return 1;
        } else {
            return earningHistoryList.size() + 1;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Holds the five views of one history row, looked up once when the row is inflated so binding
     * does not search the layout again.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView textViewCreateDate, textViewLog, textViewPoints;
        ImageView imageViewPoints, imageViewIcon;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            textViewCreateDate = itemView.findViewById(R.id.viewgroup_earning_history_date);
            textViewLog = itemView.findViewById(R.id.viewgroup_earning_history_log);
            imageViewPoints = itemView.findViewById(R.id.viewgroup_earning_history_imageview_points);
            textViewPoints = itemView.findViewById(R.id.viewgroup_earning_history_textview_points);
            imageViewIcon = itemView.findViewById(R.id.viewgroup_earning_history_icon);
        }
    }

    /**
     * Holds the footer's load-more control, declared as a TextView, and its progress bar.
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

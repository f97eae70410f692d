/*
 * Backs a RecyclerView listing referral entries, each with a name, join date and profile photo,
 * followed by one load-more footer. The footer is the row at the index equal to the list size.
 * Tapping it hides the button, shows a progress bar and calls the LoadMoreClickListener, and the
 * footer is reset on its next bind.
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
import com.teltezo.app.models.UserReferral;
import com.teltezo.app.utilities.DateCalendar;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ReferralAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public View view;

    private List<UserReferral> userReferralList;

    private Context mContext;

    /**
     * Here the footer has the lower view-type value. The two constants only need to differ, since
     * onCreateViewHolder and getItemViewType both refer to them by name.
     */
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_ITEM = 2;

    private LoadMoreClickListener loadMoreClickListener;

    /**
     * Total number of referrals available, checked against the footer's position to hide the
     * button once all are loaded.
     */
    private int totalItems;

    public ReferralAdapter(Context mContext, LoadMoreClickListener loadMoreClickListener, List<UserReferral> userReferralList, int totalItems) {
        this.mContext = mContext;
        this.loadMoreClickListener = loadMoreClickListener;
        this.userReferralList = userReferralList;
        this.totalItems = totalItems;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view;
        // Any view type other than TYPE_ITEM gets the footer layout.
        if (viewType == TYPE_ITEM) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewgroup_referral, parent, false);
            return new ReferralAdapter.ItemViewHolder(view);
        }
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_load_more, parent, false);
        return new ReferralAdapter.FooterViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is the position one past the last referral, e.g. position 3 when 3 referrals
        // are loaded.
        return (position == userReferralList.size()) ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ReferralAdapter.ItemViewHolder) {

            final ItemViewHolder itemHolder = (ReferralAdapter.ItemViewHolder) holder;

            itemHolder.textViewName.setText(userReferralList.get(position).getName());
            itemHolder.textViewDateMember.setText(DateCalendar.convertMillisToDateFormat(userReferralList.get(position).getDateMember(), "MMM dd, yyyy hh:mm aa"));

            try {
                // Picasso shows the default avatar while the photo loads and again if loading
                // fails. The catch covers exceptions thrown while building the request, so the row
                // still gets the default image.
                Picasso.get().load(userReferralList.get(position).getPhotoUri()).placeholder(R.mipmap.avatar_default).error(R.mipmap.avatar_default).into(itemHolder.imageViewProfilePic);
            } catch (Exception e) {
                itemHolder.imageViewProfilePic.setImageResource(R.mipmap.avatar_default);
            }

        } else if (holder instanceof ReferralAdapter.FooterViewHolder) {

            final FooterViewHolder footerViewHolder = (FooterViewHolder) holder;

            // Hidden when no referrals are loaded or when the loaded count equals totalItems. For
            // example, 5 loaded out of 12 puts the footer at 5 and shows the button.
            footerViewHolder.buttonLoadMore.setVisibility(position == 0 || position == totalItems ? View.GONE : View.VISIBLE);
            footerViewHolder.progressBar.setVisibility(View.GONE);

            footerViewHolder.buttonLoadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    footerViewHolder.progressBar.setVisibility(View.VISIBLE);
                    footerViewHolder.buttonLoadMore.setVisibility(View.GONE);
                    // The listener is called only after the button is swapped for the spinner, so
                    // the spinner is already showing while the listener runs.
                    loadMoreClickListener.onLoadMoreClick();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows nothing, not even the footer. Otherwise the count is the entries plus
        // one footer.
        if (userReferralList == null) return 0;
        if (userReferralList.size() == 0) {
            // Footer only
            return 1;
        } else {
            return userReferralList.size() + 1;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView textViewName, textViewDateMember;
        ImageView imageViewProfilePic;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewName = itemView.findViewById(R.id.viewgroup_referral_name);
            textViewDateMember = itemView.findViewById(R.id.viewgroup_referral_date_member);
            imageViewProfilePic = itemView.findViewById(R.id.viewgroup_referral_profile_pic);
        }
    }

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

/*
 * Inflates viewgroup_other_apps for each row and fills its name text from the item at that
 * position. The view holder looks the text view up once, so binding only sets text.
 */
package com.teltezo.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltezo.app.R;
import com.teltezo.app.models.OtherApps;

import java.util.List;

/**
 * One row per app, showing its name.
 */
public class OtherAppsAdapter extends RecyclerView.Adapter<OtherAppsAdapter.ItemViewHolder> {

    /**
     * Held by reference as passed in; a null list counts as 0 items, so the RecyclerView then
     * shows nothing.
     */
    private List<OtherApps> otherAppsList;

    private Context mContext;

    public OtherAppsAdapter(Context mContext, List<OtherApps> otherAppsList) {
        this.mContext = mContext;
        this.otherAppsList = otherAppsList;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself, while parent still
        // supplies the layout params.
        View view = LayoutInflater.from(mContext).inflate(R.layout.viewgroup_other_apps, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        holder.textViewName.setText(otherAppsList.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return otherAppsList == null ? 0 : otherAppsList.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView textViewName;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewName = itemView.findViewById(R.id.viewgroup_other_apps_textview_name);
        }
    }
}

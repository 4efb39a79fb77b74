/*
 * Binds a list of PartyData to two-line rows, with the name line above the votes line. The list is
 * held by reference and read only by position. No listeners are set, so the rows are for display
 * only.
 */
package com.belrotia.android.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrotia.android.R;
import com.belrotia.android.model.PartyData;

import java.util.List;

/**
 * Lists the parties folded into one chart slice: the party's short and full name, then its votes
 * and percent, e.g. "120 (3.50%)".
 */
public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.RestaurantViewHolder> {
    private List<PartyData> partyDataList;
    private int rowLayout;
    private Activity mActivity;

    public ResultAdapter(List<PartyData> partyDataList, int rowLayout, Activity mActivity) {
        this.partyDataList = partyDataList;
        this.rowLayout = rowLayout;
        this.mActivity = mActivity;
    }

    public static class RestaurantViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_votes;

        public RestaurantViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.rt_party_data_tv_name);
            tv_votes = (TextView) itemView.findViewById(R.id.rt_party_data_tv_votes);
        }
    }

    @Override
    public RestaurantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        return new RestaurantViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RestaurantViewHolder holder, final int position) {
        PartyData partyData = partyDataList.get(position);
        // Short name comes first, e.g. "AP" and "Alpha Party" give "AP - Alpha Party".
        holder.tv_name.setText(partyData.getShort_name() + " - " + partyData.getFull_name());
        // Votes and percent are concatenated exactly as returned, and nothing is formatted here.
        // Any rounding, such as two decimals, must already be in PartyData's values.
        holder.tv_votes.setText(partyData.getVote() + " (" + partyData.getPercent() + "%)");
    }

    @Override
    public int getItemCount() {
        // A null list is treated as having no rows.
        return partyDataList == null ? 0 : partyDataList.size();
    }
}

/*
 * Fills a grid with sponsor names, one cell per Sponsors entry. Each cell is a single TextView, so
 * the holder keeps the root view itself and binding only sets its text.
 */
package com.belrotia.android.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrotia.android.model.Sponsors;

import java.util.List;

/**
 * One grid cell per sponsor, showing its name. The row layout's root is the name TextView.
 */
public class SponsorAdapter extends RecyclerView.Adapter<SponsorAdapter.RestaurantViewHolder> {
    /**
     * Held by reference; a null list shows no cells.
     */
    private List<Sponsors> sponsorsList;
    private int rowLayout;
    private Activity mActivity;

    public SponsorAdapter(List<Sponsors> sponsorsList, int rowLayout, Activity mActivity) {
        this.sponsorsList = sponsorsList;
        this.rowLayout = rowLayout;
        this.mActivity = mActivity;
    }

    public static class RestaurantViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;

        public RestaurantViewHolder(View itemView) {
            super(itemView);
            // The root is cast directly, with no lookup; a row layout whose root is not a TextView
            // throws ClassCastException here.
            tv_name = (TextView) itemView;
        }
    }

    @Override
    public RestaurantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        return new RestaurantViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RestaurantViewHolder holder, int position) {
        // Only the name is read from each Sponsors entry.
        holder.tv_name.setText(sponsorsList.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return sponsorsList == null ? 0 : sponsorsList.size();
    }
}

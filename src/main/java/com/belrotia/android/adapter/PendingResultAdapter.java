/*
 * Shows locally stored result drafts, each titled by its election type, with its joined place
 * names and stored date. Binding takes the CreateResult at the position and installs two
 * listeners. A tap reopens the draft in SendResultActivity. A delete removes it by id through
 * DataBaseHelper, then from the list, then rebinds all rows and asks MyDraftFragment to refresh
 * its result count. The list is the caller's own object, so those removals reach the caller as
 * well.
 */
package com.belrotia.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrotia.android.R;
import com.belrotia.android.activity.SendResultActivity;
import com.belrotia.android.fragment.MyDraftFragment;
import com.belrotia.android.model.CreateResult;
import com.belrotia.android.util.AppConstants;
import com.belrotia.android.util.DataBaseHelper;

import java.util.List;

/**
 * Lists the stored result drafts. A tap opens SendResultActivity (no popup) on the draft so it saves back
 * to the same row; the delete icon removes the row from the database and the list.
 */
public class PendingResultAdapter extends RecyclerView.Adapter<PendingResultAdapter.RestaurantViewHolder> {
    private List<CreateResult> resultList;
    private int rowLayout;
    private Activity mActivity;
    /**
     * Owning draft screen; setResultCount is called on it after each delete.
     */
    private MyDraftFragment parentFrag;

    public PendingResultAdapter(List<CreateResult> resultList, int rowLayout, Activity mActivity, MyDraftFragment parentFrag) {
        this.resultList = resultList;
        this.rowLayout = rowLayout;
        this.mActivity = mActivity;
        this.parentFrag = parentFrag;
    }

    public static class RestaurantViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title, tv_address, tv_date;
        ImageView iv_delete;

        public RestaurantViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.rowitem_pend_result_tv_title);
            tv_address = (TextView) itemView.findViewById(R.id.rowitem_pend_result_tv_address);
            tv_date = (TextView) itemView.findViewById(R.id.rowitem_pend_result_tv_date);
            iv_delete = (ImageView) itemView.findViewById(R.id.rowitem_pend_result_iv_delete);
        }
    }

    @Override
    public RestaurantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        return new RestaurantViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RestaurantViewHolder holder, final int position) {
        final CreateResult result = resultList.get(position);
        // There are only two labels: GOVERNORSHIP gets "Governorship Election", and any other
        // election_type value falls to "Presidential Election".
        holder.tv_title.setText(result.getElection_type() == AppConstants.GOVERNORSHIP ? "Governorship Election" : "Presidential Election");
        holder.tv_address.setText(computeFullAddress(result));
        // created_at is shown as stored, without conversion.
        holder.tv_date.setText(result.getCreated_at());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showPopup false and From "Draft" travel with the draft. The CreateResult,
                // parties JSON included, is serialized into the intent, so the activity edits a
                // copy of this list's object.
                mActivity.startActivity(new Intent(mActivity, SendResultActivity.class)
                        .putExtra("showPopup", false)
                        .putExtra("From", "Draft")
                        .putExtra("CreateResult", result));
            }
        });

        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row is removed from the database by id first; the list entry at the bound
                // position is dropped next.
                new DataBaseHelper(mActivity).deleteResult(result.getId());
                resultList.remove(position);
                // Every row is bound again, so the positions the listeners hold stay right.
                notifyDataSetChanged();
                parentFrag.setResultCount();
            }
        });
    }

    @Override
    public int getItemCount() {
        return resultList == null ? 0 : resultList.size();
    }

    /**
     * Joins the filled levels with " - ", e.g. "Amber - Amber Hills".
     */
    private String computeFullAddress(CreateResult result) {
        // Joins the levels the same way as the incident drafts: "Amber", null, "Amber Hills" and
        // "" give "Amber - Amber Hills". A separator only ever goes between two names.
        StringBuilder fullAddress = new StringBuilder();
        // The order state, LGA, ward, polling unit fixes the order of the output.
        for (String name : new String[]{result.getState_name(), result.getLga_name(),
                result.getWard_name(), result.getPolling_unit_name()}) {
            if (name != null && !name.isEmpty())
                fullAddress.append(fullAddress.length() == 0 ? name : " - " + name);
        }
        // When no level is filled, the address line shows blank.
        return fullAddress.toString();
    }
}

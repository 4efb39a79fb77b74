/*
 * Shows locally stored incident drafts and lets each one be reopened or deleted. Binding takes the
 * CreateIncident at the position, fills in the note, the joined place names and the stored date,
 * and sets two fresh listeners that capture that draft and that position. A delete runs in a fixed
 * order: the database row by id, then the list entry, then a full rebind, then the parent
 * fragment's count. The list object belongs to the caller, so removals made here change it for the
 * caller too.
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
import com.belrotia.android.activity.ReportIncidentActivity;
import com.belrotia.android.fragment.MyDraftFragment;
import com.belrotia.android.model.CreateIncident;
import com.belrotia.android.util.DataBaseHelper;

import java.util.List;

/**
 * Lists the stored incident drafts. A tap opens ReportIncidentActivity on the draft so it saves back
 * to the same row; the delete icon removes the row from the database and the list.
 */
public class PendingReportAdapter extends RecyclerView.Adapter<PendingReportAdapter.RestaurantViewHolder> {
    private List<CreateIncident> incidentList;
    private int rowLayout;
    private Activity mActivity;
    /**
     * Owning draft screen; it is told after every delete so that its report count follows the
     * shortened list.
     */
    private MyDraftFragment parentFrag;

    public PendingReportAdapter(List<CreateIncident> incidentList, int rowLayout, Activity mActivity, MyDraftFragment parentFrag) {
        this.incidentList = incidentList;
        this.rowLayout = rowLayout;
        this.mActivity = mActivity;
        this.parentFrag = parentFrag;
    }

    public static class RestaurantViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title, tv_address, tv_date;
        ImageView iv_delete;

        public RestaurantViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.rowitem_pend_report_tv_title);
            tv_address = (TextView) itemView.findViewById(R.id.rowitem_pend_report_tv_address);
            tv_date = (TextView) itemView.findViewById(R.id.rowitem_pend_report_tv_date);
            iv_delete = (ImageView) itemView.findViewById(R.id.rowitem_pend_report_iv_delete);
        }
    }

    @Override
    public RestaurantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        return new RestaurantViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RestaurantViewHolder holder, final int position) {
        // Listeners are set anew on every bind, so a recycled row always acts on the draft it now
        // shows.
        final CreateIncident incident = incidentList.get(position);
        holder.tv_title.setText(incident.getNote());
        holder.tv_address.setText(computeFullAddress(incident));
        // created_at is shown exactly as stored, with no date conversion.
        holder.tv_date.setText(incident.getCreated_at());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // startActivity marshals the extras, so the activity receives a serialized copy of
                // the draft, not this list's object; "From" set to "Draft" marks where it came
                // from.
                mActivity.startActivity(new Intent(mActivity, ReportIncidentActivity.class)
                        .putExtra("From", "Draft")
                        .putExtra("CreateIncident", incident));
            }
        });

        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored row goes first, removed by the draft's id; the in-memory entry at the
                // bound position follows.
                new DataBaseHelper(mActivity).deleteIncident(incident.getId());
                incidentList.remove(position);
                // Every row is bound again, so the positions the listeners hold stay right.
                notifyDataSetChanged();
                parentFrag.setReportCount();
            }
        });
    }

    @Override
    public int getItemCount() {
        return incidentList == null ? 0 : incidentList.size();
    }

    /**
     * Joins the filled levels with " - ", e.g. "Amber - Amber Hills".
     */
    private String computeFullAddress(CreateIncident incident) {
        // Example: state "Amber", LGA "", ward "Amber Hills" and polling unit null give "Amber -
        // Amber Hills". The separator is added only once the builder already holds text, so no
        // leading or doubled " - " appears.
        StringBuilder fullAddress = new StringBuilder();
        // Levels are read in a fixed order: state, LGA, ward, polling unit.
        for (String name : new String[]{incident.getState_name(), incident.getLga_name(),
                incident.getWard_name(), incident.getPolling_unit_name()}) {
            if (name != null && !name.isEmpty())
                fullAddress.append(fullAddress.length() == 0 ? name : " - " + name);
        }
        // With all four levels missing, the address line is left blank.
        return fullAddress.toString();
    }
}

/*
 * Binds server incidents to grid cells of a RecyclerView. onCreateViewHolder inflates the layout
 * given to the constructor, and the holder looks up its views once. onBindViewHolder then fills
 * those views from the Incident at each visible position. The list is kept by reference, so
 * whoever changes it must notify the adapter before the grid shows the change.
 */
package com.belrotia.android.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrotia.android.R;
import com.belrotia.android.model.Incident;
import com.belrotia.android.util.AppConstants;

import java.util.List;

/**
 * One grid cell per incident: the type's colour strip, type, place (state, LGA), description, date, comment and view
 * counts.
 */
public class IncidenceAdapter extends RecyclerView.Adapter<IncidenceAdapter.RestaurantViewHolder> {
    private List<Incident> incidentList;
    /**
     * Layout resource inflated for every cell; its tree must hold every rowitem_incident_* id that
     * the holder reads.
     */
    private int rowLayout;
    private Activity mActivity;

    public IncidenceAdapter(List<Incident> incidentList, int rowLayout, Activity mActivity) {
        this.incidentList = incidentList;
        this.rowLayout = rowLayout;
        this.mActivity = mActivity;
    }

    public static class RestaurantViewHolder extends RecyclerView.ViewHolder {
        View view_color;
        TextView tv_type, tv_place, tv_desc, tv_date, tv_comments, tv_views;

        /**
         * Child views are found once per inflated cell, so rebinding a recycled cell on scroll
         * does no further findViewById.
         */
        public RestaurantViewHolder(View itemView) {
            super(itemView);
            view_color = itemView.findViewById(R.id.rowitem_incident_view_color);
            tv_type = (TextView) itemView.findViewById(R.id.rowitem_incident_tv_type);
            tv_place = (TextView) itemView.findViewById(R.id.rowitem_incident_tv_place);
            tv_desc = (TextView) itemView.findViewById(R.id.rowitem_incident_tv_desc);
            tv_date = (TextView) itemView.findViewById(R.id.rowitem_incident_tv_date);
            tv_comments = (TextView) itemView.findViewById(R.id.rowitem_incident_tv_comments);
            tv_views = (TextView) itemView.findViewById(R.id.rowitem_incident_tv_views);
        }
    }

    @Override
    public RestaurantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the cell itself; passing parent
        // still lets the root's layout params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        return new RestaurantViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RestaurantViewHolder holder, int position) {
        Incident incident = incidentList.get(position);
        // Color.parseColor reads colour strings such as "#RRGGBB" or "#AARRGGBB", so the strip
        // takes the type's own colour.
        holder.view_color.setBackgroundColor(Color.parseColor(incident.getIncident_type_color()));
        holder.tv_type.setText(incident.getIncident_type_name());
        // The LGA is empty when the incident lies at state level.
        holder.tv_place.setText(incident.getLga().equals("") ? incident.getState() : incident.getState() + ", " + incident.getLga());
        holder.tv_desc.setText(incident.getShort_description());
        // createdAt goes through AppConstants.convertUTCDate rather than being shown raw.
        holder.tv_date.setText(AppConstants.convertUTCDate(incident.getCreatedAt()));
        // String.valueOf matters here: setText with a bare int would be taken as a string resource
        // id, not as the count.
        holder.tv_comments.setText(String.valueOf(incident.getComments()));
        holder.tv_views.setText(String.valueOf(incident.getViews()));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty: the callers pass null to clear the grid.
        return incidentList == null ? 0 : incidentList.size();
    }
}

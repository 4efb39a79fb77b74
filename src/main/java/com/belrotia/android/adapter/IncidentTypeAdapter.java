/*
 * Shows incident types as a list of buttons, one per row, and keeps one of them highlighted as the
 * selected one. Tapping a button reports that type's id and name to the listener given at
 * construction, then moves the highlight to the tapped row and redraws every row. The first
 * highlight comes from the constructor, and a value that matches no row position leaves all rows
 * grey.
 */
package com.belrotia.android.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belrotia.android.R;
import com.belrotia.android.model.IncidentType;

import java.util.List;

public class IncidentTypeAdapter extends RecyclerView.Adapter<IncidentTypeAdapter.RestaurantViewHolder> {
    private List<IncidentType> incidentTypeList;
    private int rowLayout;
    /**
     * Index of the row drawn with the primary background and white text; every other row is drawn
     * grey with black text. It changes only when a button is tapped.
     */
    private int selectedItemPosition;
    private IncidentTypeAdapterInterface mListener;
    private Activity mActivity;

    public IncidentTypeAdapter(IncidentTypeAdapterInterface mListener, List<IncidentType> incidentTypeList, int rowLayout, Activity mActivity, int selectedItemPosition) {
        this.mListener = mListener;
        this.incidentTypeList = incidentTypeList;
        this.rowLayout = rowLayout;
        this.selectedItemPosition = selectedItemPosition;
        this.mActivity = mActivity;
    }

    public static class RestaurantViewHolder extends RecyclerView.ViewHolder {
        Button bt_name;

        public RestaurantViewHolder(View v) {
            super(v);
            bt_name = (Button) v.findViewById(R.id.rowitem_incident_type_bt_name);
        }
    }

    @Override
    public RestaurantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        return new RestaurantViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RestaurantViewHolder holder, final int position) {
        holder.bt_name.setText(incidentTypeList.get(position).getName());
        if (selectedItemPosition == position) {
            holder.bt_name.setBackgroundResource(R.drawable.bt_rnd_primary);
            holder.bt_name.setTextColor(mActivity.getResources().getColor(R.color.colorWhite));
        } else {
            holder.bt_name.setBackgroundResource(R.drawable.bt_rnd_grey);
            holder.bt_name.setTextColor(mActivity.getResources().getColor(R.color.colorBlack));
        }

        holder.bt_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener hears of the tap before the highlight moves; notifyDataSetChanged
                // then rebinds all rows, so the row that was selected before turns grey again.
                mListener.onAdapterClick(incidentTypeList.get(position).get_id(), incidentTypeList.get(position).getName());
                selectedItemPosition = position;
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as an empty one, so the list shows no rows and does not throw.
        return incidentTypeList == null ? 0 : incidentTypeList.size();
    }

    public interface IncidentTypeAdapterInterface {
        void onAdapterClick(String _id, String name);
    }
}

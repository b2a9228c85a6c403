/*
 * RecyclerView adapter for the help list. onCreateViewHolder inflates help_list_item for each row,
 * and the holder keeps references to the row's name text and load button. Every position is given
 * view type 0, and onBindViewHolder writes nothing into the row.
 */
package com.ixdemex.clicker.help;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixdemex.clicker.R;

public class HelpInfoAdapter extends RecyclerView.Adapter<HelpInfoAdapter.HelpInfoViewHolder> {

    Context context;
    private String tag = "HelpInfoAdapter";

    public HelpInfoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        Log.d(tag, "getItemViewType " + position);
        getItemCount();
        // The single view type 0 is what onCreateViewHolder receives and stores in each holder.
        return 0;
    }

    @Override
    public HelpInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // lets the XML layout params apply.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.help_list_item, parent, false);
        return new HelpInfoViewHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(HelpInfoViewHolder holder, int position) {

    }

    class HelpInfoViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        int viewType;
        TextView nameText;
        Button loadButton;

        /**
         * Looks up the row's child views once, so later binding would not repeat findViewById; the
         * view type is stored as given.
         */
        public HelpInfoViewHolder(View itemView, int viewType) {
            super(itemView);
            this.itemView = itemView;
            nameText = itemView.findViewById(R.id.tv_name);
            loadButton = itemView.findViewById(R.id.bt_load);
            this.viewType = viewType;
        }
    }
}

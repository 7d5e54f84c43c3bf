/*
 * Shows key/value string pairs as RecyclerView rows, each row inflated from item_recyclerview with
 * the key and the value in two TextViews. Keys and values are held in two parallel lists that must
 * stay index-aligned: add inserts into both at once, and binding reads both at the same position.
 * The constructor chosen fixes the centered flag, which sets the text alignment. Row backgrounds
 * alternate by position.
 */
package com.calneno.adapter;

import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calneno.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CustomRecyclerAdapter extends RecyclerView.Adapter<CustomRecyclerAdapter.ViewHolder> {


    private List<String> values = new ArrayList<>();
    private List<String> keys = new ArrayList<>();
    /**
     * True only for the map-based constructor. It is read on every bind to choose the alignment.
     */
    boolean centered;

    public CustomRecyclerAdapter(String[] keys, String[] vals)
    {
        Log.d("Keys",this.keys.toString());
        this.keys.addAll(Arrays.asList(keys));
        this.values.addAll(Arrays.asList(vals));
        centered = false;
    }

    public CustomRecyclerAdapter(ArrayList<HashMap<String, String>> data)
    {
        for(int i=0;i<data.size();i++)
        {
            HashMap<String,String> map = data.get(i);
            // The header row is added only before the first entry, so an empty list gives zero
            // rows. Two maps give three rows, with the header at position 0.
            if(i==0)
            {
                keys.add("Rebar size (Diameter in mm)");
                values.add("Rebar quantity (nos)");
            }
            this.keys.add(map.get("size"));
            this.values.add(map.get("quantity"));
        }
        centered = true;
    }

    /**
     * Stores the caller's own lists, so a later add also changes them, and their list type must
     * support insertion.
     */
    public CustomRecyclerAdapter(List<String> keys, List<String> values) {
        this.keys = keys;
        this.values = values;
        centered = false;
    }

    /**
     * position must be within 0..size. Inserting into both lists keeps the pairs aligned before
     * RecyclerView is told to bind the new row.
     */
    public void add(int position, String key, String item) {
        keys.add(position, key);
        values.add(position, item);
        notifyItemInserted(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recyclerview, parent, false);

        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final String key = keys.get(position);
        final String val = values.get(position);
        holder.tvKey.setText(key);
        holder.tvValue.setText(val);
        // Both branches set gravity because a recycled holder keeps the gravity from its earlier
        // bind.
        if(centered)
        {
            holder.tvKey.setGravity(Gravity.CENTER);
            holder.tvValue.setGravity(Gravity.CENTER);
        }
        else {
            holder.tvKey.setGravity(Gravity.LEFT);
            holder.tvValue.setGravity(Gravity.RIGHT);
        }
        // Even positions, including the header row at 0, get the grey fill; odd positions get
        // white.
        if (position % 2 == 1) {
            holder.tvKey.setBackgroundColor(Color.parseColor("#FFFFFF"));
            holder.tvValue.setBackgroundColor(Color.parseColor("#FFFFFF"));

       } else {

           holder.tvKey.setBackgroundColor(Color.parseColor("#E5E5E5E5"));
           holder.tvValue.setBackgroundColor(Color.parseColor("#E5E5E5E5"));
       }

    }

    @Override
    public int getItemCount() {
        // keys must hold at least this many items, or onBindViewHolder throws
        // IndexOutOfBoundsException.
        return values.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvKey;
        public TextView tvValue;
        public View layout;
        public ViewHolder(View v) {
            super(v);
            layout = v;
            tvKey = v.findViewById(R.id.tv_key);
            tvValue = v.findViewById(R.id.tv_value);
        }
    }
}

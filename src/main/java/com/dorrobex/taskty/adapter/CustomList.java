/*
 * Adapter that shows one row per entry in parallel lists of ids, names and from/to prices, each
 * row a checkbox labelled with the name plus a text view with the price range. Selection is not
 * kept in the adapter but in three static lists on DetailsFragment (positions, names, ids), which
 * every row click updates together. After each toggle, the adapter on OrderSecondFragment is
 * refreshed if it exists.
 */
package com.dorrobex.taskty.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorrobex.taskty.R;
import com.dorrobex.taskty.fragments.DetailsFragment;
import com.dorrobex.taskty.fragments.OrderSecondFragment;

import java.util.ArrayList;

public class CustomList extends BaseAdapter {
    Context context;
    /**
     * Read by the same position as list_name, and parsed with Integer.valueOf on click, so each
     * entry must be a decimal integer string.
     */
    private ArrayList<String> list_id;
    private ArrayList<String> list_name;
    private ArrayList<String> list_from;
    private ArrayList<String> list_to;
    private LayoutInflater inflater = null;

    private class viewHolder {
        public CheckBox checkbox;
        public TextView textview;
    }

    public CustomList(Context context, ArrayList<String> list_id, ArrayList<String> list_name, ArrayList<String> list_from, ArrayList<String> list_to) {
        this.list_id = list_id;
        this.list_name = list_name;
        this.list_from = list_from;
        this.list_to = list_to;
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The row count comes from list_name alone, so the other three lists must be at least this
        // long or getView will throw.
        return list_name.size();
    }

    @Override
    public Object getItem(int position) {
        return list_name.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        viewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview, null);

            holder = new viewHolder();
            convertView.setTag(holder);

        } else {
            holder = (viewHolder) convertView.getTag();
            // Removes any checked-change listener left on a recycled checkbox so the setChecked
            // call below cannot trigger it.
            holder.checkbox.setOnCheckedChangeListener(null);
        }

        holder.checkbox = convertView.findViewById(R.id.checkbox);
        holder.checkbox.setText(list_name.get(position));
        holder.checkbox.setFocusable(false);
        // Recycled views keep the previous row's check state, so it is reset here from the shared
        // selection list.
        if (DetailsFragment.checkedPositions.contains(position)) {
            holder.checkbox.setChecked(true);
        } else {
            holder.checkbox.setChecked(false);
        }
        holder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DetailsFragment.checkedPositions.contains(position)) {
                    DetailsFragment.checkedPositions.add(position);
                    DetailsFragment.checkedText.add(list_name.get(position));
                    DetailsFragment.checkedId.add(Integer.valueOf(list_id.get(position)));
                } else if (DetailsFragment.checkedPositions.contains(position)) {
                    // Removing by indexOf avoids remove(int) treating the position as an index,
                    // e.g. list [5, 2], clicking row 2 finds index 1 and leaves [5].
                    DetailsFragment.checkedPositions.remove(DetailsFragment.checkedPositions.indexOf(position));

                    if (DetailsFragment.checkedText.contains(list_name.get(position))) {
                        DetailsFragment.checkedText.remove(DetailsFragment.checkedText.indexOf(list_name.get(position)));
                    }
                    if (DetailsFragment.checkedId.contains(Integer.valueOf(list_id.get(position)))) {
                        DetailsFragment.checkedId.remove(DetailsFragment.checkedId.indexOf(Integer.valueOf(list_id.get(position))));
                    }

                }
                // Null until OrderSecondFragment sets its adapter; the check skips the refresh in
                // that case.
                if (OrderSecondFragment.listAdapter != null) {
                    OrderSecondFragment.listAdapter.notifyDataSetChanged();
                }

            }

        });

        holder.textview = convertView.findViewById(R.id.textprice);

        // Trimming before comparing means " null " is also replaced, e.g. from "null" and to " 50
        // " show "0" and "50" around the fixed unit label.
        String from = list_from.get(position).trim();
        String to = list_to.get(position).trim();
        // Missing prices arrive as the text "null"
        if ("null".equals(from)) {
            from = "0";
        }
        if ("null".equals(to)) {
            to = "0";
        }
        String textPrice = from + " جنيه  :  " + to + " جنيه";
        holder.textview.setText(textPrice);
        return convertView;
    }
}

/*
 * Adapts MenuItem2 entries to list rows, reusing each row through a ViewHolder kept in its tag.
 * getView inflates and binds a row only when none is offered for reuse. On every call it then sets
 * the title and shows or hides the description.
 */
package org.telneza.moepad.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.util.ArrayList;

import org.telneza.moepad.model.MenuItem2;

public class MenuListViewAdapter extends ArrayAdapter<MenuItem2> {
    private Context context;
    private int layoutResId;
    private ArrayList<MenuItem2> items;

    public MenuListViewAdapter(Context context, int layoutResourceId, ArrayList<MenuItem2> data) {
        super(context, layoutResourceId, data);
        this.context = context;
        layoutResId = layoutResourceId;
        items = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        ViewHolder holder;

        if (row == null)
        {
            // The context passed to the constructor must be an Activity, or this cast throws.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);

            holder = new ViewHolder(row);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        MenuItem2 item = items.get(position);
        holder.itemMainTextView.setText(item.getTitle());

        // Visibility is set in both branches because a reused row keeps the previous item's state,
        // and GONE also frees the description line's space.
        if (item.getDescription() != null) {
            holder.itemDescTextView.setVisibility(View.VISIBLE);
            holder.itemDescTextView.setText(item.getDescription());
        } else {
            holder.itemDescTextView.setVisibility(View.GONE);
        }

        return row;
    }

    static class ViewHolder {
        TextView itemMainTextView;
        TextView itemDescTextView;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}

/*
 * Shows SearchResult entries in a RecyclerView, one wiki_list_item row each. onBindViewHolder
 * fills a holder's title and description and stores the result's url on it. It also attaches click
 * and long-click handlers that pass the holder to whichever listener is set when the click
 * happens. Items live in the list given to the constructor, so addItem and clearItems change that
 * list and then refresh the whole view.
 */
package org.telneza.moepad.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import java.util.List;

import org.telneza.moepad.R;
import org.telneza.moepad.model.SearchResult;

public class WikiListAdapter extends RecyclerView.Adapter<WikiListAdapter.WikiViewHolder> {

    private List<SearchResult> items;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    public WikiListAdapter(List<SearchResult> items) {
        this.items = items;
    }

    @Override
    public WikiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wiki_list_item, parent, false);

        return new WikiViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final WikiViewHolder holder, int position) {
        SearchResult item = items.get(position);

        holder.titleView.setText(item.getTitle());
        holder.url = item.getUrl();

        // The listener fields are read at click time, not bind time, so a listener set after
        // binding still works; while the field is null a click does nothing.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(holder);
                }
            }
        });

        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onItemLongClick(holder);
                }

                // Returning true consumes the long press even with no listener, so no ordinary
                // click follows it.
                return true;
            }
        });

        // The description is parsed as HTML, and visibility is reset both ways because holders are
        // reused across positions.
        if (item.getDescription() != null) {
            holder.descView.setText(Html.fromHtml(item.getDescription()));
            holder.descView.setVisibility(View.VISIBLE);
        } else {
            holder.descView.setVisibility(View.GONE);
        }

        item.getImage();
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items.
        return items != null ? items.size() : 0;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    public void addItem(SearchResult item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(WikiViewHolder holder);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(WikiViewHolder holder);
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public static class WikiViewHolder extends RecyclerView.ViewHolder {

        /**
         * Overwritten on each bind with the current item's url, so listeners can read it from the
         * holder they receive.
         */
        public String url;
        View rootView;
        TextView titleView;
        TextView descView;
        ImageView imageView;

        WikiViewHolder(View itemView) {
            super(itemView);
            // Kept as the whole row, which is the view the click handlers are attached to.
            rootView = itemView;
            ButterKnife.bind(this, itemView);
        }
    }
}

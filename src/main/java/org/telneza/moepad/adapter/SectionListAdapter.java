/*
 * Lists a page's sections: ArrayAdapter fills the row's TextView with each item's toString, which
 * SectionItem makes its title.
 */
package org.telneza.moepad.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import org.telneza.moepad.model.SectionItem;

/**
 * The contents list: each row is a TextView showing the section's title.
 */
public class SectionListAdapter extends ArrayAdapter<SectionItem> {
    public SectionListAdapter(Context context, int layoutResourceId, ArrayList<SectionItem> data) {
        super(context, layoutResourceId, data);
    }
}

/*
 * Sets a menu row holder's two text fields from the row's views with matching ids; Butterknife's
 * required lookup throws if an id is missing or its view is not a TextView.
 */
package org.telneza.moepad.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.telneza.moepad.R;

public class MenuListViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  public MenuListViewAdapter$ViewHolder_ViewBinding(MenuListViewAdapter.ViewHolder target,
      View source) {
    target.itemMainTextView = Utils.findRequiredViewAsType(source, R.id.menu_item_text, "field 'itemMainTextView'", TextView.class);
    target.itemDescTextView = Utils.findRequiredViewAsType(source, R.id.menu_item_text_desc, "field 'itemDescTextView'", TextView.class);
  }

  /**
   * Unbinding leaves both fields set, so the holder keeps its row views.
   */
  @Override
  public void unbind() {
  }
}

/*
 * Sets a search-result holder's title, description and image fields from the views with matching
 * ids in a wiki row, throwing through Butterknife's required lookup if any is missing or has the
 * wrong type.
 */
package org.telneza.moepad.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.telneza.moepad.R;

public class WikiListAdapter$WikiViewHolder_ViewBinding implements Unbinder {
  public WikiListAdapter$WikiViewHolder_ViewBinding(
      WikiListAdapter.WikiViewHolder target, View source) {
    target.titleView = Utils.findRequiredViewAsType(source, R.id.wiki_title, "field 'titleView'", TextView.class);
    target.descView = Utils.findRequiredViewAsType(source, R.id.wiki_desc, "field 'descView'", TextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.wiki_image, "field 'imageView'", ImageView.class);
  }

  /**
   * Unbinding clears none of the three fields.
   */
  @Override
  public void unbind() {
  }
}

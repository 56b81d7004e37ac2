/*
 * Finds the layout, search view, recycler view and progress bar by id in the source view and
 * assigns them to WikiListActivity's fields. Each lookup fails if the view is missing or of
 * another type, so onCreate can use them right after bind. unbind releases nothing.
 */
package org.telneza.moepad.activity;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.arlib.floatingsearchview.FloatingSearchView;

import org.telneza.moepad.R;

public class WikiListActivity_ViewBinding implements Unbinder {
  public WikiListActivity_ViewBinding(WikiListActivity target, View source) {
    target.wikiListLayout = Utils.findRequiredViewAsType(source, R.id.wiki_list_layout, "field 'wikiListLayout'", RelativeLayout.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", FloatingSearchView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.loadingBar = Utils.findRequiredViewAsType(source, R.id.loading_bar, "field 'loadingBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
  }
}

/*
 * Connects MainActivity to its layout. It stores the toolbar, drawers, lists, refresh container,
 * web view, notice text and buttons in the activity's fields, attaches listeners that forward
 * clicks to activity methods, and reads six dimension resources into pixel fields. Every lookup
 * uses a findRequired helper, so the layout must contain each id with the expected view type, or
 * construction throws.
 */
package org.telneza.moepad.activity;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.telneza.moepad.R;

public class MainActivity_ViewBinding implements Unbinder {
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    // The drawers are typed as RelativeLayout and LinearLayout, so left_drawer and right_drawer in
    // the layout must be those classes or subclasses of them.
    target.mDrawer = Utils.findRequiredViewAsType(source, R.id.left_drawer, "field 'mDrawer'", RelativeLayout.class);
    target.rightDrawer = Utils.findRequiredViewAsType(source, R.id.right_drawer, "field 'rightDrawer'", LinearLayout.class);
    View view1;
    view1 = Utils.findRequiredView(source, R.id.left_drawer_list, "field 'mMenuList' and method 'onLeftDrawerItemClick'");
    target.mMenuList = Utils.castView(view1, R.id.left_drawer_list, "field 'mMenuList'", ListView.class);
    ((AdapterView<?>) view1).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the clicked position p2 is forwarded. The parent view, row view and row id are
        // dropped, so onLeftDrawerItemClick works purely from the index.
        target.onLeftDrawerItemClick(p2);
      }
    });
    View view2;
    view2 = Utils.findRequiredView(source, R.id.content_section_list, "field 'mSectionList' and method 'onContentCatalogItemClick'");
    target.mSectionList = Utils.castView(view2, R.id.content_section_list, "field 'mSectionList'", ListView.class);
    ((AdapterView<?>) view2).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // The section list likewise passes only the row position to onContentCatalogItemClick.
        target.onContentCatalogItemClick(p2);
      }
    });
    View view3;
    view3 = Utils.findRequiredView(source, R.id.section_list_title, "field 'SecListTitleTextView' and method 'onSectionListTitleClick'");
    target.SecListTitleTextView = Utils.castView(view3, R.id.section_list_title, "field 'SecListTitleTextView'", TextView.class);
    // DebouncingOnClickListener ignores repeat clicks until a reset it posts to the main thread
    // has run, so a quick double tap triggers the handler once.
    view3.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSectionListTitleClick();
      }
    });
    target.swipeContainer = Utils.findRequiredViewAsType(source, R.id.swipeContainer, "field 'swipeContainer'", SwipeRefreshLayout.class);
    // Bound by the WebView type, so a WebView subclass in the layout is accepted as well.
    target.webView1 = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView1'", WebView.class);
    target.NoticeTextView = Utils.findRequiredViewAsType(source, R.id.main_notice_text, "field 'NoticeTextView'", TextView.class);
    View view4;
    view4 = Utils.findRequiredView(source, R.id.menu_telneza, "field 'menuTelnezaView' and method 'telnezaClick'");
    target.menuTelnezaView = Utils.castView(view4, R.id.menu_telneza, "field 'menuTelnezaView'", ImageView.class);
    view4.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.telnezaClick();
      }
    });
    View view5;
    view5 = Utils.findRequiredView(source, R.id.toggle_menu_button, "field 'toggleMenuFloatingButton' and method 'onToggleMenuClick'");
    target.toggleMenuFloatingButton = Utils.castView(view5, R.id.toggle_menu_button, "field 'toggleMenuFloatingButton'", FloatingActionButton.class);
    view5.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToggleMenuClick();
      }
    });
    View view6;
    // The settings and close buttons are looked up only to attach click listeners, and no field
    // keeps them.
    view6 = Utils.findRequiredView(source, R.id.menu_setting, "method 'onSettingButtonClick'");
    view6.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingButtonClick();
      }
    });
    View view7;
    view7 = Utils.findRequiredView(source, R.id.menu_close, "method 'onCloseButtonClick'");
    view7.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseButtonClick();
      }
    });
    // The dimensions are read once, from the view's context. getDimensionPixelSize converts each
    // one to whole pixels for the current density. For example, a 24dp value becomes 72 at density
    // 3.0.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.loadingTextPadding = res.getDimensionPixelSize(R.dimen.loading_text_padding_with_actionbar);
    target.swipeStartPos = res.getDimensionPixelSize(R.dimen.swipe_progress_start);
    target.swipeEndPos = res.getDimensionPixelSize(R.dimen.swipe_progress_end);
    target.titleImageToolbarTransStart = res.getDimensionPixelSize(R.dimen.titleImageToolbarTransStart);
    target.titleImageToolbarTransLength = res.getDimensionPixelSize(R.dimen.titleImageToolbarTransLength);
    target.titleImageToolbarTransPast = res.getDimensionPixelSize(R.dimen.titleImageToolbarTransPast);
  }

  @Override
  public void unbind() {
  }
}

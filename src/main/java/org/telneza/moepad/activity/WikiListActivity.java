/*
 * Provides a search screen over wiki titles. Each query change first calls cancelSearch, then does
 * one of three things: an empty query reloads recent searches, a query with a cached result shows
 * it, and any other query schedules searchRunnable after a one-second pause. Submitting posts the
 * runnable at once. search uses a cached result within the last hour or sends an OkHttp request to
 * the "search" endpoint. SearchCallback parses the "suggestion" array, caches it and passes it to
 * showResults on the UI thread. Tapping a result opens it in MainActivity. handler and searchCall
 * are the shared state that cancelSearch clears.
 */
package org.telneza.moepad.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.google.common.base.Strings;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.telneza.moepad.MoepadApplication;
import org.telneza.moepad.R;
import org.telneza.moepad.adapter.WikiListAdapter;
import org.telneza.moepad.api.ApiClient;
import org.telneza.moepad.model.SearchResult;
import org.telneza.moepad.util.DialogUtils;
import org.telneza.moepad.util.ToastUtils;
import org.telneza.moepad.util.ToolbarUtils;

public class WikiListActivity extends BaseActivity {

	/**
	 * A single handler carries both the delayed focus request and pending searches, so
	 * cancelSearch removes both.
	 */
	Handler handler = new Handler();

	public RelativeLayout wikiListLayout;

	protected FloatingSearchView searchView;

	public RecyclerView recyclerView;

	public ProgressBar loadingBar;

	WikiListAdapter adapter;

	/**
	 * Reads searchView's query when it runs, not when it is posted, so it always searches the
	 * latest text.
	 */
	Runnable searchRunnable;
	/**
	 * Holds only the most recent call, and cancelSearch cancels just that one.
	 */
	Call searchCall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wiki_list);
		ButterKnife.bind(this);
		ToolbarUtils.applyStatusBarPadding(wikiListLayout);

		if (savedInstanceState != null) {
			MainActivity.showSplash(this, true);
		} else {
			MainActivity.showSplashIfNeeded(this);
		}

		setupSearchView();
		setupRecyclerView();

		loadingBar.setVisibility(View.INVISIBLE);

		// Because this runs on the shared handler, a cancelSearch within the 300 ms drops the
		// focus request too.
		handler.postDelayed(() -> {
			if (searchView != null) {
				searchView.setSearchFocused(true);
			}
		}, 300);
	}

	private void search(String query) {
		// The second argument is one hour (3600 s) before now, in seconds; the query listener
		// passes 0 instead.
		JSONArray jsonArray = MoepadApplication.getManager().getCachedSearch(query, System.currentTimeMillis() / 1000 - 3600);
		if (jsonArray != null) {
			showResults(jsonArray);
			return;
		}
		loadingBar.setVisibility(View.VISIBLE);

		HttpUrl httpUrl = ApiClient.buildUrl("search");
		Request.Builder requestBuilder = ApiClient.newRequestBuilder();

		HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
		urlBuilder.addQueryParameter("q", query);
		// Locale.toString gives forms like "en_US".
		urlBuilder.addQueryParameter("lang", Locale.getDefault().toString());

		requestBuilder.url(urlBuilder.build());
		Request request = requestBuilder.build();
		searchCall = ApiClient.getClient().newCall(request);
		// enqueue runs the callback on an OkHttp worker thread, so SearchCallback must switch to
		// the UI thread before touching views.
		searchCall.enqueue(new SearchCallback(query));
	}

	private void showResults(JSONArray jsonArray) {
		// The list is cleared first so each result set replaces the last. An empty array yields
		// one placeholder row.
		adapter.clearItems();
		if (jsonArray.length() == 0) {
			adapter.addItem(new SearchResult("", "", "找不到相关的结果"));
			return;
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// displaytitle is optional, but title and info are required. A row missing either
				// throws JSONException and is logged and skipped, while the other rows still show.
				if (jsonObject.has("displaytitle")) {
					adapter.addItem(new SearchResult(jsonObject.getString("title"), jsonObject.getString("info"), jsonObject.getString("displaytitle")));
				} else {
					adapter.addItem(new SearchResult(jsonObject.getString("title"), jsonObject.getString("info")));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Inner class so it can reach loadingBar and showResults. It keeps its own query for logging,
	 * the error toast and the cache key.
	 */
	class SearchCallback implements Callback {

		final String query;

		SearchCallback(String query) {
			this.query = query;
		}

		private void showSearchError() {
			WikiListActivity.this.runOnUiThread(() -> {
				loadingBar.setVisibility(View.INVISIBLE);
				ToastUtils.show(WikiListActivity.this, "搜索 " + query + " 失败", true);
			});
		}

		@Override
		public void onFailure(Call call, IOException e) {
			// Cancelled calls also end here; they are ignored so no error toast appears for a
			// search the user abandoned.
			if (call.isCanceled()) return;
			Log.i("moepad_search", "search error " + e.getMessage());
			showSearchError();
		}

		@Override
		public void onResponse(Call call, Response response) throws IOException {
			if (call.isCanceled()) return;
			final JSONArray jsonArray;
			try {
				Log.i("moepad_search", "update search result: " + query);

				JSONObject jsonObject = new JSONObject(response.body().string());
				jsonArray = jsonObject.getJSONArray("suggestion");
			} catch (JSONException e) {
				e.printStackTrace();
				showSearchError();
				return;
			}

			// Cached on the worker thread before the UI update, so a repeat of this query is
			// served from the cache.
			MoepadApplication.getManager().putCachedSearch(query, jsonArray);

			WikiListActivity.this.runOnUiThread(() -> {
				// Checked again on the UI thread because cancelSearch may run between this post
				// and its execution.
				if (call.isCanceled()) return;
				loadingBar.setVisibility(View.INVISIBLE);
				showResults(jsonArray);
			});
		}
	}

	private void openPage(String query) {
		cancelSearch();

		if (searchView != null) {
			searchView.clearSearchFocus();
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("moepad://view_from_inside/" + query));
		intent.setClass(WikiListActivity.this, MainActivity.class);
		startActivity(intent);
	}

	private void setupSearchView() {
		searchRunnable = () -> search(searchView.getQuery());

		searchView.setDimBackground(false);
		// Each change cancels the pending search, so only a one-second pause starts a request.
		// Typing "ab" quickly posts a run for "a", then cancels it and posts one for "ab", so one
		// request is sent.
		searchView.setOnQueryChangeListener((oldQuery, newQuery) -> {
			cancelSearch();

			if (Strings.isNullOrEmpty(newQuery)) {
				loadRecentSearches();
			} else {
				JSONArray jsonArray = MoepadApplication.getManager().getCachedSearch(newQuery, 0);
				if (jsonArray != null) {
					showResults(jsonArray);
				} else {
					// wait for typing to pause before searching
					handler.postDelayed(searchRunnable, 1000);
				}
			}

		});
		searchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
			@Override
			public void onSuggestionClicked(SearchSuggestion suggestion) {

			}

			@Override
			public void onSearchAction(String query) {
				WikiListActivity.this.cancelSearch();
				if (Strings.isNullOrEmpty(query)) {
					loadRecentSearches();
				} else {
					// post rather than postDelayed, so a submitted query searches without the
					// one-second wait.
					handler.post(searchRunnable);
				}
			}
		});

		searchView.setOnHomeActionClickListener(this::onBackPressed);
	}

	private void setupRecyclerView() {
		List<SearchResult> items = new ArrayList<>();
		adapter = new WikiListAdapter(items);

		// The recent list is fetched with MainActivity's currentTitle, or "" when no MainActivity
		// is registered.
		for (String title : MoepadApplication.getManager().getRecentSearches(MoepadApplication.getInstance().mainActivity == null ? "" : MoepadApplication.getInstance().mainActivity.currentTitle)) {
			items.add(new SearchResult(title));
		}

		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(RecyclerView.VERTICAL);

		recyclerView.setLayoutManager(manager);
		recyclerView.setAdapter(adapter);

		adapter.setOnItemClickListener(holder -> {
			if (!Strings.isNullOrEmpty(holder.url)) {
				openPage(holder.url);
			}
		});

		// long click deletes an entry from the recent list, only while the query is empty
		adapter.setOnItemLongClickListener(holder -> {
			// Deleting is allowed only while the query is empty, when the list shows recent
			// searches rather than results.
			if (!searchView.getQuery().equals("")) {
				return;
			}
			DialogUtils.createBuilder(this)
					.setMessage("删除 " + holder.url)
					.setPositiveButton("确认", (dialog, which) -> {
						MoepadApplication.getManager().deleteRecentSearch(holder.url);
						loadRecentSearches();
					})
					.setNegativeButton("取消", null)
					.show();
		});
	}

	private void loadRecentSearches() {
		Log.i("moepad_search", "load recent");

		ArrayList<String> titles = MoepadApplication.getManager().getRecentSearches(MoepadApplication.getInstance().mainActivity == null ? "" : MoepadApplication.getInstance().mainActivity.currentTitle);

		adapter.clearItems();
		for (String title : titles) {
			adapter.addItem(new SearchResult(title));
		}
	}

	private void cancelSearch() {
		// A null token removes every pending callback on this handler, including a delayed search
		// and the focus request.
		handler.removeCallbacksAndMessages(null);

		if (searchCall != null) {
			Log.i("moepad_search", "cancel last call");
			searchCall.cancel();

			// The loading bar is hidden only when a call has been made.
			loadingBar.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The key-down is consumed too, so cancelSearch and onBackPressed run once, on
			// release.
			if (event.getAction() != KeyEvent.ACTION_UP) return true;
			cancelSearch();
			onBackPressed();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onBackPressed() {
		cancelSearch();
		super.onBackPressed();
	}

}

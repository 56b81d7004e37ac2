/*
 * Hosts the settings screen. onCreate binds the toolbar, stores in a static flag whether the
 * launching intent had type "bad", and places a SettingsFragment in R.id.container. The fragment's
 * preference click handlers read that flag. When it is set, the about dialog shows different text,
 * and clear cache, feedback and update check only show a toast. Otherwise they clear the manager's
 * cache (plus, when the application holds a MainActivity, its WebView cache and two stored check
 * times), open an email chooser, or ask MainActivity to check for updates.
 */
package org.telneza.moepad.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import butterknife.ButterKnife;

import org.telneza.moepad.MoepadApplication;
import org.telneza.moepad.R;
import org.telneza.moepad.util.DialogUtils;
import org.telneza.moepad.util.ToolbarUtils;

public class SettingsActivity extends BaseActivity {

	// true when the activity was started with the intent type "bad"
	public static boolean restricted = false;

	/**
	 * Assigned by ButterKnife.bind through SettingsActivity_ViewBinding and null before that, so
	 * the toolbar calls in onCreate must stay after bind.
	 */
	protected Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		ButterKnife.bind(this);
		ToolbarUtils.applyStatusBarPadding(toolbar);
		// Drawable alpha runs from 0 to 255, so 255 makes the toolbar background fully opaque.
		toolbar.getBackground().setAlpha(255);

		// Calling equals on the literal makes a null intent type give false instead of throwing.
		// The static flag is rewritten on every onCreate, so a later launch without the type
		// clears it.
		restricted = "bad".equals(getIntent().getType());

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// replace removes any fragment already in the container, such as one restored after
		// recreation, so only one SettingsFragment is shown.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.container, new SettingsFragment());
		ft.commit();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int i = item.getItemId();

		// setDisplayHomeAsUpEnabled makes the toolbar's up arrow arrive here as android.R.id.home;
		// returning true marks it handled.
		if (i == android.R.id.home) {
			onBackPressed();
			return true;
		}


		return super.onOptionsItemSelected(item);
	}


	/**
	 * Static and public so the framework can recreate it without an outer activity instance; it
	 * reaches the activity only through the static restricted flag and getActivity().
	 */
	public static class SettingsFragment extends PreferenceFragmentCompat {
		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
			// Must run before the lookups below; findPreference returns null for any key absent
			// from R.xml.preferences.
			setPreferencesFromResource(R.xml.preferences, rootKey);

			findPreference("pref_about").setOnPreferenceClickListener(preference -> {
				View view = getActivity().getLayoutInflater().inflate(R.layout.about, null);
				TextView textView = view.findViewById(R.id.textView1);
				// LinkMovementMethod makes links in the about text clickable.
				textView.setMovementMethod(LinkMovementMethod.getInstance());

				if (restricted) {
					textView.setText(R.string.about_text_bad);
				}

				DialogUtils.createBuilder(getActivity())
						.setTitle("关于")
						.setView(view)
						.setPositiveButton("确定", null)
						.show();
				// Returning true tells the preference framework the click was handled.
				return true;
			});

			findPreference("pref_clear_cache").setOnPreferenceClickListener(preference -> {
				if (restricted) {
					Toast.makeText(getActivity(), "不要！", Toast.LENGTH_SHORT).show();
				} else {
					MoepadApplication.getManager().clearCache();
					// mainActivity is null when no MainActivity is registered with the
					// application; then only the manager's cache is cleared.
					if (MoepadApplication.getInstance().mainActivity != null) {
						// Passing true also deletes the WebView's disk cache files.
						MoepadApplication.getInstance().mainActivity.webView1.clearCache(true);

						// These two times live in MainActivity's own preference file
						// (getPreferences), not in the default preferences, so they are removed
						// through that activity; apply writes them in the background.
						MoepadApplication.getInstance().mainActivity.getPreferences(Context.MODE_PRIVATE)
								.edit()
								.remove("LAST_CHECK_UPDATE_TIME")
								.remove("LAST_CHECK_SPLASH_TIME")
								.apply();
					}

					Toast.makeText(getActivity(), "清理完成", Toast.LENGTH_SHORT).show();
				}
				return true;
			});

			findPreference("pref_feedback").setOnPreferenceClickListener(preference -> {
				if (restricted) {
					Toast.makeText(getActivity(), "不许提意见！", Toast.LENGTH_SHORT).show();
					return true;
				}
				DialogUtils.createBuilder(getActivity())
						.setTitle("反馈")
						.setMessage(R.string.pref_feedback_alert)
						.setNegativeButton(R.string.pref_cancel, null)
						.setPositiveButton(R.string.pref_feedback_alert_ok, (dialog, which) -> {
							// The message/rfc822 type limits the chooser to email apps, and
							// EXTRA_EMAIL takes an array of addresses.
							Intent emailIntent = new Intent(Intent.ACTION_SEND);
							emailIntent.setType("message/rfc822");
							emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});
							emailIntent.putExtra(Intent.EXTRA_SUBJECT, "萌百App反馈意见 (2.3.1-72 (191210))");
							try {
								startActivity(Intent.createChooser(emailIntent, "请选择邮件客户端"));
							} catch (ActivityNotFoundException e) {
								Toast.makeText(getActivity(), "发送失败，没有Email客户端", Toast.LENGTH_SHORT).show();
							}
						})
						.show();
				return false;
			});

			findPreference("pref_check_update").setOnPreferenceClickListener(preference -> {
				if (restricted) {
					Toast.makeText(getActivity(), "更新以后再说！", Toast.LENGTH_SHORT).show();
				} else if (MoepadApplication.getInstance().mainActivity != null) {
					MoepadApplication.getInstance().mainActivity.showCheckAppUpdate(getActivity(), true, true);
				}
				return true;
			});

			// global_allow_R18 must hold an integer string, or Integer.valueOf throws
			// NumberFormatException. A value of 0 disables pref_allow_r18.
			int r18State = Integer.valueOf(getResources().getString(R.string.global_allow_R18));
			if (r18State == 0) {
				findPreference("pref_allow_r18").setEnabled(false);
			}

			// These keys must name a category and a checkbox in R.xml.preferences. A
			// missing key returns null and fails on the next call.
			PreferenceCategory devModeCategory = findPreference("pref_dev_mode_category");
			CheckBoxPreference useRemoteTest = devModeCategory.findPreference("use_local_remote");

			MainActivity.showSplashIfNeeded(getActivity());

			// pref_dev_mode is read from the default preferences and falls back to
			// R.bool.pref_default_test when it has never been set.
			if (!MoepadApplication.getDefaultPreferences().getBoolean("pref_dev_mode", getResources().getBoolean(R.bool.pref_default_test))) {
				devModeCategory.removePreference(useRemoteTest);
			}

			devModeCategory.removePreference(useRemoteTest);
		}
	}
}

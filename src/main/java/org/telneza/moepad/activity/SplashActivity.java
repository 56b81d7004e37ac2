/*
 * Shows a splash screen with a random hint from R.array.splash_hints. When the stored splash URL
 * is set, has not expired and its cached image file exists, that image is shown too. A two-second
 * zoom on the image ends by opening MainActivity, and tapping the image does so sooner; both paths
 * go through goToMain.
 */
package org.telneza.moepad.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.io.File;
import java.util.Date;
import java.util.Random;

import org.telneza.moepad.MoepadApplication;
import org.telneza.moepad.R;

public class SplashActivity extends BaseActivity {

	protected TextView hintView;

	protected ImageView imgView;

	private void goToMain() {
		// The animation end and a tap both land here. After the first finish() isFinishing is
		// true, so MainActivity is started only once.
		if (isFinishing()) return;
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	public void clickImage(View view) {
		goToMain();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("moepad_start", "splash start");

		MoepadApplication.getInstance().initialized = true;

		// setStatusBarColor and setNavigationBarColor need API 21. These calls let the layout draw
		// behind transparent system bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
			window.setNavigationBarColor(Color.TRANSPARENT);
		}

		setContentView(R.layout.activity_splash);
		ButterKnife.bind(this);

		String[] hints = getResources().getStringArray(R.array.splash_hints);
		// nextInt(n) returns 0 to n-1, so splash_hints must not be empty or this throws.
		int hintIndex = new Random().nextInt(hints.length);
		hintView.setText(hints[hintIndex]);

		// show the cached splash image unless it has expired
		SharedPreferences defaultPreferences = MoepadApplication.getDefaultPreferences();
		String splashUrl = defaultPreferences.getString("splash_url", "");
		long expire = defaultPreferences.getLong("splash_expire", 0);
		// splash_expire is stored in seconds and compared with milliseconds, hence the * 1000; 0
		// or below means no expiry. For example, expire 100 shows the image only while the clock
		// reads under 100000 ms.
		if (!splashUrl.equals("") && (expire <= 0 || new Date().getTime() < expire * 1000)) {
			String extension = MimeTypeMap.getFileExtensionFromUrl(splashUrl);
			// The cache file name is the Base64 of the URL bytes plus the URL's extension, so it
			// must match the name used when the file was written.
			String filename = Base64.encodeToString(splashUrl.getBytes(), Base64.NO_WRAP);
			File imgFile = new File(getCacheDir(), filename + "." + extension);
			if (imgFile.exists()) {
				imgView.setImageURI(Uri.fromFile(imgFile));
			}
		}

		// Scales from 1.0 to 1.1 around the view's centre (pivots 0.5 relative to itself), and
		// setFillAfter keeps the final size.
		Animation animation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(2000);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				goToMain();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		imgView.startAnimation(animation);

		overridePendingTransition(R.xml.fade_in, R.xml.fade_out);
	}

}

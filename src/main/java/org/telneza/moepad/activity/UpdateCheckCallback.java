/*
 * Handles the answer to an update check on OkHttp's background thread. It parses the JSON body and
 * records when the check ran. It then either reports that the app is current or shows a download
 * dialog, always on the UI thread. A body that fails to parse takes the failure path, and
 * showResult decides whether the quiet outcomes (failure, already current) show a toast.
 */
package org.telneza.moepad.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.telneza.moepad.util.DialogUtils;
import org.telneza.moepad.util.ToastUtils;

/**
 * Reads the API's version answer: a newer version shows a dialog that opens its address.
 */
public class UpdateCheckCallback implements Callback {
    private MainActivity activity;
    private Context context;
    private SharedPreferences prefs;
    /**
     * False for background checks: failure and up-to-date outcomes stay silent, but a newer
     * version still shows its dialog.
     */
    private boolean showResult;

    public UpdateCheckCallback(MainActivity activity, Context context, SharedPreferences prefs, boolean showResult) {
        this.activity = activity;
        this.context = context;
        this.prefs = prefs;
        this.showResult = showResult;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (showResult) {
            activity.runOnUiThread(() -> ToastUtils.show(context, "检查更新失败"));
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        final JSONObject json;
        try {
            json = new JSONObject(response.body().string());
            // Saved in milliseconds and only after the body parses, so a failed or malformed
            // answer leaves the last check time unchanged.
            prefs.edit().putLong("LAST_CHECK_UPDATE_TIME", new Date().getTime()).apply();
            if (json.getInt("version") <= 72) {
                if (showResult) {
                    activity.runOnUiThread(() -> ToastUtils.show(context, "已经是最新版本"));
                }
                return;
            }
        } catch (JSONException e) {
            // A body that is not the expected JSON is reported like a network failure.
            onFailure(call, new IOException(e));
            return;
        }
        activity.runOnUiThread(() -> DialogUtils.createBuilder(context)
                .setTitle("发现新版本 " + json.optString("version_name"))
                .setMessage(json.optString("description"))
                .setPositiveButton("下载", (dialog, which) ->
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(json.optString("url")))))
                .setNegativeButton("以后再说", null)
                .show());
    }
}

/*
 * Logs a user in through a two-step API login. A GET with the account name returns a token and a
 * session id. A POST with the same parameters, plus the password and token, then returns the
 * result. The loggingIn flag and the progress dialog span both requests, and every end of the
 * chain clears the flag and dismisses the dialog. The requestParams and sessionId fields carry
 * state from the first response handler to the second.
 */
package org.telneza.moepad.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;
import org.telneza.moepad.R;
import org.telneza.moepad.api.ApiClient;
import org.telneza.moepad.util.AccountManager;

public class LoginActivity extends BaseActivity {

    protected Toolbar toolbar;
    EditText accountEditText;
    EditText passwordEditText;
    Button loginButton;
    ImageView imageView;
    private ProgressDialog progressDialog;
    private boolean loggingIn = false;
    private String sessionId;
    RequestParams requestParams;

    void loginButtonClick() {
        // Returns early while a login is already running, and also when either field is empty
        // after trimming, so blank input sends no request.
        if(loggingIn) return;
        if (accountEditText.getText().toString().trim().length() == 0) return;
        if (passwordEditText.getText().toString().trim().length() == 0) return;

        loggingIn = true;
        progressDialog = ProgressDialog.show(LoginActivity.this, "", "登录中", true);
        progressDialog.show();
        // A fresh RequestParams is made for each attempt. It holds only lgname at this point and
        // is extended by TokenResponseHandler before the POST.
        requestParams = new RequestParams();
        requestParams.put("lgname", accountEditText.getText().toString().trim());
        ApiClient.get("api.php?action=login&format=json", requestParams, new TokenResponseHandler());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The eye icon swaps between two drawables as the password field gains and loses
                // focus.
                if(hasFocus) imageView.setImageDrawable(getResources().getDrawable(R.drawable.mg_eyemask));
                else imageView.setImageDrawable(getResources().getDrawable(R.drawable.mg_eye));
            }
        });

    }

    class TokenResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {

            try {
                JSONObject json = new JSONObject(new String(response));
                JSONObject loginResult = json.getJSONObject("login");
                // A missing login object, sessionid or token raises JSONException, which is
                // handled below the same way as a failed request.
                sessionId = loginResult.getString("sessionid");
                String token = loginResult.getString("token");

                requestParams.put("lgpassword", passwordEditText.getText().toString().trim());
                requestParams.put("lgtoken", token);

                // The session id is given to ApiClient before the POST is sent. It is also kept in
                // the field so a successful login can be saved with it.
                ApiClient.setSessionId(sessionId);

                ApiClient.post("api.php?action=login&format=json", requestParams, new LoginResultHandler());
            } catch (JSONException e) {
                e.printStackTrace();
                loggingIn = false;
                progressDialog.dismiss();
                Toast.makeText(LoginActivity.this, "解析Token失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            loggingIn = false;
            progressDialog.dismiss();
            Toast.makeText(LoginActivity.this, "获取Token失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

    }

    class LoginResultHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {

            try {
                JSONObject json = new JSONObject(new String(response));
                JSONObject loginResult = json.getJSONObject("login");
                String result = json.getJSONObject("login").getString("result");
                // Only a result of success stores the account, using the user id, the user name
                // and the session id from the token step. Any other result shows a message, and
                // unknown codes are also logged.
                if(result.equals("success"))
                    AccountManager.getInstance().saveAccount(loginResult.getInt("lguserid"),loginResult.getString("lgusername"), sessionId);
                else {
                    String msg = "";
                    switch (result) {
                        case "WrongPass":
                            msg = "密码错误";
                            break;
                        case "NotExists":
                            msg = "用户不存在";
                            break;
                        case "Illegal":
                            msg = "用户名错误";
                            break;
                        default:
                            msg = "未知错误";
                            Log.e("login error", result);
                    }
                    Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(LoginActivity.this, "获取登录信息失败", Toast.LENGTH_SHORT).show();
            }
            // Reached after both the success path and the parse-failure path, so the next tap can
            // start a new login.
            loggingIn = false;
            progressDialog.dismiss();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            // A network or HTTP failure on the POST ends the attempt the same way, with a generic
            // toast.
            loggingIn = false;
            progressDialog.dismiss();
            Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
        }

    }
}

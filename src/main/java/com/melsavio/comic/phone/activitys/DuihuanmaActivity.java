/*
 * Lets the user submit an exchange code and, once the server accepts it, refreshes the stored
 * session key and user. duihuan checks the trimmed code locally, builds the request URL from
 * U17NetCfg and loads it with a Gson Volley object loader. On success it shows the server's
 * message and starts an auto-login request whose result is saved through U17UserCfg. It then
 * finishes the activity without waiting for that second request.
 */
package com.melsavio.comic.phone.activitys;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melsavio.comic.phone.R;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.models.UserEntity;
import com.melsavio.models.UserReturnData;
import com.melsavio.utils.StringUtil;

import org.json.JSONObject;

public class DuihuanmaActivity extends AppCompatActivity{
    private EditText edit_text;
    private TextView duihuanma_surebtn;

    public void initView() {
        edit_text = (EditText) findViewById(R.id.id_duihuanma_code);
        duihuanma_surebtn = (TextView) findViewById(R.id.id_duihuan_submit);
        // The submit view triggers duihuan, and the back icon closes the screen.
        duihuanma_surebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                duihuan();
            }
        });
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void duihuan() {
        final String code = edit_text.getText().toString().trim();
        // checkExchangeCode returns the string "true" when the code passes; otherwise it returns
        // text that is shown as the toast.
        String check = StringUtil.checkExchangeCode(code);
        if(!check.equals("true")) {
            Toast.makeText(this, check, Toast.LENGTH_SHORT).show();
        } else {
            String duihuanma = U17NetCfg.duihuanma(this, code);
            GsonVolleyLoaderFactory.createObjectLoader(this, duihuanma, Object.class)
                    .load(new GsonVolleyLoaderForObject.GsonLoaderCallback<Object>() {
                        @Override
                        public void onError(int statusCode, String msg) {
                            Toast.makeText(DuihuanmaActivity.this, "失败：" + msg.toString(), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(Object data) {
                            // This default is kept only when building JSON from the response
                            // throws. optString returns an empty string for a missing msg key, so
                            // a reply without msg shows the success prefix with nothing after it.
                            String msg = "恭喜你获得一个月VIP！";
                            try {
                                // The response is parsed as a plain Object, so Gson turns it back
                                // into JSON to read its msg field.
                                JSONObject ss = new JSONObject(new Gson().toJson(data));
                                msg = ss.optString("msg");
                            } catch (Exception e) {
                            }
                            Toast.makeText(DuihuanmaActivity.this, "成功：" + msg, Toast.LENGTH_SHORT).show();

                            // Fetches the user again through the auto-login URL. The saved session
                            // key and user are replaced only when the reply contains a user;
                            // errors and exceptions leave them as they were.
                            String url = U17NetCfg.getAutoLoginUrl(DuihuanmaActivity.this);
                            GsonVolleyLoaderFactory.createObjectLoader(DuihuanmaActivity.this, url, UserReturnData.class)
                                    .load(new GsonVolleyLoaderForObject.GsonLoaderCallback<UserReturnData>() {

                                        @Override
                                        public void onError(int statusCode, String msg) {

                                        }

                                        @Override
                                        public void onSuccess(UserReturnData data) {
                                            try {
                                                UserReturnData userReturnData = data;
                                                if (userReturnData != null) {
                                                    if (userReturnData.getUser() != null) {
                                                        String sessionKey = userReturnData.getSesionkey();
                                                        U17UserCfg.saveSessionKey(sessionKey);
                                                        UserEntity user = userReturnData.getUser();
                                                        U17UserCfg.saveUser(user);

                                                    }
                                                }
                                            } catch (Exception e) {

                                            }
                                        }
                                    }, this);
                            // Called right after the second request is issued, so the screen
                            // closes before that request's callback runs.
                            finish();
                        }
                    }, this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duihuanma);
        initView();
    }
}

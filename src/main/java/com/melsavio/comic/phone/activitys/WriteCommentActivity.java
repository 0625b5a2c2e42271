/*
 * Lets the user write a comment on a thread, or a reply to an existing comment, type emoticons
 * from a two-tab panel, and post the text to the server. Fragments open it through the static
 * starters, which put ids in the Intent; onCreate reads them back, and they choose the posting URL
 * and the extras returned by setResult. Posting shows a progress dialog and queues a multipart
 * request tagged with the activity. The response is checked at two JSON levels before the activity
 * returns RESULT_OK after a short delay. Emoticon taps and deletes reach the editor as EventBus
 * events, which are received only between onStart and onStop.
 */
package com.melsavio.comic.phone.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.adapters.EmotionFragmentViewPagerAdapter;
import com.melsavio.comic.phone.custom_ui.EmotionEditText;
import com.melsavio.comic.phone.dialog.TaskDialog;
import com.melsavio.comic.phone.fragments.EmotionFragment;
import com.melsavio.comic.phone.models.EmotionDeleteEvent;
import com.melsavio.comic.phone.models.EmotionEntity;
import com.melsavio.comic.phone.models.EmotionInputEvent;
import com.melsavio.comic.phone.other.U17Emotion;
import com.melsavio.commonui.BaseActivity;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.VolleySingleton;
import com.melsavio.utils.multipartrequest.MultipartRequest;
import com.melsavio.utils.multipartrequest.MultipartRequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class WriteCommentActivity extends BaseActivity {
    private final static String TAG = "WriteCommentActivity";
    /**
     * Sent with every post, along with objectId, to build the add or reply URL; both default to 0
     * when the Intent lacks them.
     */
    private int threadId;
    private int objectId;
    private EmotionEditText editText;
    private RecyclerView recyclerView;
    private CheckBox emotionCheckBox;
    private RelativeLayout bottomContainer;
    private RadioGroup emotionRadioGroup;
    private ViewPager emotionViewPager;
    /**
     * Order matters: index 0 holds the tianxing set and index 1 the yaoguo set, matching the radio
     * button and page-index mapping in the listeners below.
     */
    private ArrayList<EmotionFragment> emotionFragments = new ArrayList<>();

    public static final String threadIdExtra = "threadId";
    public static final String objectIdExtra = "objectId";
    public static final String commentIdExtra = "commentId";
    public static final String commentPositionExtra = "commentPosition";
    /**
     * A value of -1, or any value up to 0, means a new top-level comment; a positive value makes
     * the send button use the reply URL instead. Both ids are echoed back to the caller unchanged.
     */
    private int commentId = -1;
    private int commentPosition = -1;
    public static final String commentSuccessExtra = "commentSuccess";
    public static final int requestCodeWrite = 1;

    /**
     * Omits the comment extras, so readIntentExtras falls back to -1 for commentId and
     * commentPosition, and the send button posts a new comment.
     */
    public static void startWithThread(Fragment fragment, int threadId, int objectId, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), WriteCommentActivity.class);
        intent.putExtra(threadIdExtra, threadId);
        intent.putExtra(objectIdExtra, objectId);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startWithComment(Fragment fragment, int threadId, int objectId, int commentId, int commentPosition, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), WriteCommentActivity.class);
        intent.putExtra(threadIdExtra, threadId);
        intent.putExtra(objectIdExtra, objectId);
        intent.putExtra(WriteCommentActivity.commentIdExtra, commentId);
        intent.putExtra(WriteCommentActivity.commentPositionExtra, commentPosition);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as startWithComment; the caller gets the result in the fragment's onActivityResult
     * under the given requestCode.
     */
    public static void startForResult(Fragment fragment, int threadId, int objectId, int commentId, int commentPosition, int requestCode) {
        startWithComment(fragment, threadId, objectId, commentId, commentPosition, requestCode);
    }

    /**
     * Only a non-empty payload sets RESULT_OK, with the position, the id and the server's
     * returnData JSON string. The finish is posted on the app-wide handler 300 ms later, after the
     * "success" toast has been shown.
     */
    private void finishWithResult(String commentSuccess) {
        if (commentSuccess == null || commentSuccess.equals("")) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(commentPositionExtra, commentPosition);
        intent.putExtra(commentIdExtra, commentId);
        intent.putExtra(commentSuccessExtra, commentSuccess);
        setResult(RESULT_OK, intent);
        MelsavioApp.getApp().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 300);
    }

    /**
     * Must run before initViews, because the send button reads these fields when it builds the
     * request.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        threadId = intent.getIntExtra(threadIdExtra, 0);
        objectId = intent.getIntExtra(objectIdExtra, 0);
        commentId = intent.getIntExtra(commentIdExtra, -1);
        commentPosition = intent.getIntExtra(commentPositionExtra, -1);
    }

    /**
     * Listeners are attached here before bottomContainer and emotionCheckBox are assigned. That is
     * fine because the listeners only read those fields when a click happens, after onCreate has
     * finished.
     */
    private void initViews() {
        findViewById(R.id.write_comment_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(WriteCommentActivity.this);
                // Leading and trailing whitespace is trimmed, so input made only of spaces counts
                // as empty and falls to the else branch toast.
                String commentString = editText.getText().toString().trim();
                if (!commentString.equals("")) {
                    WriteCommentActivity.this.showProgressDialog("提示", "评论发表中...");
                    String url;
                    // For example, with commentId -1 (no extra given) the add URL is used, and
                    // with commentId 57 the reply URL targets comment 57.
                    if (commentId <= 0) {
                        url = U17NetCfg.getCommentAddUrl(WriteCommentActivity.this, threadId, objectId);
                    } else {
                        url = U17NetCfg.getCommentReplyUrl(WriteCommentActivity.this, threadId, objectId, commentId);
                    }

                    MultipartRequestParams multipartRequestParams = new MultipartRequestParams();

                    multipartRequestParams.put("content", commentString);

                    MultipartRequest multipartRequest = new MultipartRequest(-1, multipartRequestParams, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The response can arrive after the user has closed the screen, so it
                            // is ignored rather than touching dialogs or toasts on a finishing
                            // activity.
                            if (isFinishing()) {
                                return;
                            }
                            WriteCommentActivity.this.dismissProgressDialog();

                            try {
                                // An empty body only dismisses the dialog, with no toast and no
                                // result, and the user stays on the screen.
                                if (!TextUtils.isEmpty(response)) {

                                    Log.i(TAG, "onResponse: " + response);
                                    JSONObject obj = new JSONObject(response);
                                    // Outer envelope: code and msg describe the transport, and
                                    // data carries a second JSON document as a string that is
                                    // parsed separately below.
                                    int stateCode = obj.optInt("code");
                                    String message = obj.optString("msg");
                                    String dataStr = obj.optString("data");

                                    // 服务器忙
                                    if (stateCode == 1 && TextUtils.isEmpty(dataStr)) {
                                        Toast.makeText(WriteCommentActivity.this, "服务器忙！", Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    // If dataStr is not valid JSON, the constructor throws and the
                                    // catch block shows the busy toast.
                                    final JSONObject data = new JSONObject(dataStr);
                                    stateCode = data.optInt("stateCode");
                                    String dataMessage = data.optString("message");

                                    // 非正常 显示提示
                                    if (stateCode < 1) {
                                        if (!TextUtils.isEmpty(dataMessage)) {
                                            Toast.makeText(WriteCommentActivity.this, dataMessage, Toast.LENGTH_SHORT).show();
                                            return;
                                        } else {
                                            if (!TextUtils.isEmpty(dataMessage)) {
                                                Toast.makeText(WriteCommentActivity.this, dataMessage, Toast.LENGTH_SHORT).show();
                                            }
                                            return;
                                        }
                                    }

                                    // A successful post must carry a returnData object. That
                                    // object becomes the result payload passed to
                                    // finishWithResult.
                                    final JSONObject returnData = data.optJSONObject("returnData");
                                    if (message == null || returnData == null) {
                                        Toast.makeText(WriteCommentActivity.this, "服务器忙！", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    WriteCommentActivity.this.dismissProgressDialog();
                                    Toast.makeText(WriteCommentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                                    MobclickAgent.onEvent(WriteCommentActivity.this, "wite_comment_V3");

                                    // 请求任务
                                    TaskDialog.isTaskComplete(WriteCommentActivity.this, "taskActWriteComment", new TaskDialog.CallBack() {
                                        @Override
                                        public void requestFailed(int errorCode, String errorMessage) {

                                            finishWithResult(returnData.toString());
                                        }

                                        @Override
                                        public void noShowDialog() {

                                            finishWithResult(returnData.toString());
                                        }

                                        @Override
                                        public void close() {

                                            finishWithResult(returnData.toString());
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "onResponse: ", e);
                                Toast.makeText(WriteCommentActivity.this, "服务器忙！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (isFinishing()) {
                                return;
                            }
                            WriteCommentActivity.this.dismissProgressDialog();
                            Toast.makeText(WriteCommentActivity.this, "您与二次元连接异常，评论失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Each attempt times out after 5000 ms, with Volley's default retry count and
                    // backoff multiplier.
                    multipartRequest.setRetryPolicy(
                            new DefaultRetryPolicy(5000,
                                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    // The tag lets onDestroy cancel this request with cancelAll(this) if the user
                    // leaves before it completes.
                    multipartRequest.setTag(WriteCommentActivity.this);
                    VolleySingleton.getInstance(U17AppCfg.getAppContext()).addToRequestQueue(multipartRequest);
                } else {
                    Toast.makeText(WriteCommentActivity.this, "评论内容空空的，无法留下痕迹哦~", Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.write_comment_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(WriteCommentActivity.this);
                WriteCommentActivity.this.finish();
            }
        });
        editText = (EmotionEditText) findViewById(R.id.write_comment_edit);

        // Tapping the editor closes the emoticon panel and unchecks the toggle, so the checkbox
        // state keeps matching whether the panel is shown.
        editText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(WriteCommentActivity.this);
                if (bottomContainer.getVisibility() == View.VISIBLE) {
                    bottomContainer.setVisibility(View.GONE);
                }
                emotionCheckBox.setChecked(false);
            }
        });
        bottomContainer = (RelativeLayout) findViewById(R.id.write_comment_bottom_container);
        initEmotionButton();
        initEmotionRadioGroup();
        initEmotionPager();
    }

    /**
     * The checkbox switches between the emoticon panel and the soft keyboard. In each direction
     * one is hidden right away and the other is shown 100 ms later, so the two do not appear at
     * the same time.
     */
    private void initEmotionButton() {
        emotionCheckBox = (CheckBox) findViewById(R.id.write_comment_bottom_emotion);
        emotionCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(WriteCommentActivity.this);
                if (bottomContainer.getVisibility() == View.VISIBLE) {
                    bottomContainer.setVisibility(View.GONE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showKeyboard();
                        }
                    }, 100);

                } else {
                    hideKeyboard();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bottomContainer.setVisibility(View.VISIBLE);
                        }
                    }, 100);
                }
            }
        });

    }

    /**
     * Tab selection drives the outer pager and also resets that tab's inner pager to its first
     * page.
     */
    private void initEmotionRadioGroup() {
        emotionRadioGroup = (RadioGroup) findViewById(R.id.write_comment_emotion_radioGroup);
        emotionRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.write_comment_emotion_radioButton_tianxing:
                        emotionViewPager.setCurrentItem(0);
                        // Assumes initEmotionPager has already filled emotionFragments; the
                        // listener only fires on user or pager-driven checks, which happen after
                        // initViews completes.
                        emotionFragments.get(0).getViewPager().setCurrentItem(0);
                        break;
                    case R.id.write_comment_emotion_radioButton_yaoguo:
                        emotionViewPager.setCurrentItem(1);
                        emotionFragments.get(1).getViewPager().setCurrentItem(0);
                        break;
                }
            }
        });
    }

    /**
     * Builds the outer pager of emoticon sets, one EmotionFragment per set, and keeps it in step
     * with the radio group both ways.
     */
    private void initEmotionPager() {
        emotionViewPager = (ViewPager) findViewById(R.id.write_comment_emotion_fragment_view_pager);
        EmotionFragmentViewPagerAdapter emotionFragmentViewPagerAdapter = new EmotionFragmentViewPagerAdapter(getSupportFragmentManager());
        EmotionFragment tianxing = new EmotionFragment();
        tianxing.setEntities(U17Emotion.getInstance(this).getTianxingEmotions());

        emotionFragments.add(tianxing);
        EmotionFragment yaoguo = new EmotionFragment();
        yaoguo.setEntities(U17Emotion.getInstance(this).getYaoguoEmotions());
        emotionFragments.add(yaoguo);
        emotionFragmentViewPagerAdapter.setFragments(emotionFragments);
        emotionViewPager.setAdapter(emotionFragmentViewPagerAdapter);
        emotionViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // check() fires the radio group listener when the selection changes. A swipe to
                // another tab therefore also sets the pager to the same item again and resets that
                // tab's inner page to 0.
                switch (position) {
                    case 0:
                        emotionRadioGroup.check(R.id.write_comment_emotion_radioButton_tianxing);
                        break;
                    case 1:
                        emotionRadioGroup.check(R.id.write_comment_emotion_radioButton_yaoguo);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Uses the editor's window token, so it works whether or not the editor currently has focus.
     * The null check covers calls made before initViews has assigned the field.
     */
    private void hideKeyboard() {
        if (editText == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void showKeyboard() {
        if (editText == null) {
            return;
        }
        // Focus is requested first because showSoftInput is given the editor view as its target.
        editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_comment);
        readIntentExtras();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every queued request tagged with this activity, which includes any post still in
        // flight, so its listeners are not run for a destroyed screen.
        VolleySingleton.getInstance(U17AppCfg.getAppContext()).getRequestQueue().cancelAll(this);
    }

    /**
     * Delivered on the main thread because it changes the editor's view state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEmotionDelete(EmotionDeleteEvent emotionDeleteEvent) {
        if (editText == null || editText.getText() == null) {
            return;
        }
        // Builds a key-down event (action 0) for the delete key with zero timestamps. Dispatching
        // it makes the editor remove the character or emoticon before the cursor, just as the
        // keyboard's backspace would.
        KeyEvent keyEvent = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        editText.dispatchKeyEvent(keyEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEmotionInput(EmotionInputEvent emotionInputEvent) {
        EmotionEntity emotionEntity = emotionInputEvent.getEmotionEntity();
        editText.insertEmotion(emotionEntity);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the emoticon panel is open, any key press, the back key included, only closes the
        // panel and is consumed; the activity is not finished until a later press.
        if (bottomContainer.getVisibility() == View.VISIBLE) {
            bottomContainer.setVisibility(View.GONE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is tied to onStart and onStop, so emoticon events are received only while
        // the screen is visible and no events are delivered to a stopped activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        // Unregistered before super.onStop so no event is handled once the stop has begun.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}

/*
 * Lets the user send content feedback made of free text plus any tags chosen from a list loaded
 * from the server. Once the view exists it sets up a toolbar whose subtitle acts as the submit
 * button, the text field and a flow tag layout, then requests the tag list. The tag layout's
 * selection callback stores the chosen positions, and submitFeedback maps them back to the loaded
 * items' cateIds. Both requests carry tags that onDestroy uses to cancel them.
 */
package com.melsavio.comic.phone.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.adapters.TagAdapter;
import com.melsavio.commonui.BaseFragment;
import com.melsavio.commonui.flowtags.FlowTagLayout;
import com.melsavio.commonui.flowtags.OnTagSelectListener;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForList;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.loader.entitys.ClassifyFeedBackItem;
import com.melsavio.loader.entitys.ClassifyFeedBackReturnData;
import com.melsavio.loader.entitys.GetTagBase;
import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.VolleySingleton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @描述 内容反馈
 */
public class ClassifyFeedBackFragment extends BaseFragment{

    private EditText feedbackEdit;
    /**
     * Holds the loaded tag items; selectedTags holds positions into this adapter's data list.
     */
    private FeedBackTagAdapter<ClassifyFeedBackItem> tagAdapter;

    /**
     * Replaced by the latest list on every selection change, and null until the user first selects
     * a tag.
     */
    private List<Integer> selectedTags;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard hidden when the screen opens, so the tags are visible before the
        // text field is focused.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_classify_feed_back, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
    }


    private void initViews(View view) {
        initToolbar(view);
        initEdit(view);
        initTagLayout(view);

    }

    private void initToolbar(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.tool_bar);

        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);

                toolbar.setNavigationIcon(R.mipmap.icon_back);

                TextView titleTv = (TextView) toolbar.findViewById(R.id.toolbar_title);
                TextView subTitleTv = (TextView) toolbar.findViewById(R.id.toolbar_subTitle);

                titleTv.setText("内容反馈");
                subTitleTv.setText("提交");
                subTitleTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoundPoolManager.getInstance().play(getContext());
                        submitFeedback();
                    }
                });
            }
        }
    }

    private void initEdit(View parent) {
        feedbackEdit = (EditText) parent.findViewById(R.id.fragment_classify_feed_back_edit);
    }

    private void initTagLayout(View parent) {
        FlowTagLayout layout = (FlowTagLayout) parent.findViewById(R.id.fragment_classify_feed_back_flowTagLayout);
        layout.setTagCheckedMode(2);
        if(Build.VERSION.SDK_INT >= 11) {
            // Turns off splitting touch events between children, so separate fingers cannot press
            // two tags at once; the method exists from API level 11, hence the version check.
            layout.setMotionEventSplittingEnabled(false);
        }

        tagAdapter = new FeedBackTagAdapter<>(getActivity());
        layout.setAdapter(tagAdapter);

        layout.setOnTagSelectListener(new OnTagSelectListener() {
            @Override
            public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
                selectedTags = selectedList;
            }
        });

        // The request starts only after the adapter is attached to the layout, so its result can
        // be set on the adapter directly.
        loadTags();
    }

    private void loadTags() {
        String url  = U17NetCfg.getCateTagUrl(getActivity());
        // Tagged "classifyFeedbackTag", the tag that onDestroy cancels.
        GsonVolleyLoaderFactory.createListLoader(getContext(), url, ClassifyFeedBackItem.class)
                .load(new GsonVolleyLoaderForList.GsonListLoaderCallback<ClassifyFeedBackItem>() {
                    @Override
                    public void onSuccess(List<ClassifyFeedBackItem> result) {
                        // The reply can arrive after the screen has closed; an empty result leaves
                        // the adapter unchanged.
                        if (getActivity() == null || getActivity().isFinishing())
                            return;

                        if (DataTypeUtils.isEmpty(result))
                            return;

                        tagAdapter.setData(result);
                    }

                    @Override
                    public void onError(int status, String message) {

                    }
                }, "classifyFeedbackTag");
    }

    private void submitFeedback() {

        // Submitting needs at least one selected tag or some typed text; with neither, only a
        // prompt is shown and nothing is sent.
        if (DataTypeUtils.isEmpty(selectedTags) && DataTypeUtils.isEmpty(feedbackEdit.getText().toString())) {
            showMessage("反馈内容空空的，无法留下痕迹哦~");
            return;
        }

        String url = U17NetCfg.getSortFeedBackUrl(getActivity());
        HashMap<String, String> posts = new HashMap<>();
        // The text is sent as typed, and goes out even when empty if tags were chosen.
        posts.put("content", feedbackEdit.getText().toString());

        // cateIds is only added when there is both a selection and loaded tag data to look
        // positions up in.
        if (tagAdapter != null && !DataTypeUtils.isEmpty(selectedTags) &&  !DataTypeUtils.isEmpty(tagAdapter.getData())) {
            int selectedSize = selectedTags.size();
            int resultSize = tagAdapter.getData().size();

            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < selectedSize; i++) {
                Integer integer = selectedTags.get(i);
                // Positions outside the loaded data and null items are skipped rather than looked
                // up.
                if (integer >= 0 && integer < resultSize) {
                    ClassifyFeedBackItem item = tagAdapter.getData().get(integer);
                    if (item != null) {
                        int cateId = item.getCateId();
                        stringBuilder.append(cateId+",");
                    }
                }
            }
            // Every id was followed by a comma, so the last character is dropped; for example,
            // positions 0 and 2 with cateIds 7 and 9 build "7,9," and send "7,9".
            stringBuilder.deleteCharAt(stringBuilder.length()-1);
            posts.put("cateIds", stringBuilder.toString());
        }

        // Tagged "feedBackPost" so onDestroy can cancel it; it is sent with a null header map, the
        // posts map and a false flag.
        GsonVolleyLoaderFactory.createObjectLoader(getContext(), url, ClassifyFeedBackReturnData.class)
                .loadWithHeaderPairAndFlag(new GsonVolleyLoaderForObject.GsonLoaderCallback<ClassifyFeedBackReturnData>() {
                    @Override
                    public void onError(final int status, String message) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }else {
                            showMessage("提交失败");
                        }
                    }

                    @Override
                    public void onSuccess(final ClassifyFeedBackReturnData result) {

                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }else {
                            showMessage("提交成功");
                             // Shows the success message first, then closes the screen with a back
                             // press 300 ms later. The activity is checked again because it may
                             // finish during the delay.
                             new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null || getActivity().isFinishing()) {
                                    return;
                                }
                                getActivity().onBackPressed();
                                }
                            }, 300);
                        }



                    }
                }, "feedBackPost", (Map) null, posts, false);


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // 取消请求
        VolleySingleton.getInstance(U17AppCfg.getAppContext()).getRequestQueue().cancelAll("classifyFeedbackTag");
        VolleySingleton.getInstance(U17AppCfg.getAppContext()).getRequestQueue().cancelAll("feedBackPost");
    }

    /**
     * Tag adapter that binds items with the classify_feed_back_tag_item layout and its tv_tag text
     * view.
     */
    private class FeedBackTagAdapter <T extends GetTagBase>extends TagAdapter<T> {
        public FeedBackTagAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.classify_feed_back_tag_item;
        }

        @Override
        public int getTextViewId() {
            return R.id.tv_tag;
        }
    }

}

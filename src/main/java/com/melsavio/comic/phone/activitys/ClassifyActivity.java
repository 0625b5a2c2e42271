/*
 * Single host for four classification screens. Each static starter puts a type code, and for three
 * of them a Bundle, into the intent; onCreate maps the code to one fragment class and passes that
 * class name and bundle to loadFragment with the fragment_container_classify container. General,
 * search and detail get the caller's bundle; feedback gets none.
 */
package com.melsavio.comic.phone.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.fragments.ClassifyDetailFragment;
import com.melsavio.comic.phone.fragments.ClassifyFeedBackFragment;
import com.melsavio.comic.phone.fragments.ClassifySearchingFragment;
import com.melsavio.comic.phone.fragments.ComicTypeOfGeneralFragment;
import com.melsavio.commonui.BaseActivity;

/**
 *  展示分类的activity
 */

public class ClassifyActivity extends BaseActivity {

    /**
     * Intent extra keys written by the starters and read back in onCreate.
     */
    public static final String LOAD_TYPE = "load_type";
    public static final String LOAD_BUNDLE = "load_bundle";
    /**
     * Type codes; an intent carrying any other value leaves the container empty, since no branch
     * in onCreate matches.
     */
    public static final int TYPE_GENERAL = 1;
    public static final int TYPE_SEARCHING = 2;
    public static final int TYPE_DETAIL = 3;
    public static final int TYPE_FEEDBACK = 4;

    /**
     * 启动意见反馈
     */
    public static void startFeedback(Context context) {
        // Feedback takes no arguments, so no bundle extra is set.
        Intent intent = new Intent(context, ClassifyActivity.class);
        intent.putExtra(LOAD_TYPE, TYPE_FEEDBACK);
        context.startActivity(intent);
    }

    /**
     * 启动分类详情
     */
    public static void startDetail(Context context,Bundle data) {
        Intent intent = new Intent(context, ClassifyActivity.class);
        intent.putExtra(LOAD_TYPE, TYPE_DETAIL);
        intent.putExtra(LOAD_BUNDLE, data);
        context.startActivity(intent);
    }

    /**
     * 启动分类 漫画类型 总览
     */
    public static void startGeneral(Context context, Bundle data) {
        Intent intent = new Intent(context, ClassifyActivity.class);
        intent.putExtra(LOAD_TYPE, TYPE_GENERAL);
        intent.putExtra(LOAD_BUNDLE, data);
        context.startActivity(intent);
    }

    /**
     * 启动搜索
     */
    public static void startSearching(Context context, Bundle data) {
        Intent intent = new Intent(context, ClassifyActivity.class);
        intent.putExtra(LOAD_TYPE, TYPE_SEARCHING);
        intent.putExtra(LOAD_BUNDLE, data);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classify);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing type falls back to search, e.g. an intent with no extras shows
            // ClassifySearchingFragment with a null bundle.
            int loadType = intent.getIntExtra(LOAD_TYPE, TYPE_SEARCHING);

            //加载总览fragment
            if (loadType == ClassifyActivity.TYPE_GENERAL) {
                Bundle bundle = intent.getBundleExtra(LOAD_BUNDLE);
                loadFragment(this, R.id.fragment_container_classify,
                        ComicTypeOfGeneralFragment.class.getName(), bundle, false);

            }
            //加载搜索的fragment
            else if (loadType == ClassifyActivity.TYPE_SEARCHING) {
                Bundle bundle = intent.getBundleExtra(LOAD_BUNDLE);
                loadFragment(this, R.id.fragment_container_classify,
                        ClassifySearchingFragment.class.getName(), bundle, false);
            }
            //加载搜索详情
            else if (loadType == ClassifyActivity.TYPE_DETAIL) {
               Bundle  bundle = intent.getBundleExtra(LOAD_BUNDLE);
                loadFragment(this, R.id.fragment_container_classify,
                        ClassifyDetailFragment.class.getName(), bundle, false);
            }
            //加载意见反馈
            else if (loadType == ClassifyActivity.TYPE_FEEDBACK) {
                // Feedback always loads with null arguments.
                loadFragment(this, R.id.fragment_container_classify,
                        ClassifyFeedBackFragment.class.getName(), null, false);
            }
        }
    }

}

/*
 * Hosts two child lists in one container and switches between them with two tab buttons. Each tab
 * click puts a new list in the container, recolours both buttons and shows the heart icon under
 * the active one. A login overlay is shown on resume while no user is logged in, and its confirm
 * button starts the login screen. The subscribe list is the default child; it is placed from both
 * onCreate and onCreateView.
 */
package com.melsavio.comic.phone.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.LoginActivity;
import com.melsavio.commonui.BaseFragment;
import com.melsavio.commonui.MaterialTextView;
import com.melsavio.configs.U17UserCfg;

public class ComicTypeOfGeneralFragmentnew extends BaseFragment implements View.OnClickListener {

    private TextView dynamic;
    private TextView all;
    private ImageView heart1;
    private ImageView heart2;
    private MaterialTextView materialTextView;
    /**
     * Login overlay laid over the lists. It is only visible while U17UserCfg reports no current
     * user.
     */
    private RelativeLayout BG;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Subscribe_fragment details = new Subscribe_fragment();
        replacefragment(details);
    }

    /**
     * Swaps the given child into the container through the child fragment manager, so the child's
     * lifecycle follows this fragment's.
     */
    private void replacefragment(Fragment eg) {
        // The tab's arguments (need_toolBar, from...) are meant for the list it shows.
        eg.setArguments(getArguments());
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction()
                .replace(R.id.subescribe_all_container, eg);
        // commit() schedules the transaction rather than running it at once. After the host's
        // state has been saved, the support library throws IllegalStateException here.
        transaction.commit();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so coming back from the login screen with a user present hides
        // the overlay.
        if(U17UserCfg.getUser() == null){
            BG.setVisibility(View.VISIBLE);
        }
        else{
            BG.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscribe_all, container, false);

        dynamic = (TextView) view.findViewById(R.id.Btn_dynamic);
        all = (TextView) view.findViewById(R.id.Btn_all);
        heart1 = (ImageView) view.findViewById(R.id.heart1);
        heart2 = (ImageView) view.findViewById(R.id.heart2);
        materialTextView = (MaterialTextView) view.findViewById(R.id.id_login_confirm);
        BG = (RelativeLayout) view.findViewById(R.id.BG);

        dynamic.setOnClickListener(this);
        all.setOnClickListener(this);
        materialTextView.setOnClickListener(this);
        // The dynamic tab is active at start, matching the subscribe list placed here.
        Subscribe_fragment details = new Subscribe_fragment();
        replacefragment(details);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Each tab click builds a fresh child instance, so the previous list's scroll and loaded
        // data are dropped rather than reused.
        switch (view.getId()) {
            case R.id.id_login_confirm:
                // Receives this fragment rather than its activity.
                LoginActivity.startLogin(this);
                break;
            case R.id.Btn_dynamic:
                Subscribe_fragment details = new Subscribe_fragment();
                replacefragment(details);
                dynamic.setTextColor(getResources().getColor(R.color.blue_pressed));
                all.setTextColor(getResources().getColor(R.color.black));
                heart1.setVisibility(View.VISIBLE);
                heart2.setVisibility(View.INVISIBLE);
                break;
            case R.id.Btn_all:
                All_fragment users = new All_fragment();
                replacefragment(users);
                dynamic.setTextColor(getResources().getColor(R.color.black));
                all.setTextColor(getResources().getColor(R.color.blue_pressed));
                heart1.setVisibility(View.INVISIBLE);
                heart2.setVisibility(View.VISIBLE);
                break;
        }
    }
}

package com.melsavio.comic.phone.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.BaseFragment;
import com.melsavio.utils.SoundPoolManager;

/**
 * "Rate us" page of About us: opens this app's page in an installed app market.
 */
public class ToScore extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_to_score, container, false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.id_to_score_toolbar);
        toolbar.setNavigationIcon(R.mipmap.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                // Pops the fragment back stack rather than finishing the activity, which returns
                // to the previous About page.
                getFragmentManager().popBackStack();
            }
        });
        view.findViewById(R.id.id_to_score_market).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                openMarket();
            }
        });
        return view;
    }

    private void openMarket() {
        // Builds the URI from the running package name, so it points at whatever package the app
        // is installed under.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast("没有找到应用市场");
        }
    }
}

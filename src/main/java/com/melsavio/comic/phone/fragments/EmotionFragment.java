/*
 * A fragment that inflates a layout holding an EmotionViewPager and passes it the list of emotion
 * entities supplied by its owner. The list must be set with setEntities before the view is
 * created, because it is handed to the pager only once, in onCreateView.
 */
package com.melsavio.comic.phone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.custom_ui.EmotionViewPager;
import com.melsavio.comic.phone.models.EmotionEntity;
import com.melsavio.commonui.BaseFragment;

import java.util.List;

public class EmotionFragment extends BaseFragment {

    private EmotionViewPager viewPager;
    private List<EmotionEntity> entities;

    /**
     * Null until onCreateView has run.
     */
    public EmotionViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Only takes effect when set before onCreateView; later calls do not reach an existing pager.
     */
    public void setEntities(List<EmotionEntity> entities) {
        this.entities = entities;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_emotion, container, false);
        viewPager = (EmotionViewPager) view.findViewById(R.id.emotion_view_pager);
        viewPager.setEmotionEntityList(entities);
        return view;
    }
}

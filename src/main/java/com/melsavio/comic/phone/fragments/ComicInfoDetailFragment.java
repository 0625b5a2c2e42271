/*
 * Fills the comic detail page from the comic detail held by the app's preload manager, not from a
 * request of its own. onCreate reads the comic id from the arguments, and onViewCreated then calls
 * bindDetailViews. That method writes text only when the cached detail belongs to the same id and
 * both its static and realtime parts exist. Static fields set the description, categories, status,
 * authorization, type and update day, and realtime fields set the four counters. A view keeps its
 * inflated text whenever a guard returns early or its value matches no branch.
 */
package com.melsavio.comic.phone.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.commonui.BaseFragment;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.loader.entitys.comic.ComicRealtime;
import com.melsavio.loader.entitys.comic.ComicRealtimeReturnData;
import com.melsavio.loader.entitys.comic.ComicStatic;
import com.melsavio.loader.entitys.comic.ComicStaticReturnData;
import com.melsavio.phone.read.core.model.ComicDetail;

import java.util.List;

public class ComicInfoDetailFragment extends BaseFragment{

    /**
     * Read from the "comic_id" argument in onCreate; it stays 0 when no arguments were passed, and
     * the guard in bindDetailViews then only accepts a cached detail whose id is 0.
     */
    private int comicId;//漫画id

    /**
     * Looks up all ten views first and then returns early at each missing piece of data, so an
     * early return leaves every view as inflated.
     */
    private void bindDetailViews(View view) {
        TextView descriptionView = view.findViewById(R.id.fragment_info_detail_description);
        TextView updateTimeView = view.findViewById(R.id.fragment_info_detail_update_time);
        TextView classifyView = view.findViewById(R.id.fragment_info_detail_classify);
        TextView statusView = view.findViewById(R.id.fragment_info_detail_status);
        TextView clickView = view.findViewById(R.id.fragment_info_detail_click);
        TextView collectView = view.findViewById(R.id.fragment_info_detail_collect);
        TextView typeView = view.findViewById(R.id.fragment_info_detail_type);
        TextView authorizationView = view.findViewById(R.id.fragment_info_detail_authorization);
        TextView ticketView = view.findViewById(R.id.fragment_info_detail_ticket);
        TextView tucaoView = view.findViewById(R.id.fragment_info_detail_tucao);

        // The preload manager holds one detail; the id comparison keeps a detail cached for a
        // different comic from showing here.
        ComicDetail comicDetail = MelsavioApp.getApp().getPreLoadManager().getComicDetail();
        if (comicDetail == null || comicId != comicDetail.getComicId()){
            return;
        }

        ComicStaticReturnData staticData = comicDetail.getComicStaticData();
        ComicRealtimeReturnData realtimeData = comicDetail.getComicRealtimeData();

        // Both halves are required, even though the static block and the realtime block below are
        // then filled independently.
        if (staticData == null || realtimeData == null){
            return;
        }

        ComicStatic comicStatic = staticData.getComicStatic();
        if (comicStatic != null){
            // A null or empty description falls back to the fixed placeholder text.
            String description = TextUtils.isEmpty(comicStatic.getDescription()) ? "这家伙很懒，什么都没留下" : comicStatic.getDescription();
            descriptionView.setText(description);

            List<String> themeIdsList = comicStatic.getThemeIds();
            // Each id is followed by a space, so ["a","b"] shows as "a b "; a null or empty list
            // leaves the category view unchanged.
            if (themeIdsList != null && !themeIdsList.isEmpty()){
                StringBuilder stringBuilder = new StringBuilder();
                for (String themeIds : themeIdsList){
                    stringBuilder.append(themeIds + " ");
                }
                classifyView.setText("类别: " + stringBuilder.toString());
            }


            String sourceSeriesStatus = comicStatic.getSeriesStatus();

            // A null or empty status is shown the same as "0"; any value other than "0", "1" or
            // "2" sets no text.
            if (!TextUtils.isEmpty(sourceSeriesStatus)) {
                if (sourceSeriesStatus.equals("0")) {
                    statusView.setText("状态: 连载中");
                } else if (sourceSeriesStatus.equals("1")) {
                    statusView.setText("状态: 已完结");
                } else if (sourceSeriesStatus.equals("2")) {
                    statusView.setText("状态: 暂停更新");
                }
            } else {
                statusView.setText("状态: 连载中");
            }

            // Codes 1 to 6 each map to one label; any other code, including 0, leaves the
            // authorization view unchanged.
            int accredit = comicStatic.getAccredit();
            if(accredit == 6){
                authorizationView.setText("授权: 独家");
            }else
            if(accredit == 2){
                authorizationView.setText("授权: 签约");
            }else
            if(accredit == 1){
                authorizationView.setText("授权: 首发");
            }else
            if(accredit == 3){
                authorizationView.setText("授权: 合作");
            }else
            if(accredit == 4){
                authorizationView.setText("授权: 小树");
            }else
            if(accredit == 5){
                authorizationView.setText("授权: 商务");
            }

            String cateID = comicStatic.getCate_id();
            typeView.setText("类型: " + cateID);

            String sourceLastUpdateWeek = comicStatic.getLast_update_week();
            // A parse failure, including null or non-numeric text, keeps 0, which the range check
            // below skips. Example: "3" parses to 3 and shows the Wednesday label, while "x" stays
            // 0 and leaves the update time view alone.
            int lastUpdateWeek = 0;
            try {
                lastUpdateWeek = Integer.parseInt(sourceLastUpdateWeek);
            } catch (Exception e) {
                //ignore
            }

            // Only 1 to 7 reach the switch, with 1 as Monday through 7 as Sunday.
            if (lastUpdateWeek >= 1 && lastUpdateWeek <= 7) {
                String showLastUpdateWeek = "周";
                switch (lastUpdateWeek) {
                    case 1:
                        showLastUpdateWeek = "周一";
                        break;
                    case 2:
                        showLastUpdateWeek = "周二";
                        break;
                    case 3:
                        showLastUpdateWeek = "周三";
                        break;
                    case 4:
                        showLastUpdateWeek = "周四";
                        break;
                    case 5:
                        showLastUpdateWeek = "周五";
                        break;
                    case 6:
                        showLastUpdateWeek = "周六";
                        break;
                    case 7:
                        showLastUpdateWeek = "周日";
                        break;
                    default:
                        break;
                }
                updateTimeView.setText(showLastUpdateWeek);
            }
        }

        // The realtime counters are filled even when the static data had no ComicStatic.
        ComicRealtime realtime = realtimeData.getComic();
        if (realtime != null){
            long totalClick = realtime.getTotalClick();
            // Only positive counts go through DataTypeUtils.formatNumber; zero or negative counts
            // are written as a plain 0. Favorites, monthly tickets and comments below follow the
            // same rule.
            if (totalClick > 0) {
                clickView.setText("点击: " + DataTypeUtils.formatNumber(totalClick));
            } else {
                clickView.setText("点击: 0");
            }

            int totalFavor = realtime.getFavorite_total();
            if (totalFavor > 0) {
                collectView.setText("收藏: " + DataTypeUtils.formatNumber(totalFavor));
            } else {
                collectView.setText("收藏: 0");
            }


            long monthlyTicket = realtime.getMonthlyTicket();
            if(monthlyTicket > 0){
                ticketView.setText("月票: " + DataTypeUtils.formatNumber(monthlyTicket));
            }else{
                ticketView.setText("月票: 0");
            }

            long commentCount = realtime.getTotal_tucao();
            if(commentCount > 0) {
                tucaoView.setText("吐槽: " + DataTypeUtils.formatNumber(commentCount));
            }else{
                tucaoView.setText("吐槽: 0");
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id is read here, before the view exists, so bindDetailViews has it when
        // onViewCreated runs.
        if(getArguments() != null) {
            comicId = getArguments().getInt("comic_id");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_comic_info_detail,container,false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding runs once per view creation; the text is not refreshed if the preloaded detail
        // changes later.
        bindDetailViews(view);
    }
}

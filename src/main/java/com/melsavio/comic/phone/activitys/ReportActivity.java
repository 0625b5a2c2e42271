/*
 * Lets the user report a comment by ticking any of five reason boxes. The intent supplies
 * commentId and whether it was already reported, in which case the report label is painted red.
 * That red colour is the only marker the commit handler checks to block repeat reports. Commit
 * joins the comment id and checked reasons into one "report" parameter. On success it turns the
 * label red when the server confirms, and posts the string event "updateReportButton" on EventBus.
 */
package com.melsavio.comic.phone.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.melsavio.comic.phone.R;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.loader.entitys.comic.CommentReportData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ReportActivity extends AppCompatActivity implements View.OnClickListener {
    private String commentId;
    /**
     * Defaults to false when the intent has no "isReport" extra or no intent is present.
     */
    private boolean isRep;
    private String[] reportContent;
    private Boolean[] checkRep;
    private List list;
    private StringBuilder stringBuilder;
    private String reasonsText;

    private TextView tvCancel, tvCommit, tv_rep;
    /**
     * The labels of these boxes are the reason texts sent to the server, not separate codes.
     */
    private CheckBox cbRepReason1, cbRepReason2, cbRepReason3, cbRepReason4, cbRepReason5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            commentId = intent.getStringExtra("commentId");
            isRep = intent.getBooleanExtra("isReport", false);
        }

        setContentView(R.layout.activity_report);
        initView();
        if (isRep) {
            tv_rep.setTextColor(getResources().getColor(R.color.red));
        }

    }

    /**
     * 检查数据
     */
    private void checkDate() {
        // reportContent and checkRep are parallel by index, so box i's text is included only when
        // box i is checked.
        reportContent = new String[]{cbRepReason1.getText().toString(),
                cbRepReason2.getText().toString(), cbRepReason3.getText().toString(),
                cbRepReason4.getText().toString(), cbRepReason5.getText().toString()};
        list = new ArrayList<>();
        checkRep = new Boolean[]{cbRepReason1.isChecked(), cbRepReason2.isChecked(),
                cbRepReason3.isChecked(), cbRepReason4.isChecked(), cbRepReason5.isChecked()};
        for (int i = 0; i < 5; i++) {
            if (checkRep[i]) {
                list.add(reportContent[i]);
            }
        }
        // List.toString gives "[A, C]" and the substring strips the brackets. With boxes 1 and 3
        // checked this yields "A, C", and the builder becomes "id,A, C". With none checked it
        // yields "", giving "id,".
        reasonsText = list.toString();
        reasonsText = reasonsText.substring(1, reasonsText.length() - 1);
        stringBuilder = new StringBuilder();
        // A null commentId is appended as the text "null", so the request still goes out with that
        // prefix.
        stringBuilder.append(commentId).append(",").append(reasonsText);
    }


    private void initView() {
        tv_rep = (TextView) findViewById(R.id.tv_report_jubao);
        tvCancel = (TextView) findViewById(R.id.tv_report_cancel);
        tvCommit = (TextView) findViewById(R.id.tv_report_commit);
        cbRepReason1 = (CheckBox) findViewById(R.id.cb_report_reason1);
        cbRepReason2 = (CheckBox) findViewById(R.id.cb_report_reason2);
        cbRepReason3 = (CheckBox) findViewById(R.id.cb_report_reason3);
        cbRepReason4 = (CheckBox) findViewById(R.id.cb_report_reason4);
        cbRepReason5 = (CheckBox) findViewById(R.id.cb_report_reason5);

        tvCancel.setOnClickListener(this);
        tvCommit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_report_cancel:
                finish();
                break;

            case R.id.tv_report_commit:
                checkDate();
                // The label colour serves as the "already reported" state. It is compared against
                // the red resource value, so changing that colour or the label's default colour
                // affects this check.
                if (tv_rep.getCurrentTextColor() == this.getResources().getColor(R.color.red)) {
                    Toast.makeText(getApplicationContext(), "已经举报过了，不能重复举报哦~", Toast.LENGTH_SHORT).show();
                    break;
                }
                String reportUrl = U17NetCfg.setReport(getApplicationContext());
                HashMap<String, String> params = new HashMap<>(); //key-value 这里两个值都为 string 类型
                params.put("report", stringBuilder.toString());
                // The header map is passed as null, and the form parameters carry the report
                // string.
                GsonVolleyLoaderFactory.createObjectLoader(getApplicationContext(), reportUrl, CommentReportData.class)
                        .loadWithHeaderPair(new GsonVolleyLoaderForObject.GsonLoaderCallback<CommentReportData>() {
                            @Override
                            public void onError(int errorCode, String errMsg) {
                                // The server's message is shown as-is, and the screen stays open
                                // for a retry.
                                Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(CommentReportData commentData) {
                                // Red is applied only when the server confirms the report. The
                                // event and toast follow either way, and the activity stays open,
                                // where the red check blocks a second commit.
                                if (commentData.getReport() == true) tv_rep.setTextColor(getResources().getColor(R.color.red));
                                EventBus.getDefault().post("updateReportButton");
                                Toast.makeText(getApplicationContext(), "举报成功！", Toast.LENGTH_SHORT).show();


                            }
                        }, this, (Map) null, params);
                break;
        }
    }
}

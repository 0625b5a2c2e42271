/*
 * Shows a full-screen popup whose content is a DraggableViewLayout holding a shell with an element
 * text plus submit and cancel buttons. The layout asks for the shell through the buildShell
 * callback. That callback fills the element with plain text, or in entity mode with the entity's
 * content, offset so the element's bottom sits at the entity's point. A click on either button
 * plays a sound, reports the button id and the element's bottom-left position in root coordinates
 * to the OnTucaoListener, and dismisses the popup.
 */
package com.melsavio.phone.read.core.danmu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.loader.entitys.TucaoEntity;
import com.melsavio.utils.SoundPoolManager;

public class TucaoEditorWindow extends PopupWindow {
    private static final String TAG = "TucaoEditorWindow";
    /**
     * The text constructor sets 100000, the entity constructor 100001, and the context-only one
     * leaves 0; only 100001 changes how the shell is built.
     */
    private int mode;
    private String text;
    /**
     * Kept across shell builds and written only when the element is narrower than the shell.
     */
    private int horizontalOffset = 0;
    private TucaoEntity entity;
    private Context context;
    private DraggableViewLayout layout;
    private TextView elementView;
    private TextView submitView,cancelView;
    private OnTucaoListener listener;
    /**
     * elementView is assigned in buildShell, where these buttons are wired, so it is set before
     * any click arrives. The popup dismisses even when no listener is set.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SoundPoolManager.getInstance().play(context);
            if (null != listener){

                int[] loc = new int[]{
                        computeAbsoluteLeft(elementView),
                        computeAbsoluteTop(elementView) + elementView.getMeasuredHeight()
                };
                listener.onTucao(v.getId(), loc);
            }

            dismiss();
        }
    };


    /**
     * mode stays 0 and text stays null, so the element is given null text.
     */
    public TucaoEditorWindow(Context context) {
        this.context = context;

        init();
    }

    public TucaoEditorWindow(Context context, String text){
        this.context = context;
        this.text = text;
        // mode must be set before init, because init passes it to the layout.
        this.mode = 100000;

        init();
    }

    public TucaoEditorWindow(Context context, TucaoEntity entity) {
        this.context = context;
        this.entity = entity;
        this.mode = 100001;

        init();
    }

    private void init() {
        layout = new DraggableViewLayout(context,mode);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(layout);
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#e0666666")));
        setFocusable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        layout.setFocusable(true);
        layout.setFocusableInTouchMode(true);
        setOutsideTouchable(true);
        setupShellBuilder();
    }

    private void setupShellBuilder() {
        layout.setOnBuildShellListener(new DraggableViewLayout.OnBuildShellListener() {
            @Override
            public View buildShell() {
                View shell = LayoutInflater.from(context)
                        .inflate(R.layout.tucao_add_new_shell,(ViewGroup) null);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                //初始化
                elementView = (TextView) shell.findViewById(R.id.id_build_tucao_element);
                submitView = (TextView) shell.findViewById(R.id.id_build_tucao_submit);
                cancelView = (TextView) shell.findViewById(R.id.id_build_tucao_cancel);

                submitView.setOnClickListener(clickListener);
                cancelView.setOnClickListener(clickListener);


                if (mode == 100001) {
                    elementView.setText(entity.getContent());
                    // measure(0, 0) passes UNSPECIFIED specs of size 0, so the shell and element
                    // report their natural sizes before layout.
                    shell.measure(0,0);
                    int w = shell.getMeasuredWidth();
                    int w2 = elementView.getMeasuredWidth();
                    if (w2 < w) {
                        // Example: a shell 200 wide and an element 120 wide give 40, and the
                        // margin below then starts the shell 40 left of the entity's x.
                        horizontalOffset = (w - w2) / 2;
                    }

                    layoutParams.leftMargin = (int) entity.getX() - horizontalOffset;
                    // Subtracting the element height puts the shell's top that far above the
                    // entity's y.
                    layoutParams.topMargin = (int) entity.getY() - elementView.getMeasuredHeight();

                }else{
                    elementView.setText(text);
                }

                shell.setLayoutParams(layoutParams);
                return shell;
            }
        });
    }

    /**
     * Sums the left offsets up the parent chain until the parent is the root view, so the root's
     * own offset is left out; every ancestor below the root must be a View. Example: an element at
     * left 10 inside a shell at left 30 that sits in the root gives 40.
     */
    private int computeAbsoluteLeft(View thisView) {
        if(thisView.getParent() == thisView.getRootView()) {
            return thisView.getLeft();
        }
        else {
            return thisView.getLeft() + computeAbsoluteLeft((View) thisView.getParent());
        }
    }

    /**
     * Same walk as computeAbsoluteLeft, using top offsets.
     */
    private int computeAbsoluteTop(View thisView) {
        if(thisView.getParent() == thisView.getRootView()) {
            return thisView.getTop();
        }
        else {
            return thisView.getTop() + computeAbsoluteTop((View) thisView.getParent());
        }
    }

    public void setOnTucaoListener(OnTucaoListener listener) {
        this.listener = listener;
    }

    /**
     * vid is the clicked button's id, and loc holds the element's left and bottom edges as
     * computed in the click listener.
     */
    public interface OnTucaoListener {
        /**
         * 点击完成事件
         */
        void onTucao(int vid,int[] loc);
    }
}

/*
 * Builds a consent row from an inflated layout holding a check box and two text views, then sets
 * its sizes, margins and text sizes in code. A tap on the row flips the check box, while a tap on
 * the second text opens the protocol through ProtocolHelper. Callers read the state with
 * isChecked(), can only force it on with check(), and may replace the texts and their colors after
 * construction. Every accessor tolerates children that the layout did not provide.
 */
package com.obbedex.services.login.optimize.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.ColorRes;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.DimenUtil;
import com.obbedex.services.external.hex.ProtocolHelper;
import com.obbedex.services.external.hex.ViewUtil;

/**
 * 协议勾选框
 */
public class ProtocolCheckBoxView2 extends RelativeLayout {

    // 控件集合
    private View rootView = null;
    /**
     * Stays null when the inflated layout has no view with the looked-up id; each method checks
     * for that before use.
     */
    private CheckBox checkBox = null;
    private TextView loginProtocolContent1 = null;
    private TextView loginProtocolContent2 = null;

    // 构造函数
    public ProtocolCheckBoxView2(Context context) {
        // Each of the three constructors ends in init(), so the layout is inflated and styled
        // however the view is created.
        super(context);
        init();
    }

    public ProtocolCheckBoxView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProtocolCheckBoxView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    // 初始化
    private void init() {
        inflateViews(getContext());
    }

    // 填充控件
    private void inflateViews(Context context) {

        // 非空判断
        if(context == null) {
            return ;
        }

        // 获取根布局
        rootView = LayoutInflater.from(context).inflate(ResourceHelper.getResId("layout", "mumu_sdk_protocol_check_box2"), this, true);
        // With attachToRoot true, LayoutInflater returns the root passed in, so rootView is this
        // view itself and the layout's children are added to it.
        if(rootView == null) {
            return;
        }

        // 初始化子控件
        checkBox = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_protocol_check_box"));
        loginProtocolContent1 = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_protocol_content_1"));
        loginProtocolContent2 = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_protocol_content_2"));

        // 设置尺寸
        applyLayout(rootView);

        // 设置点击事件
        ViewUtil.setOnClick(rootView, new ViewUtil.ViewClickCallback() {
            @Override
            public void onClick() {
                // Bound to the whole row, so a tap anywhere on it that no child handles itself
                // also flips the check box.
                if(checkBox != null) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
            }
        });

        // 设置协议内容
        if(loginProtocolContent1 != null) {
            // These defaults can be replaced later through setTexts().
            loginProtocolContent1.setText(ResourceHelper.getResId("string", "mumu_sdk_login_protocol_content1"));
        }
        if(loginProtocolContent2 != null) {
            loginProtocolContent2.setText(ResourceHelper.getResId("string", "mumu_sdk_login_protocol_content2"));
        }

        // 点击协议
        ViewUtil.setOnClick(loginProtocolContent2, new ViewUtil.ViewClickCallback() {
            @Override
            public void onClick() {
                ProtocolHelper.showProtocol(getContext());
            }
        });
    }

    // 设置尺寸
    private void applyLayout(View rootView) {
        // All sizes are given in dp and turned into pixels here, for example a 340dp row width and
        // a 14dp square check box.
        int spaceY = DimenUtil.dpToPx(2);
        int margin = DimenUtil.dpToPx(5);
        int space = DimenUtil.dpToPx(8);
        int itemSize = DimenUtil.dpToPx(14);
        int itemMinHeight = DimenUtil.dpToPx(24);
        int width = DimenUtil.dpToPx(340);
        if(rootView != null) {

            // 设置父布局尺寸
            ViewGroup.LayoutParams lp = rootView.getLayoutParams();
            // When no params exist yet, new ones are made with a wrap-content height; either way
            // the width is forced to 340dp and any existing height is kept.
            if(lp == null) {
                lp = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            lp.width = width;
            rootView.setLayoutParams(lp);

            // 设置父控件最小高度
            setMinimumHeight(itemMinHeight);
        }

        // 设置勾选框
        if(checkBox != null) {

            // 设置尺寸
            ViewGroup.LayoutParams lp = checkBox.getLayoutParams();
            // Sized only when the inflated layout already gave it params, so a check box without
            // them keeps its own size.
            if(lp != null) {
                lp.height = itemSize;
                lp.width = itemSize;
                checkBox.setLayoutParams(lp);
            }
        }

        // 设置协议1
        if(loginProtocolContent1 != null) {

            // 设置位置
            ViewGroup.LayoutParams lp = loginProtocolContent1.getLayoutParams();
            // Margins apply only when the params support them; the first text alone gets the 8dp
            // start margin, while the second gets only the 5dp top margin.
            if(lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).topMargin = margin;
                ((ViewGroup.MarginLayoutParams) lp).setMarginStart(space);
                loginProtocolContent1.setLayoutParams(lp);
            }

            // 设置文本大小
            DimenUtil.setTextSize(loginProtocolContent1, 16);

            // 设置文本间距
            loginProtocolContent1.setPadding(0, spaceY, 0, spaceY);
        }

        // 设置协议2
        if(loginProtocolContent2 != null) {

            // 设置位置
            ViewGroup.LayoutParams lp = loginProtocolContent2.getLayoutParams();
            if(lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).topMargin = margin;
                loginProtocolContent2.setLayoutParams(lp);
            }

            // 设置文本大小
            DimenUtil.setTextSize(loginProtocolContent2, 16);

            // 设置文本间距
            loginProtocolContent2.setPadding(0, spaceY, 0, spaceY);
        }
    }

    // 设置文本颜色
    public void setTextColors(@ColorRes int color1, @ColorRes int color2) {
        // Color arguments are resource ids resolved through ResourcesCompat with no theme.
        Resources resources = getResources();
        if(resources == null) {
            return ;
        }
        // -1 means keep the current color; for example, setTextColors(-1, id) changes only the
        // second text.
        if(color1 != -1 && loginProtocolContent1 != null) {
            loginProtocolContent1.setTextColor(ResourcesCompat.getColor(resources, color1, null));
        }
        if(color2 != -1 && loginProtocolContent2 != null) {
            loginProtocolContent2.setTextColor(ResourcesCompat.getColor(resources, color2, null));
        }
    }

    // 设置协议内容
    public void setTexts(String content1, String content2) {
        if(loginProtocolContent1 != null) {
            loginProtocolContent1.setText(content1);
        }
        if(loginProtocolContent2 != null) {
            loginProtocolContent2.setText(content2);
        }
    }

    // 询问勾选框状态
    public boolean isChecked() {

        // 非空判断
        if(checkBox == null) {
            // A missing check box reads as not checked, so consent is never reported from a layout
            // without one.
            return false;
        }

        // 获取是否选中
        return checkBox.isChecked();
    }

    // 勾选
    public void check() {

        // 非空判断
        if(checkBox == null) {
            // There is no matching call to clear the box; only a tap on the row unchecks it.
            return ;
        }

        // 设置为勾选
        checkBox.setChecked(true);
    }
}

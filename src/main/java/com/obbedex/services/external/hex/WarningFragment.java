/*
 * Shows a scrollable HTML warning whose text and logout flag come from the bundle built by
 * newInstance. Both buttons pop the page. When the flag is set, they first mark the saved game
 * info as logged out and post a routine to the host that opens the launch activity, dismisses the
 * overlay, sends code 202 to the session handler and stops the heartbeat. Back presses are
 * consumed.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.activity.ActivityRouter;
import com.obbedex.services.activity.H5LaunchActivity;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.heart.HeartBeatManager;
import com.obbedex.services.view.OverlayManager;

/**
 * 防沉迷警告页面
 */

public class WarningFragment extends BaseFragment implements BackPressListener {

    private View rootView;

    /**
     * Arguments must come from here. bindViews reads both keys and unboxes the flag, so a fragment
     * built without them fails when its views are bound.
     */
    public static Fragment newInstance(String warningContent, boolean needLogout) {
        Fragment fragment = new WarningFragment();
        Bundle bundle = new Bundle();
        bundle.putString("warning_content", warningContent);
        bundle.putBoolean("need_logout", needLogout);//是否注销
        fragment.setArguments(bundle);
        return fragment;
    }

    private void bindViews() {
        TextView content = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_warning_content"));
        View closeBtn = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_close_btn"));
        View warningBtn = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_warning_btn"));
        String text = (String)getArguments().get("warning_content");
        final boolean needLogout = (boolean) getArguments().get("need_logout");

        content.setMovementMethod(ScrollingMovementMethod.getInstance());
        content.setText(Html.fromHtml(text));

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (needLogout) {
                    logoutAndExit();
                }
                // The pop happens right after logoutAndExit returns. The logout steps themselves
                // run later, because they are only posted to the activity.
                activity.goBack();
            }
        });
        warningBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (needLogout) {
                    logoutAndExit();
                }
                activity.goBack();
            }
        });
    }

    private void logoutAndExit() {
        GameInfo gameInfo = ConfigManager.getInstance().getGameInfo();

        // Missing game info skips the save, but the posted logout steps still run.
        if (gameInfo != null) {
            gameInfo.setLogin(false);
            ConfigManager.getInstance().saveGameInfo(gameInfo);
        }
        MumuLogger.logDebug("[app <-- sdk] gameInfo");
        activity.postToActivity(new Runnable() {
            @Override
            public void run() {
                ActivityRouter.openActivity(H5LaunchActivity.class.getName());
                OverlayManager.getInstance().dismiss();
                UserSession.getInstance().getHandler().sendCode(202);
                HeartBeatManager.INSTANCE.destroy(false);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Returning true swallows the back key, so back never dismisses this page.
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and reused when the view is recreated. A reused view is first
        // detached from its old parent, since a view can have only one parent. Listeners are
        // rebound on every call.
        if (rootView == null) {
            rootView = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_child_defend_warning_layout"), container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }
        bindViews();
        return rootView;
    }
}

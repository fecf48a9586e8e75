/*
 * A form page laid out from one template (mumu_sdk_input_page): the title bar, a title and a hint,
 * two input rows, the main button and an option link under it. The page fills them in through the
 * steps below once the view is made.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.view.TitleBarView;

public class BaseFragment2 extends BaseFragment {

    protected View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_input_page"), container, false);
    }

    private <T extends View> T find(String name) {
        return rootView.findViewById(ResourceHelper.getResId("id", name));
    }

    /**
     * Keeps the page's view. The title bar shows the "center_title_id" argument as the page's title
     * beside the back button, or titleRes without it; -1 for none.
     */
    protected void setupView(View view, int titleRes) {
        rootView = view;
        Bundle args = getArguments();
        int title = args != null ? args.getInt("center_title_id", titleRes) : titleRes;
        if (title != -1) {
            TitleBarView titleBar = find("mumu_sdk_feedback_title_bar_view");
            titleBar.showBackTitle(v -> activity.onBackPressed(), getString(title));
        }
    }

    /** How many input rows the page shows, one or two. */
    protected void setLayoutMode(int rows) {
        find("mumu_sdk_edittext_layout_2").setVisibility(rows > 1 ? View.VISIBLE : View.GONE);
    }

    /** A tap beside the fields puts the keyboard away. */
    protected void initListeners() {
        rootView.setOnClickListener(v -> ViewUtil.hideKeyboard(v));
    }

    protected void setTitleText(int textRes) {
        ((TextView) find("mumu_sdk_input_page_title")).setText(textRes);
    }

    /** The input rows at the height scaled to the screen. */
    protected void initInputLayout() {
        int height = ViewUtil.scale(getContext(), ViewUtil.ITEM_HEIGHT, false);
        ViewUtil.setSize(find("mumu_sdk_edittext_layout_1"), ViewGroup.LayoutParams.MATCH_PARENT, height);
        ViewUtil.setSize(find("mumu_sdk_edittext_layout_2"), ViewGroup.LayoutParams.MATCH_PARENT, height);
    }

    /** The hint under the title; -1 for none. */
    protected void setHintText(int textRes) {
        TextView hint = find("mumu_sdk_input_page_hint");
        hint.setVisibility(textRes == -1 ? View.GONE : View.VISIBLE);
        if (textRes != -1) {
            hint.setText(textRes);
        }
    }
}

/*
 * A fixed-height row in the shared-login list that shows one account and passes taps on the row or
 * on its remove control to listeners. The constructor inflates the row layout into itself and
 * sizes its children in dp. bindData then stores the account that both click callbacks hand on, so
 * a tap before binding, or with no listener set, does nothing. Hovering over the row or the remove
 * control drives the row's selected state. Attaching or detaching asks an optional scroll bar to
 * refresh its visibility.
 */
package com.obbedex.services.login.optimize.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.DimenUtil;
import com.obbedex.services.external.hex.MumuLogger;
import com.obbedex.services.external.hex.ShareLoginAccount;
import com.obbedex.services.external.hex.ViewUtil;
import com.obbedex.services.view.MuMuVerticalScrollBar;

/**
 * <p>
 * desc: 分享登录里的各个子项
 * </p>
 */
public class ShareLoginItemView extends RelativeLayout {
    /**
     * Holds the return of inflate with attachToRoot true, which is this view itself. The layout
     * params, background, click and hover set on it below therefore apply to the whole row.
     */
    private View rootView = null;
    private TextView firstTextView = null;
    private TextView secondTextView = null;
    private View removeView = null;

    private MuMuVerticalScrollBar scrollBar = null;

    /**
     * Account from the last bindData call. Both click callbacks read it at click time and skip
     * their listener while it is null.
     */
    private ShareLoginAccount boundItem = null;
    private OnItemClickListener itemClickListener = null;
    private OnItemRemoveListener removeListener = null;


    public ShareLoginItemView(Context context) {
        super(context);
        initView();
    }

    /**
     * Any exception from inflating or sizing is logged and swallowed, so construction still
     * succeeds. Fields found before the failure stay set and the rest stay null, which the null
     * checks elsewhere allow for.
     */
    private void initView(){
        try {
            inflateLayout(getContext());
        }catch (Exception exp){
            MumuLogger.logException(exp);
        }
    }

    private void inflateLayout(Context context){
        if (null == context){
            return;
        }

        rootView = LayoutInflater
                .from(context)
                .inflate(ResourceHelper.getResId("layout", "mumu_sdk_share_login_item2"),this,true);

        if (null == rootView){
            return;
        }

        final View iconView = rootView.findViewById(ResourceHelper.getResId("id","mumu_sdk_share_login_icon"));
        final View imgDesc = rootView.findViewById(ResourceHelper.getResId("id","mumu_sdk_share_login_desc"));
        firstTextView = rootView.findViewById(ResourceHelper.getResId("id","mumu_sdk_share_login_first"));
        secondTextView = rootView.findViewById(ResourceHelper.getResId("id","mumu_sdk_share_login_second"));
        removeView = rootView.findViewById(ResourceHelper.getResId("id","mumu_sdk_share_login_remove"));

        // dp sizes are converted to pixels once here. For example, the 58dp row height becomes
        // 116px at a density of 2.
        final int s3 = DimenUtil.dpToPx(3);
        final int s12 = DimenUtil.dpToPx(12);
        final int s16 = DimenUtil.dpToPx(16);
        final int s22 = DimenUtil.dpToPx(22);
        final int s24 = DimenUtil.dpToPx(24);
        final int s58 = DimenUtil.dpToPx(58);

        if (null != rootView){
            ViewGroup.LayoutParams params = rootView.getLayoutParams();
            if (null != params){
                // An existing params object is reused so that its other fields keep their values.
                // Otherwise a match-parent-wide one is created with only the height set.
                params.height = s58;
            }else{
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,s58);
            }
            rootView.setLayoutParams(params);

            rootView.setBackgroundResource(ResourceHelper.getResId("drawable", "mumu_sdk_bg_share_login"));
            ViewUtil.setOnClick(rootView, new ViewUtil.ViewClickCallback() {
                @Override
                public void onClick() {
                    if (null != itemClickListener && null != boundItem ) {
                        itemClickListener.onItemClick(boundItem);
                    }
                }
            });

            rootView.setOnHoverListener(new OnHoverListener() {
                @Override
                public boolean onHover(View v, MotionEvent event) {
                    handleHover(event);
                    // Returning false leaves the event unconsumed, so the view's default hover
                    // handling still runs. That handling is what updates isHovered for the delayed
                    // check in handleHover.
                    return false;
                }
            });
        }

        if (null != iconView){
            ViewGroup.LayoutParams params = iconView.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams){
                params.width = s24;
                params.height = s24;
                ((ViewGroup.MarginLayoutParams) params).setMarginStart(s24);
                iconView.setLayoutParams(params);
            }
        }

        if (null != imgDesc){
            ViewGroup.LayoutParams params = imgDesc.getLayoutParams();
            // RelativeLayout params extend MarginLayoutParams, which makes the cast below hold.
            if (params instanceof RelativeLayout.LayoutParams){
                ((ViewGroup.MarginLayoutParams) params).setMarginStart(s12);
                imgDesc.setLayoutParams(params);
            }
        }

        if (null != firstTextView){
            firstTextView.setMinHeight(s24);
            DimenUtil.setTextSize(firstTextView ,16);
        }

        if (null != secondTextView){
            secondTextView.setMinHeight(s22);
            DimenUtil.setTextSize(secondTextView ,14);
        }

        if (null != removeView){

            ViewGroup.LayoutParams params = removeView.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams){
                params.width = s24;
                params.height = s24;
                ((ViewGroup.MarginLayoutParams) params).setMarginEnd(s16);
                removeView.setLayoutParams(params);
            }

            // 3dp on each side of the 24dp remove control leaves 18dp for its content, while the
            // touch target stays 24dp.
            removeView.setPadding(s3,s3,s3,s3);

            ViewUtil.setOnClick(removeView, new ViewUtil.ViewClickCallback() {
                @Override
                public void onClick() {
                    if (null != removeListener && null != boundItem ) {
                        removeListener.onItemRemove(boundItem);
                    }
                }
            });

            removeView.setOnHoverListener(new OnHoverListener() {
                @Override
                public boolean onHover(View v, MotionEvent event) {
                    handleHover(event);
                    return false;
                }
            });
        }

    }

    /**
     * Entering either view selects the row at once. Leaving either one re-checks after 75ms
     * whether the pointer is over the row or the remove control, and the row stays selected only
     * if it is. Moves and other hover actions are ignored.
     */
    private void handleHover(MotionEvent event) {
        if (null == event || null == rootView || null == removeView ){
            return;
        }

        switch (event.getAction()){
            case MotionEvent.ACTION_HOVER_ENTER:
                setRootSelected(true);
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                // 延迟判断，鼠标可能移到了删除按钮上
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRootSelected(rootView.isHovered() || removeView.isHovered());
                    }
                },75);
                break;
        }
    }

    private void setRootSelected(boolean isSelected){
        if (rootView != null){
            rootView.setSelected(isSelected);
        }
    }

    /**
     * A non-empty description goes on the first line and "ID: <id>" on the second. Without a
     * description, the second line is hidden and the ID moves to the first line. For example, desc
     * "Game" with id 42 shows "Game" over "ID: 42". A null item clears the bound account but
     * leaves the texts unchanged.
     */
    void bindData(ShareLoginAccount item) {
        boundItem = item;
        if (null == item) {
            return;
        }

        String descStr = item.getDesc();
        String idStr = "ID: " + item.getId();

        boolean hasGameName = null != descStr && !TextUtils.isEmpty(descStr);

        // Visibility is set before the null returns below, so the second line is shown or hidden
        // even if one text view is missing.
        ViewUtil.setVisibility(secondTextView, hasGameName ? View.VISIBLE : View.GONE);

        if (hasGameName) {
            if (null != firstTextView) {
                firstTextView.setText(descStr);
            }

            if (null == secondTextView) {
                return;
            }

            secondTextView.setText(idStr);
        } else {
            if (null == firstTextView) {
                return;
            }

            firstTextView.setText(idStr);
        }
    }

    void setItemClickListener(OnItemClickListener l) {
        itemClickListener = l;
    }

    void setRemoveListener(OnItemRemoveListener l) {
        removeListener = l;
    }

    /**
     * Attach and detach each ask the scroll bar, if one was set, to refresh, so it re-evaluates
     * whenever this row enters or leaves a window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrollBar != null) {
            scrollBar.refreshVisibility();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrollBar != null) {
            scrollBar.refreshVisibility();
        }
    }

    void setMuMuVerticalScrollBar(MuMuVerticalScrollBar scrollBar) {
        this.scrollBar = scrollBar;
    }


    public interface OnItemClickListener {
        void onItemClick(ShareLoginAccount accountInfo);
    }

    public interface OnItemRemoveListener {
        void onItemRemove(ShareLoginAccount accountInfo);
    }
}

/*
 * Builds a drop-down popup listing saved names. A fixed-height frame holds a bordered background
 * sized to the rows, a ListView backed by ShareAdapter, and a custom vertical scroll bar on the
 * end edge. Each row reports selection or removal through ShareLoginCallback. A removal also drops
 * the row from the adapter and shrinks the background, and dismissing the popup reports onDismiss.
 * createPopup() comes first and returns null on a null context or any failure; showBelow() then
 * opens the popup under an anchor, lowered by the stored offset.
 */
package com.obbedex.services.login.optimize.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.res.ResourcesCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.DimenUtil;
import com.obbedex.services.external.hex.MumuLogger;
import com.obbedex.services.external.hex.ViewUtil;
import com.obbedex.services.view.MuMuListView;
import com.obbedex.services.view.MuMuVerticalScrollBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The window size is fixed at construction; only the content inside it adapts to the number of
 * rows.
 */
public class SharePopup extends PopupWindow {

    /**
     * Vertical distance in pixels between the anchor and the popup, used by showBelow().
     */
    private final int offset;

    public SharePopup(int width, int height, int offset) {
        super(width, height);
        this.offset = offset;
    }

    /**
     * records must not be null: its size() call throws inside the try block, which logs the error
     * and returns null.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static SharePopup createPopup(final Context context, List<String> records, final ShareLoginCallback callback) {

        if(null == context) {
            return null;
        }

        try {

            // 计算尺寸
            int width = DimenUtil.dpToPx(340);
            int height = DimenUtil.dpToPx(300);
            int offset = DimenUtil.dpToPx(8);
            int itemHeight = DimenUtil.dpToPx(40);
            int space = DimenUtil.dpToPx(8);
            // Example: 3 records give itemsHeight = 120dp and contentHeight = 136dp with 8dp
            // padding above and below, so realHeight is 136dp. 8 or more records give 336dp or
            // more, which is capped at 300dp.
            int itemsHeight = itemHeight * records.size();
            // The 2 * space term matches the top and bottom padding set on the list below.
            int contentHeight = itemsHeight + 2 * space;
            int realHeight = Math.min(height, contentHeight);

            // 创建弹窗
            final SharePopup popup = new SharePopup(width, height, offset);

            // 创建弹窗内容套布局
            FrameLayout frameLayout = new FrameLayout(context);
            // The frame and the list always take the full 300dp, so the window does not shrink
            // with few rows; only the border drawn behind them does.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            frameLayout.setLayoutParams(lp);

            // 创建边框背景
            View bgView = new View(context);
            FrameLayout.LayoutParams bgViewLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, realHeight);
            bgView.setLayoutParams(bgViewLp);
            bgView.setBackgroundResource(ResourceHelper.getResId("drawable", "mumu_sdk_bg_share_popup"));
            frameLayout.addView(bgView);

            // 创建滚动条
            final MuMuVerticalScrollBar scrollBar = new MuMuVerticalScrollBar(context);
            int barWidth = DimenUtil.dpToPx(8);
            int barHeight = DimenUtil.dpToPx(118);
            // The track spans the height minus the 8dp top and bottom margins, 300 - 16 = 284dp,
            // while the thumb is created at 8 by 118dp.
            FrameLayout.LayoutParams barVp = new FrameLayout.LayoutParams(barWidth, height - 2 * space);
            barVp.gravity = Gravity.END;
            barVp.topMargin = space;
            barVp.bottomMargin = space;
            scrollBar.setLayoutParams(barVp);
            scrollBar.createThumb(barWidth, barHeight);
            scrollBar.setScrollRate(0.5f);

            // 创建ListView
            MuMuListView listView = new MuMuListView(context);
            FrameLayout.LayoutParams lvVp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            listView.setLayoutParams(lvVp);
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // A copy, so removals made by the adapter never change the caller's records list.
            ArrayList<String> items = new ArrayList<>(records);
            // The background view is passed as the adapter's backgroundView argument, so removals
            // shrink the border and not the list.
            listView.setAdapter(new ShareAdapter(items, itemHeight, space, bgView, scrollBar, callback));
            listView.setDivider(null); // 取消分割线
            Resources res = context.getResources();
            if(null != res) {
                listView.setCacheColorHint(ResourcesCompat.getColor(res, ResourceHelper.getResId("color", "mumu_sdk_global_transparent"), null)); // 取消触摸框选框的灰色
            }
            listView.setVerticalScrollBarEnabled(false); // 取消系统滚动条
            listView.setPadding(0, space, 0, space);
            listView.setOnTouchListener(new View.OnTouchListener() {
                /** Where this gesture's press was seen here; none when a row had it. */
                private float downY = Float.NaN;

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // 非空判断
                    if(null == event) {
                        // A tap on the list closes the popup; a drag, which the list also takes
                        // over from a row, scrolls it. Returning false still leaves the event to
                        // the list's own handling.
                        return false;
                    }
                    // The press position is kept so the release can be compared with it.
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        downY = event.getY();
                    }

                    // 监听手指抬起
                    if(event.getAction() == MotionEvent.ACTION_UP
                            && Math.abs(event.getY() - downY) < ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
                        // Example: with a touch slop of 24px, a press at y=100 released at y=110
                        // closes the popup, while a release at y=160 counts as a scroll and keeps
                        // it open. A NaN downY makes the comparison false, so a release without a
                        // seen press never closes it.
                        try {
                            if(popup.isShowing()) {
                                popup.dismiss(); // 关闭弹窗
                            }
                        } catch (Exception e) {
                            MumuLogger.logException(e);
                        }
                    }
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        // Clearing downY after each release keeps one gesture's press from being
                        // reused by the next.
                        downY = Float.NaN;
                    }

                    return false;
                }
            });

            // 设置listView
            scrollBar.setListView(listView);

            // 填充控件
            frameLayout.addView(listView);
            // Added last, so the scroll bar is drawn above the list.
            frameLayout.addView(scrollBar);

            // 配置popup
            popup.setContentView(frameLayout);
            popup.setOutsideTouchable(true);
            popup.setFocusable(true);
            // Every dismissal, including the tap-to-close above, is forwarded to the callback's
            // onDismiss.
            popup.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    if(null != callback) {
                        callback.onDismiss();
                    }
                }
            });

            return popup;
        } catch(Exception ex) {
            MumuLogger.logException(ex);
            return null;
        }
    }

    /**
     * Does nothing for a null anchor.
     */
    public void showBelow(final View anchor) {

        // 非空判断
        if(null == anchor) {
            return ;
        }

        // 显示
        anchor.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Posting through the anchor runs this on its UI thread, after the anchor is
                    // attached if it is not yet; a failure here is logged, not thrown.
                    showAsDropDown(anchor, 0, offset);
                } catch (Exception e) {
                    MumuLogger.logException(e);
                }
            }
        });
    }

    /**
     * Holds the popup's names and owns removal: it drops a name from its list and shrinks the
     * shared background view to fit the rows that are left.
     */
    public static class ShareAdapter extends BaseAdapter {

        /**
         * The same list object passed in by createPopup, which is already a copy of the records.
         */
        private final ArrayList<String> items;
        private final int itemHeight;
        private final int padding;
        private final View backgroundView;
        private final MuMuVerticalScrollBar scrollBar;
        private final ShareLoginCallback callback;

        public ShareAdapter(ArrayList<String> data, int itemHeight, int padding, View backgroundView, MuMuVerticalScrollBar scrollBar,
                            ShareLoginCallback callback) {
            this.items = data;
            this.itemHeight = itemHeight;
            this.padding = padding;
            this.backgroundView = backgroundView;
            this.scrollBar = scrollBar;
            this.callback = callback;
        }

        /**
         * 删除元素
         * @param value 要删除的元素
         */
        @SuppressLint("NotifyDataSetChanged")
        public void removeItem(String value) {
            // Only the first non-null entry equal to value is removed; a null value matches
            // nothing.
            try {

                // 非空判断
                if(this.items == null) {
                    return;
                }

                // 查找要删除的元素
                int removeIndex = -1;
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i) != null && items.get(i).equals(value)) {
                        removeIndex = i;
                        break;
                    }
                }

                // 删除元素
                if (removeIndex != -1) {
                    items.remove(removeIndex);
                    notifyDataSetChanged();

                    // 刷新ListView尺寸
                    if (this.backgroundView != null) {
                        // Posted, so the resize runs on the background view's UI thread after this
                        // call returns. The background only shrinks: with 9 rows it is capped at
                        // 300dp, removing one gives 8*40+16 = 336dp, which is larger and ignored,
                        // and removing another gives 296dp, which is applied.
                        this.backgroundView.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Same formula as contentHeight in createPopup, with padding
                                    // being the space passed in there.
                                    int height = itemHeight * items.size() + 2 * padding;
                                    ViewGroup.LayoutParams vp = backgroundView.getLayoutParams();
                                    if (vp != null && height < vp.height) {
                                        vp.height = height;
                                        backgroundView.setLayoutParams(vp);
                                    }
                                    if (scrollBar != null) {
                                        scrollBar.refreshVisibility();
                                    }
                                } catch (Exception e) {
                                    MumuLogger.logException(e);
                                }
                            }
                        });
                    }
                }
            } catch (Exception ex) {
                MumuLogger.logException(ex);
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Stays null only when there is neither a reusable row nor a parent to get a context
            // from.
            ShareItemView v = null;

            // 1. 处理复用逻辑 (如果 View 是空的，或者是旧类型的 View，才重新 new)
            if (convertView instanceof ShareItemView) {
                v = (ShareItemView) convertView;
            } else if (parent != null) {
                // 仅在需要创建新 View 时，才从 Parent 中获取 Context
                Context ctx = parent.getContext();
                v = new ShareItemView(ctx);
                v.setMuMuVerticalScrollBar(scrollBar);
                // The wrapper is attached once per new row and refers to this adapter, so reused
                // rows keep removing from it.
                v.setShareLoginPopupCallback(new ShareLoginCallback() {
                    @Override
                    public void onSelect(String value) {
                        if (callback != null) callback.onSelect(value);
                    }

                    @Override
                    public void onRemove(String value) {
                        if (callback != null) callback.onRemove(value);
                        // The outer callback hears of the removal before the row leaves the list.
                        removeItem(value);
                    }

                    @Override
                    public void onDismiss() {
                        if (callback != null) callback.onDismiss();
                    }
                });
            }

            // 2. 绑定数据 (必须在 return 之前执行)
            if (v != null && position >= 0 && position < items.size()) {
                // An out-of-range position returns the row unbound, with whatever name it already
                // showed.
                v.bindName(items.get(position));
            }

            return v;
        }
    }

    /**
     * One row. Tapping the row body reports onSelect and tapping the remove view reports onRemove,
     * both with the bound name.
     */
    public static class ShareItemView extends RelativeLayout {

        private TextView nameText = null;
        private MuMuVerticalScrollBar scrollBar = null;
        /**
         * Null until bindName() runs; both click handlers ignore taps while it is null.
         */
        private String shareName = null;
        private ShareLoginCallback callback = null;

        public ShareItemView(Context context) {
            super(context);
            setUp();
        }

        /**
         * Any failure while building is logged, leaving an empty row instead of a crash.
         */
        private void setUp() {
            try {
                buildItemView(getContext());
            } catch (Exception ex) {
                MumuLogger.logException(ex);
            }
        }

        private void buildItemView(Context context) {

            // 非空判断
            if (null == context) {
                return;
            }

            // 获取根布局
            View rootView = LayoutInflater.from(context).inflate(ResourceHelper.getResId("layout", "mumu_sdk_share_login_popup_item"), this, true);
            // inflate with attachToRoot true returns this view itself, so the size and background
            // below apply to the whole row.
            if (null == rootView) {
                return;
            }

            // 初始化子控件
            nameText = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_share_name"));
            View removeView = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_share_remove"));

            // 解析尺寸
            int padding = DimenUtil.dpToPx(5);
            int marginR = DimenUtil.dpToPx(7);
            int marginS = DimenUtil.dpToPx(12);
            int imageSize = DimenUtil.dpToPx(26);
            int itemHeight = DimenUtil.dpToPx(40);

            // 设置尺寸
            ViewGroup.LayoutParams vp = rootView.getLayoutParams();
            // A new row has no params yet, so it gets full width and 40dp height; the background
            // sizing in createPopup and removeItem assumes this same 40dp per row.
            if(vp == null) {
                vp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
            }
            rootView.setLayoutParams(vp);

            // 设置背景
            rootView.setBackgroundResource(ResourceHelper.getResId("drawable", "mumu_sdk_bg_share_popup_item"));

            // 设置点击事件
            ViewUtil.setOnClick(rootView, new ViewUtil.ViewClickCallback() {
                @Override
                public void onClick() {
                    if(null != shareName && null != callback) {
                        callback.onSelect(shareName);
                    }
                }
            });

            // 设置参数
            if(null != nameText) {
                ViewGroup.LayoutParams nvp = nameText.getLayoutParams();
                if(nvp instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) nvp).setMarginStart(marginS);
                    nameText.setLayoutParams(nvp);
                }
                DimenUtil.setTextSize(nameText, 16);
            }
            // A layout without the remove view leaves the row selectable but not removable.
            if(null != removeView) {
                ViewGroup.LayoutParams rvp = removeView.getLayoutParams();
                if(rvp instanceof ViewGroup.MarginLayoutParams) {
                    // Applied only when the params support margins: a 26dp square with 5dp padding
                    // on every side.
                    rvp.width = imageSize;
                    rvp.height = imageSize;
                    ((MarginLayoutParams) rvp).setMarginEnd(marginR);
                    removeView.setLayoutParams(rvp);
                    removeView.setPadding(padding, padding, padding, padding);
                }
                ViewUtil.setOnClick(removeView, new ViewUtil.ViewClickCallback() {
                    @Override
                    public void onClick() {
                        if(null != shareName && null != callback) {
                            callback.onRemove(shareName);
                        }
                    }
                });
            }
        }

        /**
         * Called on every reuse, so it replaces the name that the click handlers report.
         */
        public void bindName(String name) {
            this.shareName = name;
            if(null != nameText) {
                nameText.setText(name);
            }
        }

        /**
         * The shared scroll bar re-checks its visibility as rows enter and leave the window.
         */
        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            if(null != scrollBar) {
                scrollBar.refreshVisibility();
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            if(null != scrollBar) {
                scrollBar.refreshVisibility();
            }
        }

        /**
         * Must be set before the row is attached to take part in those visibility refreshes.
         */
        public void setMuMuVerticalScrollBar(MuMuVerticalScrollBar scrollBar) {
            this.scrollBar = scrollBar;
        }

        public void setShareLoginPopupCallback(ShareLoginCallback callback) {
            this.callback = callback;
        }
    }

    /**
     * Through the adapter's wrapper, each onRemove is followed by the adapter's own removal;
     * onDismiss comes from the popup's dismiss listener.
     */
    public interface ShareLoginCallback {
        void onSelect(String name);
        void onRemove(String name);
        void onDismiss();
    }
}

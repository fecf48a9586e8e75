/*
 * Provides a vertical scrollbar for a MuMuListView. It starts hidden, shows itself only when the
 * list can scroll, moves a thumb to follow the list's scroll position, and lets the user drag the
 * thumb to scroll the list. createThumb adds the thumb child. setListView then installs a scroll
 * listener that positions the thumb and calls refreshVisibility, which checks scrollability again
 * 200 ms later on the main looper. The hover and touch handlers share thumbView, lastTouchY and
 * listScrollRange, and setThumbSelected swaps between two cached rounded backgrounds to highlight
 * the thumb. The attached flag, updated on window attach and detach, stops pending visibility
 * checks once the view has left its window.
 */
package com.obbedex.services.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.ViewUtil;
import com.obbedex.services.external.hex.DimenUtil;

public class MuMuVerticalScrollBar extends FrameLayout {

    private Handler handler = null;
    private MuMuListView listView = null;
    private View thumbView = null;
    private Drawable thumbDrawable = null;
    private Drawable selectedThumbDrawable = null;

    /**
     * The list's total scroll range, captured on ACTION_DOWN over the thumb. ACTION_MOVE uses it
     * to turn a drag fraction into a pixel scroll.
     */
    private float listScrollRange = 0f;

    /**
     * The y position of the previous touch event, so that each ACTION_MOVE applies only the
     * distance moved since then.
     */
    private float lastTouchY = 0;
    /**
     * Multiplier applied to each drag fraction. At 1.0, dragging across the full bar height
     * scrolls the full listScrollRange.
     */
    private float scrollRate = 1.0f;
    private boolean attached = true;

    public MuMuVerticalScrollBar(@NonNull Context context) {
        super(context);
        init();
    }

    public MuMuVerticalScrollBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MuMuVerticalScrollBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Stays hidden until refreshVisibility finds that the list has room to scroll.
     */
    private void init() {
        setVisibility(View.GONE);
    }

    /**
     * Each background is built once on first use and then cached. The selected look uses the
     * white_30 color and the normal look uses white_10, both with a 6 dp corner size. The method
     * does nothing until createThumb has made thumbView.
     */
    private void setThumbSelected(boolean selected) {
        Resources res = getResources();
        if (res == null || thumbView == null) {
            return;
        }
        try {
            Drawable drawable = null;
            if (selected) {
                if (selectedThumbDrawable == null) {
                    selectedThumbDrawable = ViewUtil.createRoundDrawable(
                            res,
                            ResourceHelper.getResId("color", "mumu_sdk_global_white_30"),
                            0xffffffff, DimenUtil.dpToPx(6));
                }
                drawable = selectedThumbDrawable;
            } else {
                if (thumbDrawable == null) {
                    thumbDrawable = ViewUtil.createRoundDrawable(
                            res,
                            ResourceHelper.getResId("color", "mumu_sdk_global_white_10"),
                            0xffffffff, DimenUtil.dpToPx(6));
                }
                drawable = thumbDrawable;
            }
            thumbView.setBackground(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshVisibility() {
        if (handler != null) {
            // Cancelling pending posts first means repeated calls collapse into a single check,
            // which runs 200 ms after the last call.
            handler.removeCallbacksAndMessages(null);
        }
        if (!attached) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The view may detach during the 200 ms delay, so the flag is checked again
                    // before the view is touched.
                    if (!attached) {
                        return;
                    }
                    if (listView == null) {
                        return;
                    }
                    try {
                        // Direction 1 checks whether the list can scroll down and -1 whether it
                        // can scroll up. The bar is shown if either is possible.
                        boolean canScrollVertically = listView.canScrollVertically(1)
                                || listView.canScrollVertically(-1);
                        ViewUtil.setVisibility(MuMuVerticalScrollBar.this,
                                canScrollVertically ? View.VISIBLE : View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 200);
        } else {
            // Below KitKat the bar stays hidden, matching the touch handler, which only scrolls
            // the list from that level up.
            ViewUtil.setVisibility(this, View.GONE);
        }
    }

    public void createThumb(int width, int height) {
        try {
            Context context = getContext();
            if (context == null) {
                return;
            }
            thumbView = new View(context);
            LayoutParams params = new LayoutParams(width, height);
            // The thumb is pinned to the top centre. Its vertical position is then moved only with
            // setY by the scroll and touch handlers.
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            thumbView.setLayoutParams(params);
            addView(thumbView);
            setThumbSelected(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passing null clears the list reference and installs nothing. Otherwise the new listener
     * replaces any OnScrollListener the list already had.
     */
    public void setListView(final MuMuListView listView) {
        this.listView = listView;
        if (listView == null) {
            return;
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                try {
                    int extent = listView.getVerticalScrollExtent();
                    int range = listView.getVerticalScrollRange();
                    int offset = listView.getVerticalScrollOffset();
                    // d is the list's scrollable distance, and a value of 0 or less leaves the
                    // thumb where it is. For example, range 1000, extent 400 and offset 300 give
                    // rate 0.5; with a bar 200 px tall and a thumb 40 px tall, y=160 and the thumb
                    // is placed at 80.
                    int d = range - extent;
                    if (d <= 0) {
                        return;
                    }
                    float rate = 1.0f * offset / d;
                    if (thumbView != null) {
                        float h = getHeight();
                        float y = h - thumbView.getHeight();
                        float y2 = rate * y;
                        if (y2 < 0) {
                            y2 = 0;
                        } else if (y2 > y) {
                            y2 = y;
                        }
                        thumbView.setY(y2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        refreshVisibility();
    }

    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        if (event == null) {
            return super.dispatchHoverEvent(null);
        }
        if (thumbView == null) {
            return super.dispatchHoverEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_HOVER_ENTER:
            case MotionEvent.ACTION_HOVER_MOVE:
                float y = event.getY();
                boolean selected = y >= thumbView.getY() && y <= thumbView.getY() + thumbView.getHeight();
                setThumbSelected(selected);
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                setThumbSelected(false);
                break;
        }
        return super.dispatchHoverEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!attached) {
            attached = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (attached) {
            attached = false;
        }
    }


    /**
     * A down press outside the thumb goes to the superclass. A press on the thumb returns true, so
     * the following MOVE and UP events come back here. For example, with h=200, dy=20, scrollRate
     * 1 and listScrollRange 1000, rate is 0.1: the list scrolls 100 px and the thumb moves 20 px.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listView == null || thumbView == null || event == null) {
            return super.onTouchEvent(event);
        }
        float h = getHeight();
        if (h <= 0) {
            return super.onTouchEvent(event);
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            float y = event.getY();
            if (y >= thumbView.getY() && y <= thumbView.getY() + thumbView.getHeight()) {
                setThumbSelected(true);
                lastTouchY = event.getY();
                listScrollRange = listView.getVerticalScrollRange();
            } else {
                return super.onTouchEvent(event);
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            float y = event.getY();
            float dy = y - lastTouchY;
            float rate = (dy / h) * scrollRate;
            lastTouchY = y;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Distances up and down are rounded to the nearest pixel. The list itself is only
                // scrolled from API 19.
                listView.scrollListBy(Math.round(listScrollRange * rate));
            }
            // Keeps the thumb inside the bar, between the top edge and the bar height minus the
            // thumb height.
            float maxScrollY = h - thumbView.getHeight();
            float thumbY = thumbView.getY() + h * rate;
            if (thumbY < 0) {
                thumbY = 0;
            } else if (thumbY > maxScrollY) {
                thumbY = maxScrollY;
            }
            thumbView.setY(thumbY);
        } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            setThumbSelected(false);
        }
        return true;
    }

    /**
     * Scales both the list scroll and the thumb movement per pixel dragged. A rate of 2 makes a 10
     * px drag move the thumb 20 px and scroll the list twice as far.
     */
    public void setScrollRate(float rate) {
        scrollRate = rate;
    }
}

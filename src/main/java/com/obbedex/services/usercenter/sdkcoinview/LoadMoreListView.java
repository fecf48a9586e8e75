/*
 * A ListView that is its own scroll listener and pages in more rows. onScroll keeps the latest
 * total row count. When scrolling settles to idle with the last row visible and no load is
 * underway, it sets a loading flag, shows a footer row and asks the OnLoadMoreListener for more
 * data. The caller must call finishLoadMore once the data arrives; that clears the flag and
 * removes the footer, and until then no further load is triggered.
 */
package com.obbedex.services.usercenter.sdkcoinview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.obbedex.services.activity.ResourceHelper;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener{
    private View footerView;
    /**
     * Stays true from the trigger until finishLoadMore, so repeated idle events at the bottom do
     * not fire the listener twice.
     */
    private boolean loading = false;
    private int totalItemCount;//该listview的总数据
    private OnLoadMoreListener loadMoreListener;
    /**
     * 初始化footerview、设置滚动监听
     */
    public LoadMoreListView(Context context) {
        super(context);
        initView(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    /**
     * 初始化footerview、设置滚动监听
     */
    public LoadMoreListView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        initView(context);
    }

    private  void initView(Context context){
        footerView =  LayoutInflater.from(context).inflate(ResourceHelper.getResId("layout","mumu_sdk_list_foot_view"), null);
        // The list listens to itself, so a later setOnScrollListener call from outside replaces
        // this listener and stops load-more.
        this.setOnScrollListener(this);
    }

    public void finishLoadMore(){
        loading = false;
        removeFooterView(footerView);
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        int lastVisibleItem = absListView.getLastVisiblePosition();
        // With 20 rows the last visible position must be 19.
        if(!loading && scrollState == SCROLL_STATE_IDLE && lastVisibleItem == (totalItemCount-1)){
            loading = true;
            addFooterView(footerView);
            if(loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        }
    }

    public interface OnLoadMoreListener{
        public void onLoadMore();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener){
        this.loadMoreListener = loadMoreListener;
    }

}

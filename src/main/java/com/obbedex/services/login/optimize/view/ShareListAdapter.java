/*
 * Backs a list of ShareLoginInfo rows drawn by ShareLoginItemView. It keeps its own copy of the
 * entries and refreshes the shared scroll bar's visibility after each change. setItems() replaces
 * the whole list, removeItem() drops one entry by id, and getView() reuses or creates rows that
 * all carry the same scroll bar, click listener and remove listener.
 */
package com.obbedex.services.login.optimize.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obbedex.services.external.hex.MumuLogger;
import com.obbedex.services.external.hex.ShareLoginInfo;
import com.obbedex.services.view.MuMuVerticalScrollBar;

import java.util.ArrayList;
import java.util.List;

public class ShareListAdapter extends BaseAdapter {

    private final MuMuVerticalScrollBar scrollBar;
    private final ShareLoginItemView.OnItemClickListener itemCallback;
    private final ShareLoginItemView.OnItemRemoveListener removeCallback;
    /**
     * Filled only by copying, so later changes to the caller's list do not reach the adapter.
     */
    private final ArrayList<ShareLoginInfo> items = new ArrayList<>();

    public ShareListAdapter(MuMuVerticalScrollBar scrollBar, ShareLoginItemView.OnItemClickListener itemCallback,
                            ShareLoginItemView.OnItemRemoveListener removeCallback) {
        this.scrollBar = scrollBar;
        this.itemCallback = itemCallback;
        this.removeCallback = removeCallback;
    }

    /**
     * 移除条目
     * @param data 数据
     */
    public void removeItem(ShareLoginInfo data) {
        // If data is null and the list is not empty, getId() throws; the exception is logged and
        // the list stays as it was.
        try {
            int index = -1;
            // Only the first match is removed; later entries with the same id stay.
            for(int i=0;i<items.size();i++) {
                if(items.get(i).getId() == data.getId()) {
                    index = i;
                    break;
                }
            }
            if(index != -1) {
                items.remove(index);
                notifyDataSetChanged();
            }
            if(null != scrollBar) {
                scrollBar.refreshVisibility();
            }
        } catch(Exception ex) {
            MumuLogger.logException(ex);
        }
    }

    /**
     * 设置数据
     * @param data 数据列表
     */
    public void setItems(List<ShareLoginInfo> data) {
        items.clear();
        // A null list leaves the adapter empty instead of failing.
        if(null != data) {
            items.addAll(data);
        }
        notifyDataSetChanged();
        if(null != scrollBar) {
            scrollBar.refreshVisibility();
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

    /**
     * The id is just the position, so it shifts for every row after a removal.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 获取复用布局
        View view = null;
        // Only row views are reused; listeners are attached once, when a row is created, since
        // they are the same for every row.
        if(convertView instanceof ShareLoginItemView) {
            view = convertView;
        } else {
            // With neither a reusable view nor a parent, no row is built and null is returned.
            if(null != parent) {
                view = new ShareLoginItemView(parent.getContext());
                ((ShareLoginItemView) view).setMuMuVerticalScrollBar(scrollBar);
                ((ShareLoginItemView) view).setItemClickListener(itemCallback);
                ((ShareLoginItemView) view).setRemoveListener(removeCallback);
            }
        }

        // 获取数据
        Object data = getItem(position);

        // 加载数据
        if(data instanceof ShareLoginInfo && null != view) {
            ((ShareLoginItemView) view).bindData((ShareLoginInfo) data);
        }

        return view;
    }
}

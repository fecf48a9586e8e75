/*
 * Builds the bill page from its layout, then loads page 1 at once and further pages whenever the
 * list asks for more. The fragment keeps the page count, the accumulated orders and hasMore, which
 * loadPage and its callback share; BillAdapter reads the same bills list. loaded ends every load,
 * hiding the spinner and showing the empty view only when no order has arrived.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.usercenter.sdkcoinview.LoadMoreListView;
import com.obbedex.services.view.TitleBarView;

import java.util.ArrayList;

/**
 * The wallet's bill: the user's coin orders, a page at a time; scrolling to the end of the list
 * loads the next page until one comes back short.
 */
public class WalletPage extends BaseFragment {
    /**
     * A page returning exactly 10 orders may have a successor; 9 or fewer ends paging.
     */
    private static final int PAGE_SIZE = 10;

    private final ArrayList<OrderInfo> bills = new ArrayList<>();
    private final BillAdapter adapter = new BillAdapter();
    /**
     * The last page loaded, 0 before any; each request asks for page + 1.
     */
    private int page;
    private boolean hasMore = true;
    private LoadMoreListView list;
    private View emptyView;
    private View loadingView;

    public static WalletPage newInstance() {
        return new WalletPage();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_wallet_bill"), container, false);
        TitleBarView title = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_feedback_title_bar_view"));
        title.setCloseListener(v -> activity.finish());
        title.showBackTitle(v -> activity.goBack(), getString(ResourceHelper.getResId("string", "mumu_sdk_wallet_bill")));
        list = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_wallet_bill_list"));
        emptyView = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_wallet_bill_empty"));
        loadingView = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_wallet_bill_loading"));
        list.setAdapter(adapter);
        list.setOnLoadMoreListener(this::loadPage);
        loadPage();
        return view;
    }

    private void loadPage() {
        // After a short page, a scroll to the end only stops the list's load-more indicator,
        // without a request.
        if (!hasMore) {
            list.finishLoadMore();
            return;
        }
        MumuApi.getInstance().fetchBills(page + 1, new ActivityHttpCallback<BillListResponse>(getActivity()) {
            @Override
            public void onSuccess(BillListResponse response) {
                // page advances only on success, so after an error the next scroll asks for the
                // same page again.
                page++;
                bills.addAll(response.orders);
                // For example 10 orders keep hasMore true and the next scroll asks for page 2; 7
                // orders set it false.
                hasMore = response.orders.size() == PAGE_SIZE;
                adapter.notifyDataSetChanged();
                loaded();
            }

            @Override
            public void onError(String msg) {
                loaded();
            }
        });
    }

    private void loaded() {
        list.finishLoadMore();
        loadingView.setVisibility(View.GONE);
        // On an error before any success, bills is empty and the empty view is shown.
        emptyView.setVisibility(bills.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** One row an order: what was bought, when, the coins it gives, its price and whether it is paid. */
    private class BillAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return bills.size();
        }

        @Override
        public OrderInfo getItem(int position) {
            return bills.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions; bills only grows by appending, so a position keeps its order.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row is reused as is; every field is rewritten below.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(ResourceHelper.getResId("layout", "mumu_sdk_wallet_bill_item"), parent, false);
            }
            OrderInfo bill = getItem(position);
            text(view, "mumu_sdk_wallet_bill_name", bill.productName);
            text(view, "mumu_sdk_wallet_bill_time", bill.occurredTime);
            text(view, "mumu_sdk_wallet_bill_coin", "+" + bill.coin);
            // Status 1 picks the paid string, any other value the unpaid one; either is formatted
            // with the order price.
            text(view, "mumu_sdk_wallet_bill_status", getString(ResourceHelper.getResId("string",
                    bill.status == 1 ? "mumu_sdk_wallet_bill_paid" : "mumu_sdk_wallet_bill_unpaid"), bill.orderPrice));
            return view;
        }

        private void text(View row, String id, String text) {
            ((TextView) row.findViewById(ResourceHelper.getResId("id", id))).setText(text);
        }
    }
}

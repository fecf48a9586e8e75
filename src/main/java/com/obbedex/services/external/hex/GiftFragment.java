/*
 * Shows a list of gift codes fetched from the server, with a loading spinner, an empty placeholder
 * and a reload panel arranged so that one of them is shown at a time. loadGifts drives these four
 * states and, on success, stores the fetched list in the gifts field and attaches a new
 * GiftAdapter, which reads that field directly. Each row shows validity dates, content,
 * instructions and a code with a copy button, and is dimmed when the gift has expired.
 * bindGiftItem runs a per-item state kept in the item's more value: a one-shot layout listener
 * measures the instructions once, and taps on a long row then switch between one line and full
 * text.
 */
package com.obbedex.services.external.hex;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class GiftFragment extends BaseFragment implements BackPressListener {

    private ListView giftList;
    private View reloadLayout;
    private TextView placeholderView;
    private LoadingView loadingView;
    /**
     * Stays null until the first successful load and is replaced on each later success; the
     * adapter's count and item lookups read it directly.
     */
    private ArrayList<GiftListResponse.GiftItem> gifts;
    private GiftAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_gift_layout"), container, false);
        TitleBarView titleBarView = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_feedback_title_bar_view"));
        titleBarView.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing from the title bar reports a CANCELED pay result to the host activity
                // instead of only leaving this screen.
                GiftFragment.this.activity.setPayResult(PayChannelMapper.PayResult.CANCELED);
            }
        });
        titleBarView.showBackTitle(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiftFragment.this.activity.goBack();
            }
        }, this.getString(ResourceHelper.getResId("string", "mumu_sdk_gift_title")));
        giftList = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_gift_list"));
        placeholderView = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_gift_place_holder"));
        loadingView = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_gift_loading"));
        reloadLayout = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_gift_reload_layout"));
        view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_gift_reload_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadGifts();
            }
        });

        // The first fetch starts as soon as the view is built; the reload button calls the same
        // method again.
        loadGifts();
        return view;
    }

    @Override
    public boolean onBackPressed() {
        // Returns false, so this fragment does not mark the back press as handled.
        return false;
    }

    /**
     * Resets to the loading state first, with only the spinner visible. The callback then leaves
     * exactly one of the list, the placeholder or the reload panel visible.
     */
    public void loadGifts() {
        reloadLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        giftList.setVisibility(View.GONE);
        placeholderView.setVisibility(View.GONE);
        MumuApi.getInstance().fetchGiftList(new ActivityHttpCallback<GiftListResponse>(getActivity()) {
            @Override
            public void onSuccess(GiftListResponse response) {
                // Each success replaces the list and builds a fresh adapter, rather than notifying
                // the old one. Any per-item more state therefore starts again from whatever the
                // new response holds.
                gifts = response.getGiftList();
                loadingView.setVisibility(View.GONE);
                // An empty list shows the placeholder and hides the list, and a non-empty list
                // does the reverse.
                placeholderView.setVisibility(gifts.isEmpty() ? View.VISIBLE : View.GONE);
                giftList.setVisibility(gifts.isEmpty() ? View.GONE : View.VISIBLE);
                reloadLayout.setVisibility(View.GONE);
                adapter = new GiftAdapter();
                giftList.setAdapter(adapter);
            }

            @Override
            public void onFailure(String reason) {
                // Any failure shows only the reload panel; its button restarts loadGifts from the
                // loading state.
                reloadLayout.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                giftList.setVisibility(View.GONE);
                placeholderView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Caches the child views of one row so that binding does not look them up by id again.
     */
    private static final class ViewHolder {
        private View itemView;
        private TextView titleView;
        private TextView dataView;
        private TextView contentView;
        private TextView instructionsView;
        private ImageView outdatedIcon;
        private ImageView moreIcon;
        private TextView codeView;
        private TextView copyView;
    }

    public final class GiftAdapter extends BaseAdapter {

        /**
         * Uses the device's default locale with a year.month.day pattern, and is shared by every
         * row this adapter binds.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        private LayoutInflater inflater = LayoutInflater.from(getActivity());

        private GiftAdapter() {
        }

        private String formatDate(long time) {
            // The times arrive in seconds and Date needs milliseconds, so 1500 becomes 1500000.
            return dateFormat.format(new Date(time * 1000));
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the list stays empty before any data arrives.
            return gifts == null ? 0 : gifts.size();
        }

        @Override
        public GiftListResponse.GiftItem getItem(int position) {
            return gifts == null ? null : gifts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Inflates a new row when there is no recycled view, or when the recycled view's tag
            // is not a ViewHolder; otherwise it reuses the holder stored in that tag.
            if (view == null || !(view.getTag() instanceof ViewHolder)) {
                view = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_gift_item"), viewGroup, false);
                holder = new ViewHolder();
                holder.itemView = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_gift_item_layout"));
                holder.titleView = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_gift_item_title"));
                holder.dataView = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_gift_item_data"));
                holder.contentView = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_gift_item_content"));
                holder.instructionsView = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_gift_item_instructions"));
                holder.outdatedIcon = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_gift_item_outdated"));
                holder.moreIcon = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_gift_item_more"));
                holder.codeView = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_gift_item_code"));
                holder.copyView = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_gift_item_copy"));
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // This is null only when gifts is null, and in that case the row is returned unbound.
            final GiftListResponse.GiftItem item = getItem(position);
            if (item == null) {
                return view;
            }

            holder.titleView.setText(item.getName());
            // The validity-time format string takes two arguments: the formatted begin time and
            // the formatted expiry time.
            holder.dataView.setText(String.format(getString(ResourceHelper.getResId("string", "mumu_sdk_gift_valid_time")),
                    formatDate(item.getBeginUseTime()), formatDate(item.getExpiredTime())));
            holder.contentView.setText(item.getContent());
            // The code is captured in a final local so that the copy click handler copies this
            // row's code.
            final String sn = item.getSn();
            holder.codeView.setText(String.format(getString(ResourceHelper.getResId("string", "mumu_sdk_gift_code")), sn));
            holder.copyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager cmb = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clip has an empty label. The copied toast is shown even when no
                    // clipboard manager was returned.
                    ClipData clipData = ClipData.newPlainText("", sn);
                    if (cmb != null) {
                        cmb.setPrimaryClip(clipData);
                    }
                    ToastUtil.show(getActivity(), getString(ResourceHelper.getResId("string", "mumu_sdk_gift_copied")));
                }
            });

            // An expired gift hides the copy button and shows the outdated icon, so its code can
            // no longer be copied from this row.
            final boolean isOutdated = item.isExpired();
            holder.copyView.setVisibility(isOutdated ? View.GONE : View.VISIBLE);
            holder.outdatedIcon.setVisibility(isOutdated ? View.VISIBLE : View.GONE);

            // Expired rows use the 50 variants of the same colors. One body color is shared by the
            // date, content, instructions and code text, while the title uses the brand color.
            final int itemColor = getResources().getColor(ResourceHelper.getResId("color", isOutdated ? "mumu_sdk_global_black_50" : "mumu_sdk_global_black"));
            holder.titleView.setTextColor(getResources().getColor(ResourceHelper.getResId("color", isOutdated ? "mumu_sdk_global_brand_light_50" : "mumu_sdk_global_brand_light")));

            holder.dataView.setTextColor(itemColor);
            holder.contentView.setTextColor(itemColor);
            holder.instructionsView.setTextColor(itemColor);
            holder.codeView.setTextColor(itemColor);

            // The instructions text is set before bindGiftItem, because the measuring layout
            // listener reads this text to decide whether it fits on one line.
            holder.instructionsView.setText(item.getInstructions());
            bindGiftItem(holder, item);

            return view;
        }

    }

    // more state: 0 = not measured yet, 1 = fits in one line, 2 = collapsed, 3 = expanded
    public static void bindGiftItem(ViewHolder holder, GiftListResponse.GiftItem giftItem) {
        // A null holder or a null item leaves the row as it is.
        if (holder == null || giftItem == null) {
            return;
        }

        // Values outside 0 to 3 match no case, so the row keeps whatever icon, tags and click
        // handler it had before.
        switch (giftItem.getMore()) {
            case 0:
            case 1:
                // INVISIBLE rather than GONE keeps the icon's space, and clearing both tags and
                // the click handler removes any toggle left over from an earlier binding.
                holder.moreIcon.setVisibility(View.INVISIBLE);
                holder.moreIcon.setTag(null);
                holder.itemView.setTag(null);
                holder.itemView.setOnClickListener(null);
                if (giftItem.getMore() == 0) {
                    // Only state 0 adds the measuring listener, which later rebinds the row as
                    // state 1 or 2. A state 1 row does not add one, so it is measured at most
                    // once.
                    holder.instructionsView.addOnLayoutChangeListener(new GiftLayoutChangeListener(holder, giftItem));
                }
                break;
            case 2:
                // The collapsed state shows the instructions on a single line, with the expand
                // icon visible.
                holder.instructionsView.setSingleLine(true);
                holder.moreIcon.setTag(giftItem);
                holder.moreIcon.setVisibility(View.VISIBLE);
                holder.moreIcon.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_gift_item_more_bg"));
                // The click handler finds the holder through the row's tag, and the item through
                // the icon's tag, instead of capturing them. This lets it act on whatever item is
                // bound at the time of the tap.
                holder.itemView.setTag(holder);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getTag() instanceof ViewHolder) {
                            ViewHolder vh = (ViewHolder) v.getTag();
                            if (vh.moreIcon != null && vh.moreIcon.getTag() instanceof GiftListResponse.GiftItem) {
                                GiftListResponse.GiftItem giftItem = (GiftListResponse.GiftItem) vh.moreIcon.getTag();
                                // A tap on a collapsed row sets the state to 3 and rebinds, which
                                // expands the text and swaps in the collapse icon.
                                giftItem.setMore((byte) 3);
                                bindGiftItem(vh, giftItem);
                            }
                        }
                    }
                });
                break;
            case 3:
                // The expanded state lets the instructions wrap to several lines.
                holder.instructionsView.setSingleLine(false);
                holder.moreIcon.setTag(giftItem);
                holder.moreIcon.setVisibility(View.VISIBLE);
                holder.moreIcon.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_gift_item_less_bg"));
                holder.itemView.setTag(holder);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getTag() instanceof ViewHolder) {
                            ViewHolder vh = (ViewHolder) v.getTag();
                            if (vh.moreIcon != null && vh.moreIcon.getTag() instanceof GiftListResponse.GiftItem) {
                                GiftListResponse.GiftItem giftItem = (GiftListResponse.GiftItem) vh.moreIcon.getTag();
                                // A tap on an expanded row sets the state back to 2 and rebinds,
                                // which collapses it again.
                                giftItem.setMore((byte) 2);
                                bindGiftItem(vh, giftItem);
                            }
                        }
                    }
                });
                break;
        }
    }

    /**
     * A one-shot listener that compares the instructions text's drawn width with the view's width
     * after layout, then writes the result into the item and rebinds the row.
     */
    public static final class GiftLayoutChangeListener implements View.OnLayoutChangeListener {
        private GiftListResponse.GiftItem gift;
        private ViewHolder holder;

        GiftLayoutChangeListener(ViewHolder holder, GiftListResponse.GiftItem gift) {
            this.holder = holder;
            this.gift = gift;
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (holder != null && gift != null) {
                TextView textView = holder.instructionsView;
                // Removes itself before measuring, so it handles only the first layout change.
                textView.removeOnLayoutChangeListener(this);
                int width = textView.getWidth();
                float textWidth = textView.getPaint().measureText(textView.getText().toString());
                // If the view is 300 pixels wide and the text measures 420.5, the state becomes 2
                // (collapsed). If the text measures 280, the state becomes 1 and no toggle is
                // offered.
                gift.setMore(width < textWidth ? (byte) 2 : 1);
                bindGiftItem(holder, gift);
            }

            // References are cleared after the first call, so any later call that arrives does
            // nothing.
            holder = null;
            gift = null;
        }
    }

    public static GiftFragment newInstance() {
        return new GiftFragment();
    }
}

/*
 * Shows a wallet with a coin recharge tab and a coupon tab. onCreateView inflates the layout once,
 * caches it in rootView and wires the title bar, tab clicks, panels and listeners.
 * onActivityCreated then builds the coupon adapter and calls loadWalletInfo. That call hides tabs
 * and panels, fetches wallet info, and passes the result to applyWalletInfo, which reveals the
 * enabled tabs and clicks one in code. A tab click switches panels and reloads that tab's data.
 * Coin choices are shown by CoinChoiceAdapter, which reports taps to CoinChoiceListener: a preset
 * creates an order and launches payment, while the custom cell opens CoinPayParams.
 */
package com.obbedex.services.usercenter.coupon;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.ActivityHttpCallback;
import com.obbedex.services.external.hex.BaseFragment;
import com.obbedex.services.external.hex.CoinChoicesResponse;
import com.obbedex.services.external.hex.CoinOrderResponse;
import com.obbedex.services.external.hex.CoinPayParams;
import com.obbedex.services.external.hex.CouponListResponse;
import com.obbedex.services.external.hex.EventTracker;
import com.obbedex.services.external.hex.HttpCallback;
import com.obbedex.services.external.hex.ImageLoader;
import com.obbedex.services.external.hex.MumuApi;
import com.obbedex.services.external.hex.MumuLogger;
import com.obbedex.services.external.hex.WalletInfoResponse;
import com.obbedex.services.external.hex.WalletPage;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.MuMuLinearListView;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CouponWalletFragment extends BaseFragment {

	private View walletTabContainer;
	private View coinTab;
	private View couponTab;
	private View coinPanel;
	private View couponPanel;
	private View coinLoading;
	private GridView coinChoiceGrid;
	private View rootView;

	private TextView coinBalanceText;
	private MuMuLinearListView couponList;
	private LoadingView couponLoading;
	private View couponEmptyView;
	private CouponAdapter couponAdapter;
	private View couponTabRedDot;
	private View coinTabRedDot;
	private String tabChoice;
	private CouponExchangeView couponExchangeView;

	private CoinChoiceAdapter coinChoiceAdapter;
	private CoinChoiceListener coinChoiceListener;
	private int coinRate = 0;
	private int customChoiceId;
	private LoadingView loadingView;

	/**
	 * The tab choice is stored under "config_tab_choice" and read back in onCreateView. The code
	 * compares it with "wallet", "coin_recharge" and "coupon".
	 */
	public static CouponWalletFragment newInstance(String tabChoice) {
		Bundle args = new Bundle();
		args.putString("config_tab_choice", tabChoice);
		CouponWalletFragment fragment = new CouponWalletFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is created here, after onCreateView has set couponList. The exchange
		// listener and loadCoupons both use couponAdapter, which stays null until this has run.
		couponAdapter = new CouponAdapter(getContext(), false);
		couponAdapter.setReadOnly();
		couponList.setAdapter(couponAdapter);
		loadWalletInfo();
	}

	private void loadWalletInfo() {
		showLoading();
		// Each callback checks isAdded first, because the response can arrive after the fragment
		// has left its activity, when its views should not be touched.
		MumuApi.getInstance().fetchWalletInfo(new HttpCallback<WalletInfoResponse>(getActivity()) {
			@Override
			public void onFailure(int code, String message) {
				if (!isAdded()) {
					return;
				}
				// On failure only the loading view goes away; the tab row stays INVISIBLE and both
				// panels stay GONE, as showLoading left them.
				ToastUtil.show(message);
				hideLoading();
			}

			@Override
			public void onSuccess(WalletInfoResponse data) {
				if (!isAdded()) {
					return;
				}
				applyWalletInfo(data);
				hideLoading();
			}
		});
	}

	private void hideLoading() {
		loadingView.hide();
	}

	private void showLoading() {
		loadingView.show();
		// INVISIBLE keeps the tab row's space in the layout. The panels stay GONE until a tab
		// click shows one.
		walletTabContainer.setVisibility(View.INVISIBLE);
		coinPanel.setVisibility(View.GONE);
		couponPanel.setVisibility(View.GONE);
	}

	/**
	 * A null response shows both tabs and opens coin. Otherwise each enabled section reveals the
	 * tab row and its own tab, and shows a red dot when its unread count is above zero.
	 */
	private void applyWalletInfo(WalletInfoResponse response) {
		View targetTab = null;
		if (response != null) {
			if (response.data != null && response.data.coin != null && response.data.coin.enabled) {
				walletTabContainer.setVisibility(View.VISIBLE);
				coinTab.setVisibility(View.VISIBLE);
				if (response.data.coin.unReadCount > 0) {
					coinTabRedDot.setVisibility(View.VISIBLE);
				}
			}
			if (response.data != null && response.data.coupon != null && response.data.coupon.enabled) {
				walletTabContainer.setVisibility(View.VISIBLE);
				couponTab.setVisibility(View.VISIBLE);
				if (response.data.coupon.unReadCount > 0) {
					couponTabRedDot.setVisibility(View.VISIBLE);
				}
			}
			// This must run after the visibility changes above, because resolveSelectedTab checks
			// tab visibility.
			switch (resolveSelectedTab(response)) {
				case "coin_recharge":
					targetTab = coinTab;
					break;
				case "coupon":
					targetTab = couponTab;
					break;
				case "NONE":
					// With no server-side selection, the choice rests on tabChoice alone: "coupon"
					// opens the coupon tab, and any other value opens coin.
					if ("coupon".equals(tabChoice)) {
						targetTab = couponTab;
					} else {
						targetTab = coinTab;
					}
					break;
				default:
					return;
			}
		}else {
			walletTabContainer.setVisibility(View.VISIBLE);
			coinTab.setVisibility(View.VISIBLE);
			couponTab.setVisibility(View.VISIBLE);
			targetTab = coinTab;
		}

		// performClick runs the tab's listener, which marks it selected, shows its panel and
		// starts its data load. This is the only place the first load is triggered.
		targetTab.performClick();
	}

	// Picks the tab to open from the server-side selection, the requested tab and the visible tabs.
	private String resolveSelectedTab(WalletInfoResponse response) {
		// A tab counts as selected only if the server flags it, the request was "wallet" or that
		// tab's own name, and the tab is visible. With tabChoice "coupon" and both flagged, coin
		// is false and coupon is true, giving "coupon". With "wallet" and both flagged, coin wins.
		boolean coinSelected = false, couponSelected = false;
		coinSelected = response.data != null && response.data.coin != null && response.data.coin.isSelected
				&& ("wallet".equals(tabChoice) || "coin_recharge".equals(tabChoice)) && (coinTab.getVisibility() == View.VISIBLE);
		couponSelected = response.data != null && response.data.coupon != null && response.data.coupon.isSelected
				&& ("wallet".equals(tabChoice) || "coupon".equals(tabChoice)) && (couponTab.getVisibility() ==
				View.VISIBLE);
		if (coinSelected && couponSelected) {
			return "coin_recharge";
		}else if (coinSelected) {
			return "coin_recharge";
		}else if (couponSelected) {
			return "coupon";
		}else {
			return "NONE";
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The dialog size is applied on every call, including when the cached view is reused.
		activity.setDialogSize(getResources().getDimensionPixelOffset(ResourceHelper.getResId("dimen", "mumu_sdk_uc_dialog_width")), getResources().getDimensionPixelOffset(ResourceHelper.getResId("dimen", "mumu_sdk_pay_diaolog_height")));
		// The view hierarchy is built only once. On later calls the cached rootView is detached
		// from its old parent in the else branch, because a view can have only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_wallet_display"), container, false);
			TitleBarView title = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_feedback_title_bar_view"));
			title.setCloseListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The activity may veto closing through interceptClose; the activity finishes
					// only when that returns false.
					if (activity.interceptClose()) {
						return;
					}
					activity.finish();
				}
			});
			title.showBackTitle(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.goBack();
				}
			}, getString(ResourceHelper.getResId("string", "mumu_sdk_user_center_wallet_title")));
			title.setBackTextSize(activity.getResources().getDimension(ResourceHelper.getResId("dimen", "mumu_sdk_subtitle_text_large")));
			title.setSubTitle(getString(ResourceHelper.getResId("string", "mumu_sdk_wallet_bill")), true, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.showFragment(WalletPage.newInstance(), true);

				}
			});
			walletTabContainer = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_wallet_tab"));
			coinTab = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_wallet_tab_coin"));
			coinTabRedDot = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_wallet_tab_coin_red_dot"));
			couponTab = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_wallet_tab_coupon"));
			couponTabRedDot = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_wallet_tab_coupon_red_dot"));
			loadingView = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_display_loading"));
			// The two tab listeners mirror each other: they set the selected state, switch panel
			// visibility and reload on every click, including the programmatic click from
			// applyWalletInfo.
			coinTab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					coinTab.setSelected(true);
					couponTab.setSelected(false);
					coinPanel.setVisibility(View.VISIBLE);
					couponPanel.setVisibility(View.GONE);
					loadCoinChoices();
				}
			});
			couponTab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventTracker.trackEvent("coupon_clicked");
					coinTab.setSelected(false);
					couponTab.setSelected(true);
					coinPanel.setVisibility(View.GONE);
					couponPanel.setVisibility(View.VISIBLE);
					loadCoupons();
				}
			});

			// 币 面板
			coinPanel = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_display_coin"));
			couponPanel = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_display_coupon"));

			coinPanel.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coin_notice")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openLink(MumuApi.getInstance().getCoinIntroUrl());
				}
			});
			coinLoading = coinPanel.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coin_loading"));
			coinBalanceText = coinPanel.findViewById(ResourceHelper.getResId("id", "mumu_sdk_coin_balance"));
			TextView coinRateTv = coinPanel.findViewById(ResourceHelper.getResId("id", "mumu_sdk_wallet_rate"));
			coinChoiceGrid = coinPanel.findViewById(ResourceHelper.getResId("id", "mumu_sdk_coin_choices"));

			// Created once together with the view hierarchy and passed to each new
			// CoinChoiceAdapter.
			coinChoiceListener = new CoinChoiceListener() {
				@Override
				public void onCustomChoice(int rate) {
					HashMap<String, Object> map = new HashMap<>();
					// customChoiceId and the rate both come from the last successful
					// loadCoinChoices. Before that they keep their defaults: 0 for the rate, and
					// the int default for the id.
					map.put("coin_level_id", customChoiceId);
					EventTracker.trackEventWithProperties("coin_level_clicked", map);
					activity.showFragment(CoinPayParams.newInstance(rate, customChoiceId), true);
				}

				@Override
				public void onChoiceSelected(final CoinChoicesResponse.CoinChoice choice) {
					if (choice != null) {
						HashMap<String, Object> map = new HashMap<>();
						map.put("coin_level_id", choice.choiceId);
						EventTracker.trackEventWithProperties("coin_level_clicked", map);
						// The order uses the choice's price, coin count and id. On success, the
						// returned order fields are passed on to the payment launch.
						MumuApi.getInstance().createCoinOrder(choice.price, choice.coins, choice.getChoiceId(),
								new HttpCallback<CoinOrderResponse>(activity) {
									@Override
									public void onFailure(int code, String message) {
										if(!isAdded()){
											return;
										}
										ToastUtil.show(message);
									}

									@Override
									public void onSuccess(CoinOrderResponse data) {
										if(!isAdded()){
											return;
										}
										HashMap<String, Object> map = new HashMap<>();
										map.put("by_coin_product_id", data.data.productId);
										map.put("by_coin_product_name", data.data.productName);
										map.put("by_coin_product_price", data.data.productPrice);
										EventTracker.trackEventWithProperties("by_coin_pay_page", map);
										LaunchActivity.launchPay(activity,
												data.data.orderId,
												String.valueOf(data.data.productId),
												data.data.productName,
												String.valueOf(data.data.productPrice),
												data.data.notify_url,
												null,
												"",
												"",
												2);
									}
								});
					}
				}
			};

			couponPanel.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_notice")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openLink(MumuApi.getInstance().getCouponFaqUrl());
				}
			});
			couponExchangeView = couponPanel.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_exchange_view"));
			couponList = couponPanel.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_list"));
			couponEmptyView = couponPanel.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_place_holder"));
			couponLoading = couponPanel.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_loading"));
			// A coupon gained by exchange is added to the adapter. The empty placeholder is then
			// recomputed and the list refreshed, without fetching the list again.
			couponExchangeView.setExchangeListener(new CouponExchangeView.OnExchangeListener() {
				@Override
				public void onExchangeSuccess(@NonNull CouponListResponse.CouponInfo couponInfo) {
					couponAdapter.addCoupon(couponInfo);
					couponEmptyView.setVisibility(couponAdapter.isEmpty() ? View.VISIBLE : View.GONE);
					couponList.refresh();
				}
			});
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				// endViewTransition is called before removeView so that a pending transition on
				// the old parent does not keep the view attached.
				parent.endViewTransition(rootView);
				parent.removeView(rootView);
			}
		}
		// This is read on every onCreateView, which runs before onActivityCreated starts
		// loadWalletInfo, so resolveSelectedTab sees the value.
		tabChoice = getArguments().getString("config_tab_choice");
		return rootView;
	}

	private void openLink(String link) {
		MumuLogger.logDebug(link);
		WebDialogFragment.showUrl(getActivity(), link);
	}

	private void loadCoinChoices() {
		// The red dot is cleared as soon as loading starts, whatever the outcome.
		coinTabRedDot.setVisibility(View.GONE);
		MumuApi.getInstance().fetchCoinChoices(new ActivityHttpCallback<CoinChoicesResponse>(getActivity()) {
			@Override
			public void onSuccess(CoinChoicesResponse data) {
				super.onSuccess(data);
				coinLoading.setVisibility(View.GONE);
				// The rate and custom id are kept in fields because the custom cell's click reads
				// coinRate, and onCustomChoice reads customChoiceId.
				coinRate = data.data.rate;
				customChoiceId = data.data.customChoiceId;
				coinBalanceText.setText(String.valueOf(data.data.balance));
				// Each successful load builds a fresh adapter, replacing the grid's previous one.
				coinChoiceAdapter = new CoinChoiceAdapter(data.data.choices, data.data.rate, coinChoiceListener);
				coinChoiceGrid.setAdapter(coinChoiceAdapter);
			}

			@Override
			public void onError(String message) {
				super.onError(message);
				coinLoading.setVisibility(View.GONE);
			}
		});
	}

	private void loadCoupons() {
		couponTabRedDot.setVisibility(View.GONE);
		MumuApi.getInstance().fetchCouponList(new ActivityHttpCallback<CouponListResponse>(getActivity()) {
			@Override
			public void onSuccess(CouponListResponse data) {
				couponAdapter.setCoupons((List) data.getCoupons());
				// The placeholder is hidden only when the code is 0 and the list is non-null and
				// non-empty. A code of 0 with an empty list still shows it.
				couponEmptyView.setVisibility(data.getCode() == 0 && data.getCoupons() != null && !data.getCoupons().isEmpty() ? View
						.GONE : View
						.VISIBLE);
				couponList.refresh();
				couponLoading.setVisibility(View.GONE);
			}

			@Override
			public void onError(String message) {
				// On error the placeholder is shown, and the adapter keeps whatever coupons it
				// already had.
				super.onError(message);
				couponEmptyView.setVisibility(View.VISIBLE);
				couponLoading.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Lays out one cell per coin choice plus a trailing custom cell: with 5 choices, getCount is
	 * 6, and position 5 is the custom cell.
	 */
	private class CoinChoiceAdapter extends BaseAdapter {
		private ArrayList<CoinChoicesResponse.CoinChoice> choices;
		private CoinChoiceListener listener;
		private ImageLoader imageLoader;
		private ImageLoader.ImageLoaderOptions loaderOptions;

		public CoinChoiceAdapter(ArrayList<CoinChoicesResponse.CoinChoice> choices, long coinRate, CoinChoiceListener coinChoiceListener) {
			this.choices = choices;
			listener = coinChoiceListener;
			imageLoader = new ImageLoader(getActivity());
			loaderOptions = new ImageLoader.ImageLoaderOptions().cacheInMemory(true).cacheOnDisk(true);
		}

		@Override
		public int getCount() {
			return choices.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// The last position returns the string "custom" instead of a CoinChoice.
			return position < choices.size() ? choices.get(position) : "custom";
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are recycled. Both branches below set the visibility of normal and custom and
			// replace the click listener, so a reused cell never keeps the other kind's state.
			if (convertView == null) {
				convertView = View.inflate(getContext(), ResourceHelper.getResId("layout", "mumu_sdk_coin_choice_item"), null);
			}
			final TextView priceText = convertView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_coin_choice_price"));
			final TextView coinsText = convertView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_coin_choice_coins"));
			TextView custom = convertView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_coin_choice_custom"));
			View normal = convertView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_coin_choice_normal"));
			ImageView iv = convertView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_coin_choice_activity_iv"));
			if (position < choices.size()) {
				normal.setVisibility(View.VISIBLE);
				// INVISIBLE instead of GONE keeps both layers sized the same inside the cell.
				custom.setVisibility(View.INVISIBLE);
				final CoinChoicesResponse.CoinChoice choice = choices.get(position);
				priceText.setText(String.format("%s元", choice.price));
				coinsText.setText(String.format("%s%s", choice.coins, getString(ResourceHelper.getResId("string", "mumu_sdk_coin_unit"))));
				// The label is passed to the image loader as the image source, with memory and
				// disk caching. An empty label hides the icon, so a recycled cell does not show an
				// old one.
				if (!TextUtils.isEmpty(choice.label)) {
					iv.setVisibility(View.VISIBLE);
					imageLoader.displayImage(choice.label, iv, loaderOptions);
				} else {
					iv.setVisibility(View.GONE);
				}
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onChoiceSelected(choice);
					}
				});
			} else {
				normal.setVisibility(View.INVISIBLE);
				custom.setVisibility(View.VISIBLE);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// coinRate here is the fragment's field, set by the last loadCoinChoices.
						listener.onCustomChoice(coinRate);
					}
				});
			}
			return convertView;
		}
	}

	/**
	 * The adapter calls onChoiceSelected for preset cells and onCustomChoice for the trailing
	 * cell; the fragment's single listener implements both.
	 */
	private interface CoinChoiceListener {
		void onCustomChoice(int rate);

		void onChoiceSelected(CoinChoicesResponse.CoinChoice coinChoice);
	}
}

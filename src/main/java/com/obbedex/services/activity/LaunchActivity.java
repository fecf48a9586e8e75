package com.obbedex.services.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.MuMuPayCallback;
import com.obbedex.services.external.MuMuQuitCallback;
import com.obbedex.services.external.MuMuUser;
import com.obbedex.services.external.hex.AccountLoginFragment;
import com.obbedex.services.external.hex.ConfigManager;
import com.obbedex.services.external.hex.ConfirmDialogFragment;
import com.obbedex.services.external.hex.EventTracker;
import com.obbedex.services.external.hex.GiftFragment;
import com.obbedex.services.external.hex.GoodsInfoFragment;
import com.obbedex.services.external.hex.HistoryProvider;
import com.obbedex.services.external.hex.HttpCallback;
import com.obbedex.services.external.hex.LoginSmsFragment;
import com.obbedex.services.external.hex.MumuApi;
import com.obbedex.services.external.hex.OrderDetailResponse;
import com.obbedex.services.external.hex.PayChannelMapper;
import com.obbedex.services.external.hex.PayOrderState;
import com.obbedex.services.external.hex.UserInfoResponse;
import com.obbedex.services.external.hex.UserPayInfo;
import com.obbedex.services.external.hex.UserSession;
import com.obbedex.services.usercenter.coupon.CouponWalletFragment;
import com.obbedex.services.view.ToastUtil;

/**
 * The SDK's screen over the game: the login pages, the quit confirmation or the checkout. The SDK
 * starts it with the game's callback, which gets exactly one answer; closing the screen any other
 * way answers "cancelled" (login, with the reason a page gave), "stay" (quit) or "not paid" (pay).
 */
public class LaunchActivity extends BaseActivity {
    private static final String KEY_MODE = "mode";
    private static final int MODE_LOGIN = 1;
    private static final int MODE_QUIT = 2;
    private static final int MODE_PAY = 3;
    private static final int MODE_WALLET = 4;

    private static MuMuLoginCallback loginCallback;
    private static MuMuQuitCallback quitCallback;
    private static MuMuPayCallback payCallback;
    private static PayOrderState payOrder;
    private static String payNotifyUrl;
    private static int payOrderType;

    /** What the login pages share; leaving through it closes the screen. */
    private final HistoryProvider historyProvider = new HistoryProvider() {
        @Override
        public void onDismiss() {
            finish();
        }
    };

    public static void launchLogin(Activity activity, MuMuLoginCallback cb) {
        loginCallback = cb;
        start(activity, MODE_LOGIN);
    }

    public static void launchQuit(Activity activity, MuMuQuitCallback cb) {
        quitCallback = cb;
        start(activity, MODE_QUIT);
    }

    /**
     * Opens the checkout for the game's order; payType 1 is a game purchase, 2 buys SDK coins. cb
     * may be null when nobody waits for the answer.
     */
    public static void launchPay(Activity activity, String orderId, String productId, String productName, String price,
                                 String notifyUrl, MuMuPayCallback cb, String server, String roleId, int payType) {
        PayOrderState.Order order = new PayOrderState.Order();
        order.sn = orderId;
        order.productId = productId;
        order.productName = productName;
        order.price = price;
        order.server = server;
        order.roleId = roleId;
        payOrder = new PayOrderState(order);
        payNotifyUrl = notifyUrl;
        payOrderType = payType;
        payCallback = cb;
        start(activity, MODE_PAY);
    }

    /**
     * Opens the SDK's wallet on a tab ("wallet", "coin_recharge" or "coupon"), or with "gift" the
     * player's gift codes: the pages the user centre leads to.
     */
    public static void launchWallet(Activity activity, String page) {
        activity.startActivity(new Intent(activity, LaunchActivity.class).putExtra(KEY_MODE, MODE_WALLET).putExtra("page", page));
    }

    private static void start(Activity activity, int mode) {
        activity.startActivity(new Intent(activity, LaunchActivity.class).putExtra(KEY_MODE, mode));
    }

    private int mode() {
        return getIntent().getIntExtra(KEY_MODE, MODE_LOGIN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen made again by the system gets its pages back by itself.
        if (savedInstanceState != null) {
            return;
        }
        if (mode() == MODE_QUIT) {
            showQuitConfirm();
        } else if (mode() == MODE_PAY) {
            openCheckout();
        } else if (mode() == MODE_WALLET) {
            String page = getIntent().getStringExtra("page");
            showFragment("gift".equals(page) ? GiftFragment.newInstance() : CouponWalletFragment.newInstance(page));
        } else {
            // The first login page: the saved accounts once this device has logged in, else SMS.
            showFragment(historyProvider.getCount() > 0 ? new AccountLoginFragment() : new LoginSmsFragment());
        }
    }

    /**
     * Learns the account's pay settings and has the server make its order of the game's, then
     * shows the checkout; when either is refused the screen closes as failed.
     */
    private void openCheckout() {
        orderState = payOrder;
        final PayOrderState.Order order = payOrder.getOrderInfo();
        MumuApi.getInstance().fetchUserInfo(1, new HttpCallback<UserInfoResponse>(this) {
            @Override
            public void onSuccess(UserInfoResponse info) {
                ConfigManager.getInstance().savePayInfo(UserPayInfo.convert(info));
                MumuApi.getInstance().createOrder(order.sn, order.productId, order.productName, order.price, payNotifyUrl,
                        payOrderType, new HttpCallback<OrderDetailResponse>(LaunchActivity.this) {
                            @Override
                            public void onSuccess(OrderDetailResponse answer) {
                                payOrder.setOrderDetail(answer.data);
                                UserSession user = ConfigManager.getInstance().getCurrentSession();
                                showFragment(GoodsInfoFragment.newInstance(user.getUsername(), order.productName, order.price,
                                        payOrderType), true, "fragment_tag_goods_info");
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                refuse(msg);
                            }
                        });
            }

            @Override
            public void onFailure(int code, String msg) {
                refuse(msg);
            }
        });
    }

    private void refuse(String msg) {
        ToastUtil.show(this, msg);
        setPayResult(PayChannelMapper.PayResult.FAILED);
    }

    public HistoryProvider getHistoryProvider() {
        return historyProvider;
    }

    private void showQuitConfirm() {
        // The confirmation going away without an answer (the back key) closes the screen too.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
                if (f instanceof DialogFragment && !isChangingConfigurations()) {
                    finish();
                }
            }
        }, false);
        ConfirmDialogFragment.showConfirmCancel(this, -1, new ConfirmDialogFragment.ConfirmCallback() {
            @Override
            public void onConfirm() {
                MuMuQuitCallback cb = quitCallback;
                quitCallback = null;
                if (cb != null) {
                    cb.onQuit(true);
                }
                finish();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
    }

    /** A page logged the player in: the game gets the account and the screen closes. */
    @Override
    public void notifyLogin(MuMuUser user) {
        MuMuLoginCallback cb = loginCallback;
        loginCallback = null;
        if (cb != null) {
            cb.onLoginSuccess(user);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!isFinishing()) {
            return;
        }
        if (mode() == MODE_QUIT) {
            MuMuQuitCallback cb = quitCallback;
            quitCallback = null;
            if (cb != null) {
                cb.onQuit(false);
            }
        } else if (mode() == MODE_PAY) {
            MuMuPayCallback cb = payCallback;
            payCallback = null;
            // Closed with no result set: the page it was on tells whether it was paid.
            PayChannelMapper.PayResult result = payResult != null ? payResult
                    : payState == PayChannelMapper.PayState.SUCCESS ? (payType == 2 ? PayChannelMapper.PayResult.CHARGE_SDK_COIN : PayChannelMapper.PayResult.SUCCESS)
                    : payState == PayChannelMapper.PayState.FAILED ? PayChannelMapper.PayResult.FAILED : PayChannelMapper.PayResult.CANCELED;
            EventTracker.trackPaymentResult(result.getCode(), payOrder);
            if (cb != null) {
                cb.onPayResult(result.getCode(), result.name().toLowerCase());
            }
        } else if (mode() == MODE_LOGIN) {
            MuMuLoginCallback cb = loginCallback;
            loginCallback = null;
            if (cb != null) {
                cb.onLoginFailed(1, cancelMessage != null ? cancelMessage : "cancel");
            }
        }
    }
}

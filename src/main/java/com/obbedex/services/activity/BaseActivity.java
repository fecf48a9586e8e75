/*
 * The screen that holds the SDK's pages. Each page is a fragment shown in the window's content over
 * the one before, as a back-stack entry named by its tag. The back key goes to the page on top
 * first (BackPressListener) and otherwise back one page; from the first page it closes the screen.
 */
package com.obbedex.services.activity;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.obbedex.services.external.MuMuUser;
import com.obbedex.services.external.hex.BackPressListener;
import com.obbedex.services.external.hex.PayChannelMapper;
import com.obbedex.services.external.hex.PayOrderState;

public class BaseActivity extends FragmentActivity {

    /** Why the login was given up, for the screen to report when it closes. */
    protected String cancelMessage;

    /** The order a checkout pays; null outside a checkout. */
    public PayOrderState orderState;
    /** Where the checkout's payment is, and the result it ends with once set. */
    protected PayChannelMapper.PayState payState = PayChannelMapper.PayState.IDLE;
    protected PayChannelMapper.PayResult payResult;
    /** 1 a game purchase, 2 a purchase of SDK coins. */
    protected int payType;

    /**
     * Shows the page in the current one's place, with the animations given (0 for none); with over
     * the current page stays under it, hidden, keeping its views and what was typed. Without
     * addToBackStack the page takes the current page's place, so going back skips that one.
     */
    private void show(Fragment fragment, int enterAnim, int exitAnim, boolean addToBackStack, String tag, boolean over) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment current = manager.findFragmentById(android.R.id.content);
        // Reordered, the pop runs with the new page's transaction, so the page under is not rebuilt.
        FragmentTransaction transaction = manager.beginTransaction().setReorderingAllowed(true).setCustomAnimations(enterAnim, exitAnim);
        if (!addToBackStack) {
            manager.popBackStack();
        }
        if (over && addToBackStack && current != null) {
            transaction.hide(current).add(android.R.id.content, fragment, tag);
        } else {
            transaction.replace(android.R.id.content, fragment, tag);
        }
        transaction.addToBackStack(tag).commit();
    }

    public void showFragment(Fragment fragment, int enterAnim, int exitAnim, boolean addToBackStack) { show(fragment, enterAnim, exitAnim, addToBackStack, null, false); }

    public void showFragment(Fragment fragment, boolean addToBackStack, String tag) { show(fragment, 0, 0, addToBackStack, tag, false); }

    public void showFragment(Fragment fragment, boolean addToBackStack) { show(fragment, 0, 0, addToBackStack, null, false); }

    public void showFragment(Fragment fragment) { show(fragment, 0, 0, true, null, false); }

    public void addFragment(Fragment fragment, boolean addToBackStack, String tag) { show(fragment, 0, 0, addToBackStack, tag, true); }

    public void addFragment(Fragment fragment) { show(fragment, 0, 0, true, null, true); }

    public boolean isRootPage() {
        return getSupportFragmentManager().getBackStackEntryCount() <= 1;
    }

    /** Goes back one page; on the first page it does nothing and returns false. */
    public boolean handleBack() {
        return !isRootPage() && getSupportFragmentManager().popBackStackImmediate();
    }

    /** Goes back one page, or closes the screen from the first page. */
    public void goBack() {
        if (!handleBack()) {
            finish();
        }
    }

    /** Goes back to the page shown under the tag. */
    public void popToFragment(String tag) {
        getSupportFragmentManager().popBackStackImmediate(tag, 0);
    }

    /** Takes away the page shown under the tag and those over it; with none left the screen closes. */
    public void removeFragment(String tag) {
        FragmentManager manager = getSupportFragmentManager();
        manager.popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (manager.getBackStackEntryCount() == 0) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment top = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (!(top instanceof BackPressListener && ((BackPressListener) top).onBackPressed())) {
            goBack();
        }
    }

    /**
     * Whether the close buttons are to be ignored: the screen is closing already (a page gave the
     * login or the pay result), so the close has been handled.
     */
    public boolean interceptClose() {
        return isFinishing();
    }

    public void notifyCancel(String message) {
        cancelMessage = message;
    }

    /** A page logged the player in: the screen closes (LaunchActivity tells the game first). */
    public void notifyLogin(MuMuUser user) {
        finish();
    }

    /** Runs the task on the main thread later, even if this screen has closed by then. */
    public void postToActivity(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public void setPayState(PayChannelMapper.PayState state) {
        payState = state;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    /** Ends the checkout with this result, which the screen reports as it closes. */
    public void setPayResult(PayChannelMapper.PayResult result) {
        payResult = result;
        finish();
    }

    public void setDialogSize(int width, int height) {
        getWindow().setLayout(width, height);
    }

    /** Shows the page in the current page's place. */
    public void replaceFragment(Fragment fragment) { showFragment(fragment, false); }
}

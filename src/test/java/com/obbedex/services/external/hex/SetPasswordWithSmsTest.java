/*
 * Runs SetPasswordWithSmsFragment in a plain BaseActivity over an empty page. The mobile and its
 * SMS code go into the two fields, then, once the same fields switch to password input, the new
 * password goes in twice. The test ends by logging in at the backend with the mobile and the new
 * password.
 */
package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.widget.EditText;

import com.obbedex.services.activity.BaseActivity;
import com.obbedex.services.activity.ResourceHelper;
import com.obmelor.xianxia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/** A forgotten password: the mobile's SMS code, then the new password, which then logs in. */
@RunWith(RobolectricTestRunner.class)
public class SetPasswordWithSmsTest {

    /**
     * Polls up to 400 times at 5 ms, about 2 seconds plus idling, and returns without failing on a
     * timeout.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theSmsCodeLetsANewPasswordBeSet() throws Exception {
        Backend backend = new Backend();
        String mobile = "13700000001";
        // The mobile needs an account first, so it is logged in at the backend before the page
        // runs.
        backend.login(mobile);
        final BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ResourceHelper.init(screen);
        Bundle args = new Bundle();
        // The page's title is passed in as a string resource id under "title".
        args.putInt("title", R.string.mumu_sdk_user_center_set_pw_title);
        final SetPasswordWithSmsFragment page = new SetPasswordWithSmsFragment();
        page.setArguments(args);
        // An empty fragment is shown first so the page sits on top of another; the test later
        // waits for the page to be removed.
        screen.showFragment(new Fragment());
        screen.showFragment(page);
        shadowOf(Looper.getMainLooper()).idle();

        final EditText first = screen.findViewById(R.id.mumu_sdk_edittext_layout_1).findViewById(R.id.mumu_sdk_input_edittext);
        EditText second = screen.findViewById(R.id.mumu_sdk_edittext_layout_2).findViewById(R.id.mumu_sdk_input_edittext);
        first.setText(mobile);
        second.setText(backend.sms(mobile));
        screen.findViewById(R.id.mumu_sdk_input_button).performClick();
        // The SMS step ends when the first field leaves number input; it then expects text
        // password input for the new password.
        until(() -> first.getInputType() != InputType.TYPE_CLASS_NUMBER);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, first.getInputType());

        first.setText("newpass1");
        second.setText("newpass1");
        screen.findViewById(R.id.mumu_sdk_input_button).performClick();
        // Success removes the page, so the test waits until it is no longer added.
        until(() -> !page.isAdded());
        // Code 0 from a password login with the new password shows that the password was changed.
        assertEquals(0, Backend.<LoginResponse>call(a -> MumuApi.getInstance().loginWithPassword(mobile, "newpass1", a)).code);
    }
}

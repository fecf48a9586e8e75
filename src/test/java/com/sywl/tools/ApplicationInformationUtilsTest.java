package com.sywl.tools;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationInformationUtilsTest {

    @Test
    public void deviceStringFallsBackToAndroidIdAndJoinsTheRhParams() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        ApplicationInformationUtils info = ApplicationInformationUtils.getInstance();

        assertEquals("9774d56d682e549c", info.getDevStr(context));
        JSONObject rh = new JSONObject(info.getRHParams(context));
        assertEquals("com.obmelor.xianxia", rh.getString("packageName"));
        assertEquals("9774d56d682e549c", rh.getString("androidId"));
        assertEquals("", rh.getString("oaid"));
    }
}

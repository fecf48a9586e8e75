package com.obbedex.services.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.obmelor.xianxia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceHelperTest {

    @Test
    public void findsByTypeAndNameAndNothingForAnEmptyOne() {
        ResourceHelper.init(Robolectric.buildActivity(Activity.class).get());
        assertEquals(R.string.app_name, ResourceHelper.getResourceId("string", "app_name"));
        assertEquals(0, ResourceHelper.getId("string", "no_such_name"));
        assertEquals(0, ResourceHelper.getResourceId("string", ""));
        assertEquals(0, ResourceHelper.getResourceId("", "app_name"));
    }
}

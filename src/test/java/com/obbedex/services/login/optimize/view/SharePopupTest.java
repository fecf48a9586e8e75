package com.obbedex.services.login.optimize.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.DimenUtil;
import com.obmelor.xianxia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** In the saved-account drop-down a row picks its account and × takes it away. */
@RunWith(RobolectricTestRunner.class)
public class SharePopupTest {

    @Test
    public void aRowSelectsAndTheCrossRemoves() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResourceHelper.init(activity);
        DimenUtil.init(activity);
        final List<String> events = new ArrayList<>();
        SharePopup popup = SharePopup.createPopup(activity, Arrays.asList("13800000001", "10002"), new SharePopup.ShareLoginCallback() {
            @Override
            public void onSelect(String name) {
                events.add("select " + name);
            }

            @Override
            public void onRemove(String name) {
                events.add("remove " + name);
            }

            @Override
            public void onDismiss() {
            }
        });
        ListView list = (ListView) ((ViewGroup) popup.getContentView()).getChildAt(1);
        ListAdapter adapter = list.getAdapter();
        View row = adapter.getView(0, null, list);
        row.performClick();
        row.findViewById(R.id.mumu_sdk_input_share_remove).performClick();
        assertEquals(Arrays.asList("select 13800000001", "remove 13800000001"), events);
        assertEquals(1, adapter.getCount());
    }
}

package com.obbedex.services.external.hex;

import com.obbedex.services.activity.BaseActivity;

/** Moves a screen's pages by tag. */
public final class FragmentNavigator {
    private FragmentNavigator() {
    }

    /** Goes back to the page shown under the tag; inclusive takes that page away too. */
    public static void navigateTo(BaseActivity activity, String tag, boolean inclusive) {
        if (inclusive) {
            activity.removeFragment(tag);
        } else {
            activity.popToFragment(tag);
        }
    }
}

package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/** The page a passed verification leads to: binding the new phone with its ticket. */
public final class TicketHelper {
    private TicketHelper() {
    }

    public static Fragment build(String ticket) {
        Bundle args = new Bundle();
        args.putInt("bind_type", 2);
        args.putString(BaseFragment.KEY_TICKET, ticket);
        Fragment fragment = new BindPhoneFragment();
        fragment.setArguments(args);
        return fragment;
    }
}

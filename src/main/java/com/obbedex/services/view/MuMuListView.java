package com.obbedex.services.view;

import android.content.Context;
import android.widget.ListView;

/** A list whose scroll extent, range and offset can be read, for MuMuVerticalScrollBar. */
public class MuMuListView extends ListView {

    public MuMuListView(Context context) {
        super(context);
    }

    public int getVerticalScrollExtent() {
        return computeVerticalScrollExtent();
    }

    public int getVerticalScrollRange() {
        return computeVerticalScrollRange();
    }

    public int getVerticalScrollOffset() {
        return computeVerticalScrollOffset();
    }
}

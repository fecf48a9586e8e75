package com.obbedex.services.external.hex;

import java.util.ArrayList;

/**
 * The bubbles the floating ball shows one after another; the ball's badge counts them.
 */
public class BallTipsConfig {
    public ArrayList<BallTip> items = new ArrayList<>();
    /** 1: no red dot on the ball, 2: a red dot. */
    public int showRedDot;
    public String popupUrl;

    public static class BallTip {
        public String tips;
        /** The page a tap on the bubble opens. */
        public String url;
        /** 2: gift, 1 and 3 to 6: coupon, 7: notice. */
        public int bubbleType;
    }
}

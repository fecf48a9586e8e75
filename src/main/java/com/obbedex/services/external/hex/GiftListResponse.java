package com.obbedex.services.external.hex;

import java.util.ArrayList;

/**
 * The user's gift codes.
 */
public class GiftListResponse extends BaseResponse {
    private ArrayList<GiftItem> giftList;

    public ArrayList<GiftItem> getGiftList() {
        return giftList;
    }

    /**
     * One gift: its code (sn), what it gives (content), how to redeem it, and its validity in
     * seconds. more is the list's own state for the instructions (0 unmeasured, 1 one line,
     * 2 collapsed, 3 expanded).
     */
    public static class GiftItem {
        private String name;
        private String content;
        private String sn;
        private String instructions;
        private long beginUseTime;
        private long expiredTime;
        private boolean expired;
        private byte more;

        public String getName() {
            return name;
        }

        public String getContent() {
            return content;
        }

        public String getSn() {
            return sn;
        }

        public String getInstructions() {
            return instructions;
        }

        public long getBeginUseTime() {
            return beginUseTime;
        }

        public long getExpiredTime() {
            return expiredTime;
        }

        public boolean isExpired() {
            return expired;
        }

        public byte getMore() {
            return more;
        }

        public void setMore(byte more) {
            this.more = more;
        }
    }
}

package com.obbedex.services.external.hex;

import java.util.ArrayList;

/**
 * The coin balance, coins per yuan (rate) and the price levels coins are sold at; a custom amount
 * is ordered as customChoiceId.
 */
public class CoinChoicesResponse extends BaseResponse {
    public Data data;

    public static class Data {
        public int balance;
        public int rate;
        public int customChoiceId;
        public ArrayList<CoinChoice> choices;
    }

    /**
     * One price level: price in yuan, the coins it gives and an optional badge image URL (label).
     */
    public static class CoinChoice {
        public int choiceId;
        public int price;
        public int coins;
        public String label;

        public int getChoiceId() {
            return choiceId;
        }
    }
}

package com.dataeye;

/**
 * REPLACEMENT of the DataEye SDK's item calls (see DCRecorder).
 */
public class DCItem {
    public static void buy(String itemId, String itemType, int itemCount, int virtualCurrency,
                           String currencyType, String consumePoint) {
        DCRecorder.record("DCItem.buy", itemId, itemType, itemCount, virtualCurrency, currencyType, consumePoint);
    }

    public static void get(String itemId, String itemType, int itemCount, String reason) {
        DCRecorder.record("DCItem.get", itemId, itemType, itemCount, reason);
    }

    public static void consume(String itemId, String itemType, int itemCount, String reason) {
        DCRecorder.record("DCItem.consume", itemId, itemType, itemCount, reason);
    }
}

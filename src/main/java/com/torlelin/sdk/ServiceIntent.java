/*
 * Builds an explicit intent aimed at AnalyticsService and fills it with the current
 * RemoteConfigSync settings as string extras. populateExtras passes each setting to
 * putEncodedString with a key decoded from the byte table. That method adds a shared decoded
 * prefix to the key and skips null values. decodeString rebuilds each key and the prefix from the
 * table on every call and interns the result.
 */
package com.torlelin.sdk;

import android.content.Context;
import android.content.Intent;

final class ServiceIntent extends Intent {
    private static int decodeKey = 0x8e;
    private static final byte[] encodedStrings = {1,-24,74,-81,-11,2,9,-2,3,34,-30,-14,18,-4,4,-12,42,-36,-5,16,-12,-3,22,-10,-2,9,28,-24,-16,18,-6,-4,39,-46,1,-2,36,-30,-3,0,44,-36,-5,16,-12,-3,22,-10,3,18,-1,-7,3,-4,8,21,-27,-5,4,16,-1,29,6,0,39,-46,1,-2,36,-30,4,1,36,-36,-5,16,-12,-3,22,-10,-11,3,64,-70,6,16,-10,-12,6,12,7,-15,70,-68,16,-6,0,39,-46,1,-2,36,-30,-3,0,44,-36,-5,16,-12,-3,22,-10,3,18,-1,-7,3,-4,8,27,-33,12,0,29,6,2,4,1,24,-29,19,-5,3,33,-40,14,0,-9,8,2,-4,-4,0,52,-46,1,-2,48,-32,-6,-7,20,18,-30,-3,0,44,-36,-5,16,-12,-3,22,-10,-4,-4,0,52,-46,1,-2,36,-30,-3,0,44,-36,-5,16,-12,-3,22,-10,13,-22,49,-32,-9,0,6,-2,-6,39,-21,-16,22,-4,39,-46,1,-2,36,-30,4,1,36,-36,-5,16,-12,-3,22,-10,-15,4,-7,5,15,-12,43,-32,-9,0,6,-2,-6,42,-30,-3,0,44,-36,-5,16,-12,-3,22,-10,2,4,1,24,-29,19,-5,3,29,-36,-5,16,-12,-3,22,-10};

    ServiceIntent(Context context) {
        // Naming the component class makes the intent explicit, so it is delivered to that service
        // rather than resolved by action.
        super(context, AnalyticsService.class);
    }

    /**
     * Uses the same prefixing as putEncodedString, but for an int, so there is no null case.
     */
    private void putEncodedInt(String key, int value) {
        putExtra(decodeString((short) (decodeKey | 17), encodedStrings[6], (byte) (encodedStrings[12] - 1)) + key, value);
    }

    private void putEncodedString(String key, String value) {
        // A null setting adds no extra at all, so the receiving side finds the extra missing
        // instead of holding null.
        if (value != null) {
            putExtra(decodeString((short) (decodeKey | 17), encodedStrings[6], (byte) (encodedStrings[12] - 1)) + key, value);
        }
    }

    /**
     * The constructor adds no extras, so this must be called before the intent is sent. Each call
     * decodes every key again. putExtra replaces an extra of the same name, so calling this twice
     * does not duplicate entries.
     */
    final void populateExtras() {
        putEncodedString(decodeString((short) 215, encodedStrings[39], encodedStrings[54]), RemoteConfigSync.logLevel);
        putEncodedString(decodeString((short) 126, encodedStrings[62], encodedStrings[39]), RemoteConfigSync.apiKey);
        putEncodedString(decodeString((short) (decodeKey | 49), encodedStrings[54], encodedStrings[39]), RemoteConfigSync.appId);
        putEncodedString(decodeString((short) 176, (byte) (-encodedStrings[23]), encodedStrings[136]), RemoteConfigSync.flushIntervalSec);
        putEncodedString(decodeString(encodedStrings[16], (byte) (-encodedStrings[23]), encodedStrings[12]), RemoteConfigSync.reportIntervalSec);
        putEncodedString(decodeString((short) (decodeKey + 1), (byte) (-encodedStrings[23]), encodedStrings[136]), RemoteConfigSync.sessionIntervalSec);
        putEncodedString(decodeString((short) 208, (byte) (-encodedStrings[23]), encodedStrings[12]), RemoteConfigSync.pingIntervalSec);
        putEncodedString(decodeString(encodedStrings[2], encodedStrings[89], (byte) (-encodedStrings[4])), RemoteConfigSync.maxCacheAgeSec);
        putEncodedString(decodeString((short) 98, (byte) (encodedStrings[12] - 1), (byte) (-encodedStrings[4])), RemoteConfigSync.maxEventsPerBatch);
        putEncodedString(decodeString((short) (encodedStrings[129] + 1), encodedStrings[12], encodedStrings[12]), RemoteConfigSync.backoffSec);
        putEncodedString(decodeString((short) 55, encodedStrings[62], encodedStrings[90]), RemoteConfigSync.payloadLimit);
        // The same table byte serves as the length argument and, plus 4, as the value base.
        byte b = encodedStrings[184];
        putEncodedString(decodeString((short) 235, b, (byte) (b + 4)), RemoteConfigSync.configCacheSec);
        putEncodedString(decodeString(encodedStrings[39], encodedStrings[6], encodedStrings[14]), RemoteConfigSync.timeoutSec);
        byte b2 = encodedStrings[54];
        putEncodedString(decodeString((short) 113, b2, encodedStrings[14]), decodeString((short) 113, b2, encodedStrings[14]));
    }

    // Rebuilds a string from the table: each char follows from the previous one and the next table byte.
    private static String decodeString(short indexBase, int lengthDelta, short valueBase) {
        // Reading starts at table index 239 - indexBase. The first char code is 116 - valueBase,
        // and each later one is the previous code minus the next table byte plus 1, across 8 +
        // lengthDelta chars. Example: indexBase 215 with lengthDelta 2 reads table indexes 24 to
        // 32 for a 10-char string.
        int index = 238 - indexBase;
        byte[] table = encodedStrings;
        int value = 116 - valueBase;
        int length = 8 + lengthDelta;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos = 0;
        if (table == null) {
            value = (-index) + value + 1;
        }
        while (true) {
            index++;
            out[pos] = (byte) value;
            int next = pos + 1;
            if (pos == last) {
                // Interning lets equal decoded keys share one String instance across calls.
                return new String(out, 0).intern();
            }
            value = (-table[index]) + value + 1;
            pos = next;
        }
    }
}

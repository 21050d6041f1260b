/*
 * Keeps one string value per store id in an app-private SharedPreferences file, going through a
 * backend object and a store object that are built by reflection. The constructor has to run
 * first: it opens the file, builds the backend from the context and a decoded argument, and then
 * builds the store over the preferences and that backend. Reading, writing and clearing each
 * rebuild the same key, which is a decoded prefix followed by the store id, and then call a method
 * on the store by reflection. Every string comes from a byte table through decodeString, and every
 * failure leaves through sneakyThrow as an unchecked throw.
 */
package com.torlelin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceStore {
    private static int decodeKey = 0x51;
    private static final byte[] encodedStrings = {74,-118,-15,110,39,-6,-3,-80,80,-15,9,-3,1,0,39,-6,-3,-30,17,9,-3,1,0,-38,32,-15,-1,11,35,-11,-13,-21,17,9,-3,1,0};
    /**
     * Built in the constructor and passed into the store's constructor; no other method reads it.
     */
    private Object backend;
    /**
     * Receiver of the reflective call in each of the three accessor methods.
     */
    private Object store;
    /**
     * Appended to the key prefix, so instances with different ids keep separate entries in the
     * same preferences file.
     */
    private int storeId;

    /**
     * Opens the preferences file in private mode and builds the backend and the store over it,
     * passing true as the store's boolean argument.
     */
    public PreferenceStore(Context context, int storeId) {
        try {
            this.storeId = storeId;
            byte b = encodedStrings[13];
            SharedPreferences sharedPreferences =
                    context.getSharedPreferences(decodeString((byte) 7, b, b).intern(), Context.MODE_PRIVATE);
            byte b1 = (byte) (encodedStrings[27] + 1);
            decodeString(b1, (byte) (b1 & 23), encodedStrings[13]).intern();
            byte b2 = (byte) (encodedStrings[27] + 1);
            String backendArg = decodeString(b2, (byte) (b2 & 23), encodedStrings[13]).intern();
            try {
                // Reflective calls report a failure wrapped in another exception; rethrowing the
                // cause gives the caller the exception the constructor itself raised.
                this.backend = ReflectionHelper.loadClass("com.torlelin.sdk.\u02cd").getDeclaredConstructor(Context.class, String.class).newInstance(context, backendArg);
            } catch (Throwable e) {
                throw e.getCause();
            }
            try {
                // The store's constructor takes the preferences, the backend created just above
                // and a boolean, so the backend must exist before this call.
                this.store = ReflectionHelper.loadClass("com.torlelin.sdk.coN").getDeclaredConstructor(SharedPreferences.class, ReflectionHelper.loadClass("com.torlelin.sdk.\u02cd"), Boolean.TYPE).newInstance(sharedPreferences, this.backend, true);
            } catch (Throwable e) {
                throw e.getCause();
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Returns the store method's result for this instance's key, cast to String, with an empty
     * string passed as the second argument.
     */
    public final String getStoredValue() throws com.torlelin.sdk.BackendException {
        try {
            byte b = encodedStrings[13];
            // The key is the prefix plus the id: with storeId 3, the key is the decoded prefix
            // followed by the digit 3.
            String key = decodeString(b, (byte) (b + 5), encodedStrings[12]).intern() + this.storeId;
            try {
                return (String) ReflectionHelper.loadClass("com.torlelin.sdk.coN")
                        .getDeclaredMethod("\u02cb", String.class, String.class).invoke(this.store, key, "");
            } catch (Throwable e) {
                throw e.getCause();
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    public final void putStoredValue(String value) {
        try {
            byte b = encodedStrings[13];
            String key = decodeString(b, (byte) (b + 5), encodedStrings[12]).intern() + this.storeId;
            try {
                ReflectionHelper.loadClass("com.torlelin.sdk.coN")
                        .getDeclaredMethod("\u02ca", String.class, String.class).invoke(this.store, key, value);
            } catch (Throwable e) {
                throw e.getCause();
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Writes an empty string under the same key, through the same method name that putStoredValue
     * uses.
     */
    public final void clearStoredValue() {
        try {
            byte b = encodedStrings[13];
            String key = decodeString(b, (byte) (b + 5), encodedStrings[12]).intern() + this.storeId;
            try {
                ReflectionHelper.loadClass("com.torlelin.sdk.coN")
                        .getMethod("\u02ca", String.class, String.class).invoke(this.store, key, "");
            } catch (Throwable e) {
                throw e.getCause();
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Rebuilds a string from the table: each char follows from the previous one and the next table byte.
    private static String decodeString(byte indexBase, short lengthDelta, int valueBase) {
        // Reading starts one past index 27 - 2*indexBase. The first char code is valueBase*10+74,
        // and each later one is the previous code plus the next table byte plus 2. Example:
        // lengthDelta 5 gives a 10-char string that consumes 9 table bytes.
        int index = 27 - indexBase * 2;
        int value = valueBase * 10 + 74;
        int length = 15 - lengthDelta;
        byte[] table = encodedStrings;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos = 0;
        if (table == null) {
            value = index + value + 2;
        }
        while (true) {
            out[pos] = (byte) value;
            if (pos == last) {
                // Each char takes the byte's low 8 bits with a zero high byte.
                return new String(out, 0);
            }
            index++;
            byte delta = table[index];
            pos++;
            value = delta + value + 2;
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

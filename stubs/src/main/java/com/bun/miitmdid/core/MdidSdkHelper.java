// Stand-in for the device-identifier SDK: reports at once that the device is supported, with an
// OAID derived from the device's ANDROID_ID.
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;

import com.bun.miitmdid.supplier.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {
    /** Returned when the result was already delivered through the listener. */
    public static final int INIT_OK = 0;

    public static int InitSdk(Context context, boolean isEnableLog, IIdentifierListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String oaid = androidId == null ? "00000000-0000-0000-0000-000000000000"
                : UUID.nameUUIDFromBytes(("oaid:" + androidId).getBytes()).toString();
        if (listener != null) {
            listener.OnSupport(true, new IdSupplier() {
                @Override
                public String getOAID() {
                    return oaid;
                }

                @Override
                public void shutDown() {
                }
            });
        }
        return INIT_OK;
    }
}

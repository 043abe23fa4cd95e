// Stand-in for the MSA OAID SDK (it can't be had here): the device's OAID is a UUID made once and
// kept in the app's data; it is answered on the main looper.
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {

    public static int InitSdk(Context context, boolean getOaid, final IIdentifierListener listener) {
        SharedPreferences preferences = context.getSharedPreferences("msa_oaid", Context.MODE_PRIVATE);
        String saved = preferences.getString("oaid", null);
        if (saved == null) {
            saved = UUID.randomUUID().toString();
            preferences.edit().putString("oaid", saved).apply();
        }
        final String oaid = saved;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.OnSupport(true, new IdSupplier() {
                    @Override
                    public String getOAID() {
                        return oaid;
                    }
                });
            }
        });
        return 0;
    }
}

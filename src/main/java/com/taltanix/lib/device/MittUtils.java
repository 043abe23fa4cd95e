/*
 * A fresh instance works per call. The OAID comes back through the AppIdsUpdater callback once the
 * SDK reports, not as a return value of getDeviceIds.
 */
package com.taltanix.lib.device;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * Asks the MSA SDK for the device's OAID and hands it on once it arrives.
 */
public class MittUtils {

    public void getDeviceIds(Context context, final AppIdsUpdater appIdsUpdater) {
        MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                // With a null updater the answer is dropped. With a null supplier the OAID passed
                // on is null, and isSupport is passed as reported.
                if (appIdsUpdater != null) {
                    appIdsUpdater.OnIdsAvailed(isSupport, idSupplier == null ? null : idSupplier.getOAID());
                }
            }
        });
    }

    public interface AppIdsUpdater {
        void OnIdsAvailed(boolean isSupport, String oaid);
    }
}

// Stand-in for the Play Store's in-app billing service interface (com.android.vending.billing,
// the AIDL IInAppBillingService): getPurchases lists the owned items of a type, getBuyIntent
// answers a purchase with the store's purchase page. There is no store here: a bind to it gets
// no service, or one that Stub.asInterface can't read (a remote one), and the app then counts
// every item as unpaid and can't buy one.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    /**
     * Answers a Bundle with "RESPONSE_CODE" (0 = ok) and "INAPP_PURCHASE_ITEM_LIST", the SKUs
     * owned.
     */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    /**
     * Answers a Bundle with "RESPONSE_CODE" (0 = ok) and "BUY_INTENT", the PendingIntent of the
     * store's purchase page for the item.
     */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind a binder from this process; null for none or a remote one. */
        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) {
                return (IInAppBillingService) local;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

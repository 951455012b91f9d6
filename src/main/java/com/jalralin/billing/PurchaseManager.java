package com.jalralin.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The in-app purchase state. init binds the store's billing service and asks it which items
 * this app owns; the state listener then hears whether the remove-ads item is purchased. A
 * listener set later hears the known state once the main thread is free again, so an activity
 * that sets it in onCreate has its views by then. buy opens the store's purchase page; its
 * answer comes back to the activity's onActivityResult as REQUEST_BUY, which asks the store
 * again. Without a billing service, or when the store answers with an error, nothing counts as
 * purchased and nothing can be bought.
 */
public final class PurchaseManager {

    public interface PurchaseStateListener {
        void onPurchaseStateChanged(String sku, boolean purchased);
    }

    public static final String SKU_REMOVE_ADS = "com.jalralin.instashou.remove.ads";
    public static final int REQUEST_BUY = 1001;
    static final String BILLING_BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    static final String BILLING_PACKAGE = "com.android.vending";
    private static final int BILLING_API_VERSION = 3;

    private static PurchaseManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<String> ownedSkus = new HashSet<String>();
    private IInAppBillingService billingService;
    private PurchaseStateListener stateListener;
    private boolean bound;
    private boolean queried;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
            queryPurchases();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }
    };

    private PurchaseManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PurchaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new PurchaseManager(context);
        }
        return instance;
    }

    public static void init(Context context) {
        getInstance(context).bindBillingService();
    }

    public void setStateListener(PurchaseStateListener listener) {
        stateListener = listener;
        if (queried) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyState();
                }
            });
        }
    }

    private void bindBillingService() {
        if (bound) {
            return;
        }
        Intent intent = new Intent(BILLING_BIND_ACTION);
        intent.setPackage(BILLING_PACKAGE);
        try {
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (!bound) {
            queryPurchases();
        }
    }

    /**
     * Opens the store's purchase page for the item; false when the store offers none.
     */
    public boolean buy(Activity activity, String sku) {
        Bundle answer = null;
        if (billingService != null) {
            try {
                answer = billingService.getBuyIntent(BILLING_API_VERSION, context.getPackageName(), sku, "inapp", null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        PendingIntent page = answer != null && answer.getInt("RESPONSE_CODE", -1) == 0
                ? (PendingIntent) answer.getParcelable("BUY_INTENT") : null;
        if (page == null) {
            return false;
        }
        try {
            activity.startIntentSenderForResult(page.getIntentSender(), REQUEST_BUY, new Intent(), 0, 0, 0);
            return true;
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void queryPurchases() {
        ownedSkus.clear();
        if (billingService != null) {
            try {
                Bundle owned = billingService.getPurchases(BILLING_API_VERSION, context.getPackageName(), "inapp", null);
                if (owned != null && owned.getInt("RESPONSE_CODE", -1) == 0) {
                    ArrayList<String> skus = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    if (skus != null) {
                        ownedSkus.addAll(skus);
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        queried = true;
        notifyState();
    }

    private void notifyState() {
        if (stateListener != null) {
            stateListener.onPurchaseStateChanged(SKU_REMOVE_ADS, ownedSkus.contains(SKU_REMOVE_ADS));
        }
    }
}

/*
 * Wraps InAppBillingService. startSetup only marks the helper ready; queries read the service's
 * purchase strings on the main thread; and a purchase starts the store's buy intent through the
 * host activity. The pending flow's request code and listener are kept until handleActivityResult
 * takes the matching result and reports one IabResult with either a parsed Purchase or null.
 */
package com.dorvovan.myrecipes.inappbilling.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

/**
 * Talks to the store's in-app billing service: set-up, the owned purchases and the purchase flow.
 * The flow's answer comes back through the host activity, which hands its onActivityResult to
 * handleActivityResult. Queries and purchases throw IllegalStateException before set-up and after
 * dispose.
 */
public class IabHelper {

    static final int BILLING_RESPONSE_RESULT_OK = InAppBillingService.RESULT_OK;
    /**
     * Reported for a missing or unparsable answer, and for a failed purchase whose response code
     * still reads OK.
     */
    private static final int RESPONSE_BAD_DATA = -1;

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /**
     * Posts to the main looper so that inventory listeners run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mSetupDone;
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public void startSetup() {
        mSetupDone = true;
    }

    /**
     * Reads the owned purchases and reports them on the main thread.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        checkSetupDone();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // dispose may run between posting and running; the listener is then never called.
                if (!mSetupDone) {
                    return;
                }
                Inventory inventory = new Inventory();
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                try {
                    for (String data : InAppBillingService.getPurchases()) {
                        inventory.addPurchase(new Purchase(data));
                    }
                } catch (JSONException e) {
                    result = new IabResult(RESPONSE_BAD_DATA, "Bad purchase data: " + e.getMessage());
                }
                listener.onQueryInventoryFinished(result, inventory);
            }
        });
    }

    /**
     * Opens the store's purchase screen for sku; handleActivityResult with requestCode ends it.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone();
        // Only one flow is pending at a time: a second launch replaces the request code and
        // listener of the first.
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        act.startActivityForResult(InAppBillingService.getBuyIntent(act, sku, extraData), requestCode);
    }

    /**
     * Returns false for a result that is not the pending purchase flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the listener runs, so a later result with the same code returns false.
        mPurchaseListener = null;

        int response = data == null ? RESPONSE_BAD_DATA
                : data.getIntExtra(InAppBillingService.RESPONSE_CODE, RESPONSE_BAD_DATA);
        String purchaseData = data == null ? null : data.getStringExtra(InAppBillingService.INAPP_PURCHASE_DATA);
        // A cancel by the user, a failing response or missing purchase data all count as failure.
        // E.g. RESULT_CANCELED with response OK is reported as -1, so an OK result always comes
        // with a Purchase.
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK || purchaseData == null) {
            listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK
                    ? RESPONSE_BAD_DATA : response, "Purchase not completed."), null);
            return true;
        }
        try {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful."),
                    new Purchase(purchaseData));
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(RESPONSE_BAD_DATA, "Bad purchase data: " + e.getMessage()), null);
        }
        return true;
    }

    public void dispose() {
        mSetupDone = false;
        // Drops the pending listener, so a result that arrives later returns false and goes to the
        // activity.
        mPurchaseListener = null;
    }

    private void checkSetupDone() {
        if (!mSetupDone) {
            throw new IllegalStateException("IabHelper is not set up.");
        }
    }
}

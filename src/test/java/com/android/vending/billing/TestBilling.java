package com.android.vending.billing;

/**
 * For tests alone: sets the billing stand-in paid, so that purchases go through, or unpaid again,
 * which forgets what was bought.
 */
public final class TestBilling {

    private TestBilling() {
    }

    public static void setPaid(boolean paid) {
        synchronized (InAppBillingService.class) {
            InAppBillingService.sPaid = paid;
            if (!paid) {
                InAppBillingService.sOwned.clear();
            }
        }
    }
}

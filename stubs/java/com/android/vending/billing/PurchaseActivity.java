package com.android.vending.billing;

// Stands in for Google Play's purchase screen: it answers at once through InAppBillingService
// (unpaid unless a test set it paid) and returns that answer as its activity result.

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String data = InAppBillingService.buy(getIntent().getStringExtra(InAppBillingService.EXTRA_SKU),
                getIntent().getStringExtra(InAppBillingService.EXTRA_PAYLOAD));
        Intent result = new Intent();
        if (data != null) {
            result.putExtra(InAppBillingService.RESPONSE_CODE, InAppBillingService.RESULT_OK);
            result.putExtra(InAppBillingService.INAPP_PURCHASE_DATA, data);
            setResult(RESULT_OK, result);
        } else {
            result.putExtra(InAppBillingService.RESPONSE_CODE, InAppBillingService.RESULT_USER_CANCELED);
            setResult(RESULT_CANCELED, result);
        }
        finish();
    }
}

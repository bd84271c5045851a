// Stand-in for the billing SDK's payment page (it can't be had here): it always answers unpaid unless a test says otherwise.
package com.mj.payment.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the billing SDK's payment page, which can't be had here: it takes no payment and
 * finishes unpaid. Only a test's own call of answerPaid makes it answer paid (result code 1).
 */
public class Payment_V2_Activity extends Activity {

    private static boolean paid;

    public static void answerPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(paid ? 1 : RESULT_CANCELED);
        finish();
    }
}

/*
 * Stand-in for the store's billing library (outside code, see README). There is no store here:
 * every purchase answers unpaid, reported to the listener as a cancelled purchase dialog, and
 * onItemPurchaseComplete is never called.
 */
package com.feelingk.iap;

import android.app.Activity;

public class IAPActivity extends Activity {
	private IAPLibSetting setting;

	protected void IAPLibInit(IAPLibSetting setting) {
		this.setting = setting;
	}

	protected void popPurchaseDlg(String productId, String label) {
		setting.ClientListener.onDlgPurchaseCancel();
	}
}

/*
 * Stand-in for the store's billing library (outside code, see README): holds the listener type
 * through which purchase results reach the app.
 */
package com.feelingk.iap;

import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;

public class IAPLib {
	public interface OnClientListener {
		Boolean onItemQueryComplete();

		void onItemPurchaseComplete();

		void onWholeQuery(ItemAuth[] items);

		void onItemUseQuery(ItemUse item);

		void onItemAuthInfo(ItemAuthInfo itemAuth);

		void onDlgError();

		void onDlgAutoPurchaseInfoCancel();

		void onDlgPurchaseCancel();

		void onPurchaseDismiss();

		void onJoinDialogCancel();

		void onJuminNumberDlgCancel();

		void onError(int major, int minor);
	}
}

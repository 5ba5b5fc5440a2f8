/*
 * Stand-in for the store's billing library (outside code, see README): an item-auth query result.
 */
package com.feelingk.iap.net;

public class ItemAuthInfo {
	public int pCount;
	public byte[] pExpireDate;
}

/*
 * Stand-in for the store's billing library (outside code, see README): an item-use query result.
 */
package com.feelingk.iap.net;

public class ItemUse {
	public String pId;
	public String pName;
	public int pCount;
}

/*
 * Stand-in for the store's billing library (outside code, see README): an item of a whole query.
 */
package com.feelingk.iap.net;

public class ItemAuth {
	public String pId;
	public String pName;
}

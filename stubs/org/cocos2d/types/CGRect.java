/*
 * Stand-in for the cocos2d-android engine's CGRect (the engine is outside code, see README).
 */
package org.cocos2d.types;

public class CGRect {
	public CGPoint origin = new CGPoint();
	public CGSize size = new CGSize(0, 0);
}

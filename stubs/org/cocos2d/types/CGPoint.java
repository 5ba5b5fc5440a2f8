/*
 * Stand-in for the cocos2d-android engine's CGPoint (the engine is outside code, see README).
 */
package org.cocos2d.types;

public class CGPoint {
	public float x, y;

	public CGPoint() {
	}

	public void set(float x, float y) {
		this.x = x;
		this.y = y;
	}
}

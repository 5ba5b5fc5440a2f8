/*
 * Stand-in for the cocos2d-android engine's CGSize (the engine is outside code, see README).
 */
package org.cocos2d.types;

public class CGSize {
	public float width, height;

	public CGSize(float width, float height) {
		this.width = width;
		this.height = height;
	}
}

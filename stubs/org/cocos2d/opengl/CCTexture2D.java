/*
 * Stand-in for the cocos2d-android engine's CCTexture2D (the engine is outside code, see README).
 * It holds the image's size and a texture name; nothing is uploaded to a GPU.
 */
package org.cocos2d.opengl;

public class CCTexture2D {
	private static int lastName;
	private final int name = ++lastName;
	private final float width, height;

	public CCTexture2D(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public int name() {
		return name;
	}
}

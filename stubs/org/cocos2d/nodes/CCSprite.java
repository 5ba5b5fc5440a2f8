/*
 * Stand-in for the cocos2d-android engine's CCSprite (the engine is outside code, see README).
 */
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.ccBlendFunc;
import org.cocos2d.types.ccColor3B;

/**
 * Keeps texture, texture rect, blend, color, flip and opacity as plain fields and draws nothing; a
 * non-null texture resets the rect to the full image.
 */
public class CCSprite extends CCNode {
	private CCTexture2D texture;
	private final CGRect rect = new CGRect();
	private final ccBlendFunc blendFunc = new ccBlendFunc();
	private ccColor3B color = ccColor3B.ccc3(255, 255, 255);
	private boolean flipX;
	private int opacity = 255;

	public CCSprite(String path) {
		this(CCTextureCache.sharedTextureCache().addImage(path));
	}

	protected CCSprite(CCTexture2D texture) {
		setTexture(texture);
	}

	public static CCSprite sprite(String path) {
		return new CCSprite(path);
	}

	public static CCSprite sprite(CCTexture2D texture) {
		return new CCSprite(texture);
	}

	public CCTexture2D getTexture() {
		return texture;
	}

	public void setTexture(CCTexture2D texture) {
		this.texture = texture;
		if (texture != null)
			setTextureRect(0, 0, texture.getWidth(), texture.getHeight(), false);
	}

	public CGRect getTextureRect() {
		return rect;
	}

	public void setTextureRect(float x, float y, float w, float h, Boolean rotated) {
		rect.origin.set(x, y);
		rect.size.width = w;
		rect.size.height = h;
	}

	public ccBlendFunc getBlendFunc() {
		return blendFunc;
	}

	public void setColor(ccColor3B color) {
		this.color = color;
	}

	public boolean getFlipX() {
		return flipX;
	}

	public void setFlipX(boolean flipX) {
		this.flipX = flipX;
	}

	public int getOpacity() {
		return opacity;
	}

	public void setOpacity(int opacity) {
		this.opacity = opacity;
	}
}

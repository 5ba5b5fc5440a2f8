/*
 * Stand-in for the cocos2d-android engine's CCColorLayer (the engine is outside code, see
 * README): a coloured rectangle; nothing is rendered.
 */
package org.cocos2d.layers;

import org.cocos2d.types.ccColor4B;

public class CCColorLayer extends CCLayer {
	private final ccColor4B color;

	private CCColorLayer(ccColor4B color) {
		this.color = color;
	}

	public static CCColorLayer node(ccColor4B color, float width, float height) {
		return new CCColorLayer(color);
	}

	public void setOpacity(int opacity) {
		color.a = opacity;
	}
}

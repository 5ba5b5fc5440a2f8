/*
 * Stand-in for the cocos2d-android engine's CCLabelAtlas (the engine is outside code, see
 * README): a number label drawn from a glyph atlas image, which must exist.
 */
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;

public class CCLabelAtlas extends CCNode {
	private final CCTexture2D atlas;
	private String string;
	private int opacity = 255;

	private CCLabelAtlas(String string, CCTexture2D atlas) {
		this.string = string;
		this.atlas = atlas;
	}

	public static CCLabelAtlas label(CharSequence string, String charMapFile, int itemWidth, int itemHeight, char startChar) {
		return new CCLabelAtlas(string.toString(), CCTextureCache.sharedTextureCache().addImage(charMapFile));
	}

	public void setString(CharSequence string) {
		this.string = string.toString();
	}

	public void setOpacity(int opacity) {
		this.opacity = opacity;
	}

	@Override
	public String toString() {
		return string;
	}
}

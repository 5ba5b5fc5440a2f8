/*
 * Stand-in for the cocos2d-android engine's CCLabelAtlas (the engine is outside code, see
 * README): a number label drawn from a glyph atlas image, which must exist. Nothing is rendered.
 */
package org.cocos2d.nodes;

public class CCLabelAtlas extends CCNode {
	private String string;

	private CCLabelAtlas(String string) {
		this.string = string;
	}

	public static CCLabelAtlas label(CharSequence string, String charMapFile, int itemWidth, int itemHeight, char startChar) {
		CCTextureCache.sharedTextureCache().addImage(charMapFile);
		return new CCLabelAtlas(string.toString());
	}

	public void setString(CharSequence string) {
		this.string = string.toString();
	}

	public void setOpacity(int opacity) {
	}

	@Override
	public String toString() {
		return string;
	}
}

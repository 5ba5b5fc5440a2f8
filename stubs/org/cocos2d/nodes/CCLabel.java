/*
 * Stand-in for the cocos2d-android engine's CCLabel (the engine is outside code, see README): a
 * text label; the text is kept, nothing is rendered.
 */
package org.cocos2d.nodes;

public class CCLabel extends CCSprite {
	private final String string;

	private CCLabel(String string) {
		super((org.cocos2d.opengl.CCTexture2D) null);
		this.string = string;
	}

	public static CCLabel makeLabel(String string, String fontName, float fontSize) {
		return new CCLabel(string);
	}

	@Override
	public String toString() {
		return string;
	}
}

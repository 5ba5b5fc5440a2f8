/*
 * Stand-in for the cocos2d-android engine's CCScene (the engine is outside code, see README).
 */
package org.cocos2d.layers;

import org.cocos2d.nodes.CCNode;

public class CCScene extends CCNode {
	public static CCScene node() {
		return new CCScene();
	}

	/** This engine's second scene factory; it makes the same plain scene. */
	public static CCScene node_2() {
		return new CCScene();
	}
}

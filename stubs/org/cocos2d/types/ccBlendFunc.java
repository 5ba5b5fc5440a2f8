/*
 * Stand-in for the cocos2d-android engine's ccBlendFunc (the engine is outside code, see README).
 */
package org.cocos2d.types;

public class ccBlendFunc {
	public int src = 1, dst = 0x0303;

	public void setSrc(int src) {
		this.src = src;
	}

	public void setDst(int dst) {
		this.dst = dst;
	}
}

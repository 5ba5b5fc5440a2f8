/*
 * Stand-in for the cocos2d-android engine's CCNode (the engine is outside code, see README): the
 * node tree with position, anchor, scale and named timers. It draws nothing; visit() runs draw()
 * and then the children's visit(), as the engine does.
 */
package org.cocos2d.nodes;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.types.CGPoint;

import android.os.Bundle;

public class CCNode {
	private List<CCNode> children;
	private CCNode parent;
	boolean running;
	private final CGPoint position = new CGPoint();
	private final CGPoint anchor = new CGPoint();
	private float scaleX = 1, scaleY = 1;

	public static CCNode node() {
		return new CCNode();
	}

	public CCNode addChild(CCNode child) {
		return addChild(child, 0, 0);
	}

	public CCNode addChild(CCNode child, int z) {
		return addChild(child, z, 0);
	}

	public CCNode addChild(CCNode child, int z, int tag) {
		if (children == null)
			children = new ArrayList<CCNode>();
		children.add(child);
		child.parent = this;
		if (running)
			child.onEnter();
		return this;
	}

	public void removeChild(CCNode child, boolean cleanup) {
		if (children == null || !children.remove(child))
			return;
		if (running)
			child.onExit();
		if (cleanup)
			child.cleanup();
		child.parent = null;
	}

	public void removeAllChildren(boolean cleanup) {
		if (children == null)
			return;
		for (CCNode child : new ArrayList<CCNode>(children))
			removeChild(child, cleanup);
	}

	/** Stops this node's timers and its children's. */
	public void cleanup() {
		CCDirector.sharedDirector().unscheduleAll(this);
		if (children != null)
			for (CCNode child : new ArrayList<CCNode>(children))
				child.cleanup();
	}

	public List<CCNode> getChildren() {
		return children;
	}

	public CGPoint getPosition() {
		return position;
	}

	public void setPosition(float x, float y) {
		position.set(x, y);
	}

	public void setAnchorPoint(float x, float y) {
		anchor.set(x, y);
	}

	public void setScale(float s) {
		scaleX = scaleY = s;
	}

	public void setScaleX(float s) {
		scaleX = s;
	}

	public void setScaleY(float s) {
		scaleY = s;
	}

	/** Calls the public method of that name with the elapsed seconds every frame. */
	public void schedule(String selector) {
		schedule(selector, 0);
	}

	/** Calls the public method of that name with the elapsed seconds every interval. */
	public void schedule(String selector, float interval) {
		CCDirector.sharedDirector().schedule(this, selector, interval);
	}

	public void unschedule(String selector) {
		CCDirector.sharedDirector().unschedule(this, selector);
	}

	public void visit(GL10 gl) {
		draw(gl);
		if (children != null)
			for (CCNode child : new ArrayList<CCNode>(children))
				child.visit(gl);
	}

	public void draw(GL10 gl) {
	}

	public void onEnter() {
		running = true;
		if (children != null)
			for (CCNode child : new ArrayList<CCNode>(children))
				child.onEnter();
	}

	public void onExit() {
		running = false;
		if (children != null)
			for (CCNode child : new ArrayList<CCNode>(children))
				child.onExit();
	}

	public void onBackPressed() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void RestoreSavedInstanceState(Bundle savedInstanceState) {
	}
}

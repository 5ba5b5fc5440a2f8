/*
 * Stand-in for the cocos2d-android engine's CCGLSurfaceView (the engine is outside code, see
 * README). It renders nothing; it hands its touches to the director.
 */
package org.cocos2d.opengl;

import org.cocos2d.nodes.CCDirector;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class CCGLSurfaceView extends View {
	public CCGLSurfaceView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		CCDirector.sharedDirector().dispatchTouch(event);
		return true;
	}
}

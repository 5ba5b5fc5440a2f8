/*
 * Stand-in for the cocos2d-android engine's CCDirector (the engine is outside code, see README).
 * It runs the engine's frame loop on the main looper at the animation interval: each frame it
 * ticks the timers that nodes scheduled, switches to a scene given to replaceScene, then visits
 * the running scene with a GL that draws nothing. Touches from the surface view go to every
 * touch-enabled layer of the running scene.
 */
package org.cocos2d.nodes;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.types.CGSize;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

public class CCDirector {
	private static final CCDirector shared = new CCDirector();

	/** A GL that does nothing: every call returns its type's default value. */
	private static final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, method, args) -> {
				Class<?> type = method.getReturnType();
				if (type == boolean.class)
					return false;
				if (type == int.class)
					return 0;
				if (type == float.class)
					return 0f;
				return null;
			});

	private static class Timer {
		CCNode node;
		String selector;
		Method method;
		float interval, elapsed;
	}

	private final List<Timer> timers = new ArrayList<Timer>();
	private Activity activity;
	private Handler handler;
	private CCScene runningScene, nextScene;
	private boolean paused, stopped = true;
	private long interval = 16, lastTime;

	private final Runnable frame = new Runnable() {
		public void run() {
			drawScene();
		}
	};

	public static CCDirector sharedDirector() {
		return shared;
	}

	public void attachInView(CCGLSurfaceView view) {
		activity = (Activity) view.getContext();
		handler = new Handler(Looper.getMainLooper());
		startAnimation();
	}

	public Activity getActivity() {
		return activity;
	}

	public CGSize winSize() {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		return new CGSize(dm.widthPixels, dm.heightPixels);
	}

	public void setDeviceOrientation(int orientation) {
	}

	public void setDisplayFPS(boolean display) {
	}

	public void setAnimationInterval(double seconds) {
		interval = Math.max(1, Math.round(seconds * 1000));
	}

	public void runWithScene(CCScene scene) {
		runningScene = scene;
		scene.onEnter();
		startAnimation();
	}

	/** The new scene takes over at the start of the next frame; the old one's timers stop. */
	public void replaceScene(CCScene scene) {
		nextScene = scene;
	}

	public CCScene getRunningScene() {
		return runningScene;
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
		lastTime = SystemClock.uptimeMillis();
	}

	public void end() {
		stopAnimation();
		if (runningScene != null) {
			runningScene.onExit();
			runningScene.cleanup();
		}
		runningScene = nextScene = null;
	}

	public void onPause() {
		stopAnimation();
	}

	public void onResume() {
		startAnimation();
	}

	/** Hands the bundle to the running scene's layers. */
	public void onSaveInstanceState(Bundle outState) {
		if (runningScene != null && runningScene.getChildren() != null)
			for (CCNode node : new ArrayList<CCNode>(runningScene.getChildren()))
				node.onSaveInstanceState(outState);
	}

	public void dispatchTouch(MotionEvent event) {
		if (runningScene == null)
			return;
		List<CCLayer> layers = new ArrayList<CCLayer>();
		collectTouchLayers(runningScene, layers);
		for (CCLayer layer : layers) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				layer.ccTouchesBegan(event);
				break;
			case MotionEvent.ACTION_MOVE:
				layer.ccTouchesMoved(event);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				layer.ccTouchesEnded(event);
				break;
			case MotionEvent.ACTION_CANCEL:
				layer.ccTouchesCancelled(event);
				break;
			}
		}
	}

	private void collectTouchLayers(CCNode node, List<CCLayer> layers) {
		if (node instanceof CCLayer && ((CCLayer) node).isTouchEnabled())
			layers.add((CCLayer) node);
		if (node.getChildren() != null)
			for (CCNode child : node.getChildren())
				collectTouchLayers(child, layers);
	}

	void schedule(CCNode node, String selector, float interval) {
		for (Timer t : timers)
			if (t.node == node && t.selector.equals(selector)) {
				t.interval = interval;
				return;
			}
		Timer t = new Timer();
		try {
			t.method = node.getClass().getMethod(selector, float.class);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			return;
		}
		t.node = node;
		t.selector = selector;
		t.interval = interval;
		timers.add(t);
	}

	void unschedule(CCNode node, String selector) {
		for (Timer t : new ArrayList<Timer>(timers))
			if (t.node == node && t.selector.equals(selector))
				timers.remove(t);
	}

	void unscheduleAll(CCNode node) {
		for (Timer t : new ArrayList<Timer>(timers))
			if (t.node == node)
				timers.remove(t);
	}

	private void startAnimation() {
		if (handler == null)
			return;
		stopped = false;
		lastTime = SystemClock.uptimeMillis();
		handler.removeCallbacks(frame);
		handler.postDelayed(frame, interval);
	}

	private void stopAnimation() {
		stopped = true;
		if (handler != null)
			handler.removeCallbacks(frame);
	}

	private void drawScene() {
		long now = SystemClock.uptimeMillis();
		float dt = (now - lastTime) / 1000f;
		lastTime = now;
		handler.postDelayed(frame, interval);
		if (!paused)
			tick(dt);
		// As in the engine: after the tick and before the draw.
		if (nextScene != null) {
			if (runningScene != null) {
				runningScene.onExit();
				runningScene.cleanup();
			}
			runningScene = nextScene;
			nextScene = null;
			runningScene.onEnter();
		}
		if (runningScene != null && !stopped)
			runningScene.visit(gl);
	}

	/** As in the engine, an exception thrown from a timer is printed and that call is lost. */
	private void tick(float dt) {
		for (Timer t : new ArrayList<Timer>(timers)) {
			if (!t.node.running || !timers.contains(t))
				continue;
			t.elapsed += dt;
			if (t.elapsed < t.interval)
				continue;
			float elapsed = t.elapsed;
			t.elapsed = 0;
			try {
				t.method.invoke(t.node, elapsed);
			} catch (InvocationTargetException e) {
				e.getCause().printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}
}

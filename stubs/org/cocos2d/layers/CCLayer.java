/*
 * Stand-in for the cocos2d-android engine's CCLayer (the engine is outside code, see README): a
 * node that takes touches from the director and, once enabled, sensor events from the
 * SensorManager, through the cc*Changed hooks of this engine.
 */
package org.cocos2d.layers;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.MotionEvent;

/**
 * Touch handling here rests on a flag: setIsTouchEnabled only stores it and the director checks it
 * on each touch, where the engine registers the layer with its touch dispatcher; sensor events of
 * all four enabled types reach the cc*Changed hooks through one shared listener.
 */
public class CCLayer extends CCNode {
	private boolean touchEnabled;

	private final SensorEventListener sensorListener = new SensorEventListener() {
		public void onSensorChanged(SensorEvent event) {
			switch (event.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
				ccAccelerometerChanged(event);
				break;
			case Sensor.TYPE_ORIENTATION:
				ccOrientationerChanged(event);
				break;
			case Sensor.TYPE_LIGHT:
				ccLighterChanged(event);
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				ccMagnetic_fielderChanged(event);
				break;
			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	protected CCLayer() {
	}

	public boolean isTouchEnabled() {
		return touchEnabled;
	}

	protected void setIsTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	protected void setIsAccelerometerEnabled(boolean enabled) {
		setSensorEnabled(Sensor.TYPE_ACCELEROMETER, enabled);
	}

	protected void setIsOrientationerEnabled(boolean enabled) {
		setSensorEnabled(Sensor.TYPE_ORIENTATION, enabled);
	}

	protected void setIsLighterEnabled(boolean enabled) {
		setSensorEnabled(Sensor.TYPE_LIGHT, enabled);
	}

	protected void setIsMagnetic_fielderEnabled(boolean enabled) {
		setSensorEnabled(Sensor.TYPE_MAGNETIC_FIELD, enabled);
	}

	private void setSensorEnabled(int type, boolean enabled) {
		SensorManager sm = (SensorManager) CCDirector.sharedDirector().getActivity()
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sm.getDefaultSensor(type);
		if (sensor == null)
			return;
		if (enabled)
			sm.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_GAME);
		else
			sm.unregisterListener(sensorListener, sensor);
	}

	public boolean ccTouchesBegan(MotionEvent event) {
		return false;
	}

	public boolean ccTouchesMoved(MotionEvent event) {
		return false;
	}

	public boolean ccTouchesEnded(MotionEvent event) {
		return false;
	}

	public boolean ccTouchesCancelled(MotionEvent event) {
		return false;
	}

	public void ccAccelerometerChanged(SensorEvent event) {
	}

	public void ccOrientationerChanged(SensorEvent event) {
	}

	public void ccLighterChanged(SensorEvent event) {
	}

	public void ccMagnetic_fielderChanged(SensorEvent event) {
	}
}

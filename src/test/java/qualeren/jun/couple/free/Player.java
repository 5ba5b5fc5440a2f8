/*
 * Plays CoupleBreakerActivity under Robolectric the way a player would. It turns touches, tilts,
 * back, home and dialog presses into Android calls and lets time pass on the main looper's clock.
 * launch must come first: it resets the game's static singletons and user state, registers sensors
 * and a store launcher entry, then builds the activity. Fingers are kept by id so that each
 * MotionEvent carries every finger that is down, with one downTime from the first down to the last
 * up. screen and state turn the running layer, dialogs, toasts, started activities and UserInfo
 * into the text act returns.
 */
package qualeren.jun.couple.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the game under Robolectric the way a player would: one action a line, as the start
 * (Play) reads them from a file and the tests give them. X and Y are in the 800x480 layout with
 * y from the top.
 */
public class Player
{
	/**
	 * Package that launch registers as launchable and that the special item's yes is expected to
	 * open.
	 */
	static final String STORE = "com.skt.skaf.A000Z00040";

	ActivityController<CoupleBreakerActivity> controller;
	CoupleBreakerActivity activity;
	/**
	 * Fingers now down, each with its last x and y. The TreeMap orders the pointers in an event by
	 * finger id.
	 */
	final Map<Integer, float[]> fingers = new TreeMap<Integer, float[]>();
	/**
	 * Set by the first finger down and reused by every event until the last finger is up.
	 */
	long downTime;
	/**
	 * Toast text already reported, so screen shows each new toast only once.
	 */
	String lastToast;

	/**
	 * A fresh process: the game's singletons are dropped, the phone has its sensors and the
	 * store app, and the activity runs through its lifecycle.
	 */
	Player launch()
	{
		// Ending the director drops the previous test's scene, and resume clears a pause it left
		// behind.
		CCDirector.sharedDirector().end();
		CCDirector.sharedDirector().resume();
		CoupleBreakerActivity.m_activeScene = null;
		// With these fields nulled, each singleton is built anew on next use, as in a new process.
		for (String name : new String[] { "TitleLayer.m_titlelayer", "MenuLayer.m_menulayer", "GameLayer.m_gamelayer",
				"UserInfo.m_UserInfo", "SpriteManager._sharedSPM", "TraningLayer.m_traninglayer",
				"CVibratorManager.m_vibrator" })
			setStatic(name, null);
		UserInfo.bSoundState = true;
		UserInfo.listBottleItemInfo.clear();
		UserInfo.nScore = 0;
		UserInfo.nMaxKillCount = 0;
		CVibratorManager.bIsVibeOn = true;
		// The owned-item maps are static and filled by UserInfo's constructor, which adds to them.
		for (java.util.Map<Integer, UserInfo.CHaveItemInfo> owned : java.util.Arrays.asList(UserInfo.listHaveRifles,
				UserInfo.listHaveScopes, UserInfo.listHaveGunBarrels, UserInfo.listHaveGunStocks, UserInfo.listHaveMuzzles,
				UserInfo.listHaveMagazines, UserInfo.listHaveBullets))
			owned.clear();

		// The phone plays every sound it is given.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		// Sensors are added only when missing, so a later launch in the same test adds no
		// duplicates.
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		for (int type : new int[] { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_ORIENTATION, Sensor.TYPE_LIGHT, Sensor.TYPE_MAGNETIC_FIELD })
			if (sm.getDefaultSensor(type) == null)
				shadowOf(sm).addSensor(ShadowSensor.newInstance(type));

		// A launcher entry for the store package lets the game find that app. A test removes it to
		// play a phone without it.
		Intent launchStore = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(STORE);
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = STORE;
		store.activityInfo.name = STORE + ".A000Z00040";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launchStore, store);

		// setup takes the activity through create, start, resume and on to visible before the
		// first action.
		controller = Robolectric.buildActivity(CoupleBreakerActivity.class).setup();
		activity = controller.get();
		return this;
	}

	/**
	 * Takes "Class.field" for a class of this package. A bad name is rethrown as a
	 * RuntimeException.
	 */
	static void setStatic(String field, Object value)
	{
		try
		{
			String[] parts = field.split("\\.");
			java.lang.reflect.Field f = Class.forName("qualeren.jun.couple.free." + parts[0]).getDeclaredField(parts[1]);
			f.setAccessible(true);
			f.set(null, value);
		}
		catch (ReflectiveOperationException e)
		{
			throw new RuntimeException(e);
		}
	}

	/** Lets S seconds pass on the main looper's clock. */
	void waitFor(double seconds)
	{
		// Runs every task due in that span. 0.05 s becomes 50 ms, and fractions of a millisecond
		// are dropped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	void touch(float x, float y)
	{
		// The 50 ms after down and after up let the game handle each event before the next action.
		down(x, y, 0);
		waitFor(0.05);
		up(0);
		waitFor(0.05);
	}

	void down(float x, float y, int finger)
	{
		fingers.put(finger, new float[] { x, y });
		// The first finger starts a gesture with ACTION_DOWN and a new downTime. Any later finger
		// sends POINTER_DOWN.
		if (fingers.size() == 1)
		{
			downTime = SystemClock.uptimeMillis();
			send(MotionEvent.ACTION_DOWN, finger);
		}
		else
			send(MotionEvent.ACTION_POINTER_DOWN, finger);
	}

	void move(float x, float y, int finger)
	{
		fingers.put(finger, new float[] { x, y });
		send(MotionEvent.ACTION_MOVE, finger);
	}

	void up(int finger)
	{
		// Lifting a finger that is not down sends nothing.
		if (!fingers.containsKey(finger))
			return;
		// The event is sent before the finger leaves the map, so the lifted finger is still listed
		// with its index.
		send(fingers.size() == 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_POINTER_UP, finger);
		fingers.remove(finger);
	}

	/**
	 * Builds one event with all fingers in id order. For pointer down or up, the acting finger's
	 * index is packed into the action. For example, with fingers 0 and 1 down and finger 1 being
	 * the new one, its index is 1, giving ACTION_POINTER_DOWN | 1 << 8.
	 */
	private void send(int action, int finger)
	{
		int count = fingers.size();
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		int index = 0, i = 0;
		for (Map.Entry<Integer, float[]> e : fingers.entrySet())
		{
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = e.getKey();
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = e.getValue()[0];
			coords[i].y = e.getValue()[1];
			if (e.getKey() == finger)
				index = i;
			i++;
		}
		if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP)
			action |= index << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, props, coords,
				0, 0, 1, 1, 0, 0, 0, 0);
		// The event goes to the game's GL view, as the screen would deliver a real touch.
		CoupleBreakerActivity.mGLSurfaceView.dispatchTouchEvent(event);
		// Returns the event to MotionEvent's pool once it has been handled.
		event.recycle();
	}

	/** An orientation event: azimuth, pitch and roll in degrees. */
	void tilt(float a, float b, float c)
	{
		// Goes to every listener of the default orientation sensor, and the 20 ms wait lets them
		// react.
		SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		SensorEvent event = SensorEventBuilder.newBuilder(sm.getDefaultSensor(Sensor.TYPE_ORIENTATION), new float[] { a, b, c }).build();
		shadowOf(sm).sendSensorEventToListeners(event);
		waitFor(0.02);
	}

	void back()
	{
		activity.onBackPressed();
		waitFor(0.05);
	}

	/** Leaves the app through the home key for S seconds, then returns to it. */
	void home(double seconds)
	{
		// Pressing home runs pause, state save and stop; coming back runs restart, start and
		// resume.
		controller.pause().saveInstanceState(new Bundle()).stop();
		waitFor(seconds);
		controller.restart().start().resume();
		waitFor(0.05);
	}

	/** Presses yes, no or ok on the open dialog. */
	void dialog(String button)
	{
		AlertDialog dialog = (AlertDialog) openDialog();
		if (dialog == null)
			throw new IllegalStateException("no dialog is open");
		// Only "no" maps to the negative button. "yes", "ok" and any other word press the positive
		// one.
		dialog.getButton(button.equals("no") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(0.05);
	}

	static Dialog openDialog()
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog counts only while it shows, so a dismissed one reads as none.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	static String dialogText()
	{
		Dialog dialog = openDialog();
		if (dialog == null)
			return null;
		TextView message = dialog.findViewById(android.R.id.message);
		// A dialog without a message view gives "" instead of null, so callers can still tell it
		// from no dialog at all.
		return message == null ? "" : message.getText().toString();
	}

	static CCNode layer()
	{
		// Before any scene runs there is no layer to report.
		if (CCDirector.sharedDirector().getRunningScene() == null)
			return null;
		// The layer is taken as the first child of the running scene.
		return CCDirector.sharedDirector().getRunningScene().getChildren().get(0);
	}

	/** The running layer and its mode or sub-menu, the open dialog and a new toast. */
	String screen()
	{
		CCNode node = layer();
		StringBuilder sb = new StringBuilder(String.valueOf(node));
		if (node instanceof TitleLayer)
			sb.append(" mode ").append(((TitleLayer) node).m_nSceneMode);
		else if (node instanceof MenuLayer)
		{
			MenuLayer menu = (MenuLayer) node;
			sb.append(" ").append(name(menu.m_activeSubMenu));
			if (menu.m_activeSubMenu instanceof MenuLayer.CMyRoom)
				sb.append("/").append(name(((MenuLayer.CMyRoom) menu.m_activeSubMenu).activeMenu));
			if (menu.m_activeSubMenu instanceof MenuLayer.CItemShop)
				sb.append("/").append(name(((MenuLayer.CItemShop) menu.m_activeSubMenu).activeMall));
			if (!CVibratorManager.bIsVibeOn)
				sb.append(", vibration off");
			if (!UserInfo.bSoundState)
				sb.append(", sound off");
		}
		else if (node instanceof GameLayer)
		{
			GameLayer game = (GameLayer) node;
			sb.append(" stage ").append(game.m_nStage).append(" mode ").append(game.nSceneMode);
			if (game.bGameStop)
				sb.append(" stopped");
			// Stage details need m_attain and a scene mode other than 0.
			if (game.m_attain != null && game.nSceneMode != 0)
				sb.append(stage(game));
		}
		// The finished flag is checked only while the director still holds an activity.
		if (CCDirector.sharedDirector().getActivity() != null && activity.isFinishing())
			sb.append(" | finished");
		String text = dialogText();
		if (text != null)
			sb.append(" | dialog: ").append(text);
		String toast = ShadowToast.getTextOfLatestToast();
		// The same text as last time counts as already reported, so a repeated toast with equal
		// text is not shown again.
		if (toast != null && !toast.equals(lastToast))
			sb.append(" | toast: ").append(toast);
		lastToast = toast;
		// getNextStartedActivity removes the intent it returns, so each started activity shows in
		// one screen only.
		Intent started = shadowOf(activity).getNextStartedActivity();
		if (started != null && started.getComponent() != null)
			sb.append(" | opened: ").append(started.getComponent().getPackageName());
		return sb.toString();
	}

	/** What a stage shows: the aim, the magazine, the hearts' HP, kills, marks, time, and the results. */
	static String stage(GameLayer game)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(String.format(" | aim %.1f,%.1f%s", game.aimLayer.getPosition().x, game.aimLayer.getPosition().y,
				game.aimLayer.bZoomIn ? " zoomed" : ""));
		sb.append(", magazine ").append(game.magazine.listBulletIcon.size()).append(game.magazine.m_bIsReload ? " reloading" : "");
		if (game.breathhold.bHold)
			sb.append(", breath held");
		sb.append(", hearts HP [");
		for (GameLayer.CUnit heart : game.listHearts)
			sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : " ").append(String.format("%.0f", ((GameLayer.CBaseHeart) heart).m_fHP));
		sb.append("], kills ").append(game.nOneKillCount).append(" combo ").append(game.nMaxCombo);
		String[] names = { "one-kill", "good", "bad", "miss" };
		List<?>[] marks = { game.listOneKill, game.listGood, game.listBad, game.listMiss };
		for (int i = 0; i < marks.length; i++)
			if (!marks[i].isEmpty())
				sb.append(", ").append(names[i]).append(" mark");
		// Both times are kept in milliseconds and shown in seconds. For example, 12500 and 60000
		// show as 12.5/60 s, and the limit rounds down.
		sb.append(String.format(", time %.1f/%d s", game.m_attain.m_fTimeCount / 1000, game.m_attain.m_nLimitCount / 1000));
		if (game.setupOrg != null && game.setupOrg.m_bActive)
			sb.append(", options open (mode ").append(game.setupOrg.nSelectedAni).append(")");
		// In mode 2 the result's score, OP and stat points are appended.
		if (game.nSceneMode == 2)
			sb.append(" | result: score ").append(game.m_result.m_nScore).append(", OP ").append(game.m_result.nOneKillPoint)
					.append(", stat points ").append(game.m_result.nStatPoint);
		return sb.toString();
	}

	static String name(Object o)
	{
		return o == null ? "none" : o.getClass().getSimpleName();
	}

	/** The user data, as the save file holds them. */
	static String state()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("OP ").append(UserInfo.nOneKillPoint).append(", stat points ").append(UserInfo.nStatPoint);
		sb.append(", levels delay ").append(UserInfo.nDelayLV).append(" focus ").append(UserInfo.nFocusLV)
				.append(" relex ").append(UserInfo.nRelexLV).append(" recovery ").append(UserInfo.nRecoveryLV)
				.append(" wind ").append(UserInfo.nWindLV);
		sb.append("\n  rifles ").append(UserInfo.listHaveRifles.keySet()).append(" equipped ").append(UserInfo.nEquipedRifle);
		sb.append(", scopes ").append(UserInfo.listHaveScopes.keySet()).append(" equipped ").append(UserInfo.nEquipedScope);
		sb.append(", barrels ").append(UserInfo.listHaveGunBarrels.keySet()).append(" equipped ").append(UserInfo.nEquipedGunBarrel);
		sb.append(", stocks ").append(UserInfo.listHaveGunStocks.keySet()).append(" equipped ").append(UserInfo.nEquipedGunStock);
		sb.append(", muzzles ").append(UserInfo.listHaveMuzzles.keySet()).append(" equipped ").append(UserInfo.nEquipedMuzzle);
		sb.append(", magazines ").append(UserInfo.listHaveMagazines.keySet()).append(" equipped ").append(UserInfo.nEquipedMagazine);
		sb.append("\n  bullets");
		for (Map.Entry<Integer, UserInfo.CHaveItemInfo> e : UserInfo.listHaveBullets.entrySet())
			sb.append(" ").append(e.getKey()).append(":").append(e.getValue().nQuntity);
		sb.append(" equipped ").append(UserInfo.nEquipedBullet).append(", control mode ").append(UserInfo.byOrMode);
		sb.append("\n  stages");
		ArrayList<String> states = new ArrayList<String>();
		// Null entries and stages in state 0 are left out. State 2 shows as cleared and any other
		// state as open.
		for (int i = 0; i < UserInfo.MissionStageInfo.length; i++)
			if (UserInfo.MissionStageInfo[i] != null && UserInfo.MissionStageInfo[i].nState != 0)
				states.add(i + ":" + (UserInfo.MissionStageInfo[i].nState == 2 ? "cleared" : "open"));
		sb.append(" ").append(states).append(", score ").append(UserInfo.nScore);
		return sb.toString();
	}

	/** Carries out one action line and returns what the player sees after it. */
	String act(String line)
	{
		// Words are split on runs of whitespace. A missing argument throws
		// ArrayIndexOutOfBoundsException and a bad number throws NumberFormatException.
		String[] w = line.trim().split("\\s+");
		switch (w[0])
		{
		case "wait": waitFor(Double.parseDouble(w[1])); break;
		case "touch": touch(Float.parseFloat(w[1]), Float.parseFloat(w[2])); break;
		// down, move and up use finger 0 when no finger is given.
		case "down": down(Float.parseFloat(w[1]), Float.parseFloat(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 0); break;
		case "move": move(Float.parseFloat(w[1]), Float.parseFloat(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 0); break;
		case "up": up(w.length > 1 ? Integer.parseInt(w[1]) : 0); break;
		case "tilt": tilt(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3])); break;
		case "back": back(); break;
		case "home": home(Double.parseDouble(w[1])); break;
		case "dialog": dialog(w[1]); break;
		// state runs no action and adds the user data under the screen line.
		case "state": return screen() + "\n  " + state();
		default: throw new IllegalArgumentException("unknown action: " + line);
		}
		return screen();
	}
}

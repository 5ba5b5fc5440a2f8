package qualeren.jun.couple.free;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.SensorEventBuilder;

/**
 * Plays a stage as a player does, for the stage tests: it enters the stage through the title and
 * mission select, aims with orientation events and shoots with the on-screen buttons. Where a
 * target moves, it reads the target's place from the layer's units and leads it by the bullet's
 * flight; the shot itself always goes through the game's touch handling and bullet code.
 */
class StageDriver
{
	/** The shoot button, the scope button, the reload corner and the breath button, as a finger gives them. */
	static final float[] SHOOT = { 730, 384 }, SCOPE = { 640, 390 }, RELOAD = { 150, 460 }, BREATH = { 70, 384 };

	/**
	 * A bullet fired just after a unit's 0.1 s step meets units 500 deep on the 36th frame
	 * (speed 800), when they have taken 5 more steps of 0.102 s.
	 */
	static final float LEAD = 5 * 0.102f, STEP = 0.102f;

	/**
	 * Heights above a unit's feet (world units, sprite pixels / 8) of what a shot aims at: a
	 * heart's centre (its damage area; the heart stands 0.1 above the couple), a couple's joined
	 * hands, the stage 0 lock, a carried bottle, a person's chest and feet (inside the box a
	 * carried bottle keeps at its carrier's feet).
	 */
	static final float HEART = 37.1f, HANDS = 15.5f, LOCK = 37.25f, BOTTLE = 36.25f, CHEST = 20, FEET = 3;

	final Player player = new Player().launch();
	GameLayer game;

	/** Opens a locked stage, as a player who has cleared the one before it. */
	StageDriver unlock(int stage)
	{
		UserInfo.MissionStageInfo[stage].nState = UserInfo.CStageInfo.StageState_UnLocked;
		return this;
	}

	/** Skips the intro with a touch and taps the stage's icon in mission select. */
	void tapStage(int stage)
	{
		waitUntil(() -> Player.layer() instanceof TitleLayer && ((TitleLayer) Player.layer()).m_nSceneMode == 0, 15);
		player.touch(400, 240);
		player.waitFor(0.5);
		player.touch(360 + 110 * (stage % 4), 134 + 100 * (stage / 4));
	}

	/** Enters the stage and lets the mission title run until play starts. */
	GameLayer play(int stage)
	{
		tapStage(stage);
		if (!waitUntil(() -> Player.layer() instanceof GameLayer && ((GameLayer) Player.layer()).nSceneMode == 1, 20))
			throw new AssertionError("stage " + stage + " did not start: " + player.screen());
		game = (GameLayer) Player.layer();
		return game;
	}

	/** Lets time pass until the condition holds, at most S seconds; a frame at a time. */
	boolean waitUntil(BooleanSupplier condition, double seconds)
	{
		return waitUntil(condition, seconds, 0.017);
	}

	boolean waitUntil(BooleanSupplier condition, double seconds, double step)
	{
		for (double t = 0; t < seconds; t += step)
		{
			if (condition.getAsBoolean())
				return true;
			player.waitFor(step);
		}
		return condition.getAsBoolean();
	}

	float aimX()
	{
		return game.aimLayer.getPosition().x;
	}

	float aimY()
	{
		return game.aimLayer.getPosition().y;
	}

	/** An orientation event (pitch, roll) as the sensor delivers it, with no time passing. */
	void orient(float pitch, float roll)
	{
		SensorManager sm = (SensorManager) player.activity.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sm.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				new float[] { 0, pitch, roll }).build());
	}

	/** Tilts the phone until the aim is on the world point (x, y). */
	void aimAt(float x, float y)
	{
		float base = new float[] { 10, 30, 60, 0 }[UserInfo.byOrMode];
		for (int i = 0; i < 100; i++)
		{
			float k = game.aimLayer.bZoomIn ? 0.125f : 0.375f;
			float dx = x + game.m_BG.m_fOrgScrollX - aimX();
			float dy = y + game.m_BG.m_fOrgScrollY - aimY();
			if (Math.abs(dx) < 0.01f && Math.abs(dy) < 0.01f)
				return;
			orient(Math.max(-180, Math.min(180, -dx / k)), Math.max(-90, Math.min(90, base - dy / k)));
		}
		throw new AssertionError("the aim did not reach " + x + "," + y + ": it is at " + aimX() + "," + aimY());
	}

	void zoomIn()
	{
		if (!game.aimLayer.bZoomIn)
			player.touch(SCOPE[0], SCOPE[1]);
	}

	void fire()
	{
		player.touch(SHOOT[0], SHOOT[1]);
	}

	/** Waits for the shot delay and the recoil to pass, so the next shot can be aimed. */
	void settle()
	{
		waitUntil(() -> !game.bShootDelay && !game.spang.bSpanging && game.listBullet.isEmpty(), 3);
		player.waitFor(0.5);
	}

	/** Where the unit's feet will be after S seconds of its walk (it stays put while it stays). */
	float[] ahead(GameLayer.CUnit unit, float seconds)
	{
		float x = unit.m_PosXY.x, y = unit.m_PosXY.y;
		if (unit.m_path == null || unit.m_fStay >= seconds)
			return new float[] { x, y };
		int node = unit.m_path.byPathIndex[unit.nPathIndex];
		if (node == 0 || node == 99)
			return new float[] { x, y };
		GameLayer.CMapPosition target = game.stage.listPos.get(node);
		float dx = target.x - x, dy = target.y - y, length = (float) Math.hypot(dx, dy);
		float walk = unit.m_fSpeed * (seconds - Math.max(0, unit.m_fStay));
		if (walk >= length)
			return new float[] { target.x, target.y };
		return new float[] { x + dx / length * walk, y + dy / length * walk };
	}

	/** True when the unit walks on for at least S seconds toward its next node. */
	boolean walksOn(GameLayer.CUnit unit, float seconds)
	{
		if (unit.m_path == null || unit.m_fStay > 0)
			return false;
		int node = unit.m_path.byPathIndex[unit.nPathIndex];
		if (node == 0 || node == 99)
			return false;
		GameLayer.CMapPosition target = game.stage.listPos.get(node);
		return Math.hypot(target.x - unit.m_PosXY.x, target.y - unit.m_PosXY.y) > unit.m_fSpeed * seconds + 1;
	}

	/**
	 * Zooms in, waits until the walking unit has just stepped and will walk on past the bullet's
	 * flight with the point (dx, dy) from its feet on the screen, aims where that point will be
	 * when the bullet arrives, and fires.
	 */
	void shootAhead(GameLayer.CUnit unit, float dx, float dy)
	{
		shootAhead(unit, dx, dy, LEAD);
	}

	/** As above, for a target that follows the unit a step behind it, as a carried bottle does. */
	void shootAhead(GameLayer.CUnit unit, float dx, float dy, float lead)
	{
		zoomIn();
		for (int tries = 0; tries < 100; tries++)
		{
			if (!waitUntil(() -> walksOn(unit, 1), 30))
				break;
			float x = unit.m_PosXY.x, y = unit.m_PosXY.y;
			waitUntil(() -> unit.m_PosXY.x != x || unit.m_PosXY.y != y, 0.2);
			float[] p = ahead(unit, lead);
			if (p[0] + dx > 1 && p[0] + dx < 799 && p[1] + dy > 51 && p[1] + dy < 479)
			{
				aimAt(p[0] + dx, p[1] + dy);
				fire();
				return;
			}
			player.waitFor(0.3);
		}
		throw new AssertionError("the unit does not come into sight");
	}

	/** Shoots a still point (x, y) of the world, zoomed. */
	void shootAt(float x, float y)
	{
		zoomIn();
		aimAt(x, y);
		fire();
	}

	/** The first bottle of that class that a passer-by carries. */
	<T extends GameLayer.CBottleItem> T carried(Class<T> type)
	{
		for (GameLayer.CUnit u : game.listUnits)
			if (type.isInstance(u) && ((GameLayer.CBottleItem) u).parent instanceof GameLayer.CSoloPeople)
				return type.cast(u);
		return null;
	}

	/**
	 * Breaks a carried bottle: once its carrier is clear of every other bottle, aims at the
	 * bottle (held over the head, a step behind the carrier) where it will be, and fires.
	 */
	void shootBottle(GameLayer.CBottleItem bottle)
	{
		if (!waitUntil(() -> clearOfOtherBottles(bottle), 30, 0.1))
			throw new AssertionError("the bottle never stands alone");
		shootAhead(bottle.parent, 0, BOTTLE, LEAD - STEP);
	}

	boolean clearOfOtherBottles(GameLayer.CBottleItem bottle)
	{
		for (GameLayer.CUnit u : game.listUnits)
			if (u instanceof GameLayer.CBottleItem && u != bottle
					&& Math.hypot(u.m_PosXY.x - bottle.m_PosXY.x, u.m_PosXY.y - bottle.m_PosXY.y) < 20)
				return false;
		return true;
	}

	/** The first unit of that class in the stage, or null. */
	<T> T unit(Class<T> type)
	{
		for (GameLayer.CUnit u : game.listUnits)
			if (type.isInstance(u))
				return type.cast(u);
		return null;
	}

	int count(Class<?> type)
	{
		int n = 0;
		for (GameLayer.CUnit u : game.listUnits)
			if (type.isInstance(u))
				n++;
		return n;
	}
}

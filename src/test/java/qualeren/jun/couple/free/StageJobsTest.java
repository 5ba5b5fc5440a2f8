/*
 * Plays whole stages through StageDriver. Each test launches the game, enters a stage from the
 * title, and drives it only with touches, tilts, the back key and dialog answers. It then reads
 * GameLayer's fields and the UserInfo statics to check what that play changed: scene modes, the
 * magazine, hearts and units, the clock, the results and the unlocks. A later new
 * Player().launch() reads the stored state back over what is in memory. Checks made after that
 * call therefore show what the game saved, not only what it held.
 */
package qualeren.jun.couple.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Play inside a stage, each played from the title as a player does. */
@RunWith(RobolectricTestRunner.class)
public class StageJobsTest
{
	@Test
	public void aStageLoadsThenShowsItsTitleThenPlays()
	{
		StageDriver s = new StageDriver();
		s.tapStage(0);
		s.player.waitFor(0.2);
		GameLayer game = (GameLayer) Player.layer();
		assertEquals(0, game.nSceneMode);
		assertEquals("Loading...", Player.dialogText());
		// The scene mode runs 0, 4, 1, which are the loading, title and play of the test's name.
		// Units already exist while the title shows.
		assertTrue(s.waitUntil(() -> game.nSceneMode == 4, 5));
		assertNull(Player.dialogText());
		assertFalse(game.listUnits.isEmpty());
		// During the title the shoot button is ignored. The same touch in play zooms in, as the
		// scope test shows.
		s.player.touch(StageDriver.SHOOT[0], StageDriver.SHOOT[1]);
		assertFalse(game.aimLayer.bZoomIn);
		assertTrue(s.waitUntil(() -> game.nSceneMode == 1, 10));
		assertNull(game.m_missionTitle);
		assertTrue(game.bInited);
	}

	@Test
	public void theBackKeyAsksThenNoResumesAndYesGoesToTheMenu()
	{
		StageDriver s = new StageDriver();
		GameLayer game = s.play(0);
		s.player.back();
		assertEquals(s.player.activity.getString(R.string.game_stop), Player.dialogText());
		// The clock is sampled while the stop dialog is open. A delta of 0 below means not even
		// part of a frame may be counted while the game is stopped.
		float time = game.m_attain.m_fTimeCount;
		s.player.waitFor(1);
		assertEquals(time, game.m_attain.m_fTimeCount, 0);
		s.player.dialog("no");
		s.player.waitFor(1);
		assertSame(game, Player.layer());
		// Answering no must start the clock again, so a second of waiting now adds to the count.
		assertTrue(game.m_attain.m_fTimeCount > time);
		s.player.back();
		s.player.dialog("yes");
		s.player.waitFor(0.5);
		assertEquals("MenuLayer", Player.layer().toString());
	}

	@Test
	public void tiltMovesTheAimAboutTheLevelOfEachTiltMode()
	{
		StageDriver s = new StageDriver();
		GameLayer game = s.play(0);
		// These are the neutral levels of modes 0 to 2, the same values StageDriver.aimAt uses as
		// its base.
		float[] level = { 10, 30, 60 };
		for (byte mode = 0; mode < 3; mode++)
		{
			UserInfo.byOrMode = mode;
			float x = s.aimX(), y = s.aimY();
			// Tilting to exactly the mode's level must leave the aim where it was.
			s.player.tilt(0, 0, level[mode]);
			assertEquals(x, s.aimX(), 0.001);
			assertEquals(y, s.aimY(), 0.001);
			// Eight degrees off the level on both axes moves the aim 8 × 0.375 = 3 units on each
			// axis, the unzoomed gain.
			s.player.tilt(0, 8, level[mode] + 8);
			assertEquals(x - 3, s.aimX(), 0.001);
			assertEquals(y - 3, s.aimY(), 0.001);
		}
		s.zoomIn();
		float x = s.aimX();
		// byOrMode is still 2 from the last loop pass, so 60 is the level there and only one axis
		// is 8 off. Zoomed, the gain is 0.125, so the aim moves 8 × 0.125 = 1.
		s.player.tilt(0, 8, 60);
		assertEquals(x - 1, s.aimX(), 0.001);
		assertTrue(game.aimLayer.bZoomIn);
	}

	@Test
	public void inKeyPadModeThePadMovesTheAimAndTiltDoesNot()
	{
		StageDriver s = new StageDriver();
		UserInfo.byOrMode = 3;
		s.play(0);
		float x = s.aimX(), y = s.aimY();
		// Mode 3 is set before play, and in that mode even a 40-degree tilt must not move the aim.
		s.player.tilt(0, 40, 0);
		assertEquals(x, s.aimX(), 0);
		s.player.down(100, 384, 0);
		s.player.waitFor(0.5);
		// Held for 0.5 s, the pad moves the aim about 90 units, some 180 per second. The tolerance
		// of 3 is about one 0.017 s frame at that rate.
		assertEquals(x + 90, s.aimX(), 3);
		assertEquals(y, s.aimY(), 0.001);
		s.player.up(0);
		x = s.aimX();
		s.player.waitFor(0.5);
		// After the finger lifts, the aim must stay exactly where it stopped.
		assertEquals(x, s.aimX(), 0);
	}

	@Test
	public void theScopeButtonTogglesTheZoomAndTheShootButtonZoomsInWithoutFiring()
	{
		StageDriver s = new StageDriver();
		GameLayer game = s.play(0);
		s.player.touch(StageDriver.SCOPE[0], StageDriver.SCOPE[1]);
		assertTrue(game.aimLayer.bZoomIn);
		s.player.touch(StageDriver.SCOPE[0], StageDriver.SCOPE[1]);
		assertFalse(game.aimLayer.bZoomIn);
		s.fire();
		// Unzoomed, the shoot button only zooms in: no bullet leaves and all 5 rounds stay in the
		// magazine.
		assertTrue(game.aimLayer.bZoomIn);
		assertTrue(game.listBullet.isEmpty());
		assertEquals(5, game.magazine.listBulletIcon.size());
	}

	@Test
	public void aZoomedShotOnTheHeartKillsItSplitsTheCoupleAndCountsTheKill()
	{
		StageDriver s = new StageDriver();
		GameLayer game = s.play(0);
		GameLayer.CCouple_20 couple = s.unit(GameLayer.CCouple_20.class);
		GameLayer.CHeart heart = (GameLayer.CHeart) couple.m_Heart;
		// The heart starts at 4 HP, and a single hit must bring it to 0.
		assertEquals(4, heart.m_fHP, 0);
		s.shootAhead(couple, 0, StageDriver.HEART);
		// This is checked right after the touch, while the bullet is still in flight. shootAhead
		// leads the target by about 36 frames of flight.
		assertEquals(1, game.listBullet.size());
		assertEquals(4, game.magazine.listBulletIcon.size());
		s.waitUntil(() -> game.listBullet.isEmpty(), 1);
		assertEquals(0, heart.m_fHP, 0);
		assertEquals(1, game.nOneKillCount);
		assertEquals(1, game.nMaxCombo);
		assertTrue(s.waitUntil(() -> !game.listUnits.contains(couple), 3));
		// Killing the heart replaces the couple with two separated halves and drops the heart from
		// listHearts.
		assertEquals(2, s.count(GameLayer.CCouple_20_Separated.class));
		assertFalse(game.listHearts.contains(heart));
	}

	@Test
	public void hittingAPasserByGivesABadMarkAndTenSecondsOfPenalty()
	{
		StageDriver s = new StageDriver();
		GameLayer game = s.play(0);
		GameLayer.CSoloPeople passerBy = s.unit(GameLayer.CSoloPeople.class);
		s.shootAhead(passerBy, 0, StageDriver.CHEST);
		s.waitUntil(() -> game.listBullet.isEmpty(), 1);
		assertEquals(1, game.listBad.size());
		// The hit puts the passer-by on an animation numbered 13 or higher, and one bad mark is
		// recorded.
		assertTrue(passerBy.nSelectedAni >= 13);
		float time = game.m_attain.m_fTimeCount;
		assertTrue(s.waitUntil(() -> !game.listUnits.contains(passerBy), 2));
		// The count runs in thousandths here, so 10000 is the ten seconds of the name. The
		// tolerance of 2000 covers the normal running of the clock during the wait of up to 2 s.
		assertEquals(time + 10000, game.m_attain.m_fTimeCount, 2000);
	}

	@Test
	public void aShotIntoAWallBouncesOffIt()
	{
		StageDriver s = new StageDriver();
		GameLayer game = s.play(0);
		GameLayer.CWall wall = game.listWall.get(0);
		SpriteManager.AEERECT r = game.spm.getObejctArea(wall.m_data, wall.nSelectedAni, wall.nFrameCount, 0);
		s.zoomIn();
		// This aims at the centre of the wall's current object area. Its offsets are added to x
		// but taken from y.
		s.aimAt(wall.m_PosXY.x + r.x + r.dx / 2f, wall.m_PosXY.y - r.y - r.dy / 2f);
		s.fire();
		s.waitUntil(() -> game.listBullet.isEmpty(), 1);
		// A bounce is recorded in listJombieMiss and not as a miss.
		assertEquals(1, game.listJombieMiss.size());
		assertTrue(game.listMiss.isEmpty());
	}

	@Test
	public void theReloadCornerRefillsTheMagazineFromTheSpareBullets()
	{
		StageDriver s = new StageDriver();
		GameLayer game = s.play(0);
		s.zoomIn();
		s.fire();
		assertEquals(4, game.magazine.listBulletIcon.size());
		s.player.touch(StageDriver.RELOAD[0], StageDriver.RELOAD[1]);
		// Right after a shot the reload corner does nothing: the shot delay and recoil have not
		// yet passed.
		assertFalse(game.magazine.m_bIsReload);
		s.settle();
		s.player.touch(StageDriver.RELOAD[0], StageDriver.RELOAD[1]);
		assertTrue(game.magazine.m_bIsReload);
		// Once settled, the reload starts and leaves 49 spare bullets.
		assertEquals(49, UserInfo.listHaveBullets.get(0).nQuntity);
		s.fire();
		// A shot during the reload fires nothing, so the magazine still shows 4.
		assertEquals(4, game.magazine.listBulletIcon.size());
		assertTrue(s.waitUntil(() -> !game.magazine.m_bIsReload, 2));
		assertEquals(5, game.magazine.listBulletIcon.size());
	}

	@Test
	public void holdingBreathFreezesTheTiltDrainsTheBarAndASecondFingerFires()
	{
		StageDriver s = new StageDriver();
		GameLayer game = s.play(0);
		s.zoomIn();
		float full = game.breathhold.fBarLength;
		s.player.down(StageDriver.BREATH[0], StageDriver.BREATH[1], 0);
		assertTrue(game.breathhold.bHold);
		float x = s.aimX();
		// While the breath is held, tilt is frozen and the bar drains.
		s.player.tilt(0, 40, 30);
		assertEquals(x, s.aimX(), 0);
		s.player.waitFor(0.5);
		assertTrue(game.breathhold.fBarLength < full);
		// A second finger, index 1, on the shoot button fires while finger 0 holds the breath.
		// Lifting that second finger must not end the hold.
		s.player.down(StageDriver.SHOOT[0], StageDriver.SHOOT[1], 1);
		assertEquals(1, game.listBullet.size());
		s.player.up(1);
		assertTrue(game.breathhold.bHold);
		s.player.up(0);
		assertFalse(game.breathhold.bHold);
		float held = game.breathhold.fBarLength;
		s.player.waitFor(0.5);
		// Once released, the bar refills from where it was left.
		assertTrue(game.breathhold.fBarLength > held);
	}

	@Test
	public void theOptionsPanelSetsTheControlModeAndTheNextSaveKeepsIt()
	{
		StageDriver s = new StageDriver();
		GameLayer game = s.play(0);
		// The first touch opens the options panel. The second touch picks mode 1. While the panel
		// is open, the shoot button does not zoom in.
		s.player.touch(760, 465);
		assertTrue(game.setupOrg.m_bActive);
		s.player.touch(250, 230);
		s.fire();
		assertFalse(game.aimLayer.bZoomIn);
		assertEquals(1, UserInfo.byOrMode);
		// This touch closes the panel and leaves byOrMode at 0.
		s.player.touch(400, 330);
		assertFalse(game.setupOrg.m_bActive);
		assertEquals(0, UserInfo.byOrMode);
		s.player.back();
		s.player.dialog("yes");
		s.player.waitFor(0.5);
		// Setting 1 in memory after the save means the relaunch can only show 0 if it was read
		// back from storage.
		UserInfo.byOrMode = 1;
		new Player().launch();
		assertEquals(0, UserInfo.byOrMode);
	}

	@Test
	public void clearingAStageShowsTheResultsSavesOpensTheNextAndGoesToTheMenu()
	{
		StageDriver s = new StageDriver().unlock(3);
		GameLayer game = s.play(3);
		int score = UserInfo.nScore;
		// The stage is cleared in this order: break the carried bottle, kill the walking couple's
		// heart, then shoot the still couple's joined hands. settle() between shots lets each aim
		// start free.
		GameLayer.COPItem bottle = s.carried(GameLayer.COPItem.class);
		int op = bottle.m_nScore;
		s.shootBottle(bottle);
		s.settle();
		s.shootAhead(s.unit(GameLayer.CCouple_20.class), 0, StageDriver.HEART);
		s.settle();
		GameLayer.CCouple_22 still = s.unit(GameLayer.CCouple_22.class);
		s.shootAt(still.m_PosXY.x, still.m_PosXY.y + StageDriver.HANDS);
		assertTrue(s.waitUntil(() -> game.nSceneMode == 2, 3));
		assertEquals(UserInfo.CStageInfo.StageState_Cleared, UserInfo.MissionStageInfo[3].nState);
		assertEquals(UserInfo.CStageInfo.StageState_UnLocked, UserInfo.MissionStageInfo[4].nState);
		assertTrue(s.waitUntil(() -> game.m_result.nStep == 6, 10, 0.1));
		assertEquals(1, game.nOneKillCount);
		assertEquals(1, game.nMaxCombo);
		// The score is what is left of 70000 in thousands. With 25000 counted, it is (70000 −
		// 25000) / 1000 = 45.
		assertEquals((70000 - (int) game.m_attain.m_fTimeCount) / 1000, game.m_result.m_nScore);
		// Only the heart counts as a one-kill, and the broken bottle's points become the one-kill
		// points.
		assertEquals(op, game.m_result.nOneKillPoint);
		assertEquals(0, game.m_result.nStatPoint);
		s.player.waitFor(1.1);
		// The touch after the results banks them. Account one-kill points become 1000 + op, and
		// the score grows by the result's score.
		s.player.touch(400, 240);
		assertEquals(1000 + op, UserInfo.nOneKillPoint);
		assertEquals(score + game.m_result.m_nScore, UserInfo.nScore);
		assertTrue(s.waitUntil(() -> Player.layer() instanceof MenuLayer, 5, 0.1));
		new Player().launch();
		assertEquals(UserInfo.CStageInfo.StageState_UnLocked, UserInfo.MissionStageInfo[4].nState);
		assertEquals(1000 + op, UserInfo.nOneKillPoint);
		// After relaunch, the unlock, the points and the bottle's GET state all come back from
		// storage.
		assertEquals(UserInfo.CBottleItemInfo.BOTTLEITEMSTATE_GET, UserInfo.listBottleItemInfo.get(bottle.m_nID).m_byState);
	}

	@Test
	public void whenTheTimeRunsOutTheGameIsOverSavedAndBackAtTheMenu()
	{
		StageDriver s = new StageDriver();
		GameLayer game = s.play(0);
		// The reload at the start takes the spare count to 49, the same count the reload test
		// shows. The check after relaunch then shows the game-over save kept it.
		s.player.touch(StageDriver.RELOAD[0], StageDriver.RELOAD[1]);
		// Mode 3 is game over; the wait allows up to 75 s for the clock to run out.
		assertTrue(s.waitUntil(() -> game.nSceneMode == 3, 75, 0.1));
		assertTrue(s.waitUntil(() -> Player.layer() instanceof MenuLayer, 5, 0.1));
		// Running out of time must leave stage 1 locked.
		assertEquals(UserInfo.CStageInfo.StageState_Locked, UserInfo.MissionStageInfo[1].nState);
		new Player().launch();
		assertEquals(49, UserInfo.listHaveBullets.get(0).nQuntity);
	}

	@Test
	public void aBrokenBottleIsKeptForTheResult()
	{
		StageDriver s = new StageDriver();
		GameLayer game = s.play(0);
		GameLayer.CStatItem bottle = s.carried(GameLayer.CStatItem.class);
		// Before it is hit, the bottle's info is in the VIEW state.
		assertEquals(UserInfo.CBottleItemInfo.BOTTLEITEMSTATE_VIEW, UserInfo.listBottleItemInfo.get(bottle.m_nID).m_byState);
		s.shootBottle(bottle);
		s.waitUntil(() -> game.listBullet.isEmpty(), 1);
		assertEquals(1, bottle.nSelectedAni);
		// A hit switches the bottle to animation 1 and marks its info RESERV for the result.
		assertEquals(UserInfo.CBottleItemInfo.BOTTLEITEMSTATE_RESERV, UserInfo.listBottleItemInfo.get(bottle.m_nID).m_byState);
		assertTrue(s.waitUntil(() -> !game.listUnits.contains(bottle), 1));
		// Though a passer-by carries it, breaking the bottle gives no bad mark.
		assertTrue(game.listBad.isEmpty());
	}

	@Test
	public void onStage0AShotOnTheTrapFreesItsCouple()
	{
		StageDriver s = new StageDriver();
		GameLayer game = s.play(0);
		GameLayer.CCouple_Event2_Trap trap = s.unit(GameLayer.CCouple_Event2_Trap.class);
		GameLayer.CCouple_Event2 couple = s.unit(GameLayer.CCouple_Event2.class);
		// While trapped, the couple has nType 100.
		assertEquals(100, couple.nType);
		s.shootAt(trap.m_PosXY.x, trap.m_PosXY.y + StageDriver.LOCK);
		s.waitUntil(() -> game.listBullet.isEmpty(), 1);
		assertEquals(1, trap.nSelectedAni);
		// Freed, the couple moves to animation 2 and nType 0. By then the trap has left the units
		// and a leaving couple has appeared.
		assertTrue(s.waitUntil(() -> couple.nSelectedAni == 2, 3));
		assertEquals(0, couple.nType);
		assertFalse(game.listUnits.contains(trap));
		GameLayer.CCouple_Event2_2 leaving = s.unit(GameLayer.CCouple_Event2_2.class);
		assertTrue(s.waitUntil(() -> !game.listUnits.contains(leaving), 3.5));
	}

	@Test
	public void onStage7TheCoupleSplitsWhenItsOpenedHeartIsShot()
	{
		StageDriver s = new StageDriver().unlock(7);
		GameLayer game = s.play(7);
		GameLayer.CCouple_Event1 couple = s.unit(GameLayer.CCouple_Event1.class);
		GameLayer.CBaseHeart heart = couple.m_Heart;
		// The heart starts on animation 7 and can only be shot once it is on 0. The wait polls
		// every 0.05 s so the shot can follow soon after the change.
		assertEquals(7, heart.nSelectedAni);
		assertTrue(s.waitUntil(() -> heart.nSelectedAni == 0, 20, 0.05));
		s.shootAhead(couple, 0, StageDriver.HEART);
		s.waitUntil(() -> game.listBullet.isEmpty(), 1);
		assertEquals(1, game.nOneKillCount);
		assertTrue(s.waitUntil(() -> !game.listUnits.contains(couple), 2));
		GameLayer.CCouple_20_Separated half = s.unit(GameLayer.CCouple_20_Separated.class);
		// The half takes its sprite data from entry 7 of SoloManSpriteData.
		assertSame(game.SoloManSpriteData[7], half.m_data);
	}

	@Test
	public void carsComeOnMap4()
	{
		StageDriver s = new StageDriver().unlock(4);
		s.play(4);
		assertTrue(s.waitUntil(() -> s.unit(GameLayer.CCar.class) != null, 60, 0.1));
		GameLayer.CCar car = s.unit(GameLayer.CCar.class);
		float x = car.m_PosXY.x, y = car.m_PosXY.y;
		s.player.waitFor(0.5);
		// The positions are compared as strings, so a move in either coordinate passes.
		assertNotEquals(x + "," + y, car.m_PosXY.x + "," + car.m_PosXY.y);
	}
}

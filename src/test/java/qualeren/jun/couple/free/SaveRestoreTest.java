/*
 * Checks what survives leaving through home and a full relaunch. This covers the title's media
 * player and its own way to the menu, the menu's music and touches, and the stop of a running
 * stage. It also checks that UserInfo written by FileSave and FileSaveBottleState is read back by
 * a new launch.
 */
package qualeren.jun.couple.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaveRestoreTest
{
	@Test
	public void homeDuringTheIntroLetsTheTitleGoOnToTheMenu()
	{
		Player player = new Player().launch();
		player.waitFor(7);
		TitleLayer title = (TitleLayer) Player.layer();
		player.home(5);
		// The title keeps its media player across home and still reaches the menu by itself.
		assertNotNull(title.m_mp);
		player.waitFor(30);
		assertEquals("MenuLayer", Player.layer().toString());
	}

	@Test
	public void homeOnTheMenuReleasesAndRestoresItsSound()
	{
		Player player = MenuJobsTest.toMenu(new Player().launch());
		MenuLayer menu = (MenuLayer) Player.layer();
		// Stopping the activity releases the menu's player, and resuming makes a new one.
		player.controller.pause().saveInstanceState(new android.os.Bundle()).stop();
		assertNull(menu.m_mp);
		player.controller.restart().start().resume();
		assertNotNull(menu.m_mp);
		// This touch opens the rules, showing that the menu still takes touches after coming back.
		player.touch(59, 204);
		assertTrue(menu.m_activeSubMenu instanceof MenuLayer.CRull);
	}

	@Test
	public void homeInAStageStopsItUntilPlayIsPressed()
	{
		Player player = MenuJobsTest.toMenu(new Player().launch());
		// Stage 0 from the menu is in mode 1 after ten seconds.
		player.touch(360, 134);
		player.waitFor(10);
		GameLayer game = (GameLayer) Player.layer();
		assertEquals(1, game.nSceneMode);
		player.home(3);
		// While stopped, the stage's time count holds still. Only a touch restarts it, after which
		// the count grows again.
		assertTrue(game.bGameStop);
		float time = game.m_attain.m_fTimeCount;
		player.waitFor(2);
		assertEquals(time, game.m_attain.m_fTimeCount, 0);
		player.touch(400, 240);
		player.waitFor(2);
		assertFalse(game.bGameStop);
		assertTrue(game.m_attain.m_fTimeCount > time);
	}

	@Test
	public void userDataSurviveARestart()
	{
		MenuJobsTest.toMenu(new Player().launch());
		UserInfo.nOneKillPoint = 1234;
		UserInfo.nStatPoint = 2;
		UserInfo.nDelayLV = 3;
		UserInfo.nWindLV = 4;
		UserInfo.addScope(2);
		UserInfo.nEquipedScope = 2;
		UserInfo.addBullet(1, 7);
		UserInfo.byOrMode = 3;
		UserInfo.MissionStageInfo[1].nState = UserInfo.CStageInfo.StageState_Cleared;
		UserInfo.MissionStageInfo[56].nState = UserInfo.CStageInfo.StageState_UnLocked;
		// Bottle states have their own save call, FileSaveBottleState, next to FileSave.
		UserInfo.listBottleItemInfo.get(101).m_byState = UserInfo.CBottleItemInfo.BOTTLEITEMSTATE_GET;
		UserInfo.FileSave();
		UserInfo.FileSaveBottleState();

		// The new launch clears the statics, so every value below must come from the save files.
		MenuJobsTest.toMenu(new Player().launch());
		assertEquals(1234, UserInfo.nOneKillPoint);
		assertEquals(2, UserInfo.nStatPoint);
		assertEquals(3, UserInfo.nDelayLV);
		assertEquals(4, UserInfo.nWindLV);
		assertTrue(UserInfo.listHaveScopes.containsKey(2));
		assertEquals(2, UserInfo.nEquipedScope);
		assertEquals(7, UserInfo.listHaveBullets.get(1).nQuntity);
		assertEquals(3, UserInfo.byOrMode);
		assertEquals(UserInfo.CStageInfo.StageState_Cleared, UserInfo.MissionStageInfo[1].nState);
		assertEquals(UserInfo.CStageInfo.StageState_UnLocked, UserInfo.MissionStageInfo[56].nState);
		assertEquals(UserInfo.CBottleItemInfo.BOTTLEITEMSTATE_GET, UserInfo.listBottleItemInfo.get(101).m_byState);
	}
}

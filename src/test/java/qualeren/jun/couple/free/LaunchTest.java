/*
 * Launches a fresh game through Player and checks the first-run path. The title starts in its
 * pre-logo mode and reaches the menu on its own, or sooner when touched during the intro. The
 * first test also checks the defaults a new user gets and that they are written to user_info.sav.
 */
package qualeren.jun.couple.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	@Test
	public void firstRunPlaysTheTitleThroughToTheMenu()
	{
		Player player = new Player().launch();
		TitleLayer title = (TitleLayer) Player.layer();
		assertEquals(title.SceneModePreLogo, title.m_nSceneMode);
		// Thirty untouched seconds are enough for the title to play out and hand over to the menu.
		player.waitFor(30);
		assertEquals("MenuLayer", Player.layer().toString());
		assertEquals(1000, UserInfo.nOneKillPoint);
		assertEquals(50, UserInfo.listHaveBullets.get(0).nQuntity);
		assertEquals(UserInfo.CStageInfo.StageState_UnLocked, UserInfo.MissionStageInfo[0].nState);
		assertTrue(player.activity.getFileStreamPath("user_info.sav").exists());
	}

	@Test
	public void aTouchDuringTheIntroGoesToTheMenu()
	{
		Player player = new Player().launch();
		player.waitFor(2);
		// A touch two seconds in, before the intro, keeps the title. Only a touch in intro mode,
		// at seven seconds, skips to the menu.
		player.touch(400, 240);
		assertEquals("TitleLayer", Player.layer().toString());
		player.waitFor(5);
		TitleLayer title = (TitleLayer) Player.layer();
		assertEquals(title.SceneModeIntro, title.m_nSceneMode);
		player.touch(400, 240);
		player.waitFor(0.2);
		assertEquals("MenuLayer", Player.layer().toString());
	}
}

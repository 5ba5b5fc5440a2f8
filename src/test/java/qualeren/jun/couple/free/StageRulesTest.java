/*
 * Checks single rules inside stages 0 and 4: a heart that has gone takes no more shots, a shot at
 * a carrier's feet flies past the carried bottle, a steel heart's animation follows its HP, and a
 * bullet mark loops its second animation. The last two tests build their unit directly with
 * game.new and call it without playing.
 */
package qualeren.jun.couple.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules that play in a stage rests on: splits, shots past a carrier, hit and mark animations. */
@RunWith(RobolectricTestRunner.class)
public class StageRulesTest
{
	@Test
	public void afterAHeadShotSplitTheHeartGoesAndTakesNoMoreShots()
	{
		StageDriver s = new StageDriver().unlock(4);
		GameLayer game = s.play(4);
		GameLayer.CCouple_24 couple = s.unit(GameLayer.CCouple_24.class);
		GameLayer.CBaseHeart heart = couple.m_Heart;
		float x = heart.m_PosXY.x, y = heart.m_PosXY.y;
		s.shootAt(couple.m_PosXY.x, couple.m_PosXY.y + StageDriver.HANDS);
		assertTrue(s.waitUntil(() -> !game.listHearts.contains(heart), 2));
		s.settle();
		// HEART is measured from the couple's feet, and the heart stands 0.1 above the couple.
		// Aiming from the heart's own position therefore takes 0.1 off.
		s.shootAt(x, y + StageDriver.HEART - 0.1f);
		s.waitUntil(() -> game.listBullet.isEmpty(), 1.5);
		assertEquals(0, game.nOneKillCount);
		assertEquals(1, game.listMiss.size());
	}

	@Test
	public void aShotAtABottleCarriersFeetFliesOnToTheirDepth()
	{
		StageDriver s = new StageDriver();
		GameLayer game = s.play(0);
		GameLayer.CStatItem bottle = s.carried(GameLayer.CStatItem.class);
		s.shootAhead(bottle.parent, 0, StageDriver.FEET);
		s.player.waitFor(0.4);
		assertEquals(1, game.listBullet.size());
		s.player.waitFor(0.15);
		// At 0.4 s the bullet is still flying to the carrier's depth, and by 0.55 s it has gone.
		// It records no miss and leaves the bottle whole.
		assertTrue(game.listBullet.isEmpty());
		assertTrue(game.listMiss.isEmpty());
		assertEquals(0, bottle.nSelectedAni);
	}

	@Test
	public void aSteelHeartAtLowHealthLivesThroughAHitThatLeavesItHealth()
	{
		GameLayer game = new StageDriver().play(0);
		GameLayer.CSteelHeart heart = game.new CSteelHeart(UserInfo.getCachedSprite("sprite/1011.app"));
		heart.m_fMaxHP = 100;
		heart.m_fHP = 30;
		heart.SetAni(4);
		heart.Hit(10, 0, 0);
		// A hit of 10 on 30 HP leaves 20, and the animation stays 4. A later hit of 20 changes it
		// to 5.
		assertEquals(4, heart.nSelectedAni);
		heart.Hit(20, 0, 0);
		assertEquals(5, heart.nSelectedAni);
	}

	@Test
	public void aBulletMarkKeepsLoopingItsSecondAnimation()
	{
		GameLayer game = new StageDriver().play(0);
		GameLayer.CTargetBulletMark mark = game.new CTargetBulletMark(game.BulletMarkData, 0, 0, -500);
		for (int i = 0; i < 200; i++)
			mark.FrameMove(0.05f);
		assertEquals(1, mark.nSelectedAni);
		assertTrue(mark.nFrameCount < mark.m_data.pAni[1].frameLinkCount);
	}
}

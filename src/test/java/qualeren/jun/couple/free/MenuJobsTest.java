/*
 * Drives the main menu through Player by touching fixed points of the 800x480 layout. Each test
 * checks which sub-menu is active, which dialog opens, and what lands in UserInfo and the save
 * file. Every test starts a fresh process with launch and reaches the menu through toMenu, which
 * touches through the intro. Where a purchase or a status change must persist, reload clears the
 * affected UserInfo fields and reads the save back, so a passing value came from the file and not
 * from memory. The coordinates are tied to the menu's layout and must move with its buttons.
 */
package qualeren.jun.couple.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.cocos2d.nodes.CCDirector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The menu, driven by touches in the 800x480 layout with y from the top.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest
{
	// Where a finger finds things on the menu (y from the top).
	static final float[] TRAINING = { 140, 218 }, MISSION = { 140, 164 }, ITEMSHOP = { 140, 270 }, MYROOM = { 140, 324 },
			SPECIAL = { 130, 378 }, VIBE = { 112, 440 }, SOUND = { 214, 440 };
	/**
	 * Tab headers of the item shop and My Room, all on the row at y 114.
	 */
	static final float[] POINT_TAB = { 362, 114 }, BULLET_TAB = { 694, 114 }, STATUS_TAB = { 651, 114 };
	/**
	 * The two cards of a mall sit on one row, so a purchase is chosen by x alone.
	 */
	static final float CARD_Y = 280, CARD1_X = 398, CARD2_X = 525;
	/**
	 * Plus and minus columns of the status page, and the rows of the delay and focus stats.
	 */
	static final float PLUS_X = 744, MINUS_X = 519, DELAY_Y = 188, FOCUS_Y = 229;
	/**
	 * OK confirms the status page, SCOPE_ICON picks the scope part in the equip page, and
	 * STRIP_SECOND is the second item of that part's strip.
	 */
	static final float[] OK = { 700, 397 }, SCOPE_ICON = { 326, 289 }, STRIP_SECOND = { 362, 394 };

	/**
	 * The menu opens on mission select, and each main button replaces m_activeSubMenu. The
	 * vibration and sound switches flip on every tap and open no dialog.
	 */
	@Test
	public void mainMenuButtonsSwitchTheSubMenuAndTheSwitchesToggle()
	{
		Player player = toMenu(new Player().launch());
		MenuLayer menu = menu();
		assertTrue(menu.m_activeSubMenu instanceof MenuLayer.CMissionSelect);
		tap(player, ITEMSHOP);
		assertTrue(menu.m_activeSubMenu instanceof MenuLayer.CItemShop);
		tap(player, MYROOM);
		assertTrue(menu.m_activeSubMenu instanceof MenuLayer.CMyRoom);
		tap(player, TRAINING);
		assertTrue(menu.m_activeSubMenu instanceof MenuLayer.CRull);
		tap(player, MISSION);
		assertTrue(menu.m_activeSubMenu instanceof MenuLayer.CMissionSelect);

		tap(player, VIBE);
		assertFalse(CVibratorManager.bIsVibeOn);
		tap(player, VIBE);
		assertTrue(CVibratorManager.bIsVibeOn);
		tap(player, SOUND);
		assertFalse(UserInfo.bSoundState);
		tap(player, SOUND);
		assertTrue(UserInfo.bSoundState);
		assertNull(Player.openDialog());
	}

	@Test
	public void missionSelectScrollsAndALockedStageSaysSo()
	{
		Player player = toMenu(new Player().launch());
		MenuLayer.CMissionSelect missions = (MenuLayer.CMissionSelect) menu().m_activeSubMenu;
		// Between the icon columns, finger going up by 100.
		player.down(525, 350, 0);
		player.move(525, 300, 0);
		player.move(525, 250, 0);
		player.up(0);
		player.waitFor(0.1);
		assertEquals(100, missions.fScrollY, 0.01);
		assertNull(Player.openDialog());
		// Back to the top, then the locked stage 1 beside stage 0.
		player.down(525, 250, 0);
		player.move(525, 400, 0);
		player.up(0);
		assertEquals(0, missions.fScrollY, 0.01);
		// On a fresh start stage 1 is locked, so its icon only shows the locked message and the
		// menu stays.
		player.touch(470, 134);
		assertEquals(text(player, R.string.mission_locked), Player.dialogText());
		assertEquals("MenuLayer", Player.layer().toString());
		player.dialog("ok");
		assertNull(Player.openDialog());
	}

	/**
	 * Stage 0 is unlocked on first run. Touching it shows Loading and switches to GameLayer with
	 * m_nStage 0, and the dialog is gone within five seconds.
	 */
	@Test
	public void theUnlockedStageZeroStartsAStage()
	{
		Player player = toMenu(new Player().launch());
		player.touch(360, 134);
		player.waitFor(0.2);
		assertEquals("Loading...", Player.dialogText());
		assertEquals("GameLayer", Player.layer().toString());
		assertEquals(0, ((GameLayer) Player.layer()).m_nStage);
		player.waitFor(5);
		assertNull(Player.openDialog());
		assertEquals("GameLayer", Player.layer().toString());
	}

	@Test
	public void theTrainingButtonShowsTheRules()
	{
		Player player = toMenu(new Player().launch());
		tap(player, TRAINING);
		assertTrue(menu().m_activeSubMenu instanceof MenuLayer.CRull);
		assertNull(Player.openDialog());
	}

	/**
	 * The stat points are set before the menu is built, so the status page starts with 3 of them.
	 */
	@Test
	public void statusPointsMoveAndAreAppliedAndSavedOnYes()
	{
		Player player = new Player().launch();
		UserInfo.nStatPoint = 3;
		toMenu(player);
		tap(player, MYROOM);
		tap(player, STATUS_TAB);
		MenuLayer.CMyRoom.CMenu_Status status = menu().m_myroom.statusMenu;
		assertSame(status, menu().m_myroom.activeMenu);

		// Two pluses on delay, one on focus and one minus on delay leave one point on each stat
		// and one unspent: 3 - 1 - 1 - 1 + 1 = 1. These points stay in the status page until
		// confirmed, so UserInfo.nStatPoint still reads 3.
		player.touch(PLUS_X, DELAY_Y);
		player.touch(PLUS_X, DELAY_Y);
		player.touch(PLUS_X, FOCUS_Y);
		player.touch(MINUS_X, DELAY_Y);
		assertEquals(1, status.status[0].m_nPoint);
		assertEquals(1, status.status[1].m_nPoint);
		assertEquals(1, status.m_nStatPoint);
		assertEquals(3, UserInfo.nStatPoint);

		// No keeps the pending points and raises no level. Yes applies them to nDelayLV and
		// nFocusLV, lowers nStatPoint to 1 and saves, which reload proves.
		tap(player, OK);
		assertEquals(text(player, R.string.status_up), Player.dialogText());
		player.dialog("no");
		assertEquals(0, UserInfo.nDelayLV);
		assertEquals(1, status.status[0].m_nPoint);

		tap(player, OK);
		player.dialog("yes");
		assertEquals(1, UserInfo.nDelayLV);
		assertEquals(1, UserInfo.nFocusLV);
		assertEquals(1, UserInfo.nStatPoint);
		reload();
		assertEquals(1, UserInfo.nDelayLV);
		assertEquals(1, UserInfo.nFocusLV);
		assertEquals(1, UserInfo.nStatPoint);
	}

	@Test
	public void tappingAPartThenAnOwnedItemEquipsIt()
	{
		// addScope(2) gives the player a second scope to pick. Choosing the scope part fills the
		// strip, and its second entry equips scope 2 while the rifle stays at 0.
		Player player = toMenu(new Player().launch());
		UserInfo.addScope(2);
		tap(player, MYROOM);
		MenuLayer.CMyRoom.CMenu_Equip equip = menu().m_myroom.equipMenu;
		assertSame(equip, menu().m_myroom.activeMenu);
		tap(player, SCOPE_ICON);
		assertSame(equip.scopeInfo, equip.SelInfo);
		tap(player, STRIP_SECOND);
		assertEquals(2, UserInfo.nEquipedScope);
		assertEquals(0, UserInfo.nEquipedRifle);
	}

	@Test
	public void bulletMallBuysWithOPAndSpinsTheCard()
	{
		Player player = toMenu(new Player().launch());
		tap(player, ITEMSHOP);
		tap(player, BULLET_TAB);
		// The first touch only selects the card and opens no dialog. The second touch asks to buy.
		player.touch(CARD1_X, CARD_Y);
		assertNull(Player.openDialog());
		player.touch(CARD1_X, CARD_Y);
		assertEquals(text(player, R.string.item_buy), Player.dialogText());
		player.dialog("yes");

		// Yes costs 50 OP (1000 to 950) and adds 5 to 10 bullets to the starting 50 of type 0. It
		// also starts the card spin and plays its sound.
		int bullets = UserInfo.listHaveBullets.get(0).nQuntity;
		assertTrue("bullets " + bullets, bullets >= 55 && bullets <= 60);
		assertEquals(950, UserInfo.nOneKillPoint);
		assertTrue(shop().spinCard.bActived);
		assertTrue(shadowOf(menu().sound_pool).wasResourcePlayed(R.raw.itemshop_cardspin));
		// The completion message waits for the spin. It is not up at 5.5 seconds but is up by 6.5.
		player.waitFor(5.5);
		assertNull(Player.openDialog());
		player.waitFor(1);
		assertEquals(text(player, R.string.item_buy_complete), Player.dialogText());
		player.dialog("ok");

		reload();
		assertEquals(950, UserInfo.nOneKillPoint);
		assertEquals(bullets, UserInfo.listHaveBullets.get(0).nQuntity);

		// The card is still selected, so one touch is enough. With 40 OP, below its 50, the touch
		// says not enough OP and changes neither points nor bullets.
		UserInfo.nOneKillPoint = 40;
		player.touch(CARD1_X, CARD_Y);
		assertEquals(text(player, R.string.notenough_op), Player.dialogText());
		player.dialog("ok");
		assertEquals(40, UserInfo.nOneKillPoint);
		assertEquals(bullets, UserInfo.listHaveBullets.get(0).nQuntity);
	}

	@Test
	public void cardMallBuysAnUnownedRifle()
	{
		Player player = toMenu(new Player().launch());
		// Four of the five full-metal rifles are owned: the card can only give the fifth.
		for (int key = 1; key <= 4; key++)
			UserInfo.addRifle(key);
		// The card takes 2500 OP, as 3000 falls to 500, and gives rifle 5, the only one of its
		// five not yet owned.
		UserInfo.nOneKillPoint = 3000;
		tap(player, ITEMSHOP);
		player.touch(CARD1_X, CARD_Y);
		player.touch(CARD1_X, CARD_Y);
		assertEquals(text(player, R.string.item_buy), Player.dialogText());
		player.dialog("yes");

		assertTrue(UserInfo.listHaveRifles.containsKey(5));
		assertEquals(500, UserInfo.nOneKillPoint);
		assertTrue(shop().spinCard.bActived);
		player.waitFor(6.5);
		assertEquals(text(player, R.string.item_buy_complete), Player.dialogText());
		player.dialog("ok");
		reload();
		assertEquals(500, UserInfo.nOneKillPoint);
		assertTrue(UserInfo.listHaveRifles.containsKey(5));
	}

	@Test
	public void aSoldOutCardSaysSo()
	{
		// Rifles 6 to 10 are added before the menu opens. With all of them owned, the second card
		// has nothing left to give.
		Player player = new Player().launch();
		for (int key = 6; key <= 10; key++)
			UserInfo.addRifle(key);
		UserInfo.nOneKillPoint = 9000;
		toMenu(player);
		tap(player, ITEMSHOP);
		player.touch(CARD2_X, CARD_Y);
		player.touch(CARD2_X, CARD_Y);
		assertEquals(text(player, R.string.soldout_silver), Player.dialogText());
		player.dialog("ok");
		// The sold-out case keeps the 9000 OP and leaves m_BuyItem null.
		assertEquals(9000, UserInfo.nOneKillPoint);
		assertNull(shop().m_BuyItem);
	}

	@Test
	public void pointMallUnpaidLeavesThePoints()
	{
		Player player = toMenu(new Player().launch());
		tap(player, ITEMSHOP);
		tap(player, POINT_TAB);
		player.touch(CARD1_X, CARD_Y);
		player.touch(CARD1_X, CARD_Y);
		// The confirm text is built as amount, first string, price, second string. The first card
		// reads 1000 and 1000.
		assertEquals("1000" + text(player, R.string.pointbuy_confirm) + "1000" + text(player, R.string.pointbuy_confirm2),
				Player.dialogText());
		// Yes without a completed purchase closes the dialog and adds nothing, in memory or in the
		// file.
		player.dialog("yes");
		assertNull(Player.openDialog());
		assertEquals(1000, UserInfo.nOneKillPoint);
		reload();
		assertEquals(1000, UserInfo.nOneKillPoint);
	}

	@Test
	public void pointMallPaidCreditsAndSaves()
	{
		Player player = toMenu(new Player().launch());
		tap(player, ITEMSHOP);
		tap(player, POINT_TAB);
		player.touch(CARD2_X, CARD_Y);
		player.touch(CARD2_X, CARD_Y);
		assertEquals("7000" + text(player, R.string.pointbuy_confirm) + "5000" + text(player, R.string.pointbuy_confirm2),
				Player.dialogText());
		player.dialog("yes");
		// The store, after a payment.
		player.activity.mClientListener.onItemPurchaseComplete();
		// After onItemPurchaseComplete the first figure of the text, 7000, is added to the
		// starting 1000, giving 8000, and it is saved.
		assertEquals(8000, UserInfo.nOneKillPoint);
		reload();
		assertEquals(8000, UserInfo.nOneKillPoint);
	}

	@Test
	public void specialItemOpensTheStoreOnYesAndResumesOnNo()
	{
		Player player = toMenu(new Player().launch());
		// The special dialog leaves no sub-menu active and pauses the director. No resumes it and
		// starts no activity.
		tap(player, SPECIAL);
		assertEquals(text(player, R.string.special_item), Player.dialogText());
		assertNull(menu().m_activeSubMenu);
		assertTrue(directorPaused());
		player.dialog("no");
		assertFalse(directorPaused());
		assertNull(shadowOf(player.activity).getNextStartedActivity());

		tap(player, SPECIAL);
		// Yes also resumes and starts the store package with action COLLAB_ACTION and the product
		// path as a byte array extra.
		player.dialog("yes");
		assertFalse(directorPaused());
		Intent store = shadowOf(player.activity).getNextStartedActivity();
		assertEquals(Player.STORE, store.getComponent().getPackageName());
		assertEquals("COLLAB_ACTION", store.getAction());
		assertArrayEquals("PRODUCT_VIEW/0000270250/0".getBytes(), store.getByteArrayExtra("com.skt.skaf.COL.URI"));

		// Without the store app, yes only resumes.
		shadowOf(player.activity.getPackageManager()).removeResolveInfosForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(Player.STORE), Player.STORE);
		tap(player, SPECIAL);
		player.dialog("yes");
		assertFalse(directorPaused());
		assertNull(Player.openDialog());
		assertNull(shadowOf(player.activity).getNextStartedActivity());
	}

	@Test
	public void backOnTheTitleAndTheMenuAsksToExit()
	{
		// Back asks to exit on both the title and the menu. No closes the dialog and stays; yes
		// finishes the activity.
		Player player = new Player().launch();
		player.back();
		assertEquals(text(player, R.string.exit), Player.dialogText());
		player.dialog("no");
		assertNull(Player.openDialog());
		assertEquals("TitleLayer", Player.layer().toString());
		assertFalse(player.activity.isFinishing());

		toMenu(player);
		player.back();
		assertEquals(text(player, R.string.exit), Player.dialogText());
		player.dialog("yes");
		assertTrue(player.activity.isFinishing());
	}

	// Rules the menu rests on.

	@Test
	public void aStatusStopsAtLevelNine()
	{
		// Delay starts at 8, so only the first plus is taken. One point is pending and two of
		// three remain, because the second plus cannot pass level 9.
		Player player = new Player().launch();
		UserInfo.nStatPoint = 3;
		UserInfo.nDelayLV = 8;
		toMenu(player);
		tap(player, MYROOM);
		tap(player, STATUS_TAB);
		player.touch(PLUS_X, DELAY_Y);
		player.touch(PLUS_X, DELAY_Y);
		MenuLayer.CMyRoom.CMenu_Status status = menu().m_myroom.statusMenu;
		assertEquals(1, status.status[0].m_nPoint);
		assertEquals(2, status.m_nStatPoint);
	}

	@Test
	public void theBonusStageIconStartsTheBonusStage()
	{
		// Stage 55 cleared and stage 56 unlocked put the bonus icon at the end of the mission
		// list.
		Player player = new Player().launch();
		UserInfo.MissionStageInfo[55].nState = UserInfo.CStageInfo.StageState_Cleared;
		UserInfo.MissionStageInfo[56].nState = UserInfo.CStageInfo.StageState_UnLocked;
		toMenu(player);
		// Four drags up to the bottom of the list, where the bonus icon sits at x 525.
		for (int i = 0; i < 4; i++)
		{
			player.down(525, 390, 0);
			player.move(525, 30, 0);
			player.up(0);
		}
		// Four drags of 360 would scroll 1440, but the list stops at its bottom, 1138.
		assertEquals(1138, ((MenuLayer.CMissionSelect) menu().m_activeSubMenu).fScrollY, 0.01);
		player.touch(525, 396);
		player.waitFor(0.2);
		assertEquals("GameLayer", Player.layer().toString());
		assertEquals(56, ((GameLayer) Player.layer()).m_nStage);
		player.waitFor(5);
		assertNull(Player.openDialog());
	}

	// Helpers

	/** Touches through the intro to the menu. */
	static Player toMenu(Player player)
	{
		// At seven seconds the title is in its intro, where a touch skips to the menu. The half
		// second lets the new scene take over.
		player.waitFor(7);
		player.touch(400, 240);
		player.waitFor(0.5);
		assertEquals("MenuLayer", Player.layer().toString());
		return player;
	}

	static void tap(Player player, float[] at)
	{
		player.touch(at[0], at[1]);
	}

	static MenuLayer menu()
	{
		// The cast fails with an exception whenever a layer other than the menu is running.
		return (MenuLayer) Player.layer();
	}

	static MenuLayer.CItemShop shop()
	{
		return menu().m_itemshopSelect;
	}

	static String text(Player player, int id)
	{
		return player.activity.getString(id);
	}

	/** Reads user_info.sav back into UserInfo, as the next start would. */
	static void reload()
	{
		// -1 marks the fields the file must overwrite. The rifle and bullet maps are emptied so
		// only what the file holds comes back.
		UserInfo.nOneKillPoint = UserInfo.nStatPoint = UserInfo.nDelayLV = UserInfo.nFocusLV = -1;
		UserInfo.listHaveRifles.clear();
		UserInfo.listHaveBullets.clear();
		assertTrue(UserInfo.FileLoad());
	}

	/** The engine's pause switch, which the stand-in keeps to itself. */
	static boolean directorPaused()
	{
		try
		{
			// The field is private to CCDirector, so it is read by reflection. A missing or
			// renamed field turns into a RuntimeException.
			java.lang.reflect.Field f = CCDirector.class.getDeclaredField("paused");
			f.setAccessible(true);
			return f.getBoolean(CCDirector.sharedDirector());
		}
		catch (ReflectiveOperationException e)
		{
			throw new RuntimeException(e);
		}
	}
}

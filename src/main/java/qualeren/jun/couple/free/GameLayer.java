package qualeren.jun.couple.free;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.ccColor4B;

public class GameLayer extends CJunLayer {
	public static GameLayer m_gamelayer = null;

	// //////////////////////////////////////////
	// Jombie Monster Creater Class, Abstract
	// //////////////////////////////////////////
	class CMonsterCreater {
		int nCreateTimeCount;
		float[] fCreateTimes = new float[8];

		public CMonsterCreater() {

		}

		public void CreateMonster(int nNum) {

		}

		/**
		 * The base creator never reports all monsters killed.
		 */
		public boolean isAllKill() {
			return false;
		}

		/**
		 * A null result means this creator has no successor.
		 */
		public CMonsterCreater NextCreater() {
			return null;
		}

		public void Release() {

		}

		/* Save / restore of created monsters */

		public void onSaveInstanceState(Bundle outState) {

		}

		public void RestoreSavedInstanceState(Bundle inState) {

		}

	};

	CMonsterCreater creater;

	// /////////// For Sound Control
	/**
	 * Audio Manager
	 */
	AudioManager m_audioManager;

	/**
	 * Normal Sound Pool
	 */
	SoundPool sound_pool;

	int sound_reload;
	int sound_pointup;
	int sound_jombidead;
	int sound_gameover;
	int sound_letterhit;
	int sound_jombiscream;
	int sound_seperate;
	int sound_jombihit;
	int sound_solohit;
	int sound_couplethit;
	int sound_bound;
	int sound_grassbreak;
	int sound_missionstart;
	int sound_success;
	int sound_exp;

	MediaPlayer m_mp;
	boolean m_bPause = false;
	boolean m_bShootButtonTouched = false;
	/**
	 * m_nSelectedSound defaults to 3, within the seven slots of this array.
	 */
	int[] sound_shoot = new int[7];
	int m_nSelectedSound = 3;

	boolean bShootDelay = false;

	// ///////////////////////////////////////////////////////////
	// GameOverScore Values
	// ///////////////////////////////////////////////////////////
	int nOneKillCount = 0;
	int nMaxCombo = 0;

	int nEasyOP = 0;
	int nNormalOP = 0;
	int nHardOP = 0;
	int nExtremeOP = 0;
	int nEasyScore = 0;
	int nNormalScore = 0;
	int nHardScore = 0;
	int nExtremeScore = 0;

	// ///////////////////////////
	// Wind
	// ///////////////////////////
	CCSprite[] windSprite = new CCSprite[11];
	int m_nWindDirection = 0;

	// ////////////////////
	// COrgSetup
	// ///////////////////
	COrgSetup setupOrg = null;

	// /////////////////////////////////////////////////////////////
	// Couple Sprite
	// /////////////////////////////////////////////////////////////
	SpriteManager.STSpriteData CarSpriteData;

	SpriteManager.STSpriteData[] SoloManSpriteData = new SpriteManager.STSpriteData[12];
	SpriteManager.STSpriteData[] SoloWomanSpriteData = new SpriteManager.STSpriteData[12];
	SpriteManager.STSpriteData[] SoloDuckManSpriteData = new SpriteManager.STSpriteData[4];
	SpriteManager.STSpriteData[] SoloDuckWomanSpriteData = new SpriteManager.STSpriteData[4];

	SpriteManager.STSpriteData[] Couple20SpriteData = new SpriteManager.STSpriteData[4];
	SpriteManager.STSpriteData[] SuperCouple20SpriteData = new SpriteManager.STSpriteData[4];
	SpriteManager.STSpriteData[] HyperCouple20SpriteData = new SpriteManager.STSpriteData[4];

	SpriteManager.STSpriteData Couple1SpriteData;
	SpriteManager.STSpriteData Couple24SpriteData;

	SpriteManager.STSpriteData[] Couple25SpriteData = new SpriteManager.STSpriteData[4];
	SpriteManager.STSpriteData[] SuperCouple25SpriteData = new SpriteManager.STSpriteData[4];
	SpriteManager.STSpriteData[] HyperCouple25SpriteData = new SpriteManager.STSpriteData[4];

	SpriteManager.STSpriteData[] Couple22SpriteData = new SpriteManager.STSpriteData[4];
	SpriteManager.STSpriteData[] SuperCouple22SpriteData = new SpriteManager.STSpriteData[4];
	SpriteManager.STSpriteData[] HyperCouple22SpriteData = new SpriteManager.STSpriteData[4];

	SpriteManager.STSpriteData[] Couple30SpriteData = new SpriteManager.STSpriteData[4];
	SpriteManager.STSpriteData[] Couple31SpriteData = new SpriteManager.STSpriteData[4];
	SpriteManager.STSpriteData[] Couple32LetterSpriteData = new SpriteManager.STSpriteData[4];
	SpriteManager.STSpriteData[] Couple32FlowerSpriteData = new SpriteManager.STSpriteData[4];

	SpriteManager.STSpriteData EventCouple1SpriteData = null;
	SpriteManager.STSpriteData EventCouple2SpriteData = null;
	SpriteManager.STSpriteData HeartSpriteData;
	SpriteManager.STSpriteData MovingHeartSpriteData;
	SpriteManager.STSpriteData SteelHeartSpriteData;
	SpriteManager.STSpriteData Event1SteelHeartSpriteData;
	SpriteManager.STSpriteData LetterSpriteData;
	SpriteManager.STSpriteData QuesSpriteData;
	SpriteManager.STSpriteData JombieHitSpriteData;

	SpriteManager.STSpriteData SetupOrgData;

	/* STSpriteData 로드용 MemoryManager */
	CJunMemoryManager dmCouple_1 = new CJunMemoryManager();

	CJunMemoryManager dmCouple_20 = new CJunMemoryManager();
	CJunMemoryManager dmCouple_40 = new CJunMemoryManager();
	CJunMemoryManager dmCouple_50 = new CJunMemoryManager();
	CJunMemoryManager dmCouple_20_SepMan = new CJunMemoryManager();
	CJunMemoryManager dmCouple_20_SepWoman = new CJunMemoryManager();

	CJunMemoryManager dmCouple_25 = new CJunMemoryManager();
	CJunMemoryManager dmCouple_45 = new CJunMemoryManager();
	CJunMemoryManager dmCouple_55 = new CJunMemoryManager();

	CJunMemoryManager dmCouple_22 = new CJunMemoryManager();
	CJunMemoryManager dmCouple_42 = new CJunMemoryManager();
	CJunMemoryManager dmCouple_52 = new CJunMemoryManager();

	CJunMemoryManager dmCouple_24 = new CJunMemoryManager();
	CJunMemoryManager dmCouple_30 = new CJunMemoryManager();
	CJunMemoryManager dmCouple_31 = new CJunMemoryManager();
	CJunMemoryManager dmCouple_32 = new CJunMemoryManager();

	CJunMemoryManager dmCar = new CJunMemoryManager();

	CJunMemoryManager dmSoloMan = new CJunMemoryManager();
	CJunMemoryManager dmSoloWoman = new CJunMemoryManager();
	CJunMemoryManager dmSoloDuckMan = new CJunMemoryManager();
	CJunMemoryManager dmSoloDuckWoman = new CJunMemoryManager();

	CJunMemoryManager dmHearts = new CJunMemoryManager();
	CJunMemoryManager dmMovingHearts = new CJunMemoryManager();
	CJunMemoryManager dmSteelHearts = new CJunMemoryManager();

	CJunMemoryManager dmLetters = new CJunMemoryManager();
	CJunMemoryManager dmQues = new CJunMemoryManager();
	CJunMemoryManager dmItems = new CJunMemoryManager();

	LinkedList<CUnit> listUnits = new LinkedList<>();
	LinkedList<CUnit> listHearts = new LinkedList<>();
	LinkedList<CQues> listQues = new LinkedList<>();

	LinkedList<CLetter> listLetters = new LinkedList<>();

	List<CJombieHit> listJombieHit = new LinkedList<>();
	List<CJombieMiss> listJombieMiss = new LinkedList<>();
	List<CJunAniSprite> listTargetMark = new LinkedList<>();
	List<CGameLayerBullet> listBullet = new LinkedList<CGameLayerBullet>();

	LinkedList<CBottleItem> listItem = new LinkedList<>();
	LinkedList<CJunLayer.CBottleCrashEffect> listBottleCrash = new LinkedList<CJunLayer.CBottleCrashEffect>();

	CJunMemoryManager dmOneKill = new CJunMemoryManager();
	List<CJunFontEffect> listOneKill = new LinkedList<>();

	CJunMemoryManager dmHeartHit = new CJunMemoryManager();
	List<CJunFontEffect> listHeartHit = new LinkedList<>();

	CJunMemoryManager dmGood = new CJunMemoryManager();
	List<CJunFontEffect> listGood = new LinkedList<>();

	CJunMemoryManager dmBad = new CJunMemoryManager();
	List<CJunFontEffect> listBad = new LinkedList<>();

	CJunMemoryManager dmOut = new CJunMemoryManager();
	List<CJunFontEffect> listOut = new LinkedList<>();

	CJunMemoryManager dmMiss = new CJunMemoryManager();
	List<CJunFontEffect> listMiss = new LinkedList<>();

	CJunMemoryManager dmCombo = new CJunMemoryManager();
	List<CJunFontEffect> listCombo = new LinkedList<>();

	CJunMemoryManager dmComboB = new CJunMemoryManager();
	class CComboBMarkEffect extends CJunFontEffect {
		public CComboBMarkEffect(SpriteManager.STSpriteData data, float fX, float fY) {
			super(data, fX, fY);
		}

		@Override
		void visit(GL10 gl, float fScale) {
			// Zoom is about the aim point: with scale 2 and aim x 400, a mark at x 400 gives 800 -
			// 400 = 400, so it stays put while other points spread away from the aim.
			float fOffX = aimLayer.getPosition().x * (fScale - 1.0f);
			float fOffY = aimLayer.getPosition().y * (fScale - 1.0f);

			// The background's original scroll is added after scaling, so the mark moves with the
			// scrolled and zoomed scene rather than staying fixed on screen.
			float fX = (m_PosXY.x * fScale - fOffX)
					+ layerThis.m_BG.m_fOrgScrollX * fScale;
			float fY = (m_PosXY.y * fScale - fOffY)
					+ layerThis.m_BG.m_fOrgScrollY * fScale;

			SpriteManager.SharedSPM().visitSprite(gl, m_data, nSelectedAni,
					nFrameCount, fScale, fX, fY);
		};
	};
	List<CComboBMarkEffect> listComboB = new LinkedList<GameLayer.CComboBMarkEffect>();

	CJunMemoryManager dmReload = new CJunMemoryManager();
	class CReloadMarkEffect extends CJunFontEffect {
		int m_nLimitLoop = 0;

		public CReloadMarkEffect(SpriteManager.STSpriteData data, float fX, float fY) {
			super(data, fX, fY);
		}

		@Override
		void visit(GL10 gl, float fScale) {
			// This mark ignores its own position and always draws 80 above the current aim point,
			// so it follows the crosshair.
			float fPosX = aimLayer.getPosition().x;

			float fPosY = aimLayer.getPosition().y
					+ 80;

			SpriteManager.SharedSPM().visitSprite(gl, m_data, nSelectedAni,
					nFrameCount, fScale, fPosX, fPosY);
		};

		@Override
		public boolean FrameMove(float fElapsedTime) {
			// This returns false once the third loop ends and true while the animation still
			// plays. The loop count is cleared at the end, so any later FrameMove counts three
			// fresh loops.
			nFrameCount++;

			// Stop after the animation has looped three times
			if (nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount) {
				nFrameCount = 0;

				m_nLimitLoop++;

				if (m_nLimitLoop >= 3) {
					m_nLimitLoop = 0;

					return false;
				}
			}

			return true;
		};
	};
	List<CReloadMarkEffect> listReload = new LinkedList<GameLayer.CReloadMarkEffect>();

	class CTouchMarkEffect extends CJunFontEffect {
		int m_nLimitLoop = 0;

		public CTouchMarkEffect(SpriteManager.STSpriteData data, float fX, float fY) {
			super(data, fX, fY);
			// This forces animation 1 from its first frame, replacing what the base constructor
			// set.
			nSelectedAni = 1;
			nFrameCount = 0;
		}

		@Override
		void visit(GL10 gl, float fScale) {
			// This draws at the raw position with no zoom or scroll offset, so the mark is in
			// screen space.
			SpriteManager.SharedSPM().visitSprite(gl, m_data, nSelectedAni,
					nFrameCount, fScale, m_PosXY.x, m_PosXY.y);
		};

		@Override
		public boolean FrameMove(float fElapsedTime) {
			nFrameCount++;

			// Stop after the animation has looped three times
			if (nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount) {
				nFrameCount = 0;

				m_nLimitLoop++;

				if (m_nLimitLoop >= 3) {
					m_nLimitLoop = 0;

					return false;
				}
			}

			return true;
		};
	};

	LinkedList<CTouchMarkEffect> listTouchMark = new LinkedList<>();

	List<CWall> listWall = new LinkedList<>();

	SpriteManager.STSpriteData WallSpriteData1;
	SpriteManager.STSpriteData WallSpriteData2;
	SpriteManager.STSpriteData WallSpriteData3;
	SpriteManager.STSpriteData WallSpriteData4;

	SpriteManager.STSpriteData BulletSpriteData;
	SpriteManager.STSpriteData ScopeASpriteData;
	SpriteManager.STSpriteData ScopeBSpriteData;
	SpriteManager.STSpriteData ScopeDelayData;
	SpriteManager.STSpriteData JombieMissSpriteData;
	SpriteManager.STSpriteData OneKillSpriteData;
	SpriteManager.STSpriteData HeartHitSpriteData;
	SpriteManager.STSpriteData ComboSpriteData;
	SpriteManager.STSpriteData GoodSpriteData;
	SpriteManager.STSpriteData BadSpriteData;
	SpriteManager.STSpriteData MissSpriteData;
	SpriteManager.STSpriteData ComboBSpriteData;
	SpriteManager.STSpriteData ReloadSpriteData;
	SpriteManager.STSpriteData ItemBoxOPSpriteData;
	SpriteManager.STSpriteData ItemBoxStatSpriteData;
	SpriteManager.STSpriteData CoupleShieldData;
	SpriteManager.STSpriteData BulletMarkData;
	SpriteManager.STSpriteData SnowBulletMarkData;
	SpriteManager.STSpriteData FailedSpriteData;
	SpriteManager.STSpriteData ResultNumSpriteData;
	SpriteManager.STSpriteData ResultSpriteData;

	SpriteManager.STSpriteData TargetMarkSpriteData;
	SpriteManager.STSpriteData OutSpriteData;

	SpriteManager.STSpriteData MissionTitleData;
	CMissionTitleEffect m_missionTitle;

	CJunImage_2Pieces m_BG;

	CCSprite sprPlayButton = null;

	// Scene Mode
	int nSceneMode = 0;

	// WhiteOut FilterAlpha
	float m_fOrgWhiteOutAlpha = 0.0f;
	float m_fWhiteOutAlpha = 0.0f;

	// ////////////////////////////////////////////////////
	// NightMode
	// /////////////////////////////////////////////////////
	boolean bNightMode = false;
	float fNightOpacity = 0.0f;

	float m_fReloadTime = 0.0f;

	// ////////////////////////////////////////
	// Combo Counter
	class ComboCounter {
		int nCombo = 0;

		public ComboCounter() {
			nCombo = 0;
		}

		/**
		 * Each hit raises the current combo and the game-over kill count, and it raises nMaxCombo
		 * when the current combo passes it.
		 */
		public void Add() {
			nCombo++;

			// For Score
			layerThis.nOneKillCount++;

			if (nCombo > layerThis.nMaxCombo)
				layerThis.nMaxCombo = nCombo;
		}

		/**
		 * Only the running combo is cleared. nMaxCombo and nOneKillCount keep their values for the
		 * score.
		 */
		public void Reset() {
			nCombo = 0;
		}

		public int Get() {
			return nCombo;
		}
	};

	ComboCounter m_comboCounter = new ComboCounter();

	// ///////////////////////////////////////////
	// Couple Counter
	// ///////////////////////////////////////////
	class CCoupleCounter {
		private int nCoupleCount = 0;
		private CCSprite sprHeartIcon = CCSprite
				.sprite("sorce/gamemenu_heart.png");

		public CCoupleCounter() {
			nCoupleCount = 0;
		}

		void visit(GL10 gl) {
			// Hearts step 25 apart from x = 18, so the third heart (i = 2) sits at x = 68, 12
			// below the top edge. A count of zero or less draws nothing.
			for (int i = 0; i < nCoupleCount; i++) {
				sprHeartIcon.setPosition(18 + i * 25, height - 12);
				sprHeartIcon.visit(gl);
			}
		}

		void AddHeart() {
			nCoupleCount++;
		}

		/**
		 * There is no lower bound here, so the count can drop below zero.
		 */
		void DelHeart() {
			nCoupleCount--;
		}

		void clear() {
			nCoupleCount = 0;
		}
	}

	;

	CCoupleCounter m_coupleCounter = null;

	// ////////////////////////////////////////////////////
	// Phased Stage System
	// ////////////////////////////////////////////////////
	CStage stage = null;
	int m_nStage = 0;

	boolean bInited = false;

	// Save Max Kill Count for Stage
	int m_nMaxKillCount = 0;

	SpriteManager.STSpriteData ShieldFilterData = null;
	CJunAniSprite ShieldFilter = null;

	// Breath Button Draw Class
	CJunLayer.CBreathButton breathButton = null;

	// Flag for Orientation SafeLock
	boolean m_bOriMove = false;

	boolean bVisited = false;

	boolean bGameStop = false;

	GameLayer layerThis;
	SpriteManager spm;
	CCLabelAtlas lblaReloadCount;

	CCColorLayer m_GameOverFillter;
	CCColorLayer m_Fillter;
	CCColorLayer m_NightFillter;

	CBreathHold breathhold;
	AimLayer aimLayer;

	CCSprite shootbutton;
	CCSprite scopebutton;
	CCSprite cashbutton;
	CCSprite setupbutton;

	CSpang spang;
	CJunLayer.CMagazine magazine;
	CFailedEffect m_failed;
	CResult m_result;

	/**
	 * This creates the single shared instance lazily and returns the same object on every later
	 * call. The check is not synchronized.
	 */
	public static GameLayer Create() {

		if (m_gamelayer == null) {
			m_gamelayer = new GameLayer();
		}
		return m_gamelayer;
	}

	/**
	 * The lock is on the object under construction. ShieldFilter is built after the block and
	 * depends on ShieldFilterData loaded inside it.
	 */
	private GameLayer() {
		synchronized (this) {
			bInited = false;

			m_audioManager = (AudioManager) CCDirector.sharedDirector()
					.getActivity().getSystemService(Context.AUDIO_SERVICE);

			// The inner classes reach outer state through layerThis, for example ComboCounter
			// updating nMaxCombo.
			layerThis = this;  

			setIsTouchEnabled(true);
			setIsAccelerometerEnabled(true);
			setIsLighterEnabled(true);
			setIsMagnetic_fielderEnabled(true);
			setIsOrientationerEnabled(true);

			CCDirector.sharedDirector().getActivity()
					.getWindowManager().getDefaultDisplay();

			spm = SpriteManager.SharedSPM();

			// 현재 장전 개수용 Label
			lblaReloadCount = CCLabelAtlas.label(""
					+ UserInfo.listHaveBullets.get(UserInfo.nEquipedBullet).nQuntity,
					"sorce/result_font.png", 12, 16, '0');
			// With anchor x = 1 the count is right-aligned at x = 220, so extra digits grow
			// leftward. The atlas uses 12x16 cells starting at '0', so only digit text maps to
			// glyphs.
			lblaReloadCount.setAnchorPoint(1, 0.5f);
			lblaReloadCount.setPosition(220, 16);

			ScopeASpriteData = UserInfo.getCachedSprite("sprite/1053_Scope_a.app");

			ScopeBSpriteData = UserInfo.getCachedSprite("sprite/1052_Scope_b.app");

			ScopeDelayData = UserInfo.getCachedSprite("sprite/1054_Scope_Delay.app");

			JombieMissSpriteData = UserInfo.getCachedSprite("sprite/1005_miss.app");

			OneKillSpriteData = UserInfo.getCachedSprite("sprite/1401_FontEffect_Onekill.app");

			HeartHitSpriteData = UserInfo.getCachedSprite("sprite/1004_hit.app");

			ComboSpriteData = UserInfo.getCachedSprite("sprite/1402_FontEffect_Combo.app");

			GoodSpriteData = UserInfo.getCachedSprite("sprite/1403_FontEffect_good.app");

			BadSpriteData = UserInfo.getCachedSprite("sprite/1413.app");

			MissSpriteData = UserInfo.getCachedSprite("sprite/1404_FontEffect_miss.app");

			ComboBSpriteData = UserInfo.getCachedSprite("sprite/1405_FontEffect_Combo_b.app");

			ReloadSpriteData = UserInfo.getCachedSprite("sprite/1406_FontEffect_Reload.app");

			BulletSpriteData = UserInfo.getCachedSprite("sprite/1016_bullet_spin.app");

			ItemBoxOPSpriteData = UserInfo.getCachedSprite("sprite/1021.app");

			ItemBoxStatSpriteData = UserInfo.getCachedSprite("sprite/1022.app");

			// Couple Shield Data
			CoupleShieldData = UserInfo.getCachedSprite("sprite/1019_shield.app");

			BulletMarkData = UserInfo.getCachedSprite("sprite/1007_bullet_mark.app");

			// Snow Bullet Mark
			SnowBulletMarkData = UserInfo.getCachedSprite("sprite/1008.app");

			ShieldFilterData = UserInfo.getCachedSprite("sprite/1020.app");

			FailedSpriteData = UserInfo.getCachedSprite("sprite/1410_Failed.app");

			ResultNumSpriteData = UserInfo.getCachedSprite("sprite/1408_result_count.app");

			ResultSpriteData = UserInfo.getCachedSprite("sprite/1409_Result.app");

			TargetMarkSpriteData = UserInfo.getCachedSprite("sprite/1051_target_lock.app");

			OutSpriteData = UserInfo.getCachedSprite("sprite/1412_FontEffect_OOS.app");

			// Filters use a fixed 800x480 size. The game-over filter is black at alpha 127 out of
			// 255, about half opacity.
			m_GameOverFillter = CCColorLayer.node(
					ccColor4B.ccc4(0, 0, 0, 127), 800.0f, 480.0f);
			// This white filter is fully opaque. The night filter below starts at alpha 0, which
			// makes it invisible.
			m_Fillter = CCColorLayer.node(ccColor4B.ccc4(255, 255, 255, 255),
					800.0f, 480.0f);

			// Night Mode Filter
			m_NightFillter = CCColorLayer.node(ccColor4B.ccc4(0, 0, 0, 0),
					800.0f, 480.0f);

			sprPlayButton = CCSprite.sprite("sorce/Play.png");

			breathhold = new CBreathHold();

			aimLayer = new AimLayer();
			aimLayer.setPosition(width / 2.0f, height / 2.0f);

			// //////////////////////////
			// Battle UI Sprite
			// /////////////////////////
			CCSprite ui = CCSprite.sprite("sorce/BattleUI_UI.png");

			// UI, shoot and scope sprites share z-order 2 and carry distinct tags 3, 4 and 5.
			addChild(ui, 2, 3);
			// The bottom-centre anchor keeps the bar flush with the screen bottom after scaling.
			ui.setAnchorPoint(0.5f, 0);
			ui.setPosition(width / 2.0f, 0);

			// Scale to the screen resolution
			ui.setScaleX(width / 800.0f);
			// Scaling is per axis against 800x480, so a 1280x720 screen gives 1.6 by 1.5 and
			// stretches the art unevenly.
			ui.setScaleY(height / 480.0f);

			// /////////////////
			// ShootButton
			// /////////////////
			shootbutton = CCSprite.sprite("sorce/Keypad_shoot.png");
			addChild(shootbutton, 2, 4);

			shootbutton.setAnchorPoint(0.5f, 0.5f);
			// The button sits at 91.25% of the width and 20% of the height, which is (730, 96) on
			// 800x480.
			shootbutton.setPosition(width - 0.0875f * width, 0.20f * height);
			// Scale to the screen resolution
			shootbutton.setScaleX(width / 800.0f);
			shootbutton.setScaleY(height / 480.0f);

			// /////////////////////
			// ScopeButton
			// /////////////////////
			scopebutton = CCSprite.sprite("sorce/Keypad_zoomin.png");
			addChild(scopebutton, 2, 5);
			scopebutton.setAnchorPoint(0.5f, 0.5f);
			// The button sits at 81.25% of the width and 15.625% of the height, which is (650, 75)
			// on 800x480.
			scopebutton.setPosition(width - 0.1875f *  width, 0.15625f * height);
			// Scale to the screen resolution
			scopebutton.setScaleX(width / 800.0f);
			scopebutton.setScaleY(height / 480.0f);

			// Cash and setup buttons remain null after construction, so any use of them needs a
			// null check.
			cashbutton = null;

			setupbutton = null;

			spang = new CSpang();

			// ////////////////////////////////
			// 현재 탄 상태 표시용 Magazine
			// ////////////////////////////////
			magazine = new CMagazine();

			m_failed = new CFailedEffect(FailedSpriteData, width / 2.0f,
					height / 2.0f);
			m_result = new CResult(ResultSpriteData, width / 2.0f, height / 4.0f);

			// ///////////////////////////
			// Key pad
			// ///////////////////////////
			keyPad = new CKeyPad();

			// Create Wind Sprite List: 0-4 left, 5 zero, 6-10 right
			for (int i = 0; i < 5; i++) {
				// Index 0 loads Left5 and index 4 loads Left1, so left strength falls toward the
				// middle. Index 6 loads Right_1 and index 10 loads Right_5, so strength grows
				// outward from the zero sprite at index 5.
				windSprite[i] = CCSprite.sprite("sorce/BattleUI_Wind_Left"
						+ (5 - i) + ".png");
				// All eleven wind sprites share one spot, x = 0.8075 * width and y = 0.052083332 *
				// height, which is (646, 25) on an 800x480 screen.
				windSprite[i].setPosition(width / 2.0f + 0.3075f * width,
						0.052083332f*height);
                                
				// Scale to the screen resolution
				windSprite[i].setScaleX(width / 800.0f);
				windSprite[i].setScaleY(height / 480.0f);

				windSprite[i + 6] = CCSprite.sprite("sorce/BattleUI_Wind_Right_"
						+ (i + 1) + ".png");
				windSprite[i + 6].setPosition(width / 2.0f + 0.3075f * width,
						0.052083332f*height);
                                
				// Scale to the screen resolution
				windSprite[i + 6].setScaleX(width / 800.0f);
				windSprite[i + 6].setScaleY(height / 480.0f);
			}
                         
			// The zero-wind sprite fills slot 5, the one the loop skips, so every slot from 0 to
			// 10 ends up set.
			windSprite[5] = CCSprite.sprite("sorce/BattleUI_Wind_zero.png");
			windSprite[5].setPosition(width / 2.0f + 0.3075f * width,
					0.052083332f*height);
                        
			// Scale to the screen resolution
			windSprite[5].setScaleX(width / 800.0f);
			windSprite[5].setScaleY(height / 480.0f);

		}

		ShieldFilter = new CJunAniSprite(ShieldFilterData, 0, 0);

	}

};

package qualeren.jun.couple.free;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorEvent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.opengl.ETC1Util;
import android.opengl.GLES10;
import android.os.Bundle;
import android.view.MotionEvent;
import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGAffineTransform;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor4B;
import org.cocos2d.utils.BufferProvider;

/**
 * Game scene layer driven by scheduled callbacks. Most per-frame steps do nothing unless
 * nSceneMode is 1, so they idle until the scene mode is switched to 1.
 *
 * Builds the objects for one sub-stage. Each CJunMemoryManager holds objects of one kind, and
 * every object is handed the manager it is stored in.
 *
 * Layer that owns the units, question marks, sounds and sprite data for one stage. Its inner unit
 * classes read these fields directly.
 *
 * Main play layer. Hearts, units and walls are hit-tested by bullets here, and the result picks
 * the marks, sounds and vibration.
 */
public class GameLayer extends CJunLayer {
	// ### Structure Def//////////////////////////////////////////#
	//Static Variabled Def//////////////////////////////////////////#
	public static GameLayer m_gamelayer = null;

	/**
	 * Base creator whose members do nothing. A null from NextCreater ends the chain.
	 */
	class CMonsterCreater
	{
		public CMonsterCreater()
		{	 
		}
		public void Release()
		{
		
			
		}
		public boolean isAllKill()
		{
			return false;
		}

		public void CreateMonster(int nNum)
		{
			
		}
		public CMonsterCreater NextCreater()
		{
			return null;
		}
		
		public void onSaveInstanceState(Bundle outState)
		{

		}
		public void RestoreSavedInstanceState(Bundle inState)
		{

		}
		int nCreateTimeCount;
		float fCreateTimes[] = new float[8];
	}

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
	/**
	 * Index into the seven loaded shot sounds.
	 */
	int m_nSelectedSound = 3;

	//Shoot Control//////////////////////////////////////////////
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

    /**
     * Read at nAvata, nAvata+4 or nAvata+8, chosen by the couple's nType. The sum must stay below
     * 12: nType 40 with nAvata 2 reads slot 6.
     */
    SpriteManager.STSpriteData[] SoloManSpriteData = new SpriteManager.STSpriteData[12];
	SpriteManager.STSpriteData[] SoloWomanSpriteData = new SpriteManager.STSpriteData[12];
	/**
	 * These arrays have 4 entries, matching the 0 to 3 range of nRand.
	 */
	SpriteManager.STSpriteData[] SoloDuckManSpriteData = new SpriteManager.STSpriteData[4];		
	SpriteManager.STSpriteData[] SoloDuckWomanSpriteData = new SpriteManager.STSpriteData[4];

	SpriteManager.STSpriteData[] Couple20SpriteData = new SpriteManager.STSpriteData[4];
	SpriteManager.STSpriteData[] SuperCouple20SpriteData = new SpriteManager.STSpriteData[4];
	SpriteManager.STSpriteData[] HyperCouple20SpriteData = new SpriteManager.STSpriteData[4];

	SpriteManager.STSpriteData Couple1SpriteData = null;
	SpriteManager.STSpriteData Couple24SpriteData = null;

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
	/**
	 * This target-mark sprite is shared by types 20, 22, 24, 25 and 32, so it is loaded once,
	 * whichever type asks first.
	 */
	SpriteManager.STSpriteData HeartSpriteData = null;//目标标识
	SpriteManager.STSpriteData MovingHeartSpriteData = null;
	SpriteManager.STSpriteData SteelHeartSpriteData = null;	
	SpriteManager.STSpriteData Event1SteelHeartSpriteData;
	SpriteManager.STSpriteData LetterSpriteData = null;//信纸
	/**
	 * This question-mark sprite is shared by several couple types and by the stage 7 event, and it
	 * is loaded only while null.
	 */
	SpriteManager.STSpriteData QuesSpriteData = null;//目标标识
	SpriteManager.STSpriteData JombieHitSpriteData;

	SpriteManager.STSpriteData SetupOrgData;

	/* STSpriteData 로드용 MemoryManager */
	CJunMemoryManager dmCouple_1 = new CJunMemoryManager();

	CJunMemoryManager dmCouple_20 = new CJunMemoryManager();
	CJunMemoryManager dmCouple_40 = new CJunMemoryManager();
	CJunMemoryManager dmCouple_50 = new CJunMemoryManager();
	//객체 메모리 풀 선언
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
	// ---- 以下Item関係の変数など ----
	CJunMemoryManager		dmItems = new CJunMemoryManager();

	//객체 리스트 선언
	LinkedList<CUnit> listUnits = new LinkedList<CUnit>();
	LinkedList<CUnit> listHearts = new LinkedList<CUnit>();
	LinkedList<CQues> listQues = new LinkedList<CQues>();

	LinkedList<CLetter> listLetters = new LinkedList<CLetter>();

	List<CJombieHit>		listJombieHit			= new LinkedList<CJombieHit>();
	List<CJombieMiss> listJombieMiss = new LinkedList<CJombieMiss>();
	List<CJunAniSprite> listTargetMark = new LinkedList<CJunAniSprite>();
	List<CGameLayerBullet> listBullet = new LinkedList<CGameLayerBullet>();

	LinkedList<CBottleItem> listItem				= new LinkedList<CBottleItem>();
	LinkedList<CJunLayer.CBottleCrashEffect> listBottleCrash = new LinkedList<CJunLayer.CBottleCrashEffect>();

	CJunMemoryManager dmOneKill = new CJunMemoryManager();
	List<CJunFontEffect> listOneKill = new LinkedList<CJunFontEffect>();

	CJunMemoryManager dmHeartHit = new CJunMemoryManager();
	List<CJunFontEffect> listHeartHit = new LinkedList<CJunFontEffect>();

	CJunMemoryManager dmGood = new CJunMemoryManager();
	List<CJunFontEffect>	listGood				= new LinkedList<CJunFontEffect>();

	CJunMemoryManager dmBad = new CJunMemoryManager();
	List<CJunFontEffect>	listBad					= new LinkedList<CJunFontEffect>();

	CJunMemoryManager dmOut = new CJunMemoryManager();
	List<CJunFontEffect> listOut = new LinkedList<CJunFontEffect>();

	CJunMemoryManager dmMiss = new CJunMemoryManager();
	List<CJunFontEffect>	listMiss				= new LinkedList<CJunFontEffect>();

	CJunMemoryManager dmCombo = new CJunMemoryManager();
	List<CJunFontEffect> listCombo = new LinkedList<CJunFontEffect>();

	CJunMemoryManager dmComboB = new CJunMemoryManager();
	//Combo B Mark//////////////////////////////////////////////#
	class CComboBMarkEffect extends CJunFontEffect
	{
		public CComboBMarkEffect( SpriteManager.STSpriteData data, float _x, float _y )
		{
			super( data, _x, _y );
		}
		
		// Draws the mark offset by the aim zoom and the background scroll
		@Override
		void visit( GL10 gl, float fScale )
		{
			// Zooming by fScale about the aim position moves everything by aim * (fScale - 1).
			// With aim x 100 and fScale 2, the offset is 100, so a mark at x 50 lands at 100 - 100
			// plus twice the scroll; at fScale 1 the offset is 0.
			float fOffX = aimLayer.getPosition().x * ( fScale - 1.0f );
			float fOffY = aimLayer.getPosition().y * ( fScale - 1.0f );
			float _x = m_PosXY.x * fScale - fOffX + layerThis.m_BG.m_fOrgScrollX * fScale;
			float _y = m_PosXY.y * fScale - fOffY + layerThis.m_BG.m_fOrgScrollY * fScale;
			SpriteManager.SharedSPM().visitSprite( gl, m_data, nSelectedAni, nFrameCount, fScale, _x, _y );
		}
	}
	List<CComboBMarkEffect> listComboB = new LinkedList<GameLayer.CComboBMarkEffect>();

	CJunMemoryManager dmReload = new CJunMemoryManager();
	class CReloadMarkEffect extends CJunFontEffect
	{
		int m_nLimitLoop = 0;

		public CReloadMarkEffect(SpriteManager.STSpriteData data, float fX, float fY)
		{
			super( data, fX, fY );
		}

		@Override
			public boolean FrameMove( float fElapsedTime )
			{
				nFrameCount++;
				if (nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount) {
					nFrameCount = 0;
					m_nLimitLoop++;
					if(m_nLimitLoop >= 3) {
						m_nLimitLoop = 0;
						return false;
					}
				}

				return true;
			}

		/**
		 * Draws 80 above the aim layer, so the position passed to CreateReloadMark does not move
		 * it.
		 */
		@Override
		void visit(GL10 gl, float fScale)
		{
			float fPosX = aimLayer.getPosition().x;
			float fPosY = aimLayer.getPosition().y + 80;

			SpriteManager.SharedSPM().visitSprite(gl, m_data, nSelectedAni, nFrameCount, fScale, fPosX, fPosY);
		}
	}
	List<CReloadMarkEffect> listReload = new LinkedList<GameLayer.CReloadMarkEffect>();

	class CTouchMarkEffect extends CJunFontEffect
	{
		int m_nLimitLoop = 0;

		public CTouchMarkEffect(SpriteManager.STSpriteData data, float fX, float fY)
		{
			super( data, fX, fY );
			nSelectedAni = 1;
			nFrameCount = 0;
		}

		/**
		 * Advances one frame per call, whatever the elapsed time. It returns false after three
		 * full loops.
		 */
		@Override
		public boolean FrameMove( float fElapsedTime )
		{
			nFrameCount++;
			if (nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount) {
				nFrameCount = 0;
				m_nLimitLoop++;
				if(m_nLimitLoop >= 3) {
					// Resetting the loop count leaves the object ready to run again if it is
					// reused.
					m_nLimitLoop = 0;
					return false;
				}
			}
			return true;			
		}

		@Override
		void visit(GL10 gl, float fScale)
		{
			SpriteManager.SharedSPM().visitSprite(gl, m_data, nSelectedAni, nFrameCount, fScale, m_PosXY.x, m_PosXY.y);
		}
	}

	LinkedList<CTouchMarkEffect> listTouchMark		= new LinkedList<CTouchMarkEffect>();

	List<CWall> listWall = new LinkedList<CWall>();

	SpriteManager.STSpriteData WallSpriteData1;
	SpriteManager.STSpriteData WallSpriteData2;
	SpriteManager.STSpriteData WallSpriteData3;
	SpriteManager.STSpriteData WallSpriteData4;

	SpriteManager.STSpriteData BulletSpriteData;
	SpriteManager.STSpriteData ScopeASpriteData;
	SpriteManager.STSpriteData ScopeBSpriteData;
	SpriteManager.STSpriteData ScopeDelayData;
	//총알 맞았을때 스프라이트
	SpriteManager.STSpriteData JombieMissSpriteData;
	//Mark Effects///////////////////////////////////////////////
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

	// Mission Title////////////////////
	SpriteManager.STSpriteData MissionTitleData;
	CMissionTitleEffect m_missionTitle;

	// 배경
	CJunImage_2Pieces m_BG;

	CCSprite sprPlayButton = null;

	/**
	 * 1 is active play and 2 is the result screen; per-frame updates and most touch handling run
	 * only in mode 1.
	 */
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

	//Combo Counter///////////////////////////////////////////////
	ComboCounter m_comboCounter = new ComboCounter();

	//Couple Counter///////////////////////////////////////////////
	class CCoupleCounter
	{
		private int nCoupleCount = 0;
		private CCSprite sprHeartIcon = CCSprite.sprite( "sorce/gamemenu_heart.png" );
		public CCoupleCounter()
		{
			nCoupleCount = 0;
		}
		
		void visit( GL10 gl )
		{
			for( int i = 0; i < nCoupleCount; i++ )
			{
				// Hearts sit 25 px apart from x 18, 12 px below the top: three hearts at x 18, 43
				// and 68. A count of zero or less draws none.
				sprHeartIcon.setPosition( i * 25 + 18, height - 12f );
				sprHeartIcon.visit( gl );
			}
		}
		
		void AddHeart()
		{
			nCoupleCount++;
		}
		void DelHeart()
		{
			nCoupleCount--;
		}
		
		void clear()
		{
			nCoupleCount = 0;
		}
		
	}

	;

	/**
	 * This is null until assigned, and CreateInstanceData calls it for every non-empty slot.
	 */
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

	//-------------------------------------
	//------ Game  :  [GAME_Self   Class] --------
	//-------------------------------------
	GameLayer layerThis;
	SpriteManager spm;
	CCLabelAtlas lblaReloadCount;

	CCColorLayer m_GameOverFillter;
	CCColorLayer m_Fillter;
	CCColorLayer m_NightFillter;

	CBreathHold breathhold;
	//Aim////////////////////////////////////////////////////////////
	AimLayer aimLayer;

	CCSprite shootbutton;
	CCSprite scopebutton;
	CCSprite cashbutton;
	CCSprite setupbutton;

	CSpang spang;
	CJunLayer.CMagazine magazine;
	// Result////////////////////////////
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
	//Inner Class Def//////////////////////////////////////////#

	//Monster Kill Mark//////////////////////////////////////////#
	class COneKillMarkEffect extends CJunFontEffect 
	{
		public COneKillMarkEffect( SpriteManager.STSpriteData data, float _x, float _y )
		{
			super( data, _x, _y );
		}
		@Override
		public boolean FrameMove( float fElapsedTime )
		{
			// Runs only on the frame where nFrameCount is 1, so each kill mark starts one white
			// flash at 0.7 alpha, driven by two selectors every 0.05 seconds.
			if( nFrameCount == 1 )
			{
				layerThis.m_fOrgWhiteOutAlpha = 0.7f;
				layerThis.m_fWhiteOutAlpha = 0.7f;
				layerThis.schedule( "KillWhiteOut", 0.05f );
				layerThis.schedule( "FrameMoveWhiteOut", 0.05f );
			}
			return super.FrameMove( fElapsedTime );
		}
	}


	// ### Structure Function////////////////////////////////////////////////

	void Init()
	{
		Activity activity = CCDirector.sharedDirector().getActivity();
		
		bNightMode = false;
		bShootDelay = false;
		fNightOpacity = 0.0f;
		
		nSceneMode = 0;
		
		nEasyOP = 0;
		nNormalOP = 0;
		nHardOP = 0;
		nExtremeOP = 0;
		
		nEasyScore = 0;
		nNormalScore = 0;
		nHardScore = 0;
		nExtremeScore = 0;
		
		m_nMaxKillCount = 0;
		
		nOneKillCount = 0;
		nMaxCombo = 0;
		
		m_comboCounter.Reset();
		
		aimLayer.bZoomIn = false;
		

		m_attain = new CAttainMent();
		m_coupleCounter = new CCoupleCounter();
		breathButton = new CBreathButton();
		
		magazine.Init();
		
		m_result.Init();
		m_failed.Init();
		
		// Each mark type gets three instances, the reload mark one.
		for( int i = 0; i < 3; i++ )
		{
			dmOneKill.SetData( new COneKillMarkEffect( OneKillSpriteData, 0.0f, 0.0f ) );
			dmHeartHit.SetData( new COneKillMarkEffect( HeartHitSpriteData, 0.0f, 0.0f ) );
			dmGood.SetData( new CJunFontEffect( GoodSpriteData, 0.0f, 0.0f ) );
			dmBad.SetData( new CJunFontEffect( BadSpriteData, 0.0f, 0.0f ) );
			dmMiss.SetData( new CJunFontEffect( MissSpriteData, 0.0f, 0.0f ) );
			dmCombo.SetData( new CComboMarkEffect( ComboSpriteData, 0.0f, 0.0f ) );
			dmComboB.SetData( new CComboBMarkEffect( ComboBSpriteData, 0.0f, 0.0f ) );
			dmOut.SetData( new COutMarkEffect( OutSpriteData, 0.0f, 0.0f ) );
		}
		
		dmReload.SetData( new CReloadMarkEffect( ReloadSpriteData, 0.0f, 0.0f ) );
		
		// Sounds are loaded only when the pool does not exist, so calling Init again for a new
		// stage keeps the loaded IDs. The pool allows 5 sounds at once.
		if( sound_pool == null )
		{
			sound_pool = new SoundPool( 5, AudioManager.STREAM_MUSIC, 1 );
			// Only slot 3 of sound_shoot is loaded here; the other slots keep 0.
			sound_shoot[3] = sound_pool.load( CCDirector.sharedDirector().getActivity(), R.raw.shoot4, 0 );
			
			sound_reload = sound_pool.load(activity, R.raw.reload1, 0 );
			sound_jombiscream = sound_pool.load( activity, R.raw.jombi_scream1, 0 );
			sound_jombidead = sound_pool.load( activity, R.raw.jombi_dead1, 0 );
			sound_jombihit = sound_pool.load( activity, R.raw.jombi_hit, 0 );
			sound_bound = sound_pool.load( activity, R.raw.bound3, 0 );
	
			sound_gameover = sound_pool.load( activity, R.raw.game_over, 0 );
			sound_pointup = sound_pool.load( activity, R.raw.result_pointup, 0 );
			sound_success = sound_pool.load( activity, R.raw.result_success, 0 );
			
			sound_missionstart = sound_pool.load( activity, R.raw.mission_start, 0 );
			
			sound_letterhit = sound_pool.load( activity, R.raw.letterhit, 0 );
			sound_grassbreak = sound_pool.load( activity, R.raw.itemglassbreak, 0 );
			
			sound_couplethit = sound_pool.load( activity, R.raw.target_hit, 0 );
			sound_solohit = sound_pool.load( activity, R.raw.solohit, 0 );
			sound_seperate = sound_pool.load( activity, R.raw.seprate, 0);
			
		}
		
		SetupOrgData = UserInfo.getCachedSprite( "sprite/1056_Setting.app" );
		setupOrg = new COrgSetup( SetupOrgData, width / 2f, height / 2f );
		

	}

	void Release()
	{
		// Do Nothing
	}


	// Set Stage
	void SetStage( int nStage )
	{
		m_nStage = nStage;
		Calendar cal = Calendar.getInstance();
		cal.getTimeInMillis();
				
		// Init resets counters and uses aimLayer, magazine, m_result and m_failed, which must
		// already exist; it runs before the stage is built.
		Init();
		InitSound( nStage );
		
		
		stage = new CStageAll( nStage );
		
		stage.Create();

		MissionTitleData = UserInfo.getCachedSpriteAvata( "sprite/1411_Stage_title.app" );
		m_missionTitle = new CMissionTitleEffect( MissionTitleData, width / 2f, height / 2f );
		m_missionTitle.SetStage( m_nStage );
		
		// Preloading is spread over frames instead of one blocking call.
		m_gamelayer.schedule( "FrameMoveStepedPreLoad" );

	}


	void InitSound( int nStage )
	{
		Activity activity = CCDirector.sharedDirector().getActivity();
		
		if( sound_pool == null )
		{
			sound_pool = new SoundPool( 5, AudioManager.STREAM_MUSIC, 1 );
		}		
		
		// The stage picks the music in a cycle of five: stage 7 gives bgm3, stage 9 bgm_title. A
		// negative stage gives a negative remainder and matches no case. An existing player is
		// kept whatever the stage.
		switch( nStage % 5 )
		{
			case 0:
				if( m_mp == null )
					m_mp = MediaPlayer.create( activity, R.raw.bgm1 );
				break;
			case 1:
				if( m_mp == null )
					m_mp = MediaPlayer.create( activity, R.raw.bgm2 );
				break;
			case 2:
				if( m_mp == null )
					m_mp = MediaPlayer.create( activity, R.raw.bgm3 );
				break;
			case 3:
				if( m_mp == null )
					m_mp = MediaPlayer.create( activity, R.raw.bgm4 );
				break;
			case 4:
				if( m_mp == null )
				m_mp = MediaPlayer.create( activity, R.raw.bgm_title );
				break;
		}
	
	}	

	public String toString(){
		return "GameLayer";
	}

	public synchronized void onBackPressed()
	{	
		// The quit dialog and pause happen only after bInited is set.
		if( bInited )
		{
			CCDirector.sharedDirector().getActivity().showDialog(CoupleBreakerActivity.JUNDIALOGID_GAMESTOP);
			CCDirector.sharedDirector().pause();
		}
	}

	public synchronized void GoMenu()
	{
		schedule( "FrameMoveGoMenu" );
	}


	/********************************************************************/
	// OnEvents Begin
	public synchronized void onEnter()
	{
		super.onEnter();
	}

	public synchronized void onExit()
	{
		super.onExit();
		
	}


	public synchronized void onSaveInstanceState( Bundle outState )
	{
		outState.putString( "layerName", "GameLayer" );
		
		// The player and pool are released and set to null so InitSound and ResumeSound build new
		// ones on return.
		if( m_mp != null )
		{
			m_mp.stop();
			m_mp.release();
			m_mp = null;
		}
		
		if( sound_pool != null )
		{
			sound_pool.release();
			sound_pool = null;
		}
		
		// RestoreSavedInstanceState reschedules only FrameMoveWind, FrameMoveClearCheck,
		// FrameMove, FrameMove10 and FrameMove8; the boss and mission title loops stay off.
		unschedule( "FrameMoveWind" );
		unschedule( "FrameMoveJombieE_Boss" );
		unschedule( "FrameMoveClearCheck" );
		unschedule( "FrameMove" );
		unschedule( "FrameMove10" );
		unschedule( "FrameMove8" );
		unschedule( "FrameMoveMissionTitle" );
		
		m_bSavedInstanceState = true;
		
		// Makes the next loading visit pre-visit the stage again.
		bVisited = false;
		
		
		// Shows the dim overlay and play button until play resumes.
		bGameStop = true;
		
		super.onSaveInstanceState( outState );
	}


	public synchronized void RestoreSavedInstanceState( Bundle inState )
	{
		// Runs only once after a save; the flag is cleared so a second call schedules nothing
		// twice.
		if( m_bSavedInstanceState )
		{
			schedule( "FrameMoveWind", 10f );
			schedule( "FrameMoveClearCheck" , 2.0f );
			schedule( "FrameMove" );
			schedule( "FrameMove10", 0.1f );
			schedule( "FrameMove8", 0.15f );

			m_bSavedInstanceState = false;

		}
	}

	public void ResumeSound()
	{
		Activity activity = CCDirector.sharedDirector().getActivity();
		InitSound( m_nStage );
		
		// The pool released on save is rebuilt by InitSound, so every sound ID must be loaded
		// again; IDs from the old pool are not valid in the new one.
		sound_shoot[3] = sound_pool.load( CCDirector.sharedDirector().getActivity(), R.raw.shoot4, 0 );
		
		sound_reload = sound_pool.load(activity, R.raw.reload1, 0 );
		sound_jombiscream = sound_pool.load( activity, R.raw.jombi_scream1, 0 );
		sound_jombidead = sound_pool.load( activity, R.raw.jombi_dead1, 0 );
		sound_jombihit = sound_pool.load( activity, R.raw.jombi_hit, 0 );
		sound_bound = sound_pool.load( activity, R.raw.bound3, 0 );
		sound_gameover = sound_pool.load( activity, R.raw.game_over, 0 );
		sound_pointup = sound_pool.load( activity, R.raw.result_pointup, 0 );
		sound_success = sound_pool.load( activity, R.raw.result_success, 0 );
		sound_missionstart = sound_pool.load( activity, R.raw.mission_start, 0 );
		sound_letterhit = sound_pool.load( activity, R.raw.letterhit, 0 );
		sound_grassbreak = sound_pool.load( activity, R.raw.itemglassbreak, 0 );
		
		sound_couplethit = sound_pool.load( activity, R.raw.target_hit, 0 );
		sound_solohit = sound_pool.load( activity, R.raw.solohit, 0 );
		sound_seperate = sound_pool.load( activity, R.raw.seprate, 0);
		
		if( m_mp != null )
		{
			m_mp.setLooping( true );
			if( UserInfo.bSoundState )
				m_mp.start();
		}
		
		// Resuming during the mission title skips it: play mode starts, the title sprite and its
		// texture are freed, and input is turned on.
		if( nSceneMode == 4 )
		{
			nSceneMode =  1;
			
			MissionTitleData = null;
			UserInfo.ReleaseCachedSprite( "sprite/1411_Stage_title.app" );
			CCTextureCache.sharedTextureCache().removeTexture( "sprite/511.png" );
			
			m_missionTitle = null;
			
			unschedule( "FrameMoveMissionTitle" );
			
			setIsTouchEnabled(true);
			setIsAccelerometerEnabled( true );
			setIsLighterEnabled( true );
			setIsMagnetic_fielderEnabled( true );
			setIsOrientationerEnabled( true );	
		}
		
	}


	// OnEvents End
	/********************************************************************/


	/********************************************************************/
	// Loop Begin

	public void visit( GL10 gl )
	{
		// Outside loading, each call draws the full frame; in loading (mode 0) the stage is
		// pre-visited once, and FrameMoveStepedPreLoad clears bVisited after each preload step, so
		// the two take turns: one render, one step.
		if( nSceneMode != 0 )
		{
			ArrayList<CJunObject> arraySortedObjects = new ArrayList<CJunObject>();
			
			gl.glClearColor( 0.0f, 0.0f, 0.0f, 1.0f );
			// color | stencil | depth buffer bits
			gl.glClear( GL10.GL_COLOR_BUFFER_BIT | GL10.GL_STENCIL_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT );
			
			if( m_BG != null )
				m_BG.visit( gl, 1.0f, 1.0f );
			
			int i, n;
			for( i = 0, n = listWall.size(); i < n; i++ )
			{
				CJunObject obj = listWall.get( i );
				if( obj != null )
					arraySortedObjects.add( obj );
			}
			for( i = 0, n = listUnits.size(); i < n; i++ )
			{
				CJunObject obj = listUnits.get( i );
				if( obj != null )
					arraySortedObjects.add( obj );
			}
			for( i = 0, n = listQues.size(); i < n; i++ )
			{
				CJunObject obj = listQues.get( i );
				if( obj != null )
					arraySortedObjects.add( obj );
			}
			
			// Order the objects by their y position
			int j;
			if( arraySortedObjects.size() > 1 )
			{
				// Each swap moves the higher-y object toward the front, so lower objects, drawn
				// later within their layer, overlap higher ones.
				for( j = 1, n = arraySortedObjects.size(); j < n; j++ )
				{
					for( i = 0; i < arraySortedObjects.size() - 1; i++ )
					{
						CJunObject obj1 = arraySortedObjects.get( i );
						CJunObject obj2 = arraySortedObjects.get( j );
						if( obj1.m_PosXY.y < obj2.m_PosXY.y )
						{
							arraySortedObjects.set( i, obj2 );
							arraySortedObjects.set( j, obj1 );
						}
					}
				}
			}
			
			// Draw layer by layer
			for( j = 0; j < 5; j++ )
			{
				// Layers 0 to 4 are drawn in order; an object whose m_nLayer is outside that range
				// is never drawn.
				for( i = 0, n = arraySortedObjects.size(); i < n; i++ )
				{
					CJunObject obj = arraySortedObjects.get( i );
					if( obj != null && obj.m_nLayer == j )
						arraySortedObjects.get( i ).visit( gl, 1.0f );
				}
			}
			
			for( i = 0, n = listTargetMark.size(); i < n; i++ )
				listTargetMark.get( i ).visit( gl, 1.0f );
			
			if( fNightOpacity > 0.0f )
			{
				m_NightFillter.setOpacity( (int)( 255f * fNightOpacity ) );
				m_NightFillter.visit( gl );
			}
			
			aimLayer.visit( gl );
			
			super.visit( gl );
			
			magazine.visit( gl );
			
			// Reads the equipped bullet's quantity every frame, so the label follows any change
			// without an update call.
			lblaReloadCount.setString( "" + UserInfo.listHaveBullets.get( UserInfo.nEquipedBullet ).nQuntity );
			lblaReloadCount.visit( gl );
			
			for( i = 0, n = listReload.size(); i < n; i++ )
				listReload.get( i ).visit( gl, 1.0f );
			
			for( i = 0, n = listTouchMark.size(); i < n; i++ )
				listTouchMark.get( i ).visit( gl, 1.0f );
			
			// The index is the direction plus 5, so direction -5 uses sprite 0 and direction 0
			// uses sprite 5; the direction must stay within the array after the shift.
			windSprite[m_nWindDirection + 5].visit( gl );
			
			if( nSceneMode != 3 )
				m_attain.visit( gl );
			
			setupOrg.SetPosition( width / 2f, height / 4f );
			setupOrg.visit( gl, 1.0f );
			
			m_coupleCounter.visit( gl );
			
			// The key pad is drawn only in mode 3.
			if( UserInfo.byOrMode == 3 )
				keyPad.visit( gl );
			
			breathButton.visit( gl );
			
			if( m_fWhiteOutAlpha > 0.0f )
			{
				m_Fillter.setOpacity( (int)( 255f * m_fWhiteOutAlpha ) );
				m_Fillter.visit( gl );
			}
			
			if( nSceneMode == 2 )
			{
				m_GameOverFillter.visit( gl );
				m_result.visit( gl, 1.0f );
			}
			
			if( nSceneMode == 3 )
			{
				m_GameOverFillter.visit( gl );
				m_failed.visit( gl, 2.0f );
			}
			
			if( nSceneMode == 4 )
				m_missionTitle.visit( gl, 2.0f );
			
			// Drawn last so the pause overlay and play button cover everything else.
			if( bGameStop )
			{
				m_GameOverFillter.visit( gl );
				sprPlayButton.setPosition( width / 2f, height / 2f );
				sprPlayButton.visit( gl );
			}
			
			bVisited = true;
			return;
		}
		
		if( !bVisited )
		{
			stage.PreVisit( gl );
			bVisited = true;
		}
	}

	// Jombi Create
	public synchronized void CreateJombie1( float fElapsedTime )
	{
		// One-shot timer: it unschedules itself and reschedules with the current fCreateTimes[0],
		// so the interval can change between spawns. A time below 1.0 or a null creater stops this
		// slot until something schedules it again. CreateJombie2 to 8 do the same for slots 1 to
		// 7.
		unschedule( UserInfo.strCreateNames[0] );
		if( creater != null && creater.fCreateTimes[0] >= 1.0f )
		{
			creater.CreateMonster( 0 );
			schedule( UserInfo.strCreateNames[0], creater.fCreateTimes[0] );
		}
	}

	public synchronized void CreateJombie2( float fElapsedTime )
	{
		unschedule( UserInfo.strCreateNames[1] );
		if( creater != null && creater.fCreateTimes[1] >= 1.0f )
		{
			creater.CreateMonster( 1 );
			schedule( UserInfo.strCreateNames[1], creater.fCreateTimes[1] );
		}
	}

	public synchronized void CreateJombie3( float fElapsedTime )
	{
		unschedule( UserInfo.strCreateNames[2] );
		if( creater != null && creater.fCreateTimes[2] >= 1.0f )
		{
			creater.CreateMonster( 2 );
			schedule( UserInfo.strCreateNames[2], creater.fCreateTimes[2] );
		}
	}

	public synchronized void CreateJombie4( float fElapsedTime )
	{
		unschedule( UserInfo.strCreateNames[3] );
		if( creater != null && creater.fCreateTimes[3] >= 1.0f )
		{
			creater.CreateMonster( 3 );
			schedule( UserInfo.strCreateNames[3], creater.fCreateTimes[3] );
		}
	}

	public synchronized void CreateJombie5( float fElapsedTime )
	{
		unschedule( UserInfo.strCreateNames[4] );
		if( creater != null && creater.fCreateTimes[4] >= 1.0f )
		{
			creater.CreateMonster( 4 );
			schedule( UserInfo.strCreateNames[4], creater.fCreateTimes[4] );
		}
	}

	public synchronized void CreateJombie6( float fElapsedTime )
	{
		unschedule( UserInfo.strCreateNames[5] );
		if( creater != null && creater.fCreateTimes[5] >= 1.0f )
		{
			creater.CreateMonster( 5 );
			schedule( UserInfo.strCreateNames[5], creater.fCreateTimes[5] );
		}
	}

	public synchronized void CreateJombie7( float fElapsedTime )
	{
		unschedule( UserInfo.strCreateNames[6] );
		if( creater != null && creater.fCreateTimes[6] >= 1.0f )
		{
			creater.CreateMonster( 6 );
			schedule( UserInfo.strCreateNames[6], creater.fCreateTimes[6] );
		}
	}

	public synchronized void CreateJombie8( float fElapsedTime )
	{
		unschedule( UserInfo.strCreateNames[7] );
		if( creater != null && creater.fCreateTimes[7] >= 1.0f )
		{
			creater.CreateMonster( 7 );
			schedule( UserInfo.strCreateNames[7], creater.fCreateTimes[7] );
		}
	}


	public void CreateBullet( float fElapsedTime )
	{
		// Unschedules itself, so each scheduling runs it once.
		unschedule( "CreateBullet" );
	}

	public void FrameMoveStepedPreLoad( float fElapsedTime )
	{
		// A preload step runs only after visit has drawn since the last step, so each step of
		// loading gets shown.
		if( bVisited )
		{
			CStageAll stageall = (CStageAll)stage;
			boolean bComplite = stageall.StepedPreLoad();

			if( bComplite )
			{
				Calendar cal = Calendar.getInstance();
				long now = cal.getTimeInMillis();
				// Both reads come from the same Calendar, so preMillis is always 0 and KillPreLoad
				// runs after 1 second; the 0.1 second branch needs a gap of at least 1 ms.
				long preMillis = cal.getTimeInMillis() - now;
				
				float fKillPreLoadTime = 0.0f;
				if( preMillis >= 1 )
					fKillPreLoadTime = 0.1f;
				else
					fKillPreLoadTime = 1f - preMillis;
				
				m_gamelayer.schedule( "KillPreLoad", fKillPreLoadTime );
				unschedule( "FrameMoveStepedPreLoad" );
				stage.SetPlay();
				CreateBottleItems( m_nStage );
				CreateEventCouple();
				
				// Tells the activity that loading is done; this cast needs the running activity to
				// be a CoupleBreakerActivity.
				CoupleBreakerActivity activity = (CoupleBreakerActivity)CCDirector.sharedDirector().getActivity();
				activity.m_LoadingCompliteHandler.sendMessage( activity.m_LoadingCompliteHandler.obtainMessage() );
			}
			
			bVisited = false;
		}
	}

	public void FrameMoveBottleCrash( float fElapsedTime )
	{
		if( nSceneMode == 1 )
		{
			// Finished effects are collected first and removed afterwards, so the list is not
			// changed while it is walked by index. FrameMove returning false means finished.
			List<CBottleCrashEffect> listDel = new LinkedList<CBottleCrashEffect>();
			CBottleCrashEffect effect;
			for( int i = 0, n = listBottleCrash.size(); i < n; i++ )
			{
				effect = listBottleCrash.get( i );
				if( !effect.FrameMove( fElapsedTime ) )
					listDel.add( effect );
			}
			
			for( int i = 0, n = listDel.size(); i < n; i++ )
				listBottleCrash.remove( listDel.get( i ) );
			listDel.clear();
		}
	}

	// Loop End
	/********************************************************************/

    /**
     * Runs from FrameMove10, so roughly every 0.1 s. Night opacity moves by the elapsed seconds
     * and stays within 0..0.7. From 0, at 0.1 s per call, it takes 7 calls to reach 0.7.
     */
    public void FrameMoveFontEffect(float fElapsedTime)
    {
    	if( nSceneMode != 1 )
    		return;
    	
    	if( bNightMode )
    	{
    		fNightOpacity += fElapsedTime;
    		if( fNightOpacity >= 0.7f )
    			fNightOpacity = 0.7f;
    	}
    	else
    	{
    		fNightOpacity -= fElapsedTime;
    		if( fNightOpacity <= 0.0f )
    			fNightOpacity = 0.0f;
    	}
    	int i = 0;

    	// Finished effects are gathered first and removed after each scan, because removing inside
    	// the indexed loop would skip the element after each removal. The same list is reused for
    	// every effect type; each type goes into a CJunFontEffect list, so each type is one of its
    	// subclasses.
    	List<CJunFontEffect> listDel = new LinkedList<CJunFontEffect>();
    	
    	for( i = 0; i < listOneKill.size(); i++ )
    	{
    		CJunFontEffect effect = listOneKill.get(i);
    		if( effect.FrameMove(fElapsedTime) == false )
    		{
    			listDel.add(listOneKill.get(i));
    		}
    	}
    	for( i = 0; i < listDel.size(); i++ )
    	{
    		// Each effect goes back to the manager it came from before it leaves the list.
    		dmOneKill.ReleaseData(listDel.get(i));
    		listOneKill.remove(listDel.get(i));
    	}
    	listDel.clear();
    	
    	listDel = new LinkedList<CJunFontEffect>();

    	for( i = 0; i < listHeartHit.size(); i++ )
    	{
    		CJunFontEffect effect = listHeartHit.get(i);
    		if( effect.FrameMove(fElapsedTime) == false )
    		{
    			listDel.add(listHeartHit.get(i));
    		}
    	}
    	for( i = 0; i < listDel.size(); i++ )
    	{
    		dmHeartHit.ReleaseData(listDel.get(i));
    		listHeartHit.remove(listDel.get(i));
    	}
    	listDel.clear();
    	
    	for( i = 0; i < listGood.size(); i++ )
    	{
    		CJunFontEffect effect = listGood.get(i);
    		if( effect.FrameMove(fElapsedTime) == false )
    		{
    			listDel.add(listGood.get(i));
    		}
    	}
    	for( i = 0; i < listDel.size(); i++ )
    	{
    		dmGood.ReleaseData(listDel.get(i));
    		listGood.remove(listDel.get(i));
    	}
    	listDel.clear();
    	
    	for( i = 0; i < listBad.size(); i++ )
    	{
    		CJunFontEffect effect = listBad.get(i);
    		if( effect.FrameMove(fElapsedTime) == false )
    		{
    			listDel.add(listBad.get(i));
    		}
    	}
    	for( i = 0; i < listDel.size(); i++ )
    	{
    		dmBad.ReleaseData(listDel.get(i));
    		listBad.remove(listDel.get(i));
    	}
    	listDel.clear();
    	
    	for( i = 0; i < listMiss.size(); i++ )
    	{
    		CJunFontEffect effect = listMiss.get(i);
    		if( effect.FrameMove(fElapsedTime) == false )
    		{
    			listDel.add(listMiss.get(i));
    		}
    	}
    	for( i = 0; i < listDel.size(); i++ )
    	{
    		dmMiss.ReleaseData(listDel.get(i));
    		listMiss.remove(listDel.get(i));
    	}
    	listDel.clear();
    	
    	for( i = 0; i < listComboB.size(); i++ )
    	{
    		CComboBMarkEffect effect = listComboB.get(i);
    		if( effect.FrameMove(fElapsedTime) == false )
    		{
    			listDel.add(listComboB.get(i));
    		}
    	}
    	for( i = 0; i < listDel.size(); i++ )
    	{
    		dmComboB.ReleaseData(listDel.get(i));
    		listComboB.remove(listDel.get(i));
    	}
    	listDel.clear();
    	
    	for( i = 0; i < listCombo.size(); i++ )
    	{
    		CJunFontEffect effect = listCombo.get(i);
    		if( effect.FrameMove(fElapsedTime) == false )
    		{
    			listDel.add(listCombo.get(i));
    		}
    	}
    	for( i = 0; i < listDel.size(); i++ )
    	{
    		dmCombo.ReleaseData(listDel.get(i));
    		listCombo.remove(listDel.get(i));
    	}
    	listDel.clear();
    	
    	for( i = 0; i < listReload.size(); i++ )
    	{
    		CReloadMarkEffect effect = listReload.get(i);
    		if( effect.FrameMove(fElapsedTime) == false )
    		{
    			listDel.add(listReload.get(i));
    		}
    	}
    	for( i = 0; i < listDel.size(); i++ )
    	{
    		dmReload.ReleaseData(listDel.get(i));
    		listReload.remove(listDel.get(i));
    	}
    	listDel.clear();
    	
    	// Touch marks have no manager, so they are only removed from the list.
    	for( i = 0; i < listTouchMark.size(); i++ )
    	{
    		CTouchMarkEffect effect = listTouchMark.get(i);
    		if( effect.FrameMove(fElapsedTime) == false )
    		{
    			listDel.add(effect);
    		}
    	}
    	for( i = 0; i < listDel.size(); i++ )
    	{
    		listTouchMark.remove(listDel.get(i));
    	}
    	listDel.clear();
    	
    	
    	for( i = 0; i < listOut.size(); i++ )
    	{
    		CJunFontEffect effect = listOut.get(i);
    		if( effect.FrameMove(fElapsedTime) == false )
    		{
    			listDel.add(listOut.get(i));
    		}
    	}
    	for( i = 0; i < listDel.size(); i++ )
    	{
    		dmOut.ReleaseData(listDel.get(i));
    		listOut.remove(listDel.get(i));
    	}
    	listDel.clear();

    }

    public void FrameMoveJombieMiss(float fElapsedTime)
    {
    	if( nSceneMode != 1 )
    		return;
    	
    	List<CJombieMiss> listDel = new LinkedList<CJombieMiss>();

    	for( int i = 0; i < listJombieMiss.size(); i++ )
    	{
    		CJombieMiss jombieMiss = listJombieMiss.get(i);
    		
    		if( jombieMiss.FrameMove(fElapsedTime) == false )
    			listDel.add(listJombieMiss.get(i));
    	}
    	
    	for( int i = 0; i < listDel.size(); i++ )
    	{
    		listJombieMiss.remove(listDel.get(i));
    	}
    	listDel.clear();
    }

    public void FrameMovePerson(float fElapsedTime)
    {
    	if( nSceneMode != 1 )
    		return;
    	
    }


    public void FrameMoveJombieHit(float fElapsedTime)
    {
    	if( nSceneMode != 1 )
    		return;
    	
    	List<CJombieHit> listDel = new LinkedList<CJombieHit>();

    	for( int i = 0; i < listJombieHit.size(); i++ )
    	{
    		CJombieHit jombieHit = listJombieHit.get(i);
    		
    		if( jombieHit.FrameMove(fElapsedTime) == false )
    			listDel.add(listJombieHit.get(i));
    	}
    	
    	for( int i = 0; i < listDel.size(); i++ )
    	{
    		listJombieHit.remove(listDel.get(i));
    	}
    	listDel.clear();
    }

    public void FrameMoveTargetAni(float fElapsedTime)
    {
    	if( nSceneMode != 1 )
    		return;

    	if( nSceneMode == 1 )
    	{
    		int nCount = listTargetMark.size();
    		// The count is taken once. Target marks are animated here but never removed.
    		for( int i = 0; i < nCount; i++ )
    		{
    			CJunAniSprite sprMark = listTargetMark.get(i);
    			sprMark.FrameMove(fElapsedTime);
    		}
    	}
    }

    public void FrameMoveWind(float fElapsedTime)
    {
    	if( nSceneMode != 1 || stage.state == null )
    		return;
    	
    	int nWind = stage.state.listStageNodes.get(m_nStage).m_nWind;
    	
    	// random wind in the range -nWind .. nWind
    	m_nWindDirection = (int) (Math.random() * (double) ( nWind*2+1 ) );
    	// Example: with nWind = 2, Math.random()*5 truncates to 0..4, and subtracting 2 gives
    	// -2..2, each with equal chance.
    	m_nWindDirection -= nWind;
    }

    public void FrameMoveScope(float fElapsedTime)
    {
    	if( nSceneMode != 1 || UserInfo.byOrMode != 3 )
    		return;
    }  

    public void FrameMoveScopeA(float fElapsedTime)
    {
    	if( nSceneMode != 1 )
    		return;
    	
    	// The cross-hair animation only advances while zoomed in.
    	if( aimLayer.bZoomIn == true )
    	{
    		aimLayer.sprAimCrossA.FrameMove(fElapsedTime);
    	}

    }

    public void FrameMoveScopeDelay(float fElapsedTime)
    {
    	if( nSceneMode != 1 )
    		return;
    	
    	aimLayer.sprDelay.FrameMove(fElapsedTime);
    }

    public void FrameMoveBullet(float fElapsedTime)
    {
    	if( nSceneMode != 1 )
    		return;
    	
    	List<CGameLayerBullet> listDel = new LinkedList<CGameLayerBullet>();

    	for( int i = 0; i < listBullet.size(); i++ )
    	{
    		CGameLayerBullet bullet = listBullet.get(i);
    		
    		if( bullet.FrameMove(fElapsedTime) == false )
    			listDel.add(listBullet.get(i));
    	}
    	
    	for( int i = 0; i < listDel.size(); i++ )
    	{
    		listBullet.remove(listDel.get(i));
    		listBullet.size();
    	}
    	listDel.clear();
    }

    public void FrameMoveCharacter(float fElapsedTime)
    {
    	if( nSceneMode != 1 )
    		return;

    	
    }

    /**
     * While the breath is held it drains. When BreathDown reports false the hold ends on its own;
     * otherwise the breath recovers.
     */
    public void FrameMoveBreath(float fElapsedTime)
    {
    	if( nSceneMode != 1 )
    		return;
    	
    	if( breathhold.bHold == true )
    	{
    		if( breathhold.BreathDown(fElapsedTime) == false )
    		{
    			breathhold.bHold = false;
    		}
    	}
    	else
    	{
    		breathhold.BreathUp(fElapsedTime);
    	}
    	
    }

    public void FrameMoveResult(float fElapsedTime)
    {
    	// Once the result display has finished, moving to the next stage runs as its own scheduled
    	// callback.
    	if( m_result.FrameMove(fElapsedTime) == false )
    	{
    		schedule("FrameMoveGoNextStage");
    	}
    }

    /**
     * Full teardown back to the menu. It unschedules itself first so it runs only once. Every
     * timer started by KillPreLoad is stopped, along with the eight creation callbacks.
     */
    public void FrameMoveGoMenu(float fElapsedTime)
    {
    	unschedule("FrameMoveGoMenu");
    	unschedule("FrameMoveWind");
    	unschedule("FrameMoveJombieE_Boss");
    	unschedule("FrameMoveClearCheck");
    	unschedule("FrameMove");
    	unschedule("FrameMove10");
    	unschedule("FrameMove8");
    	unschedule("FrameMoveMissionTitle");
    	unschedule(UserInfo.strCreateNames[0]);
    	unschedule(UserInfo.strCreateNames[1]);
    	unschedule(UserInfo.strCreateNames[2]);
    	unschedule(UserInfo.strCreateNames[3]);
    	unschedule(UserInfo.strCreateNames[4]);
    	unschedule(UserInfo.strCreateNames[5]);
    	unschedule(UserInfo.strCreateNames[6]);
    	unschedule(UserInfo.strCreateNames[7]);

    	dmCombo.ReleaseAllData();
    	dmComboB.ReleaseAllData();
    	dmGood.ReleaseAllData();
    	dmMiss.ReleaseAllData();
    	dmOneKill.ReleaseAllData();
    	dmReload.ReleaseAllData();
    	dmItems.ReleaseAllData();
    	dmBad.ReleaseAllData();
    	dmOut.ReleaseAllData();
    	dmHeartHit.ReleaseAllData();

    	MissionTitleData = null;
    	UserInfo.ReleaseCachedSprite("sprite/1451_ev_a.app");
    	UserInfo.ReleaseCachedSprite("sprite/1452_ev_b.app");
    	UserInfo.ReleaseCachedSprite("sprite/1467_ev_g.app");
    	UserInfo.ReleaseCachedSprite("sprite/1411_Stage_title.app");

    	CCTextureCache.sharedTextureCache().removeTexture("sprite/511.png");
    	int i;
    	// Removes sprite/101.png through sprite/200.png (i + 101 for i = 0..99).
    	for( i = 0; i < 100; i++ )
    	{
    		CCTextureCache.sharedTextureCache().removeTexture("sprite/" + (i + 101) + ".png");
    	}
    	// Removes sprite/561.png through sprite/575.png.
    	for( i = 0; i < 15; i++ )
    	{
    		CCTextureCache.sharedTextureCache().removeTexture("sprite/" + (i + 561) + ".png");
    	}
    	CCTextureCache.sharedTextureCache().removeTexture("sorce/Time_bar.png");

    	m_attain = null;

    	listBullet.clear();
    	listCombo.clear();
    	listComboB.clear();
    	listGood.clear();
    	listItem.clear();
    	listJombieHit.clear();
    	listJombieMiss.clear();
    	listMiss.clear();
    	listOneKill.clear();
    	listReload.clear();
    	listTouchMark.clear();
    	listTargetMark.clear();
    	listWall.clear();
    	listBad.clear();
    	listOut.clear();
    	listHeartHit.clear();

    	if( stage != null )
    	{
    		stage.Release();
    		stage = null;
    	}

    	if( m_mp != null )
    	{
    		// The player is stopped before release and nulled, so later null checks skip it.
    		m_mp.stop();
    		m_mp.release();
    		m_mp = null;
    	}

    	if( sound_pool != null )
    	{
    		sound_pool.release();
    		sound_pool = null;
    	}

    	setupOrg = null;
    	SetupOrgData = null;
    	UserInfo.ReleaseCachedSprite("sprite/1056_Setting.app");
    	UserInfo.ReleaseCachedSprite("sprite/1411_Stage_title.app");

    	// User progress is saved before the scene is replaced.
    	UserInfo.FileSave();

    	CoupleBreakerActivity.m_activeScene = null;
    	CoupleBreakerActivity.m_activeScene = CCScene.node_2();
    	MenuLayer menu = MenuLayer.Create();
    	menu.Init();
    	CoupleBreakerActivity.m_activeScene.addChild(MenuLayer.Create(), 0);
    	CCDirector.sharedDirector().replaceScene(CoupleBreakerActivity.m_activeScene);
    }

    public void FrameMoveGameOver(float fElapsedTime)
    {
    	stage.GameOver();

    	// Only stage 15 records a best kill count, and only when it beats the stored one.
    	if( m_nStage == 15 )
    	{
	    	if(  m_nMaxKillCount > UserInfo.nMaxKillCount )
	    	{
	    		UserInfo.nMaxKillCount = m_nMaxKillCount;
	    	}
    	}
    	// Unscheduled before leaving, so game over is processed once.
    	layerThis.unschedule("FrameMoveGameOver");
    	GoMenu();
    }

    public void FrameMoveGoNextStage(float fElapsedTime)
    {
    	stage.GoNextStage();
    	layerThis.unschedule("FrameMoveGoNextStage");
    	layerThis.GoMenu();
    }

    public void FrameMoveWhiteOut(float fElapsedTime)
    {
    	// Fades at 5 units per second. From 1.0 it reaches 0 after 0.2 s, then the callback
    	// unschedules itself.
    	m_fWhiteOutAlpha -= 5.0f*fElapsedTime;
    	if( m_fWhiteOutAlpha <= 0.0f )
    	{
    		m_fWhiteOutAlpha = 0.0f;
    		unschedule("FrameMoveWhiteOut");
    	}
    }

    /**
     * One-shot step. It starts the scope fade at 0.05 s intervals and unschedules itself.
     */
    public void KillWhiteOut(float fElapsedTime)
    {
    	schedule("KillWhiteOutScope", 0.05f );
    	unschedule("KillWhiteOut");
    }

    /**
     * Shakes the background on every tick while the aim layer's white-out fades at 5 per second.
     * Shaking and the callback stop once the shake count reaches 5.
     */
    public void KillWhiteOutScope(float fElapsedTime)
    {
    	if( m_BG != null )
    		m_BG.SetShake(true);
    	
    	aimLayer.m_fWhiteOutAlpha -= 5.0f*fElapsedTime;
    	if( aimLayer.m_fWhiteOutAlpha <= 0.0f )
    		aimLayer.m_fWhiteOutAlpha = 0.0f;
    	
    	if( m_BG != null )
    	{
    		if( layerThis.m_BG.m_nShakeCount >= 5 )
    		{
    			m_BG.SetShake(false);
    			unschedule("KillWhiteOutScope");
    		}
    	}
    }

    /**
     * Sets scene mode 4, not 1, so the mode-1 steps stay idle until the mode changes elsewhere.
     * bInited is set only after all timers are scheduled.
     */
    synchronized public void KillPreLoad(float fElapsedTime)
    {
    	nSceneMode = 4;
    	
    	unschedule("KillPreLoad");

		// Wind is rerolled every 10 s, and only from stage 5 on.
		if( m_nStage >= 5 )
			schedule("FrameMoveWind", 10.0f);
		
		
		schedule("FrameMoveClearCheck", 2.0f);
		schedule("FrameMove");
		schedule("FrameMove10", 0.1f);
		schedule("FrameMove8", 0.15f);//FrameMoveHeart, FrameMoveLetter
		schedule("FrameMoveMissionTitle", 0.10f);

		bInited = true;

		if( m_mp != null )
		{
			// Music loops, but starts only when sound is enabled.
			m_mp.setLooping(true);
			if( UserInfo.bSoundState == true )
				m_mp.start();	
		}
		
		
		if( sound_pool != null )
		{
			float fVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Played once (loop 0) at normal rate with priority 0.
			if( UserInfo.bSoundState == true )
				sound_pool.play(sound_missionstart, fVolume, fVolume, 0, 0, 1.0f);
		}
		
    }


    public void FrameMoveKeyPad(float fElapsedTime)
    {
		CGPoint pos = aimLayer.getPosition();

		
		if( keyPad.m_vDir.x != 0 || keyPad.m_vDir.y != 0 )
		{
			float fX = pos.x;
			float fY = pos.y;
			
			// The aim moves 3 times slower when zoomed in. Example: with m_vDir.x = 100 and 0.02 s
			// elapsed, it moves 4 units zoomed and 12 otherwise.
			if( aimLayer.bZoomIn )
			{
				fX += keyPad.m_vDir.x*fElapsedTime*2;
				fY += keyPad.m_vDir.y*fElapsedTime*2;
			}
			else
			{
				fX += keyPad.m_vDir.x*fElapsedTime*6;
				fY += keyPad.m_vDir.y*fElapsedTime*6;
			}
			
			aimLayer.setPosition(fX, fY);
			// The position is read back after moving, so the edge tests below use what aimLayer
			// actually holds.
			pos = aimLayer.getPosition();

			// scroll the background when the aim reaches the screen edge
			if( pos.x <= 0 )
			{
				CGPoint vecScroll = new CGPoint();
				vecScroll.x = keyPad.m_vDir.x;
				vecScroll.y = keyPad.m_vDir.y;
				if( m_BG != null  )
				{
					layerThis.m_BG.Scroll(vecScroll);
					m_BG.Scroll(vecScroll);
				}
			}
			else if( pos.x >= width )
			{
				CGPoint vecScroll = new CGPoint();
				vecScroll.x = keyPad.m_vDir.x;
				vecScroll.y = keyPad.m_vDir.y;
				if( m_BG != null  )
				{
					layerThis.m_BG.Scroll(vecScroll);
					m_BG.Scroll(vecScroll);
				}
			}
			else if( pos.y >= height || pos.y <= 0 )
			{
				CGPoint vecScroll = new CGPoint();
				vecScroll.x = keyPad.m_vDir.x;
				vecScroll.y = keyPad.m_vDir.y;
				if( m_BG != null  )
				{
					layerThis.m_BG.Scroll(vecScroll);
					m_BG.Scroll(vecScroll);
				}
			}
		}
	
    }

    /**
     * Runs every frame, but only after the layer has been visited and while the game is not
     * stopped.
     */
    public void FrameMove(float fElapsedTime)
    {
    	if( !bVisited || bGameStop )
    		return;
    	
    	FrameMoveScope(fElapsedTime);

    	FrameMoveCharacter(fElapsedTime);
    	FrameMoveBullet(fElapsedTime);
    	FrameMoveBreath(fElapsedTime);
    	FrameMoveScopeDelay(fElapsedTime);
    	FrameMoveTime(fElapsedTime);

		// Key-pad aiming is handled only when byOrMode is 3.
		if( UserInfo.byOrMode == 3 )
			FrameMoveKeyPad(fElapsedTime);
    }

    public void FrameMove10(float fElapsedTime)
    {
    	if( !bVisited || bGameStop )
    		return;

    	FrameMoveTargetAni(fElapsedTime);
    	FrameMoveBottleCrash(fElapsedTime);
    	FrameMoveJombieHit(fElapsedTime);
    	FrameMoveJombieMiss(fElapsedTime);
    	FrameMoveFontEffect(fElapsedTime);
    	FrameMoveScopeA(fElapsedTime);
    	FrameMoveUnit(fElapsedTime);
    	FrameMoveQues(fElapsedTime);
    }

    public void FrameMove8(float fElapsedTime)
    {
    	if( !bVisited || bGameStop )
    		return;
    	FrameMoveHeart(fElapsedTime);
    	FrameMoveLetter(fElapsedTime);
    }

    public void FrameMoveTime(float fElapsedTime)
    {
    	if( nSceneMode != 1 )
    		return;
    	
    	// Elapsed seconds are converted to milliseconds, so 0.016 s adds 16. A true result ends
    	// the game and stops the music first.
    	if( m_attain.AddTimeCount(1000.0f*fElapsedTime) == true )
    	{
    		m_mp.stop();
    		SetGameOver();
    	}
    	
    }

	void CreateOutMark( float fX, float fY ) {
		// Once every pooled effect is in use, new marks are dropped and the combo keeps its count.
		if ( listOut.size() < dmOut.GetSize() ) {
			CJunFontEffect effect = (CJunFontEffect)dmOut.GetData();
			effect.SetPosition(fX, fY);
			listOut.add(effect);
			
			m_comboCounter.Reset();
		}
	}

	public void FrameMoveUnit(float fDeltaTime) {
		if( nSceneMode == 1 ) {
			// Removal is deferred to a second pass because the index loop caches the size and must
			// not see the list shrink.
			List<CUnit> listDel = new LinkedList<CUnit>();
			for (int i = 0, n = listUnits.size(); i < n; i++)	 {
				CUnit unit = listUnits.get(i);
				if (unit != null && unit.FrameMove(fDeltaTime) == false) {
					if (unit.item != null) {
						unit.item.parent = null;
					}
					if (unit.targetmark != null)
						listTargetMark.remove(unit.targetmark);
					listDel.add(unit);
				}
			}
	
			for (int i = 0, n = listDel.size(); i < n; i++)	 {
				// Units with no pool are only unlinked; pooled ones go back to their pool before
				// leaving the list.
				CJunMemoryManager dm = listDel.get(i).GetDM();
				if ( dm != null ) 
					dm.ReleaseData(listDel.get(i));
				listUnits.remove(listDel.get(i));		
			}
	
			listDel.clear();
		}
	}

	public void FrameMoveHeart(float fDeltaTime) {
		if( nSceneMode == 1 ) {
			List<CUnit> listDel = new LinkedList<CUnit>();
			for (int i = 0, n = listHearts.size(); i < n; i++)	 {
				if (listHearts.get(i).FrameMove(fDeltaTime) == false)
					listDel.add(listHearts.get(i));
			}
	
			for (int i = 0, n = listDel.size(); i < n; i++)	 {
				dmHearts.ReleaseData(listDel.get(i));
				listHearts.remove(listDel.get(i));		
			}
	
			listDel.clear();
		}
	}

	public void FrameMoveQues(float fDeltaTime) {
		if( nSceneMode == 1 ) {
			List<CQues> listDel = new LinkedList<CQues>();
			for (int i = 0, n = listQues.size(); i < n; i++)	 {
				if (listQues.get(i).FrameMove(fDeltaTime) == false)
					listDel.add(listQues.get(i));
			}
	
			for (int i = 0, n = listDel.size(); i < n; i++)	 {
				dmQues.ReleaseData(listDel.get(i));
				listQues.remove(listDel.get(i));		
			}
	
			listDel.clear();
		}
	}

	public void FrameMoveLetter(float fDeltaTime) {
		if( nSceneMode == 1 ) {
			List<CLetter> listDel = new LinkedList<CLetter>();
			for (int i = 0, n = listLetters.size(); i < n; i++)	 {
				if (listLetters.get(i).FrameMove(fDeltaTime) == false)
					listDel.add(listLetters.get(i));
			}
	
			for (int i = 0, n = listDel.size(); i < n; i++)	 {
				dmLetters.ReleaseData(listDel.get(i));
				listLetters.remove(listDel.get(i));		
			}
	
			listDel.clear();
		}		
	}

	public void FrameMoveMissionTitle(float fDeltaTime) {
		if(m_missionTitle.FrameMove(fDeltaTime) == false) {
			nSceneMode = 1;
			MissionTitleData = null;
			UserInfo.ReleaseCachedSprite("sprite/1411_Stage_title.app");
			CCTextureCache.sharedTextureCache().removeTexture("sprite/511.png");
			// Frees the textures 101.png through 200.png.
			for(int i = 0;i < 100;i++)
				CCTextureCache.sharedTextureCache().removeTexture("sprite/"+ (i+101) +".png");

			// Frees the textures 561.png through 575.png.
			for(int i = 0;i < 15;i++)
				CCTextureCache.sharedTextureCache().removeTexture("sprite/"+ (i+561) +".png");

			m_missionTitle = null;
			this.unschedule("FrameMoveMissionTitle");
			
			// Input and sensors start only after the title finishes, so play cannot begin under
			// the title.
			this.setIsTouchEnabled(true);
			this.setIsAccelerometerEnabled(true);
			this.setIsLighterEnabled(true);
			this.setIsMagnetic_fielderEnabled(true);
			this.setIsOrientationerEnabled(true);
		}
	}

	public void FrameMoveFailed(float fDeltaTime) {
		if(m_failed.FrameMove(fDeltaTime) == false) {
			this.schedule("FrameMoveGameOver");
			this.unschedule("FrameMoveFailed");
		}
	}

	public void FrameMoveClearCheck(float fDeltaTime) {
		if( nSceneMode == 1 )
			stage.ClearCheck();
	}

	public void ReloadBulletRelease(float fDeltaTime) { 
		magazine.m_bIsReload = false;
		this.unschedule("ReloadBulletRelease");
	}

	public void ReloadBulletDown(float fDeltaTime) {
		if (magazine.MoveDown(fDeltaTime) == false) { 
			// Only missing icons are added; e.g. a maximum of 5 with 2 left adds 3.
			for (int i = 0;i < magazine.m_nMaxBullet;i++) {
				if ( magazine.listBulletIcon.size() < magazine.m_nMaxBullet )
					magazine.BulletPlus();	
			}
			this.unschedule("ReloadBulletDown");
			this.schedule("ReloadBulletUP");
		}
	}

	public void ReloadBulletUP(float fDeltaTime) {
		if (magazine.MoveUp(fDeltaTime) == false) {
			magazine.fPosY = 0.0f;		
			this.unschedule("ReloadBulletUP");		
		}
	}

	/**
	 * Reload runs as a chain: stay 0.6 s, slide the magazine down and refill, slide it back up,
	 * and allow firing again 1 s after the slide starts.
	 */
	public void ReloadBulletStay(float fDeltaTime) {
		this.unschedule("ReloadBulletStay");
		this.schedule("ReloadBulletDown");
		this.schedule("ReloadBulletRelease", 1.0f);
	}

	public void SpangUp(float fDeltaTime) {
		CGPoint pos = aimLayer.getPosition();					
		CGPoint vecMove = new CGPoint();
		vecMove.x = 0.0f;
		vecMove.y = spang.vecUp.y - pos.y;
		
		UserInfo.CRifleInfo rifle = (UserInfo.CRifleInfo) UserInfo.listRifle.get(UserInfo.nEquipedRifle); 
		UserInfo.CMuzzleInfo muzzle = (UserInfo.CMuzzleInfo) UserInfo.listMuzzle.get(UserInfo.nEquipedMuzzle); 
		// Recoil climb speed in units per second; e.g. rifle 1.0 and muzzle 60 give 2000*1.0*0.6/6
		// = 200.
		float fRecoil = 2000.0f * rifle.fRecoil * (muzzle.fRecoil * 0.01f) / 6.0f;		
		
		float fLength = 0;
		// With x fixed at 0 the length equals |y|, so the step direction is +1 and the aim only
		// ever rises here; at or above the target it stays put.
		if (vecMove.y > 0)
			fLength = CJunMath.getJunVec2Length(vecMove);
		
		if (fLength > 0) {
			pos.y += (vecMove.y / fLength) * fRecoil * fDeltaTime;
		}
		aimLayer.setPosition( pos.x, pos.y );
		if ( aimLayer.getPosition().y >= this.height ) {
			aimLayer.setPosition( pos.x, this.height );
			this.unschedule("SpangUp");
			this.schedule("SpangDown");							
			spang.bSpanging = false;
		} else if ( Math.abs(aimLayer.getPosition().y - spang.vecUp.y) <= fDeltaTime * fRecoil ) {
			this.unschedule("SpangUp");
			this.schedule("SpangDown");							
			spang.bSpanging = false;
		}					
	}

	public void SpangDown(float fDeltaTime) {
		CGPoint pos = aimLayer.getPosition();	
		
		CGPoint vecMove = new CGPoint();
		vecMove.x = 0;
		vecMove.y = spang.vecAimOrg.y - pos.y;
		float fLength = CJunMath.getJunVec2Length(vecMove);
		if (fLength > 0) {
			pos.y += (vecMove.y / fLength) * 300.0f * fDeltaTime;
			aimLayer.setPosition( pos.x, pos.y );	
		}		
		if ( aimLayer.getPosition().y <= 0  ) {
			aimLayer.setPosition( pos.x, 0 );
			this.unschedule("SpangDown");			
			this.setPosition(0, 0);
			spang.bSpanging = false;
		} else if ( Math.abs(aimLayer.getPosition().y - spang.vecAimOrg.y) <= fDeltaTime * 300.0f ) {
			this.unschedule("SpangDown");			
			this.setPosition(0, 0);
			spang.bSpanging = false;
		}

	}

	public void ShootDelayRelease(float fDeltaTime) {
		bShootDelay = false;
		unschedule("ShootDelayRelease");
	}

	@Override
	public void ccAccelerometerChanged(SensorEvent event) {
		super.ccAccelerometerChanged(event);
	}

	@Override
	public void ccOrientationerChanged(SensorEvent event) {
		// Sensor and touch handlers ignore events until bVisited is set.
		if(!bVisited)
			return;
		super.ccOrientationerChanged(event);
		m_bOriMove = true;
		
		if( nSceneMode == 1 ) {
			// 평균각도
			float fOrgBase = 0;
			
			// Base tilt subtracted from the pitch reading; mode 3 steers with the keypad, so tilt
			// is ignored, and any other value leaves the base at 0.
			switch(UserInfo.byOrMode) {
			case 0:
				fOrgBase = 10.0f;
				break;
				
			case 1:
				fOrgBase = 30.0f;
				break;
				
			case 2:
				fOrgBase = 60.0f;
				break;
				
			case 3:
				return;
			}
			
			if ( !spang.bSpanging && !breathhold.bHold ) {
				float fMoveX, fMoveY; 
				if ( aimLayer.bZoomIn ) {
					// Zoomed aim moves three times slower; e.g. reading 40 with base 30 moves
					// 0.25*10*0.5 = 1.25 zoomed against 3.75 unzoomed.
					fMoveX = 0.25f * event.values[1] * 0.5f;
					fMoveY = 0.25f * (event.values[2] - fOrgBase) * 0.5f;
				} else {
					fMoveX = 0.25f * event.values[1] * 1.5f;
					fMoveY = 0.25f * (event.values[2] - fOrgBase) * 1.5f;
				}
							
				float fX = aimLayer.getPosition().x - fMoveX;
				float fY = aimLayer.getPosition().y - fMoveY;
				aimLayer.setPosition( fX, fY );				

				CGPoint pos = aimLayer.getPosition();	
				// at the screen edge the background scrolls instead
				if (pos.x <= 0 || pos.x >= this.width || pos.y <= 80.0f - fOrgBase || pos.y >= this.height ) {
					CGPoint vecScroll = new CGPoint();
					vecScroll.x = fMoveX;
					vecScroll.y = fMoveY;
					layerThis.m_BG.Scroll(vecScroll);
					m_BG.Scroll(vecScroll);
				}
			}
		}
	}

	@Override
	public void ccLighterChanged(SensorEvent event) {
		super.ccLighterChanged(event);
	}

	@Override
	public void ccMagnetic_fielderChanged(SensorEvent event) {
		super.ccMagnetic_fielderChanged(event);
	}	

	@Override
	public boolean ccTouchesCancelled(MotionEvent event) {		
		if(!bVisited)
			return false;
		
		breathhold.bHold = false;		
		
		return super.ccTouchesCancelled(event);
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {		
		if(!bVisited)
			return false;

		CCTexture2D tex = CCTextureCache.sharedTextureCache().addImage("sorce/Keypad_shoot.png");
		shootbutton.setTexture(tex);
		
		if ( aimLayer.bZoomIn ) {
			tex = CCTextureCache.sharedTextureCache().addImage("sorce/Keypad_zoomout.png");
			scopebutton.setTexture(tex);
		} else {
			tex = CCTextureCache.sharedTextureCache().addImage("sorce/Keypad_zoomin.png");
			scopebutton.setTexture(tex);
		}
		
		this.removeChild(cashbutton, true);
		cashbutton = null;
		
		this.removeChild(setupbutton, true);
		setupbutton = null;
		
		aimLayer.fSpeed = 1.0f;
		breathButton.TouchEnd();

		keyPad.Reset();
		
		int count = event.getPointerCount();
		// Breath hold is released only when the last finger lifts.
		if (count <= 1)
			breathhold.bHold = false;
			
		boolean bRet = super.ccTouchesEnded(event);

		// another finger still on the shoot button keeps it pressed
		if (count > 1) {
			boolean bTouched = false;
			for (int i = 0;i < count;i++) {
				float fX = event.getX(i) * UserInfo.fScreenWidthScale;
				float fY = event.getY(i) * UserInfo.fScreenHeightScale;

				if ( Math.abs( fX - shootbutton.getPosition().x ) < 48.0f   
						&& Math.abs( height - fY - shootbutton.getPosition().y ) < 48   
						) { 		
					// The pointer being lifted is skipped, so only a remaining finger counts.
					if (event.getActionIndex() != i)
						bTouched = true;
				}
			}
			if (bTouched == false)
				m_bShootButtonTouched = false;
		} else
			m_bShootButtonTouched = false;
		
		return bRet;
	}	

	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		if(!bVisited)
			return false;
		
		int count = event.getPointerCount();
		if ( breathhold.bHold ) {		
			if ( count > 1 ) {
				// Only the first two pointers are tested while holding breath.
				for (int i = 0;i < 2;i++) {
					float fX = event.getX(i) * UserInfo.fScreenWidthScale;
					float fY = event.getY(i) * UserInfo.fScreenHeightScale;
					ShootCheck(fX, fY);						
				}
			}	
		} else {
			if (count == 1) {
				float fX = event.getX() * UserInfo.fScreenWidthScale;
				float fY = event.getY() * UserInfo.fScreenHeightScale;
				ShootCheck(fX, fY);
			}
		}
		
		if (UserInfo.byOrMode == 3) {
			keyPad.TouchBegin(event);
		}
		
		return super.ccTouchesMoved(event);
	}

	boolean BreathHold(float eventX, float eventY ) {
		boolean bRet = false;
		
		float fLeft = 0;
		float fBottom = 80;
		float fRight = fLeft + 220;
		float fTop = fBottom + 187;

		// Touch y is flipped because the layer's origin is at the bottom left.
		if ( breathButton.TouchBegin( eventX, this.height - eventY ) ) {
			bRet = true;
			
			if (breathhold.bHold == false ) {
				float fVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

			}
			breathhold.bHold = true;
		}
		
		return bRet;
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		if(!bVisited)
			return false;

		if (nSceneMode == 2) {
			m_result.SetTouchEvent(event);
		} else if( nSceneMode == 1 ) {
						
			// An open setup panel takes every touch.
			if (setupOrg != null && setupOrg.m_bActive == true ) {
				setupOrg.SetToucheBegin(event);
				
				return false;
			}
			
			boolean bTouched = false;
			int count = event.getPointerCount();
			
			float fEventX = event.getX() * UserInfo.fScreenWidthScale;
			float fEventY = event.getY() * UserInfo.fScreenHeightScale;	
			
			// While paused, every touch is consumed and only one within 60 units of the play
			// button resumes.
			if (bGameStop == true) {
				if ( Math.abs( fEventX - sprPlayButton.getPosition().x ) < 60   
						&& Math.abs( this.height - fEventY - sprPlayButton.getPosition().y ) < 60   
						)
					bGameStop = false;
				return false;
			}
			
			if ( bTouched == false ) {
				// Checks run in a fixed order: breath button, shoot button, keypad, setup corner,
				// reload area, scope button; an earlier hit blocks the later area checks.
				if ( BreathHold(fEventX, fEventY) )
					bTouched = true;
			}

			if ( breathhold.bHold ) {		
				if ( count > 1 ) {
					for (int i = 0;i < count;i++) {
						if ( ShootCheck(event.getX(i) * UserInfo.fScreenWidthScale, event.getY(i) * UserInfo.fScreenHeightScale) ) {
							if (aimLayer.bZoomIn)
								bTouched = true;
						}
					}
				}	
			} else if (count == 1) {
				if ( ShootCheck(fEventX, fEventY) ) {
					if (aimLayer.bZoomIn)
						bTouched = true;
					else
						aimLayer.ZoomInOut();
				}
			}

			if ( UserInfo.byOrMode == 3) {
				keyPad.TouchBegin(event);
			}
			
			
			if ( !bTouched ) {
				// Bottom-right corner in top-down screen coordinates.
				if( fEventX > 700 && fEventY > 445) {
					setupbutton = CCSprite.sprite("sorce/butten_menu.png");
					this.addChild(setupbutton, 2, 8);
					setupbutton.setAnchorPoint(0.5f, 0.5f);
					setupbutton.setPosition(770, 21);	
					
					setupOrg.SetActive();
					
					bTouched = true;
				}
			}			
			
			// reload area in the lower left corner
			if (!bTouched && fEventX > 0 && fEventX < 200 
					&& this.height - event.getY() * UserInfo.fScreenHeightScale > 0
					&& this.height - event.getY() * UserInfo.fScreenHeightScale < 80
					&& magazine.m_bIsReload == false && bShootDelay == false) {
				// Each reload spends one unit of the equipped spare ammunition, and the touch
				// counts as handled even with none left.
				if(UserInfo.listHaveBullets.get(UserInfo.nEquipedBullet).nQuntity > 0) {
					magazine.m_bIsReload = true;

					this.schedule("ReloadBulletStay", 0.6f);
					float fVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					
					if ( UserInfo.bSoundState )
						sound_pool.play(sound_reload, fVolume, fVolume, 0, 0, 1.0f);

					UserInfo.listHaveBullets.get(UserInfo.nEquipedBullet).nQuntity--;
				}
				bTouched = true;		
			}			
			
			// The scope hit box is off-centre, reaching 55 units left and down and 27 units right
			// and up.
			if ( !bTouched && fEventX < scopebutton.getPosition().x + 27  
					&& fEventX > scopebutton.getPosition().x - 55  
					&& this.height - fEventY > scopebutton.getPosition().y - 27   
					&& this.height - fEventY < scopebutton.getPosition().y + 55   
					) { 			
				if ( aimLayer.bZoomIn ) {
					CCTexture2D tex = CCTextureCache.sharedTextureCache().addImage("sorce/Keypad_zoomout_b.png");
					scopebutton.setTexture(tex);
				} else {
					CCTexture2D tex = CCTextureCache.sharedTextureCache().addImage("sorce/Keypad_zoomin_b.png");
					scopebutton.setTexture(tex);
				}
				aimLayer.ZoomInOut();
			} 

			// A handled touch gives a longer pulse than a stray one.
			if ( bTouched ) 
				CVibratorManager.SetVibe(20);
			else
				CVibratorManager.SetVibe(10);
							
			return super.ccTouchesBegan(event);
		}
		
		return false;  
	}

	public boolean ShootCheck(float eventX, float eventY) {
		// Maps the point onto the 800 by 480 layout used for button positions.
		float fX = (eventX / this.width) * 800;  
		float fY = (eventY / this.height) * 480; 

		{
			if ( Math.abs( fX - shootbutton.getPosition().x ) < 48.0f   
					&& Math.abs( height - fY - shootbutton.getPosition().y ) < 48   
					) { 			
				CCTexture2D tex = CCTextureCache.sharedTextureCache().addImage("sorce/Keypad_shoot_b.png");
				shootbutton.setTexture(tex);
				
				if( aimLayer.bZoomIn ) {
					
					// Reload and the post-shot delay both block firing, but the button still shows
					// as pressed.
					if (	magazine.m_bIsReload == false && bShootDelay == false ) {
						if ( magazine.BulletMinus() ) {
							aimLayer.SetShoot();			

							m_fOrgWhiteOutAlpha = 1;	
							m_fWhiteOutAlpha = 1;									
							
							schedule("CreateBullet", 0.4f);							
							schedule("KillWhiteOut", 0.05f);
							schedule("FrameMoveWhiteOut", 0.05f);	

							bShootDelay = true;
							UserInfo.CRifleInfo rifle = (UserInfo.CRifleInfo) UserInfo.listRifle.get(UserInfo.nEquipedRifle); 
							UserInfo.CStatusInfo status = UserInfo.listStatus.get(UserInfo.nDelayLV);
							UserInfo.CGunStockInfo gunstock = (UserInfo.CGunStockInfo) UserInfo.listGunStock.get(UserInfo.nEquipedGunStock); 
							// Larger rifle and status values shorten the delay and a larger
							// gunstock value lengthens it; e.g. rifle 100, status 1, gunstock 0.5
							// gives 100*1*2*0.01 = 2, so fDelay is 0.5 s and SetDelay receives 2.
							float fDelay = 1.0f / ( rifle.fDelay * status.fDelay * (1.0f / gunstock.fDelay) * 0.01f );						

							aimLayer.sprDelay.SetDelay( 1.0f / fDelay );
							aimLayer.sprAimCrossA.SetAni(1);
							schedule("ShootDelayRelease", fDelay );

							// The return point and recoil target are set before SpangUp is
							// scheduled, since its first tick reads them.
							spang.SetOrg( aimLayer.getPosition().x, aimLayer.getPosition().y );
							spang.SetUp( aimLayer.getPosition().x, aimLayer.getPosition().y );
							schedule("SpangUp");							

							float fVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
							if ( UserInfo.bSoundState )
								sound_pool.play(sound_shoot[m_nSelectedSound], fVolume, fVolume, 0, 0, 1.0f);
														
							// add bullet
							CGameLayerBullet bullet = new CGameLayerBullet( BulletSpriteData, aimLayer.getPosition().x, aimLayer.getPosition().y );
							listBullet.add(bullet);
						} else {
							// An empty magazine shows a reload prompt at screen centre instead of
							// firing.
							CreateReloadMark(this.width * 0.5f, this.height * 0.5f);
						}
					}
					m_bShootButtonTouched = true;				
				}

				return true;
			} 
		}		
		return false;  
	}

	void CreateReloadMark(float fX, float fY) 
	{
		// No reload mark is shown while the shoot button is held.
		if(m_bShootButtonTouched)
		{
			return;
		}
		// Capped at the pool size. When it is full, both the reload mark and its touch mark are
		// dropped.
		if(listReload.size() < dmReload.GetSize()) {
			CReloadMarkEffect obj = (CReloadMarkEffect) dmReload.GetData();
			obj.SetPosition( fX, fY );
			listReload.add( obj );

			CTouchMarkEffect objtouch = new CTouchMarkEffect( ReloadSpriteData, 76, height - 462);
			listTouchMark.add( objtouch );
		}
	}

	public void CreateTargetMark(CUnit unit, float fX, float fY)
	{
		// Target marks appear only before stage 8, and at most one per unit.
		if(m_nStage < 8) {
			if(unit.targetmark == null) {
				unit.targetmark =  new CJunAniSprite( TargetMarkSpriteData, fX, fY);
				listTargetMark.add(unit.targetmark);
			}
		}
	}

	void CreateGoodMark(float fX, float fY)
	{
		// When the list has reached the pool size, the mark is dropped, but the combo reset below
		// is skipped too.
		if(listGood.size() < dmGood.GetSize()) {
			CJunFontEffect obj = (CJunFontEffect) dmGood.GetData();
			obj.SetPosition( fX, fY );
			listGood.add( obj );
			m_comboCounter.Reset();
		}
	}

	void CreateBadMark(float fX, float fY)
	{
		if(listBad.size() < dmBad.GetSize()) {
			CJunFontEffect obj = (CJunFontEffect) dmBad.GetData();
			obj.SetPosition( fX, fY );
			listBad.add( obj );
			m_comboCounter.Reset();
		}
	}

	void CreateMissMark(float fX, float fY)
	{
		if(listMiss.size() < dmMiss.GetSize()) {
			CJunFontEffect obj = (CJunFontEffect) dmMiss.GetData();
			obj.SetPosition( fX, fY );
			listMiss.add( obj );
			m_comboCounter.Reset();
		}
	}

	void CreateHeartHitMark(float fX, float fY)
	{
		if(listHeartHit.size() < dmHeartHit.GetSize()) {
			CJunFontEffect obj = (CJunFontEffect) dmHeartHit.GetData();
			obj.SetPosition( fX, fY );
			listHeartHit.add( obj );
		}
	}

	void CreateOneKillMark(float fX, float fY)
	{
		// The combo counts even when the kill mark itself is dropped for a full pool.
		m_comboCounter.Add();
		if(listOneKill.size() < dmOneKill.GetSize()) {
			CJunFontEffect obj = (CJunFontEffect) dmOneKill.GetData();
			obj.SetPosition( fX, fY );
			listOneKill.add( obj );
		}
	}

	void CreateComboBMark(float fX, float fY)
	{
		if(listComboB.size() < dmComboB.GetSize()) {
			CComboBMarkEffect obj = (CComboBMarkEffect) dmComboB.GetData();
			obj.SetPosition( fX, fY );
			listComboB.add( obj );
		}
	}

	void CreateComboMark(float fX, float fY)
	{
		if(listCombo.size() < dmCombo.GetSize()) {
			CComboMarkEffect obj = (CComboMarkEffect) dmCombo.GetData();
			obj.SetPosition( fX, fY );
			// Shows the combo count as it stands when the mark is created.
			obj.SetNum(m_comboCounter.Get());
			listCombo.add( obj );
		}
	}

	public void SetGameOver() {
		// Scene mode 3 guards against repeated calls rescheduling FrameMoveFailed or replaying the
		// sound.
		if (layerThis.nSceneMode != 3) {
			layerThis.nSceneMode = 3;
			layerThis.schedule("FrameMoveFailed", 0.1f);

			float fVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if( UserInfo.bSoundState )
					sound_pool.play( layerThis.sound_gameover, fVolume, fVolume, 0, 0, 1);
		}
	}

	/**
	 * Opening the asset only checks that it exists. A missing file raises IOException and is
	 * skipped.
	 */
	public void PreVisit( GL10 gl, String strPath )
	{
		InputStream is = null;
		try {
			is = CCDirector.sharedDirector().getActivity().getAssets().open(strPath);
			if(is == null) {

				return;
			}
			is.close();
			CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage( strPath );
			CCSprite sprite = CCSprite.sprite( texture );

			// Drawing at scale 0 puts the texture into the cache and through a GL draw without
			// showing anything.
			sprite.setScale(0);
			sprite.visit( gl );

		} catch (IOException e) {
		}
	}

	/**
	 * nEnd is inclusive. Head "a", tail ".png" and range 1 to 3 give a1.png, a2.png and a3.png.
	 */
	public void PreVisitLoop(GL10 gl, String strPathHead, String strPathTail, int nStart, int nEnd )
	{
		for(int i=nStart; i<=nEnd; ++i){
			String strPath;
			strPath = strPathHead + i + strPathTail;

			InputStream is = null;
			try {
				is = CCDirector.sharedDirector().getActivity().getAssets().open(strPath);
				if(is == null) {
					continue;
				}
				is.close();
				CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage( strPath );
				CCSprite sprite = CCSprite.sprite( texture );

				sprite.setScale(0);
				sprite.visit( gl );

			} catch (IOException e) {
			}
		}
	}

	public CBaseHeart CreateHeart(CUnit couple, int nType, float fHP) {
		CBaseHeart heart = null;
		if (nType == 0) {
			heart = (CBaseHeart) dmHearts.GetData();
			heart.SetAni(0);
		} else if (nType == 1) {
			heart = (CBaseHeart) dmMovingHearts.GetData();
			heart.SetAni(0);
		} else if (nType == 2) {
			heart = (CBaseHeart) dmSteelHearts.GetData();
			// Steel hearts start on animation 6, the others on 0.
			heart.SetAni(6);
		}

		heart.SetParent(couple);
		heart.SetLayer(couple.m_nLayer);
		heart.SetHP(fHP);
		listHearts.add(heart);
		couple.m_Heart = heart;
		return heart;
	}

	public void CreateUnit(UserInfo.CStageState_SubStageNode state) {

		HashMap<Integer, CMovePathNode> listCoupleMovePath = new HashMap<Integer, CMovePathNode>();
		HashMap<Integer, CMovePathNode> listCoupleUsedMovePath = new HashMap<Integer, CMovePathNode>();
		LinkedList<CMovePathNode> listNPCMovePath = new LinkedList<CMovePathNode>();
		HashMap<Byte, CMovePathNode> listIgnorPath = new HashMap<Byte, CMovePathNode>();

		// 커플이 지나가는 길목에다가 NPC유닛 안 만들기
		{
			for(int i=0 ; i<listUnits.size() ; ++i) {
				CUnit unit = listUnits.get(i);

				if( unit == null ) continue;

				if( unit.m_path == null ) continue;

				// Collects the paths of units already in play whose first index is 90 or above,
				// keyed by that index.
				if( unit.m_path.byPathIndex[0] >= 90 ) {
					listIgnorPath.put(unit.m_path.byPathIndex[0], unit.m_path);
				}
			}
		}

		Iterator<Integer> iter = stage.MovePath.listMovePath.keySet().iterator();
		while(iter.hasNext()) {
			int nIndex = iter.next();
			CMovePathNode move = stage.MovePath.listMovePath.get(nIndex);

			listCoupleMovePath.put(nIndex, move);
			// Only paths whose first index is below 90 become NPC candidates. Every path stays
			// available to couples through listCoupleMovePath.
			if( move.byPathIndex[0] < 90 && listIgnorPath.get(move.byPathIndex[0]) == null) {
				listNPCMovePath.add(stage.MovePath.listMovePath.get(nIndex));
			}
		}

		{
			for(int i=0 ; i<10 ; ++i ) {
				if(state.m_EncounterNodes[i].nType != 0 ) {
					// NPC 경로가 다 떨어지면 커플이 쓰지 않은 경로로 다시 채운다
					if( listNPCMovePath.size() <= 0 ) {
						// Refills the NPC pool with every path under 90 that no couple has taken
						// in this call. It can therefore hand out paths already given to earlier
						// NPCs.
						iter = stage.MovePath.listMovePath.keySet().iterator();
						while(iter.hasNext()) {
							int nIndex = iter.next();
							if( listCoupleUsedMovePath.get(nIndex) != null ) continue;

							CMovePathNode move = stage.MovePath.listMovePath.get(nIndex);
							if( move.byPathIndex[0] < 90 ) {
								listNPCMovePath.add(move);
							}
						}
					}

					int nParten = state.m_EncounterNodes[i].nParten;
					CMovePathNode move = listCoupleMovePath.get(nParten);

					int nIndex = move.byPathIndex[0];
					CMapPosition vPos = stage.listPos.get(nIndex);

					// Types 20/22/25/24 get a heart of kind 0, 40/42/45 kind 1 with HP 8, and
					// 50/52/55 kind 2 with HP 16. Types 30/31/32 get no heart. An unknown type
					// creates nothing, but its path is still consumed below.
					switch(state.m_EncounterNodes[i].nType) {
						case 20:
							{
								CCouple_20 couple = (CCouple_20) dmCouple_20.GetData();
								couple.SetPosition(vPos.x, vPos.y);
								couple.SetAni(vPos.dir+1);
								couple.SetPath(move);
								listUnits.add(couple);
								couple.SetLayer( (int)vPos.z );
								CreateHeart(couple, 0, 4);
								CreateTargetMark( couple, vPos.x, vPos.y );
							}
							break;
						case 40:
							{
								CCouple_20 couple = (CCouple_20) dmCouple_40.GetData();
								couple.SetPosition(vPos.x, vPos.y);
								couple.SetAni(vPos.dir+1);
								couple.SetPath(move);
								listUnits.add(couple);
								couple.SetLayer( (int)vPos.z );
								CreateHeart(couple, 1, 8);
							}
							break;
						case 50:
							{
								CCouple_20 couple = (CCouple_20) dmCouple_50.GetData();
								couple.SetPosition(vPos.x, vPos.y);
								couple.SetAni(vPos.dir+1);
								couple.SetPath(move);
								listUnits.add(couple);
								couple.SetLayer( (int)vPos.z );
								CreateHeart( couple, 2, 16 );
							}
							break;

						case 22:
							{
								CCouple_22 couple = (CCouple_22) dmCouple_22.GetData();
								couple.SetPosition(vPos.x, vPos.y);
								couple.SetPath(move);
								// A dir other than 0 to 3 leaves the animation unchanged.
								if( vPos.dir == 0 || vPos.dir == 3) couple.SetAni(4);
								else if( vPos.dir == 1 || vPos.dir == 2) couple.SetAni(5);
								listUnits.add(couple);
								couple.SetLayer( (int)vPos.z );
								CreateHeart(couple, 0, 4);
								CreateTargetMark( couple, vPos.x, vPos.y );
							}
							break;
						case 42:
							{
								CCouple_22 couple = (CCouple_22) dmCouple_42.GetData();
								couple.SetPosition(vPos.x, vPos.y);
								couple.SetPath(move);
								if( vPos.dir == 0 || vPos.dir == 3) couple.SetAni(4);
								else if( vPos.dir == 1 || vPos.dir == 2) couple.SetAni(5);
								listUnits.add(couple);
								couple.SetLayer( (int)vPos.z );
								CreateHeart(couple, 1, 8);
							}
							break;
						case 52:
							{
								CCouple_22 couple = (CCouple_22) dmCouple_52.GetData();
								couple.SetPosition(vPos.x, vPos.y);
								couple.SetPath(move);
								if( vPos.dir == 0 || vPos.dir == 3) couple.SetAni(4);
								else if( vPos.dir == 1 || vPos.dir == 2) couple.SetAni(5);
								listUnits.add(couple);
								couple.SetLayer( (int)vPos.z );
								CreateHeart(couple, 2, 16);
							}
							break;

						// This type never receives a path, yet move is still removed from the NPC
						// pool and marked used.
						case 24:
							{
								CCouple_24 couple = (CCouple_24) dmCouple_24.GetData();
								couple.SetPosition(vPos.x, vPos.y);
								couple.SetAni(vPos.dir);
								listUnits.add(couple);
								couple.SetLayer( (int)vPos.z );
								CreateHeart(couple, 0, 3);
								CreateTargetMark( couple, vPos.x, vPos.y );
							}
							break;

						case 25:
							{
								CCouple_25 couple = (CCouple_25) dmCouple_25.GetData();
								couple.SetPosition(vPos.x, vPos.y);
								couple.SetAni(vPos.dir);
								listUnits.add(couple);
								couple.SetPath(move);
								couple.SetLayer( (int)vPos.z );
								CreateHeart(couple, 0, 4);
								CreateTargetMark( couple, vPos.x, vPos.y );
							}
							break;
						case 45:
							{
								CCouple_25 couple = (CCouple_25) dmCouple_45.GetData();
								couple.SetPosition(vPos.x, vPos.y);
								couple.SetAni(vPos.dir);
								listUnits.add(couple);
								couple.SetPath(move);
								couple.SetLayer( (int)vPos.z );
								CreateHeart(couple, 1, 8);
							}
							break;
						case 55:
							{
								CCouple_25 couple = (CCouple_25) dmCouple_55.GetData();
								couple.SetPosition(vPos.x, vPos.y);
								couple.SetAni(vPos.dir);
								listUnits.add(couple);
								couple.SetPath(move);
								couple.SetLayer( (int)vPos.z );
								CreateHeart(couple, 2, 16 );
							}
							break;

						case 30:
							{
								CCouple_30 couple = (CCouple_30) dmCouple_30.GetData();
								couple.SetPosition(vPos.x, vPos.y);
								couple.SetAni(vPos.dir+1);
								listUnits.add(couple);
								couple.SetPath(move);
								couple.SetLayer( (int)vPos.z );
								CreateTargetMark( couple, vPos.x, vPos.y );
							}
							break;
						case 31:
							{
								CCouple_30 couple = (CCouple_30) dmCouple_31.GetData();
								couple.SetPosition(vPos.x, vPos.y);
								couple.SetAni(vPos.dir+1);
								listUnits.add(couple);
								couple.SetPath(move);
								couple.SetLayer( (int)vPos.z );
								CreateTargetMark( couple, vPos.x, vPos.y );
							}
							break;
						case 32:
							{
								CCouple_32 couple = (CCouple_32) dmCouple_32.GetData();
								couple.SetPosition(vPos.x, vPos.y);
								if( vPos.dir == 0 || vPos.dir == 3) couple.SetAni(1);
								else if( vPos.dir == 1 || vPos.dir == 2) couple.SetAni(2);
								listUnits.add(couple);
								couple.SetPath(move);
								couple.SetLayer( (int)vPos.z );
							}
							break;

					}

					// 커플을 만들었으면 NPC가 만들어질걸 대비해서 하나빼준다.
					listNPCMovePath.remove(move);

					// Recording the path keeps the refills above and below from giving it to an
					// NPC.
					listCoupleUsedMovePath.put(nParten, move);
				}
			}
		}

		for(int i=0 ; i<state.m_nNPCRand ; ++i ) {

			if( listNPCMovePath.size() <= 0 ) {
				iter = stage.MovePath.listMovePath.keySet().iterator();
				while(iter.hasNext()) {
					int nIndex = iter.next();
					if( listCoupleUsedMovePath.get(nIndex) != null ) continue;

					CMovePathNode move = stage.MovePath.listMovePath.get(nIndex);
					if( move.byPathIndex[0] < 90 ) {
						listNPCMovePath.add(move);
					}
				}
			}

			// Math.random() is below 1, so the index runs from 0 to size-1. It is held in a byte,
			// so this relies on the pool having at most 128 entries. An empty pool even after the
			// refill makes get(0) throw.
			byte byIndex = (byte)(int) ( listNPCMovePath.size() * Math.random() );

			CMovePathNode move = listNPCMovePath.get(byIndex);
			stage.CreateSoloUnit(move);
			// Each NPC takes a distinct path until the pool has to be refilled.
			listNPCMovePath.remove(move);
		}

		listCoupleUsedMovePath.clear();
		listCoupleMovePath.clear();
		listNPCMovePath.clear();
		listIgnorPath.clear();
	}

	/**
	 * Returns the first unit with nType 0 and no item, or null.
	 */
	CUnit getItemEmptyNPC() {
		int n = listUnits.size();
		int i = 0;
		for (i = 0; i < n; i++) {
			CUnit unit = listUnits.get(i);
			if (unit != null && unit.nType == 0 && unit.item == null) {
				return unit;
			}
		}
		return null;
	}

	/**
	 * Tries keys (nStage+1)*100 to +19, so stage 2 uses 300 to 319. It stops early once every
	 * eligible unit holds an item.
	 */
	public void CreateBottleItems(int nStage) {
		for(int i=0 ; i<20 ; ++i) {
			CUnit parent = getItemEmptyNPC();
			if(parent == null) {
				break;
			}
			UserInfo.CBottleItemInfo item = UserInfo.listBottleItemInfo.get((nStage+1)*100+i);
			if ( item != null) {
				if(item.m_byType == 0) {
					UserInfo.CStatItemInfo statitem = (UserInfo.CStatItemInfo) item;
					if(statitem.m_byState == UserInfo.CBottleItemInfo.BOTTLEITEMSTATE_NONE) {
						parent.item = new CStatItem( ItemBoxStatSpriteData, parent, (nStage+1)*100+i );
						dmItems.SetData( parent.item );
						listUnits.add( (CBottleItem)dmItems.GetData() );
						// The view state keeps this item from being placed again on a later call.
						item.m_byState = UserInfo.CBottleItemInfo.BOTTLEITEMSTATE_VIEW;
					}
				} else if( item.m_byType == 1 ) {
					UserInfo.COPItemInfo opitem = (UserInfo.COPItemInfo) item;
					if(opitem.m_byState == UserInfo.CBottleItemInfo.BOTTLEITEMSTATE_NONE) {
						// The score ranges from 50 to 149.
						int nScore = (int)(Math.random()*100d)+50;
						parent.item = new COPItem( ItemBoxOPSpriteData, parent, (nStage+1)*100+i, nScore );
						dmItems.SetData( parent.item );
						listUnits.add( (CBottleItem)dmItems.GetData() );
						item.m_byState = UserInfo.CBottleItemInfo.BOTTLEITEMSTATE_VIEW;
						opitem.m_nScore = nScore;
					}
				}
			}
		}
	}

	/**
	 * Fills the managers from the node at nStage. That node must exist and have at least 10
	 * encounter slots. The sprite arrays used here must already be loaded, and m_coupleCounter
	 * must be set once any slot is non-empty.
	 */
	public void CreateInstanceData(UserInfo.CStageState state, int nStage) {
		int nNPCCount = 0;
		
		UserInfo.CStageState_SubStageNode stage_node = state.listStageNodes.get(nStage);

		nNPCCount += stage_node.m_nNPCRand;		

		for (int j = 0; j < 10; ++j) {
			// Type 0 marks an empty slot. A type with no case below also creates nothing.
			if (stage_node.m_EncounterNodes[j].nType == 0) continue;			
			
			switch(stage_node.m_EncounterNodes[j].nType) {
			case 20:
				{
					// Math.random() is in [0,1), so nRand is always 0 to 3. For example, 0.99 * 4
					// = 3.96 truncates to 3, which fits every 4-entry couple array.
					int nRand = (int)(Math.random() * 4);
					
					CCouple_20 couple = new CCouple_20 (Couple20SpriteData[nRand], dmCouple_20, 0.0f, 0.0f, null);
					couple.nAvata = nRand;
										
					// This loads the solo sprites for this avatar band before any separated figure
					// indexes SoloManSpriteData. Array slots start as null until loaded.
					CheckSoloManData(couple.nAvata);	
					CheckSoloWomanData(couple.nAvata);
					
					dmCouple_20.SetData(couple);
										
					dmCouple_20_SepMan.SetData(new CCouple_20_Separated (SoloManSpriteData[0], dmCouple_20_SepMan, 0.0f, 0.0f));
					dmCouple_20_SepWoman.SetData(new CCouple_20_Separated (SoloWomanSpriteData[0], dmCouple_20_SepWoman, 0.0f, 0.0f));
					
					// Every case that adds a separated man and woman also adds two CQues. So
					// dmQues always holds twice as many entries as dmCouple_20_SepMan.
					dmQues.SetData(new CQues (QuesSpriteData, 0.0f, 0.0f));
					dmQues.SetData(new CQues (QuesSpriteData, 0.0f, 0.0f));
					
					dmHearts.SetData(new CHeart (HeartSpriteData));
					
					// Every non-empty case calls AddHeart exactly once. The counter therefore
					// matches the number of encounters created.
					m_coupleCounter.AddHeart();
				}
				break;
				
			case 22:
				{
					int nRand = (int)(Math.random() * 4);
					CCouple_22 couple = new CCouple_22 (Couple22SpriteData[nRand], dmCouple_22, 0.0f, 0.0f, null);
					
					// nType is set after construction, so the stored value is the encounter type.
					// CCouple_22 is reused for types 22, 42 and 52.
					couple.nType = 22;
					couple.nAvata = nRand;
										
					CheckSoloManData(couple.nAvata);	
					CheckSoloWomanData(couple.nAvata);
					
					dmCouple_22.SetData(couple);
										
					CheckSoloManData(couple.nAvata);
					dmCouple_20_SepMan.SetData(new CCouple_20_Separated (SoloManSpriteData[nRand], dmCouple_20_SepMan, 0.0f, 0.0f));
					dmCouple_20_SepWoman.SetData(new CCouple_20_Separated (SoloWomanSpriteData[nRand], dmCouple_20_SepWoman, 0.0f, 0.0f));
					
					dmQues.SetData(new CQues (QuesSpriteData, 0.0f, 0.0f));
					dmQues.SetData(new CQues (QuesSpriteData, 0.0f, 0.0f));
					
					dmHearts.SetData(new CHeart (HeartSpriteData));
					
					m_coupleCounter.AddHeart();
				}
				break;
				
			case 24:
				{					
					// There is no random avatar here, so Couple24SpriteData must hold a single
					// loaded sprite.
					dmCouple_24.SetData(new CCouple_24 (Couple24SpriteData, dmCouple_24, 0.0f, 0.0f));
					
					dmHearts.SetData(new CHeart (HeartSpriteData));
					
					m_coupleCounter.AddHeart();
				}
				break;

			case 25:
				{
					int nRand = (int)(Math.random() * 4);

					dmCouple_25.SetData(new CCouple_25 (Couple25SpriteData[nRand], dmCouple_25, 0.0f, 0.0f, null));

					dmHearts.SetData(new CHeart (HeartSpriteData));
					
					m_coupleCounter.AddHeart();
				}
				break;
				
			case 30:
				{
					int nRand = (int)(Math.random() * 4);
					
					CCouple_30 couple = new CCouple_30 (Couple30SpriteData[nRand], dmCouple_30, 0.0f, 0.0f, null);
					couple.nAvata = nRand;
					couple.nType = 30;	
					
					dmCouple_30.SetData(couple);

					// Types 30 and 31 add both a heart and a letter for one AddHeart call.
					dmHearts.SetData(new CHeart (HeartSpriteData));
					dmLetters.SetData(new CLetter (LetterSpriteData, 0.0f, 0.0f));
					m_coupleCounter.AddHeart();
					
					// A CCouple_32 is built with the same nRand as its partner. dmCouple_32 ends
					// up with one entry per type 30 or 31 encounter.
					CCouple_32 couple2 = new CCouple_32 (Couple32FlowerSpriteData[nRand], dmCouple_32, 0.0f, 0.0f, null);
					couple2.nAvata = nRand;	
					couple2.nType = 32;
					dmCouple_32.SetData(couple2);			
					
					dmCouple_20_SepMan.SetData(new CCouple_20_Separated (SoloManSpriteData[0], dmCouple_20_SepMan, 0.0f, 0.0f));
					dmCouple_20_SepWoman.SetData(new CCouple_20_Separated (SoloWomanSpriteData[0], dmCouple_20_SepWoman, 0.0f, 0.0f));
					
					dmQues.SetData(new CQues (QuesSpriteData, 0.0f, 0.0f));
					dmQues.SetData(new CQues (QuesSpriteData, 0.0f, 0.0f));						
				}
				break;
				
			case 31:
				{
					int nRand = (int)(Math.random() * 4);
										
					// Type 31 reuses CCouple_30, telling the two apart only by nType and by the
					// manager it is stored in.
					CCouple_30 couple = new CCouple_30 (Couple31SpriteData[nRand], dmCouple_31, 0.0f, 0.0f, null);
					couple.nAvata = nRand;	
					couple.nType = 31;
					dmCouple_31.SetData(couple);	

					dmHearts.SetData(new CHeart (HeartSpriteData));
					dmLetters.SetData(new CLetter (LetterSpriteData, 0.0f, 0.0f));
					m_coupleCounter.AddHeart();
					
					CCouple_32 couple2 = new CCouple_32 (Couple32FlowerSpriteData[nRand], dmCouple_32, 0.0f, 0.0f, null);
					couple2.nAvata = nRand;	
					couple2.nType = 32;
					dmCouple_32.SetData(couple2);			
					
					dmCouple_20_SepMan.SetData(new CCouple_20_Separated (SoloManSpriteData[0], dmCouple_20_SepMan, 0.0f, 0.0f));
					dmCouple_20_SepWoman.SetData(new CCouple_20_Separated (SoloWomanSpriteData[0], dmCouple_20_SepWoman, 0.0f, 0.0f));
					
					dmQues.SetData(new CQues (QuesSpriteData, 0.0f, 0.0f));
					dmQues.SetData(new CQues (QuesSpriteData, 0.0f, 0.0f));			
				}
				break;

			case 40:
				{
					int nRand = (int)(Math.random() * 4);
					
					CCouple_20 couple = new CCouple_20 (SuperCouple20SpriteData[nRand], dmCouple_40, 0.0f, 0.0f, null);

					couple.nType = 40;
					couple.nAvata = nRand;
					
					// Type 40 uses solo band 4 to 7. For example, nRand 2 loads and uses index 6.
					CheckSoloManData(couple.nAvata + 4);
					CheckSoloWomanData(couple.nAvata + 4);
										
					dmCouple_40.SetData(couple);
										
					dmCouple_20_SepMan.SetData(new CCouple_20_Separated (SoloManSpriteData[nRand + 4], dmCouple_20_SepMan, 0.0f, 0.0f));
					dmCouple_20_SepWoman.SetData(new CCouple_20_Separated (SoloWomanSpriteData[nRand + 4], dmCouple_20_SepWoman, 0.0f, 0.0f));
					
					dmQues.SetData(new CQues (QuesSpriteData, 0.0f, 0.0f));
					dmQues.SetData(new CQues (QuesSpriteData, 0.0f, 0.0f));
					
					// The heart kind follows the tier: 2x types use CHeart, 4x use CMovingHeart
					// and 5x use CSteelHeart.
					dmMovingHearts.SetData(new CMovingHeart (MovingHeartSpriteData));						

					m_coupleCounter.AddHeart();
				}
				break;				

			case 42:
				{
					int nRand = (int)(Math.random() * 4);
					CCouple_22 couple = new CCouple_22 (SuperCouple22SpriteData[nRand], dmCouple_42, 0.0f, 0.0f, null);
					
					couple.nType = 42;
					couple.nAvata = nRand;
					
					CheckSoloManData(couple.nAvata + 4);
					CheckSoloWomanData(couple.nAvata + 4);					
					
					dmCouple_42.SetData(couple);
					
					dmCouple_20_SepMan.SetData(new CCouple_20_Separated (SoloManSpriteData[0], dmCouple_20_SepMan, 0.0f, 0.0f));
					dmCouple_20_SepWoman.SetData(new CCouple_20_Separated (SoloWomanSpriteData[0], dmCouple_20_SepWoman, 0.0f, 0.0f));
					
					dmQues.SetData(new CQues (QuesSpriteData, 0.0f, 0.0f));
					dmQues.SetData(new CQues (QuesSpriteData, 0.0f, 0.0f));
					
					dmMovingHearts.SetData(new CMovingHeart (MovingHeartSpriteData));	
					
					m_coupleCounter.AddHeart();
				}					
				break;

			case 45:
				{
					int nRand = (int)(Math.random() * 4);

					dmCouple_45.SetData(new CCouple_25 (SuperCouple25SpriteData[nRand], dmCouple_45, 0.0f, 0.0f, null));

					dmMovingHearts.SetData(new CMovingHeart (MovingHeartSpriteData));
					
					m_coupleCounter.AddHeart();
				}
				break;
				
			case 50:
				{
					int nRand = (int)(Math.random() * 4);
					
					CCouple_20 couple = new CCouple_20 (HyperCouple20SpriteData[nRand], dmCouple_50, 0.0f, 0.0f, null);
					couple.nType = 50;
					couple.nAvata = nRand;
					
					// Type 50 uses solo band 8 to 11. For example, nRand 3 gives index 11, the
					// last slot of the 12-entry arrays.
					CheckSoloManData(couple.nAvata + 8);
					CheckSoloWomanData(couple.nAvata + 8);
										
					dmCouple_50.SetData(couple);
					
					dmCouple_20_SepMan.SetData(new CCouple_20_Separated (SoloManSpriteData[nRand + 8], dmCouple_20_SepMan, 0.0f, 0.0f));
					dmCouple_20_SepWoman.SetData(new CCouple_20_Separated (SoloWomanSpriteData[nRand + 8], dmCouple_20_SepWoman, 0.0f, 0.0f));
					
					dmQues.SetData(new CQues (QuesSpriteData, 0.0f, 0.0f));
					dmQues.SetData(new CQues (QuesSpriteData, 0.0f, 0.0f));

					dmSteelHearts.SetData(new CSteelHeart (SteelHeartSpriteData));	
					
					m_coupleCounter.AddHeart();
				}
				break;	

			case 52:
				{
					int nRand = (int)(Math.random() * 4);
					CCouple_22 couple = new CCouple_22 (HyperCouple22SpriteData[nRand], dmCouple_52, 0.0f, 0.0f, null);
					
					couple.nType = 52;
					couple.nAvata = nRand;
					
					CheckSoloManData(couple.nAvata + 8);
					CheckSoloWomanData(couple.nAvata + 8);	
					
					dmCouple_52.SetData(couple);				
					
					dmCouple_20_SepMan.SetData(new CCouple_20_Separated (SoloManSpriteData[0], dmCouple_20_SepMan, 0.0f, 0.0f));
					dmCouple_20_SepWoman.SetData(new CCouple_20_Separated (SoloWomanSpriteData[0], dmCouple_20_SepWoman, 0.0f, 0.0f));
					
					dmQues.SetData(new CQues (QuesSpriteData, 0.0f, 0.0f));
					dmQues.SetData(new CQues (QuesSpriteData, 0.0f, 0.0f));
					
					dmSteelHearts.SetData(new CSteelHeart (SteelHeartSpriteData));	
					
					m_coupleCounter.AddHeart();
				}					
				break;
			
			case 55:
				{
					int nRand = (int)(Math.random() * 4);
					
					dmCouple_55.SetData(new CCouple_25 (HyperCouple25SpriteData[nRand], dmCouple_55, 0.0f, 0.0f, null));
					
					dmSteelHearts.SetData(new CSteelHeart (SteelHeartSpriteData));	
					
					m_coupleCounter.AddHeart();
				}
				break;				
			}
		}

		// 비정상 남자 생성		
		for (int i = 0; i < nNPCCount; ++i) {
			// Each pass creates one solo man and one solo woman, plus an extra that depends on the
			// map. If m_nNPCRand is zero or negative, none are created.
			int nRand = (int)(Math.random() * 4);
			CSoloPeople people = new CSoloPeople (SoloManSpriteData[nRand], dmSoloMan, 0.0f, 0.0f, null);
			// nAvata stays 0 here whatever sprite index was picked.
			people.nAvata = 0;
			dmSoloMan.SetData(people);
			
			// 비정상 여성 생성			
			nRand = (int)(Math.random() * 4);
			CSoloPeople people1 = new CSoloPeople (SoloWomanSpriteData[nRand], dmSoloWoman, 0.0f, 0.0f, null);
			people1.nAvata = 0;
			dmSoloWoman.SetData(people1); 
			
			// Maps 2 and 7 need the duck sprites, and maps 4 to 6 need the car sprite.
			// CreateSoloSpriteData loads these only for the same map types, so it must run first.
			int nMapType = state.listStageNodes.get(m_nStage).m_nMap;
			
			switch(nMapType) {
			case 2:
			case 7:
				{
					// 솔로오리남자
					nRand = (int)(Math.random() * 4);
					
					// The duck man and woman share one nRand, so they draw matching indexes.
					CCouple_25 couple = new CCouple_25 (SoloDuckManSpriteData[nRand], dmSoloDuckMan, 0.0f, 0.0f, null);
					couple.nType = 0;
					dmSoloDuckMan.SetData(couple);

					CCouple_25 couple1 = new CCouple_25 (SoloDuckWomanSpriteData[nRand], dmSoloDuckWoman, 0.0f, 0.0f, null);
					couple1.nType = 0;
					dmSoloDuckWoman.SetData(couple1);
				}
				break;				
			case 4:
			case 5:
			case 6:			
				{
					dmCar.SetData(new CCar (CarSpriteData, dmCar, 0.0f, 0.0f, null));
				}
				break;
			// These maps, and any map type not listed, add no extra object.
			case 0:
			case 1:
			case 3:				
				break;				
			}			
		}
	}

	/**
	 * Loads solo woman sprites for one avatar band. Values below 4, including negatives, load all
	 * of 0 to 3. Values 4 to 7 load only their own slot. Values 8 to 11 load all of 8 to 11.
	 * Values of 12 or more load nothing.
	 */
	public void CheckSoloWomanData(int nAvata) {		
		
		if (nAvata < 4) {
			for (int i = 0; i < 4; ++i) {
				// For i = 0 to 3 this loads sprite/1311.app through sprite/1314.app.
				SoloWomanSpriteData[i] = UserInfo.getCachedSprite("sprite/" + (1311 + i) + ".app");
			}
			
		}
		else if (nAvata < 8) {
			if (nAvata == 4) {
				SoloWomanSpriteData[4] = UserInfo.getCachedSprite("sprite/1315.app");
			}
			else if (nAvata == 5) {
				SoloWomanSpriteData[5] = UserInfo.getCachedSprite("sprite/1320.app");
			}
			else if (nAvata == 6) {
				SoloWomanSpriteData[6] = UserInfo.getCachedSprite("sprite/1991.app");
			}
			else if (nAvata == 7) {
				SoloWomanSpriteData[7] = UserInfo.getCachedSprite("sprite/1992.app");
			}
		}
		else if (nAvata < 12){
			for (int i = 0; i < 4; ++i) {
				SoloWomanSpriteData[i + 8] = UserInfo.getCachedSprite("sprite/" + (1316 + i) + ".app");
			}
		}
	}	

	/**
	 * Same band rules as CheckSoloWomanData, applied to the man array.
	 */
	public void CheckSoloManData(int nAvata) {		
		if (nAvata < 4) {
			for (int i = 0; i < 4; ++i) {
				SoloManSpriteData[i] = UserInfo.getCachedSprite("sprite/" + (1301 + i) + ".app");
			}			
		}
		else if (nAvata < 8) {
			if (nAvata == 4) {
				SoloManSpriteData[4] = UserInfo.getCachedSprite("sprite/1305.app");
			}
			else if (nAvata == 5) {
				SoloManSpriteData[5] = UserInfo.getCachedSprite("sprite/1310.app");
			}
			else if (nAvata == 6) {
				SoloManSpriteData[6] = UserInfo.getCachedSprite("sprite/1981.app");
			}
			else if (nAvata == 7) {
				SoloManSpriteData[7] = UserInfo.getCachedSprite("sprite/1982.app");
			}
		}	
		else if (nAvata < 12){
			// For i = 0 to 3 this fills slots 8 to 11 from sprite/1306.app through
			// sprite/1309.app.
			for (int i = 0; i < 4; ++i) {
				SoloManSpriteData[i + 8] = UserInfo.getCachedSprite("sprite/" + (1306 + i) + ".app");
			}		
		}
	}

	/**
	 * Loads only solo band 0 to 3 plus the extras the current map needs. stage must be set before
	 * this runs. Bands 4 to 11 are loaded later by the Check methods.
	 */
	public void CreateSoloSpriteData() {
		// 비정상 남자 SpriteData 생성		
		for (int i = 0; i < 4; ++i) {
			SoloManSpriteData[i] = UserInfo.getCachedSprite("sprite/" + (1301 + i) + ".app");
		}			
		
		// 비정상 여자 SpriteData 생성
		for (int i = 0; i < 4; ++i) {
			SoloWomanSpriteData[i] = UserInfo.getCachedSprite("sprite/" + (1311 + i) + ".app");
		}	
		
		int nMapType = stage.state.listStageNodes.get(m_nStage).m_nMap;
		
		switch(nMapType) {
		case 2:
		case 7:
			{
				// 솔로오리남자
				for (int i = 0; i < 4; ++i) {
					SoloDuckManSpriteData[i] = UserInfo.getCachedSprite("sprite/" + (1321 + i) + ".app");
				}	

				// 솔로오리여자
				for (int i = 0; i < 4; ++i) {
					SoloDuckWomanSpriteData[i] = UserInfo.getCachedSprite("sprite/" + (1331 + i) + ".app");
				}
			}
			break;
		case 4:
		case 5:
		case 6:
			{
				CarSpriteData = UserInfo.getCachedSprite("sprite/1700_person_a.app");
			}
			break;
		case 0:
		case 1:
		case 3:
			break;
		}
	}

	/**
	 * Plain value holder for one map point. Fields are package-visible and mutable, so anyone
	 * holding a reference can change a stored point.
	 */
	class CMapPosition {
		float	x, y, z;
		byte	dir;

		/**
		 * dir is left at 0 here. Only the five-argument form sets a non-zero dir.
		 */
		public CMapPosition(float fX, float fY, float fZ) {
			x = fX;
			y = fY;
			z = fZ;
			dir = 0;
		}

		public CMapPosition(float fX, float fY, float fZ, byte nDir) {
			x = fX;
			y = fY;
			z = fZ;
			dir = nDir;
		}
	};

	/**
	 * Only stages 0 and 7 create an event couple, and every other stage does nothing. Both cases
	 * need stage and m_coupleCounter set, and each adds exactly one heart to the counter.
	 */
	public void  CreateEventCouple()	
	{
		switch(m_nStage)
		{
			case 0:
			{
				EventCouple1SpriteData = UserInfo.getCachedSprite("sprite/2003.app");
				EventCouple2SpriteData = UserInfo.getCachedSprite("sprite/2004.app");		

				// Stage 0 takes its spot from entry 90 of stage.listPos, so the list must hold at
				// least 91 positions or get throws IndexOutOfBoundsException.
				CMapPosition pos = stage.listPos.get(90);
				CUnit couple = new CCouple_Event2(EventCouple2SpriteData,pos.x,pos.y);
				listUnits.add(couple);
				// The trap sits 0.1 below the couple in y and is bound to it through SetTarget
				// before both go into listUnits.
				CCouple_Event2_Trap trap = new  CCouple_Event2_Trap(EventCouple1SpriteData,pos.x,pos.y + 1.000f/10.000f);
				trap.SetTarget(couple);
				listUnits.add(trap);	
	    		// The target mark uses the couple's own stored position, so it follows the
	    		// constructor's placement.
	    		CreateTargetMark(couple,couple.m_PosXY.x,couple.m_PosXY.y);
	    		m_coupleCounter.AddHeart();
			}
			break;
			case 7:
			{	
				EventCouple1SpriteData = UserInfo.getCachedSprite("sprite/2001.app");
				EventCouple2SpriteData = UserInfo.getCachedSprite("sprite/2002.app");		
				
				// Stage 7 positions are measured up from height. For example, a height of 480 puts
				// the couple at y 174 and the trap at y 274.
				CUnit couple = new CCouple_Event1(EventCouple1SpriteData,603.00000f,height - 306.0000f);
				listUnits.add(couple);
				CCouple_Event1_Trap trap = new  CCouple_Event1_Trap(EventCouple2SpriteData,351.00000f,height - 206.0000f);
				listUnits.add(trap);
								
				//初始化怪物精灵资源				
				SoloManSpriteData[7] = UserInfo.getCachedSprite("sprite/1308.app");//哥的精灵数据				
				SoloWomanSpriteData[7] = UserInfo.getCachedSprite("sprite/1318.app");//美眉精灵数据
				
				//增加目标数据
				if(QuesSpriteData == null)
		    		QuesSpriteData = UserInfo.getCachedSprite("sprite/1451_ev_a.app");//目标图片精灵
				
		    	dmCouple_20_SepMan.SetData(new CCouple_20_Separated(SoloManSpriteData[0],dmCouple_20_SepMan,0.0f , 0.0f));
				dmCouple_20_SepWoman.SetData(new CCouple_20_Separated(SoloWomanSpriteData[0],dmCouple_20_SepWoman,0.0f , 0.0f));	

				// Two question-mark entries are registered for this stage.
				dmQues.SetData(new CQues(QuesSpriteData,0.0f , 0.0f));
				dmQues.SetData(new CQues(QuesSpriteData,0.0f , 0.0f));
				m_coupleCounter.AddHeart();
				CreateTargetMark(couple,couple.m_PosXY.x,couple.m_PosXY.y);
			}
			break;			
			default:
			{
	
			}
			break;			
		}
	}
	/**
	 * The int parameter stage hides the CStage field of the same name inside this method.
	 */
	public void   CreateCoupleSpriteData(UserInfo.CStageState info,int stage,int step)//创建情侣的精灵
	{		
		// The encounter at index step of stage node stage picks the sprite set to load, and a type
		// not listed here loads nothing. Out-of-range indices throw from the list get or the array
		// access.
		int nType = info.listStageNodes.get(stage).m_EncounterNodes[step].nType;
		switch(nType)			
    	{
	    	case 1:
	    	{
	    		if(Couple1SpriteData == null)
	    			Couple1SpriteData = UserInfo.getCachedSprite("sprite/1305_zombie_E.app");
	    	}
	    	break;
	
	    	case 30:
	    	{
				for(int i = 0;i < 4;i ++)
				{
					// Each slot is fetched only while it is null, so repeat calls for the same
					// type reuse the cached data. For example, type 30 with i = 0..3 loads 1831
					// through 1834.
					if(Couple30SpriteData[i] == null)
						Couple30SpriteData[i] = UserInfo.getCachedSprite("sprite/" + (1831 + i) + ".app");
				}
				
				if(LetterSpriteData == null)
		    		LetterSpriteData = UserInfo.getCachedSprite("sprite/1002.app");//信纸图片精灵	
				
				//增加目标数据
				if(QuesSpriteData == null)
		    		QuesSpriteData = UserInfo.getCachedSprite("sprite/1451_ev_a.app");//目标图片精灵
	    	}
	    	break;

	    	case 20:
	    	{		
				for(int i = 0;i < 4;i ++)
				{
					if(Couple20SpriteData[i] == null)
						Couple20SpriteData[i] = UserInfo.getCachedSprite("sprite/" + (1801 + i) + ".app");
				}				
				//增加目标数据
				if(QuesSpriteData == null)
		    		QuesSpriteData = UserInfo.getCachedSprite("sprite/1451_ev_a.app");//目标图片精灵
				if(HeartSpriteData == null)
		    		HeartSpriteData = UserInfo.getCachedSprite("sprite/1001_target_a_exp.app");//目标图片精灵	
	    	}
	    	break;	    	

	    	case 22:
	    	{
				for(int i = 0;i < 4;i ++)
				{
					if(Couple22SpriteData[i] == null)
						Couple22SpriteData[i] = UserInfo.getCachedSprite("sprite/" + (1821 + i) + ".app");
				}
				
				//增加目标数据
				if(QuesSpriteData == null)
		    		QuesSpriteData = UserInfo.getCachedSprite("sprite/1451_ev_a.app");//目标图片精灵
				if(HeartSpriteData == null)
		    		HeartSpriteData = UserInfo.getCachedSprite("sprite/1001_target_a_exp.app");//目标图片精灵
	    	}
	    	break;

	    	case 24:
	    	{		
				if(Couple24SpriteData == null)
					Couple24SpriteData = UserInfo.getCachedSprite("sprite/1871.app");
				
				//增加目标数据
				if(HeartSpriteData == null)
		    		HeartSpriteData = UserInfo.getCachedSprite("sprite/1001_target_a_exp.app");//目标图片精灵
	    	}
	    	break;	    	
	    	
	    	case 25:
	    	{	    		
				for(int i = 0;i < 4;i ++)
				{
					if(Couple25SpriteData[i] == null)
						Couple25SpriteData[i] = UserInfo.getCachedSprite("sprite/" + (1811 + i) + ".app");
				}
				//增加目标数据
				if(HeartSpriteData == null)
		    		HeartSpriteData = UserInfo.getCachedSprite("sprite/1001_target_a_exp.app");//目标图片精灵
	    	}
	    	break;	
	    	
	    	case 31:
	    	{	    		
				for(int i = 0;i < 4;i ++)
				{
					if(Couple31SpriteData[i] == null)
						Couple31SpriteData[i] = UserInfo.getCachedSprite("sprite/" + (1841 + i) + ".app");
				}
				//增加信纸数据
				if(LetterSpriteData == null)
		    		LetterSpriteData = UserInfo.getCachedSprite("sprite/1002.app");//信纸图片精灵
			
				//增加目标数据
				if(QuesSpriteData == null)
		    		QuesSpriteData = UserInfo.getCachedSprite("sprite/1451_ev_a.app");//目标图片精灵
	    	}
	    	break;	    	
	
	    	case 32:
	    	{	    		
				for(int i = 0;i < 4;i ++)
				{
					if(Couple32LetterSpriteData[i] == null)
						Couple32LetterSpriteData[i] = UserInfo.getCachedSprite("sprite/" + (1851 + i) + ".app");
					// Type 32 fills two parallel sets in one loop: 1851 to 1854 and 1861 to 1864,
					// both indexed by i.
					if(Couple32FlowerSpriteData[i] == null)
						Couple32FlowerSpriteData[i] = UserInfo.getCachedSprite("sprite/" + (1861 + i) + ".app");
				}
				//增加目标数据
				if(HeartSpriteData == null)
		    		HeartSpriteData = UserInfo.getCachedSprite("sprite/1001_target_a_exp.app");//目标图片精灵				
	    	}
	    	break;	
	    	
	    	case 40:
	    	{	    		
				for(int i = 0;i < 4;i ++)
				{
					if(SuperCouple20SpriteData[i] == null)
						SuperCouple20SpriteData[i] = UserInfo.getCachedSprite("sprite/" + (1901 + i) + ".app");
				}
				//增加目标数据
				if(QuesSpriteData == null)
		    		QuesSpriteData = UserInfo.getCachedSprite("sprite/1451_ev_a.app");//目标图片精灵
				if(MovingHeartSpriteData == null)
					MovingHeartSpriteData = UserInfo.getCachedSprite("sprite/1009.app");
	    	}
	    	break;	    		    	

	    	case 55:
	    	{	    		
				for(int i = 0;i < 4;i ++)
				{
					if(HyperCouple25SpriteData[i] == null)
						HyperCouple25SpriteData[i] = UserInfo.getCachedSprite("sprite/" + (1961 + i) + ".app");
				}				
				if(SteelHeartSpriteData == null)
					SteelHeartSpriteData = UserInfo.getCachedSprite("sprite/1011.app");
			}
	    	break;	
	    	
	    	case 45:
	    	{	    		
				for(int i = 0;i < 4;i ++)
				{
					if(SuperCouple25SpriteData[i] == null)
						SuperCouple25SpriteData[i] = UserInfo.getCachedSprite("sprite/" + (1911 + i) + ".app");
				}			
				if(MovingHeartSpriteData == null)
					MovingHeartSpriteData = UserInfo.getCachedSprite("sprite/1009.app");	
			}
	    	break;
	    	
	    	case 52:
	    	{	    		
				for(int i = 0;i < 4;i ++)
				{
					if(HyperCouple22SpriteData[i] == null)
						HyperCouple22SpriteData[i] = UserInfo.getCachedSprite("sprite/" + (1971 + i) + ".app");
				}			
				//增加目标数据
				if(QuesSpriteData == null)
		    		QuesSpriteData = UserInfo.getCachedSprite("sprite/1451_ev_a.app");//目标图片精灵
				if(SteelHeartSpriteData == null)
					SteelHeartSpriteData = UserInfo.getCachedSprite("sprite/1011.app");
	    	}
	    	break;	    	

	    	case 42:
	    	{	    		
				for(int i = 0;i < 4;i ++)
				{
					if(SuperCouple22SpriteData[i] == null)
						SuperCouple22SpriteData[i] = UserInfo.getCachedSprite("sprite/" + (1921 + i) + ".app");
				}
				//增加目标数据
				if(QuesSpriteData == null)
		    		QuesSpriteData = UserInfo.getCachedSprite("sprite/1451_ev_a.app");//目标图片精灵				
				if(MovingHeartSpriteData == null)
					MovingHeartSpriteData = UserInfo.getCachedSprite("sprite/1009.app");	
	    	}
	    	break;
	    	
	    	case 50:
	    	{	    		
				for(int i = 0;i < 4;i ++)
				{
					if(HyperCouple20SpriteData[i] == null)
						HyperCouple20SpriteData[i] = UserInfo.getCachedSprite("sprite/" + (1951 + i) + ".app");
				}
				//增加目标数据
				if(QuesSpriteData == null)
		    		QuesSpriteData = UserInfo.getCachedSprite("sprite/1451_ev_a.app");//目标图片精灵				
				if(SteelHeartSpriteData == null)
					SteelHeartSpriteData = UserInfo.getCachedSprite("sprite/1011.app");	
			}
	    	break;
	    	
    	}    	
    }    

	/**
	 * Only the live unit lists are emptied. Memory managers and sprite references stay, so the
	 * next spawn can reuse them.
	 */
	public void ReleaseAllUnitInstance()
	{
		listUnits.clear();
		listHearts.clear();
		listLetters.clear();
		listQues.clear();
	}	

	/**
	 * Unit instances are dropped first, then each manager's data. The sprite fields are nulled
	 * next, so the null checks in CreateCoupleSpriteData fetch fresh data instead of keeping
	 * references to released cache entries. Cache keys are released last.
	 */
	public void ReleaseAllUnitData()
	{
		ReleaseAllUnitInstance();
		
		dmCouple_1.ReleaseAllData();
		dmCouple_20.ReleaseAllData();
		dmCouple_40.ReleaseAllData();
		dmCouple_50.ReleaseAllData();
		dmCouple_20_SepMan.ReleaseAllData();
		dmCouple_20_SepWoman.ReleaseAllData();
		dmCouple_24.ReleaseAllData();

		dmCouple_22.ReleaseAllData();
		dmCouple_42.ReleaseAllData();
		dmCouple_52.ReleaseAllData();		
		
		dmCouple_25.ReleaseAllData();
		dmCouple_45.ReleaseAllData();
		dmCouple_55.ReleaseAllData();

		dmCouple_30.ReleaseAllData();
		dmCouple_31.ReleaseAllData();
		dmCouple_32.ReleaseAllData();		
		dmSoloMan.ReleaseAllData();
		dmSoloWoman.ReleaseAllData();		
		dmSoloDuckMan.ReleaseAllData();
		dmSoloDuckWoman.ReleaseAllData();
		dmHearts.ReleaseAllData();
		dmLetters.ReleaseAllData();
		dmQues.ReleaseAllData();
		
		// Loop bounds must match the array sizes declared above: 12 for the solo arrays and 4 for
		// the rest.
		for(int i = 0;i < 12;i ++)
		{
			SoloManSpriteData[i] = null;
		}	
		for(int i = 0;i < 12;i ++)
		{
			SoloWomanSpriteData[i] = null;
		}

		for(int i = 0;i < 4;i ++)
		{
			SoloDuckManSpriteData[i] = null;
		}	
		for(int i = 0;i < 4;i ++)
		{
			SoloDuckWomanSpriteData[i] = null;
		}		
		for(int i = 0;i < 4;i ++)
		{
			Couple25SpriteData[i] = null;
		}
		
		for(int i = 0;i < 4;i ++)
		{
			SuperCouple25SpriteData[i] = null;
		}
		
		for(int i = 0;i < 4;i ++)
		{
			HyperCouple25SpriteData[i] = null;
		}
		
		for(int i = 0;i < 4;i ++)
		{
			Couple20SpriteData[i] = null;
		}		
		for(int i = 0;i < 4;i ++)
		{
			SuperCouple20SpriteData[i] = null;
		}
		for(int i = 0;i < 4;i ++)
		{
			HyperCouple20SpriteData[i] = null;
		}		
		
		for(int i = 0;i < 4;i ++)
		{
			Couple22SpriteData[i] = null;
		}	
		for(int i = 0;i < 4;i ++)
		{
			SuperCouple22SpriteData[i] = null;
		}
		for(int i = 0;i < 4;i ++)
		{
			HyperCouple22SpriteData[i] = null;
		}
		
		for(int i = 0;i < 4;i ++)
		{
			Couple30SpriteData[i] = null;
		}
		for(int i = 0;i < 4;i ++)
		{
			Couple31SpriteData[i] = null;
		}		
		for(int i = 0;i < 4;i ++)
		{
			Couple32LetterSpriteData[i] = null;
		}
		for(int i = 0;i < 4;i ++)
		{
			Couple32FlowerSpriteData[i] = null;
		}
		
		Couple24SpriteData = null;
		Couple1SpriteData = null;
		HeartSpriteData = null;
		QuesSpriteData = null;
		EventCouple1SpriteData = null;
		EventCouple2SpriteData = null;

		// This releases 24 consecutive keys, 1301 through 1324, which include 1308 and 1318 loaded
		// for stage 7.
		for(int i = 0;i < 24;i ++)
		{
			UserInfo.ReleaseCachedSprite("sprite/" + (1301 + i) + ".app");		
		}
		
		for(int i = 0;i < 4;i ++)
		{
			UserInfo.ReleaseCachedSprite("sprite/" + (1331 + i) + ".app");		
		}
		
		for(int i = 0;i < 4;i ++)
		{
			UserInfo.ReleaseCachedSprite("sprite/" + (1341 + i) + ".app");		
		}
		
		for(int i = 0;i < 4;i ++)
		{
			UserInfo.ReleaseCachedSprite("sprite/" + (1351 + i) + ".app");		
		}	
		
		for(int i = 0;i < 4;i ++)
		{
			UserInfo.ReleaseCachedSprite("sprite/" + (1801 + i) + ".app");		
		}
		
		for(int i = 0;i < 4;i ++)
		{
			UserInfo.ReleaseCachedSprite("sprite/" + (1811 + i) + ".app");		
		}
		
		for(int i = 0;i < 4;i ++)
		{
			UserInfo.ReleaseCachedSprite("sprite/" + (1821 + i) + ".app");		
		}			

		for(int i = 0;i < 4;i ++)
		{
			UserInfo.ReleaseCachedSprite("sprite/" + (1831 + i) + ".app");		
		}
		
		for(int i = 0;i < 4;i ++)
		{
			UserInfo.ReleaseCachedSprite("sprite/" + (1841 + i) + ".app");		
		}
		
		for(int i = 0;i < 4;i ++)
		{
			UserInfo.ReleaseCachedSprite("sprite/" + (1851 + i) + ".app");		
		}
		
		for(int i = 0;i < 4;i ++)
		{
			UserInfo.ReleaseCachedSprite("sprite/" + (1861 + i) + ".app");		
		}
		
		// 1871 is the single sprite used by type 24.
		UserInfo.ReleaseCachedSprite("sprite/1871.app");
		
		for(int i = 0;i < 4;i ++)
		{
			UserInfo.ReleaseCachedSprite("sprite/" + (1901 + i) + ".app");		
		}

		for(int i = 0;i < 4;i ++)
		{
			UserInfo.ReleaseCachedSprite("sprite/" + (1911 + i) + ".app");		
		}
		for(int i = 0;i < 4;i ++)
		{
			UserInfo.ReleaseCachedSprite("sprite/" + (1921 + i) + ".app");		
		}
		for(int i = 0;i < 4;i ++)
		{
			UserInfo.ReleaseCachedSprite("sprite/" + (1951 + i) + ".app");		
		}
		for(int i = 0;i < 4;i ++)
		{
			UserInfo.ReleaseCachedSprite("sprite/" + (1961 + i) + ".app");		
		}
		for(int i = 0;i < 4;i ++)
		{
			UserInfo.ReleaseCachedSprite("sprite/" + (1971 + i) + ".app");		
		}
		// These ranges hold two keys each: 1981 and 1982, then 1991 and 1992.
		for(int i = 0;i < 2;i ++)
		{
			UserInfo.ReleaseCachedSprite("sprite/" + (1981 + i) + ".app");		
		}
		for(int i = 0;i < 2;i ++)
		{
			UserInfo.ReleaseCachedSprite("sprite/" + (1991 + i) + ".app");		
		}
		// 2001 through 2004 cover every sprite that CreateEventCouple may load, for either stage.
		for(int i = 0;i < 4;i ++)
		{
			UserInfo.ReleaseCachedSprite("sprite/" + (2001 + i) + ".app");		
		}				
		// The shared heart and question sprites are released once, after every type that may have
		// requested them.
		UserInfo.ReleaseCachedSprite("sprite/1001_target_a_exp.app");	
		UserInfo.ReleaseCachedSprite("sprite/1451_ev_a.app");			
	}

	/**
	 * The result is true when every unit left has nType 0 or 32, and an empty list also counts as
	 * all killed. The scan stops at the first unit of any other type.
	 */
	public boolean IsAllKillEnemy()
	{
    	boolean bAllKill = true;
    	
		// only units of type 0 and 32 may remain
		for(int i = 0;i < listUnits.size();i ++)
		{
			CUnit unit = listUnits.get(i);
			if(unit.nType != 0 && unit.nType != 32)
			{
				bAllKill = false;
				break;
			}
		}

    	return bAllKill;
	}

	class AimLayer extends CCLayer {

		float m_fWhiteOutAlpha = 0;
		CCSprite sprAimStencil = null;

		CCSprite[] sprTargets;

		CCSprite sprAimCircle = null;
		CScopeASprite sprAimCrossA = null;
		CJunAniSprite sprAimCrossB = null;

		boolean bZoomIn = false;
		float fScopeZoomScale = 8.0f;
		float fScopeScale = 1.2f;
		CCColorLayer m_NightFillter;
		float fSpeed = 1.0f;
		CScopeDelay sprDelay = null;
		float fScopeSize,fhScopeSize;

		public AimLayer() {

			UserInfo.CScopeInfo scope = (UserInfo.CScopeInfo) UserInfo.listScope.get(UserInfo.nEquipedScope) ;
			fScopeScale = 1.2f * scope.fScale*0.01f;
			sprAimStencil = CCSprite
					.sprite("sorce/scope_white256.png");
			sprAimStencil.setPosition(width / 2, height / 2);
			sprAimStencil.setAnchorPoint(0.5f, 0.5f);
			fScopeSize = sprAimStencil.getTexture().getWidth();
			fhScopeSize = sprAimStencil.getTexture().getWidth() / 2.0f;
			fScopeZoomScale = 8.0f * scope.fScale*0.01f;
			// Sizes are relative to a 480-high screen. The 1.03 makes the stencil slightly larger
			// than the scope circle. At height 480 and fScale 100 this is 1.236.
			sprAimStencil.setScale(fScopeScale * 1.03f / 480 * height);

			sprAimCrossA = new CScopeASprite(ScopeASpriteData, fScopeScale, width / 2, height / 2);
			sprDelay = new CScopeDelay(ScopeDelayData, fScopeScale,
					width / 2, height / 2);
			
			
			sprAimCircle = CCSprite.sprite("sorce/Scope_a.png");
			sprAimCircle.setPosition(width / 2, height / 2);
			sprAimCircle.setScale(fScopeScale / 480 * height);
			sprAimCrossB = new CJunAniSprite(ScopeBSpriteData,
					width / 2, height / 2);

			// A green tint with alpha 76 over the 800x480 area. Its opacity is reset before each
			// use.
			m_NightFillter = CCColorLayer.node(ccColor4B.ccc4(0, 255, 0, 76),
					800, 480);
			// Frames advance once per 0.1 s tick.
			schedule("AimCrossAnimation", 0.1f);

		}

		/**
		 * The shake offset is applied only for this one draw and the stored position is put back,
		 * so offsets never pile up. It reads the shake tables at m_nShakeCount.
		 */
		public void visit_with_Shake(GL10 gl, CCNode node) {
			if (layerThis.m_BG.m_bShake) {
				float fPosX = node.getPosition().x;
				float fPosY = node.getPosition().y;
				float fShakeX = layerThis.m_BG.fShakeXs[layerThis.m_BG.m_nShakeCount];
				float fShakeY = layerThis.m_BG.fShakeYs[layerThis.m_BG.m_nShakeCount];
				node.setPosition(fPosX + fShakeX, fPosY + fShakeY);
				node.visit(gl);
				node.setPosition(fPosX, fPosY);
			} else {
				node.visit(gl);
			}
		}

		@Override
		public void visit(GL10 gl) {

			if (bZoomIn == true) {
				{
					gl.glEnable(GL10.GL_STENCIL_TEST);
					gl.glEnable(GL10.GL_ALPHA_TEST);
					gl.glAlphaFunc(GL10.GL_GREATER, 0.0f);

					// mark the scope area in the stencil buffer
					gl.glClearStencil(0);
					// GL_NEVER keeps the stencil sprite out of the colour buffer, while GL_INCR
					// still marks every pixel it covers. With the alpha test above, only its
					// non-transparent pixels set the stencil.
					gl.glStencilFunc(GL10.GL_NEVER, 1, 1);
					gl.glStencilOp(GL10.GL_INCR, GL10.GL_INCR,
							GL10.GL_INCR);
					visit_with_Shake(gl, sprAimStencil);
					// From here on, drawing lands only where bit 1 of the stencil is set, which is
					// the shape just drawn.
					gl.glStencilFunc(GL10.GL_NOTEQUAL, 0, 1);
					gl.glStencilOp(GL10.GL_KEEP, GL10.GL_KEEP, GL10.GL_KEEP);

					gl.glEnable(GL10.GL_SCISSOR_TEST);
					// The box is twice the texture width times fScopeScale. It is only a coarse
					// clip and cull; the stencil gives the exact shape.
					float fScissorSize = fScopeSize * 2;
					float fScissorX = getPosition().x - fScopeScale
							* fScissorSize * 0.5f;
					float fScissorY = getPosition().y - (int) (fScopeScale
							* fScissorSize * 0.5f);
					float fScissorWidth = fScissorSize * fScopeScale;
					float fScissorHeight = fScissorSize * fScopeScale;
					float fScissorDX = fScissorX + fScissorWidth;
					float fScissorDY = fScissorY + fScissorHeight;
					// 나 자신의 넓이만큼 따오자.
					gl.glScissor(
							(int) (getPosition().x / UserInfo.fScreenWidthScale - fScopeScale
									* fScissorSize * 0.5f),
							(int) (getPosition().y / UserInfo.fScreenHeightScale - (int) (fScopeScale
									* fScissorSize * 0.5f)),
							(int) fScissorWidth,
							(int) fScissorHeight);
					layerThis.m_BG.visit(gl, 1.0f, fScopeZoomScale);

					ArrayList<CJunObject> arraySortedObjects = new ArrayList<CJunObject>();
					CJunObject obj = null;

					// Walls skip the bounds test and are always drawn. The other lists below only
					// count objects strictly inside the scissor box, so edges are excluded.
					for (int i = 0, n = listWall.size(); i < n; i++) {
						obj = listWall.get(i);
						if (obj != null)
							arraySortedObjects.add(obj);
					}
					
					for (int i = 0, n = listBullet.size(); i < n; i++) {
						obj = listBullet.get(i);
						if (obj != null)
							if (obj.m_PosXY.x > fScissorX
									&& obj.m_PosXY.y > fScissorY
									&& obj.m_PosXY.x < fScissorDX
									&& obj.m_PosXY.y < fScissorDY) {
								arraySortedObjects.add(obj);
							}
					}

					for (int i = 0, n = listJombieMiss.size(); i < n; i++) {
						obj = listJombieMiss.get(i);
						if (obj != null)
							if (obj.m_PosXY.x > fScissorX
									&& obj.m_PosXY.y > fScissorY
									&& obj.m_PosXY.x < fScissorDX
									&& obj.m_PosXY.y < fScissorDY) {
								arraySortedObjects.add(obj);
							}
					}

					for (int i = 0, n = listJombieHit.size(); i < n; i++) {
						obj = listJombieHit.get(i);
						if (obj != null)
							if (obj.m_PosXY.x > fScissorX
									&& obj.m_PosXY.y > fScissorY
									&& obj.m_PosXY.x < fScissorDX
									&& obj.m_PosXY.y < fScissorDY) {
								arraySortedObjects.add(obj);
							}
					}

					for (int i = 0, n = listUnits.size(); i < n; i++) {
						obj = listUnits.get(i);
						if (obj != null)
							if (obj.m_PosXY.x > fScissorX
									&& obj.m_PosXY.y > fScissorY
									&& obj.m_PosXY.x < fScissorDX
									&& obj.m_PosXY.y < fScissorDY) {
								arraySortedObjects.add(obj);
							}
					}

					for (int i = 0, n = listLetters.size(); i < n; i++) {
						obj = listLetters.get(i);
						if (obj != null)
							if (obj.m_PosXY.x > fScissorX
									&& obj.m_PosXY.y > fScissorY
									&& obj.m_PosXY.x < fScissorDX
									&& obj.m_PosXY.y < fScissorDY) {
								arraySortedObjects.add(obj);
							}
					}

					for (int i = 0, n = listQues.size(); i < n; i++) {
						obj = listQues.get(i);
						if (obj != null)
							if (obj.m_PosXY.x > fScissorX
									&& obj.m_PosXY.y > fScissorY
									&& obj.m_PosXY.x < fScissorDX
									&& obj.m_PosXY.y < fScissorDY) {
								arraySortedObjects.add(obj);
							}
					}

					// order by y, farthest first
					if (arraySortedObjects.size() > 1) {
						CJunObject obj1, obj2;
						for (int j = 1, m = arraySortedObjects.size(); j < m; j++) {
							for (int i = 0, n = arraySortedObjects.size() - 1; i < n; i++) {
								obj1 = arraySortedObjects.get(i);
								obj2 = arraySortedObjects.get(j);
								if (obj1.m_PosXY.y < obj2.m_PosXY.y) {
									arraySortedObjects.set(i, obj2);
									arraySortedObjects.set(j, obj1);
								}
							}
						}
					}

					// Five passes draw layers 0 to 4 in turn. Within a layer, the y order above
					// decides overlap. An object whose m_nLayer is outside 0..4 is never drawn in
					// the scope.
					for (int j = 0; j < 5; j++) {
						for (int i = 0, n = arraySortedObjects.size(); i < n; i++) {
							obj = arraySortedObjects.get(i);
							if (obj != null) {
								if (obj.m_nLayer == j) {
									arraySortedObjects.get(i).visit(gl,
											fScopeZoomScale);

								}
							}
						}

					}

					if (layerThis.fNightOpacity > 0) {
						
						// Scopes 2 and 4 use the outer layer's filter at full night strength. The
						// others use this layer's green filter at 40%. For fNightOpacity 0.5 that
						// is opacity 127 versus 51.
						if (UserInfo.nEquipedScope == 2
								|| UserInfo.nEquipedScope == 4) {
							layerThis.m_NightFillter
									.setOpacity((int) (255 * fNightOpacity));
							layerThis.m_NightFillter.visit(gl);
						} else {
							m_NightFillter.setOpacity((int) (255
									* layerThis.fNightOpacity * 0.4f));
							m_NightFillter.visit(gl);
						}
					}
					// These effects are drawn after the night filter, so it doesn't tint them.
					for (int i = 0, n = layerThis.listBottleCrash.size(); i < n; i++) {
						CJunLayer.CBottleCrashEffect crash = listBottleCrash
								.get(i);
						crash.visit(gl, fScopeZoomScale);
					}

					for (int i = 0, n = listHeartHit.size(); i < n; i++) {
						CJunFontEffect effect = listHeartHit.get(i);
						effect.visit(gl, fScopeZoomScale);
					}
					for (int i = 0, n = listOneKill.size(); i < n; i++) {
						CJunFontEffect effect = listOneKill.get(i);
						effect.visit(gl, fScopeZoomScale);
					}

					for (int i = 0, n = listGood.size(); i < n; i++) {
						CJunFontEffect effect = listGood.get(i);
						effect.visit(gl, fScopeZoomScale);
					}
					for (int i = 0, n = listBad.size(); i < n; i++) {
						CJunFontEffect effect = listBad.get(i);
						effect.visit(gl, fScopeZoomScale);
					}
					for (int i = 0, n = listMiss.size(); i < n; i++) {
						CJunFontEffect miss = listMiss.get(i);
						miss.visit(gl, fScopeZoomScale);
					}
					for (int i = 0, n = listCombo.size(); i < n; i++) {
						CJunFontEffect effect = listCombo.get(i);
						effect.visit(gl, fScopeZoomScale);
					}
					for (int i = 0, n = listComboB.size(); i < n; i++) {
						CComboBMarkEffect effect = listComboB.get(i);
						effect.visit(gl, fScopeZoomScale);
					}

					for (int i = 0, n = listOut.size(); i < n; i++) {
						CJunFontEffect effect = listOut.get(i);
						effect.visit(gl, fScopeZoomScale);
					}

					// These are turned off before the cross-hair parts so those draw unclipped
					// over the whole screen.
					gl.glDisable(GL10.GL_SCISSOR_TEST);
					gl.glDisable(GL10.GL_STENCIL_TEST);
					gl.glDisable(GL10.GL_ALPHA_TEST);
				}

				// This draws the stencil sprite visibly at this opacity. The stencil test is
				// already off here, so it covers the scope area.
				if (m_fWhiteOutAlpha > 0) {
					sprAimStencil.setOpacity((int) (255 * m_fWhiteOutAlpha));
					visit_with_Shake(gl, sprAimStencil);
				}
				sprAimCrossA.visit(gl, height * (1.0f / 480.0f));
				visit_with_Shake(gl, sprAimCircle);
				sprDelay.visit(gl, height * (1.0f / 480.0f));
			} else {
				sprAimCrossB.visit(gl, height * (1.0f / 480.0f));
			}
		}

		@Override
		public void draw(GL10 gl) {
			super.draw(gl);
		}

		/**
		 * Zoomed in, visit draws the stencilled scope view. Zoomed out, it draws only cross-hair
		 * B.
		 */
		public void ZoomInOut() {
			if (bZoomIn == true) {
				bZoomIn = false;

			} else
				bZoomIn = true;
		}

		/**
		 * x is clamped to [0, width] and y to [50, height]. Every scope sprite moves with the
		 * layer, and the delay marker is offset by (-80, -5).
		 */
		@Override
		public void setPosition(float x, float y) {
			if (x < 0)
				x = 0;
			if (x > width)
				x = width;
			if (y < 50)
				y = 50;
			if (y > height)
				y = height;

			super.setPosition(x, y);
			sprAimStencil.setPosition(x, y);

			sprAimCircle.setPosition(x, y);
			sprAimCrossB.SetPosition(x, y);
			sprDelay.SetPosition(x - 80, y - 5);
			sprAimCrossA.SetPosition(x, y);
		}

		@Override
		public void onEnter() {

			super.onEnter();
		}

		/**
		 * Switches cross-hair A to its shot animation; FrameMove returns it to idle when it ends.
		 */
		public void SetShoot() {

			sprAimCrossA.SetAni(1);
		}

		public void AimCrossAnimation(float fElapsedTime) {
			sprAimCrossA.FrameMove(fElapsedTime);
			sprAimCrossB.FrameMove(fElapsedTime);
		}

	}

	class CScopeASprite extends CJunAniSprite {
		float m_fScale = 1.0f;

		public CScopeASprite(SpriteManager.STSpriteData data, float fScale, float fPosX,
				float fPosY) {
			super(data, fPosX, fPosY);
			m_fScale = fScale;
		}

		@Override
		boolean FrameMove(float fElapsedTime) {
			nFrameCount++;
			if (nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount) {
				if (nSelectedAni == 1) {
					// shot animation finished, back to idle
					nSelectedAni = 0;
				}
				nFrameCount = 0;
			}
			return true;
		}

		@Override
		public void visit(GL10 gl, float fScale) {
			SpriteManager.SharedSPM().visitSprite(gl, m_data, nSelectedAni,
					nFrameCount, fScale, m_PosXY.x, m_PosXY.y);
		}
	}

	/**
	 * One stage backdrop drawn from two cached textures. The other stage backdrops follow the same
	 * pattern, each with its own image paths.
	 */
	class CBackGroundStage1 extends CJunImage_2Pieces
	{
		public CBackGroundStage1()
		{
			super();
			textures[0] = CCTextureCache.sharedTextureCache().addImage("sorce/Stage_10004_a.png");
			textures[1] = CCTextureCache.sharedTextureCache().addImage("sorce/Stage_10005_b.png");
			fWidth = 800;
			fHeight = 480;
			fTileX = 512;
			fTileY = 512;
			// Both textures and all four sizes are assigned before CreateMesh, which is called
			// last in the constructor.
			CreateMesh();
		}

		@Override
		public void Release()
		{
			// This removes the entries from the shared texture cache, so anything else holding the
			// same path loses them as well. The slots are nulled afterwards so this object keeps
			// no reference to the removed textures.
			CCTextureCache.sharedTextureCache().removeTexture("sorce/Stage_10004_a.png");
			CCTextureCache.sharedTextureCache().removeTexture("sorce/Stage_10005_b.png");
			textures[0] = null;
			textures[1] = null;
		}
	}

	class CBackGroundStage2 extends CJunImage_2Pieces
	{
		public CBackGroundStage2()
		{
			super();
			textures[0] = CCTextureCache.sharedTextureCache().addImage("sorce/Stage_10006_a.png");
			textures[1] = CCTextureCache.sharedTextureCache().addImage("sorce/Stage_10007_b.png");
			fWidth = 800;
			fHeight = 480;
			fTileX = 512;
			fTileY = 512;
			CreateMesh();
		}

		@Override
		public void Release()
		{
			CCTextureCache.sharedTextureCache().removeTexture("sorce/Stage_10006_a.png");
			CCTextureCache.sharedTextureCache().removeTexture("sorce/Stage_10007_b.png");
			textures[0] = null;
			textures[1] = null;
		}
	}

	class CBackGroundStage3 extends CJunImage_2Pieces
	{
		public CBackGroundStage3()
		{
			super();
			textures[0] = CCTextureCache.sharedTextureCache().addImage("sorce/Training_a_a.png");
			textures[1] = CCTextureCache.sharedTextureCache().addImage("sorce/Training_a_b.png");
			fWidth = 800;
			fHeight = 480;
			fTileX = 512;
			fTileY = 512;
			CreateMesh();
		}

		@Override
		public void Release()
		{
			CCTextureCache.sharedTextureCache().removeTexture("sorce/Training_a_a.png");
			CCTextureCache.sharedTextureCache().removeTexture("sorce/Training_a_b.png");
			textures[0] = null;
			textures[1] = null;
		}
	}

	class CBackGroundStage4 extends CJunImage_2Pieces
	{
		public CBackGroundStage4()
		{
			super();
			textures[0] = CCTextureCache.sharedTextureCache().addImage("sorce/Stage_10008_a.png");
			textures[1] = CCTextureCache.sharedTextureCache().addImage("sorce/Stage_10009_b.png");
			fWidth = 800;
			fHeight = 480;
			fTileX = 512;
			fTileY = 512;
			CreateMesh();
		}

		@Override
		public void Release()
		{
			CCTextureCache.sharedTextureCache().removeTexture("sorce/Stage_10008_a.png");
			CCTextureCache.sharedTextureCache().removeTexture("sorce/Stage_10009_b.png");
			textures[0] = null;
			textures[1] = null;
		}
	}

	class CBackGroundStage5 extends CJunImage_2Pieces
	{
		public CBackGroundStage5()
		{
			super();
			textures[0] = CCTextureCache.sharedTextureCache().addImage("sorce/Stage_10014_a.png");
			textures[1] = CCTextureCache.sharedTextureCache().addImage("sorce/Stage_10015_b.png");
			fWidth = 800;
			fHeight = 480;
			fTileX = 512;
			fTileY = 512;
			CreateMesh();
		}

		@Override
		public void Release()
		{
			CCTextureCache.sharedTextureCache().removeTexture("sorce/Stage_10014_a.png");
			CCTextureCache.sharedTextureCache().removeTexture("sorce/Stage_10015_b.png");
			textures[0] = null;
			textures[1] = null;
		}
	}

	class CBackGroundStage6 extends CJunImage_2Pieces {
		public CBackGroundStage6() {
			super();
			textures[0] = CCTextureCache.sharedTextureCache().addImage("sorce/stage_10016_a.png");
			textures[1] = CCTextureCache.sharedTextureCache().addImage("sorce/stage_10016_b.png");
			fWidth = 800;
			fHeight = 480;
			fTileX = 512;
			fTileY = 512;
			CreateMesh();
		}

		@Override
		public void Release() {
			CCTextureCache.sharedTextureCache().removeTexture("sorce/stage_10016_a.png");
			CCTextureCache.sharedTextureCache().removeTexture("sorce/stage_10016_b.png");
			textures[0] = null;
			textures[1] = null;
		}
	}

	class CBackGroundStage7 extends CJunImage_2Pieces {
		public CBackGroundStage7() {
			super();
			textures[0] = CCTextureCache.sharedTextureCache().addImage("sorce/stage_10017_a.png");
			textures[1] = CCTextureCache.sharedTextureCache().addImage("sorce/stage_10017_b.png");
			fWidth = 800;
			fHeight = 480;
			fTileX = 512;
			fTileY = 512;
			CreateMesh();
		}

		@Override
		public void Release() {
			CCTextureCache.sharedTextureCache().removeTexture("sorce/stage_10017_a.png");
			CCTextureCache.sharedTextureCache().removeTexture("sorce/stage_10017_b.png");
			textures[0] = null;
			textures[1] = null;
		}
	}

	class CBackGroundStage8 extends CJunImage_2Pieces {
		public CBackGroundStage8() {
			super();
			textures[0] = CCTextureCache.sharedTextureCache().addImage("sorce/stage10019_a.png");
			textures[1] = CCTextureCache.sharedTextureCache().addImage("sorce/stage_10019_b.png");
			fWidth = 800;
			fHeight = 480;
			fTileX = 512;
			fTileY = 512;
			CreateMesh();
		}

		@Override
		public void Release() {
			CCTextureCache.sharedTextureCache().removeTexture("sorce/stage10019_a.png");
			CCTextureCache.sharedTextureCache().removeTexture("sorce/stage_10019_b.png");
			textures[0] = null;
			textures[1] = null;
		}
	}

	class CBaseHeart extends CUnit {
		float m_fMaxHP = 0.0f;
		float m_fHP = 0.0f;
		protected CUnit m_parent = null;
		boolean m_bFlip = false;

		void SetFlip(boolean bFlip) {
			m_bFlip = bFlip;
		}

		public CBaseHeart(SpriteManager.STSpriteData data)
		{
			super(data, null, 0.0f, 0.0f, null);
		}

		/**
		 * Passing null detaches without moving. A parent snaps the heart to its position, 0.1
		 * higher in y.
		 */
		public void SetParent(CUnit parent) {
			m_parent = parent;
			if(m_parent!=null)
			{
				m_PosXY.x = m_parent.m_PosXY.x;
				m_PosXY.y = m_parent.m_PosXY.y + 0.1f; 
			}
		}

		/**
		 * Sets both maximum and current HP, so the heart starts full.
		 */
		public void SetHP(float fMaxHP) {
			m_fMaxHP = fMaxHP;
			m_fHP = fMaxHP;
		}
	}

	class CMovePathNode {
		
		byte	byMapNum;
		/**
		 * Path entries are indexes into stage.listPos. 0 marks the end of the path, where the unit
		 * turns back, and 99 marks an exit, where the unit is removed.
		 */
		byte[]	byPathIndex;
		
		CMovePathNode(){
			byPathIndex = new byte[12];
		}
	}

	// =========================================================================
	// ---- ボトル(空間上のアイテム)クラスなど ----
	// =========================================================================
	class CBottleItem
		extends CUnit
	{
		CUnit	parent = null;
		float	m_fOrgScale = 0.125f;
		float	m_fDisScale = 0;
		int		m_nID;

		public CBottleItem(SpriteManager.STSpriteData data, CUnit parent, int nID)
		{
			super(data, dmItems,parent.m_PosXY.x,parent.m_PosXY.y,  null);

			m_fPosZ = -500f;
			m_nLayer = parent.m_nLayer;
			float fDis = Math.abs(m_fPosZ);
			// Scale follows distance: at z = -500 this is 500/500 = 1.
			m_fDisScale = 500f/fDis;

			m_nID = nID;

			this.parent = parent;
		}

		@Override void visit(GL10 gl, float fScale)
		{
			// 拡大時のみ描画
			if(fScale <= 1f) {
				return;
			}
			// Zooms around the aim layer's position: screen x = pos·scale − aim·(scale−1) +
			// scroll·scale. At scale 2, aim x 100, pos 50 and scroll 0, this gives 0.
			float fx = aimLayer.getPosition().x*(fScale-1f);
			float fy = aimLayer.getPosition().y*(fScale-1f);

			SpriteManager.SharedSPM().visitSprite(gl, m_data, nSelectedAni, nFrameCount,
				m_fDisScale*(m_fOrgScale*fScale),
				m_PosXY.x*fScale-fx+layerThis.m_BG.m_fOrgScrollX*fScale,
				m_PosXY.y*fScale-fy+layerThis.m_BG.m_fOrgScrollY*fScale);
		}

		@Override boolean	isObjHit(float fX, float fY, float fZ, float fElapsedMove)
		{
			// The hit box is ±2.5 wide and ±3.75 tall at the default scales, centred 2 above the
			// item's y, at the item's depth.
			if(	Math.abs(m_PosXY.x  - fX) < 20f*m_fOrgScale*m_fDisScale
			  && Math.abs((m_PosXY.y+2) - fY) < 30f*m_fOrgScale*m_fDisScale
			  && Math.abs(m_fPosZ-fZ) < fElapsedMove)
			{
				return true;
			}

			return false;
		}
	}

	// ---- ブレスホールド・クラス ----
	class CBreathHold
	{
		float		fBarLength = 0;

		/**
		 * Fixed at construction from the focus level, so later level changes do not affect this
		 * bar.
		 */
		final float	fBarMax	   = UserInfo.listStatus.get(UserInfo.nFocusLV).fFocus*0.1f;
		boolean		bHold      = false;
		CCSprite	sprBar;

		public CBreathHold()
		{
			fBarLength = fBarMax;

			sprBar = CCSprite.sprite("sorce/BattleUI_BreathBar.png");
			layerThis.addChild(sprBar, 3);
			sprBar.setPosition(0.3675f*width, 0.039583333f*height);
			sprBar.setAnchorPoint(0, 0.5f);
			sprBar.setTextureRect(0, 0, 242f*fBarLength/fBarMax, 17f, false);
			// Sized against an 800×480 layout.
			sprBar.setScaleX(width / 800f);
			sprBar.setScaleY(height/ 480f);
		}

		public boolean BreathDown(float fElapsedTime)
		{
			fBarLength -= UserInfo.listStatus.get(UserInfo.nRelexLV).fRelex*(0.3f*fElapsedTime)*0.1f;
			// Returns false once the breath is empty.
			if(fBarLength <= 0f) {
				// ---- ゼロになった ----
				fBarLength  = 0f;

				return false;
			}
			sprBar.setTextureRect(0, 0, 242f*fBarLength/fBarMax, 17f, false);

			return true;
		}

		public void BreathUp(float fElapsedTime)
		{
			float	fMaxBreath = fBarMax;

			fBarLength +=  UserInfo.listStatus.get(UserInfo.nRecoveryLV).fRecover*(0.1f*fElapsedTime);

			if(fBarLength >= fMaxBreath) {
				fBarLength  = fMaxBreath;
			}
			sprBar.setTextureRect(0, 0, 242f*fBarLength/fMaxBreath, 17f, false);
		}
	}

	// =========================================================================
	// ---- 車クラスなど ----
	// =========================================================================

	/** 車
	 * 経路に沿って移動する
	 */
	class CCar
		extends	CUnit
	{
		int		nCarType;
		CUnit	Smoke;

		@Override void visit(GL10 gl, float fScale)
		{
			// For directions 0 and 1 (target below) the smoke is drawn first so the car covers it;
			// otherwise the smoke is drawn over the car.
			if(this.nSelectedAni%4 != 0 && this.nSelectedAni%4 != 1){
				super.visit(gl, fScale);
				Smoke.visit(gl, fScale);
			} else {
				Smoke.visit(gl, fScale);
				super.visit(gl, fScale);
			}
		}

		public CCar(SpriteManager.STSpriteData data, CJunMemoryManager dm, float fPosX, float fPosY, CMovePathNode path)
		{
			super(data, dm, fPosX, fPosY,  path);

			m_fSpeed = 30f;

			Smoke = new CCarSmoke(data, fPosX, fPosY);
		}

		void RandCarType()
		{
			// Each car type owns four direction animations at nCarType*4+0..3, and smoke uses
			// 16..19 for the same directions, so the sprite data needs at least 20 animations.
			nCarType = (int)((Math.random()*4));
		}

		@Override boolean FrameMove(float fElapsedTime)
		{
			Smoke.SetPosition(m_PosXY.x, m_PosXY.y);
			Smoke.FrameMove(fElapsedTime);
			nFrameCount++;
			if(nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount)	{
				if(nSelectedAni == 0) {
					nSelectedAni = 1;
				}
				nFrameCount = 0;
			}


			if(m_path == null)
				return true;

			int nTargetIndex = m_path.byPathIndex[nPathIndex];
			// 0 marks where the forward path ends and 99 marks where the car leaves; while either
			// is the current target, the car stays put.
			if(nTargetIndex == 0 || nTargetIndex == 99) {
				// とりあえずスルー
			}
			else {

				// NodeからmapPosに変換
				CMapPosition vTarget = stage.listPos.get(nTargetIndex);

				if(vTarget.x < m_PosXY.x) {
					if(vTarget.y < m_PosXY.y) {
						// The frame count resets only when the direction changes, so a car keeping
						// its heading animates without restarting.
						if(nSelectedAni != nCarType*4+0) { nFrameCount = 0; }
						nSelectedAni = nCarType*4+0;
						Smoke.nSelectedAni = 16;

						m_bFlip = false;
					}
					else {
						if(nSelectedAni != nCarType*4+3) { nFrameCount = 0; }
						nSelectedAni = nCarType*4+3;
						Smoke.nSelectedAni = 19;

						m_bFlip = false;
					}
				}
				else {
					if(vTarget.y < m_PosXY.y) {
						if(nSelectedAni != nCarType*4+1) { nFrameCount = 0; }
						nSelectedAni = nCarType*4+1;
						Smoke.nSelectedAni = 17;

						m_bFlip = false;
					}
					else {
						if(nSelectedAni != nCarType*4+2) { nFrameCount = 0; }
						nSelectedAni = nCarType*4+2;
						Smoke.nSelectedAni = 18;

						m_bFlip = false;
					}
				}

				CGPoint ptLength = new CGPoint();
				ptLength.set(vTarget.x - m_PosXY.x, vTarget.y - m_PosXY.y);
				float fLength = CJunMath.getJunVec2Length(ptLength);

				// Snapping to the node when it is within one step's distance keeps the car from
				// overshooting.
				if(fLength <= m_fSpeed*fElapsedTime)
				{
					/* 次の動作へ */
					m_PosXY.x = vTarget.x;
					m_PosXY.y = vTarget.y;

					if(!m_bBackDir) {
						if(nPathIndex < 15) {
							nPathIndex++;

							if(m_path.byPathIndex[nPathIndex] == 0)
							{
								m_bBackDir = true;
								// Stepping onto a 0 marker reverses the car toward the node before
								// the one just reached; with path 3,5,7,0 it reaches 7 at index 2,
								// sees 0 at index 3 and drops back to index 1, heading for 5.
								nPathIndex -= 2;
							}
							else if(m_path.byPathIndex[nPathIndex] == 99)
							{
								// Returning false tells the caller this car has reached a 99
								// marker.
								return false;
							}
						}
					}
					else if(m_bBackDir) {
						if(nPathIndex > 0) {
							nPathIndex--;
						}
						else
						{
							// At index 0 going back, the car turns forward again and aims at index
							// 1.
							nPathIndex++;
							m_bBackDir = false;
						}
					}
				}
				else
				{
					/* 移動処理 */
					CJunMath.JunVec2Normalize(ptLength);
					m_PosXY.x += ptLength.x*fElapsedTime*m_fSpeed;
					m_PosXY.y += ptLength.y*fElapsedTime*m_fSpeed;
				}
			}
			if(m_Heart != null)
			{
				if(m_bFlip) {
					m_Heart.SetFlip(true);
				}
				else
				{
					m_Heart.SetFlip(false);
				}
			}

			return true;
		}
	}

	class CCarSmoke
		extends	CUnit
	{
		public CCarSmoke(SpriteManager.STSpriteData data, float fPosX, float fPosY)
		{
			super(data, null, fPosX, fPosY,  null);
		}

		@Override boolean FrameMove(float fElapsedTime)
		{
			nFrameCount++;
			if(nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount)	{
				nFrameCount = 0;
			}
			return true;
		}
	}

	class CComboMarkEffect
		extends CJunFontEffect
	{
		float	m_fOffX = 0;
		float	m_fOffY = 0;
		float	m_fAlpha = 1;
		int		m_nCiphers = 0; // 桁数

		CCLabelAtlas		lblaNum = CCLabelAtlas.label("0", "sorce/553_FontEffect_combo.png", 23, 29, '0');
		CCSprite		sprComboMark = CCSprite.sprite("sorce/554_FontEffect_combo.png");

		public CComboMarkEffect(SpriteManager.STSpriteData data, float fX, float fY)
		{
			super(data, fX,fY);

			sprComboMark.setAnchorPoint(0,0);

			m_nCiphers = 0;
		}

		@Override void Relese()
		{
			// Restores the fade state so the next run starts opaque and unshifted.
			m_fAlpha      = 1;
			m_fOffY       = 0;
			sprComboMark.setOpacity(255);
			lblaNum.setOpacity(255);

			super.Relese();
		}

		@Override public boolean FrameMove(float fElapsedTime)
		{
			nFrameCount++;

			// Frame 1 spawns the B mark; frame 2 starts a 0.7 white-out.
			if(nFrameCount == 1) {
				GameLayer.this.CreateComboBMark(m_PosXY.x, m_PosXY.y);
			}
			// ホワイトアウト開始
			if(nFrameCount == 2) {
				layerThis.m_fOrgWhiteOutAlpha = 0.7f;
				layerThis.m_fWhiteOutAlpha = 0.7f;
				layerThis.schedule("KillWhiteOut", 0.05f);
				layerThis.schedule("FrameMoveWhiteOut", 0.05f);
			}

			// After its animation ends, the mark rises and fades for 6 more frames; at 0.1 s per
			// frame alpha drops by 1/6 each frame.
			if(nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount+6)	{
				return false;
			}
			else if(nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount)	{
				m_fOffY += fElapsedTime*10f;
				m_fAlpha -= fElapsedTime*10f/6f;

				sprComboMark.setOpacity((int)(m_fAlpha*255f));
				lblaNum.setOpacity((int)(m_fAlpha*255f));
			}

			return true;
		}

		@Override void visit(GL10 gl, float fScale)
		{
			if(nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount)	{
				float fx = aimLayer.getPosition().x*(fScale-1f);
				float fy = aimLayer.getPosition().y*(fScale-1f);
				float dX = m_PosXY.x*fScale-fx+layerThis.m_BG.m_fOrgScrollX*fScale;
				float dY = m_PosXY.y*fScale-fy+layerThis.m_BG.m_fOrgScrollY*fScale;

				lblaNum.setPosition(m_fOffX+dX-m_nCiphers*23-2.5f, m_fOffY+dY);
				lblaNum.visit(gl);

				sprComboMark.setPosition(m_fOffX+dX+2.5f, m_fOffY+dY);
				sprComboMark.visit(gl);
			}
			else
			{
				super.visit(gl, fScale);
			}
		}

		/**
		 * Digit count for 1..9999; 0 and negatives give 1, and 10000 or more still gives 4.
		 */
		int	GetCiphers(int nNum)
		{
			int nMax = 1000;
			int	nCiphers = 4;
			while(nCiphers > 0) {
				if(nNum/nMax >= 1) {
					return nCiphers;
				}
				nMax /= 10;
				nCiphers--;
			}
			return 1;
		}

		void SetNum(int nNum)
		{
			m_nCiphers = GetCiphers(nNum);

			lblaNum.setString(""+nNum);

			// Centres the digits plus the 149-wide mark. With 3 digits: (149+69+0.625)/2 =
			// 109.3125, so m_fOffX = -39.6875.
			float fHarf = 149+m_nCiphers*23+0.625f;
			fHarf /= 2f;
			m_fOffX = fHarf-149f;
		}
	}

    /**
     * Couple that walks a path. A hit only strikes its heart; once m_bSeparate is set it turns
     * into two separated units.
     */
    class CCouple_20 extends CUnit  {
        @Override
        void Hit(float fDamage, float fX, float fY) {
            // After separation m_Heart is null, so later hits do nothing.
            if(m_Heart != null) {
                m_Heart.Hit(fDamage, fX, fY);
                float fVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if(UserInfo.bSoundState)
                    sound_pool.play(sound_couplethit, fVolume, fVolume, 0, 0, 1);
                // A new shield replaces the old one on each hit. Its scale is raised 1.5 times
                // over the default.
                shield = new CShield(GameLayer.this.CoupleShieldData, m_PosXY.x, m_PosXY.y);
                shield.m_fOrgScale *= 1.5f;
                shield.SetBulletMark(fX, fY);
            }
        }

        @Override
        void Relese() {
            super.Relese();
            if(m_Heart != null) {
                m_Heart.SetParent(null);
                GameLayer.this.layerThis.m_coupleCounter.DelHeart();
                m_Heart = null;
            }
        }

        @Override
        boolean FrameMove(float fElapsedTime) {

            if (targetmark != null) {
                targetmark.m_PosXY.x = m_PosXY.x;
                targetmark.m_PosXY.y = m_PosXY.y + 12;
            }
            // The pair and their question marks are spawned before this unit is dropped. The false
            // return removes it from the unit list.
            if(m_bSeparate) {
                CreateSaparateCouple(nSelectedAni, m_bFlip);
                float fVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if(UserInfo.bSoundState)
                    sound_pool.play(sound_seperate, fVolume, fVolume, 0, 0, 1);
                m_coupleCounter.DelHeart(); //Heart Lose
                if(m_Heart != null) {
                    m_Heart.SetParent(null);
                    // Nulling after detaching keeps Relese from calling DelHeart for the same
                    // heart again.
                    m_Heart = null;
                }
                return false; //remove myself;
            }
            else
                return super.FrameMove(fElapsedTime);
        }

        public CCouple_20(SpriteManager.STSpriteData data, CJunMemoryManager dm, float fPosX, float fPosY, CMovePathNode path) {
            super(data, dm, fPosX, fPosY, path);
            nType = 20;
        }

        /**
         * Takes one man, one woman and two question marks from the pools and places them in this
         * couple's layer. The man walks the path backwards and the woman forwards.
         */
        private void CreateSaparateCouple(int nSelectedAni, boolean m_bFlip) {
            CCouple_20_Separated sepMan = (CCouple_20_Separated)GameLayer.this.dmCouple_20_SepMan.GetData();
            sepMan.SetPath(m_path, nPathIndex, true);
            // nType 20/40/50 picks sprite group 0/4/8. Any other type leaves m_data as it came
            // from the pool.
            if(this.nType == 20) {
                sepMan.nAvata = this.nAvata;
                sepMan.m_data = GameLayer.this.SoloManSpriteData[this.nAvata];
            } else if(this.nType == 40) {
                sepMan.nAvata = this.nAvata+4;
                sepMan.m_data = GameLayer.this.SoloManSpriteData[this.nAvata+4];
            } else if(this.nType == 50) {
                sepMan.nAvata = this.nAvata+8;
                sepMan.m_data = GameLayer.this.SoloManSpriteData[this.nAvata+8];
            }
            CQues quesMan = (CQues)GameLayer.this.dmQues.GetData();

            CCouple_20_Separated sepWoman = (CCouple_20_Separated)GameLayer.this.dmCouple_20_SepWoman.GetData();
            sepWoman.nAvata = this.nAvata;

            if(this.nType == 20) {
                sepWoman.nAvata = this.nAvata;
                sepWoman.m_data = GameLayer.this.SoloWomanSpriteData[this.nAvata];
            } else if(this.nType == 40) {
                sepWoman.nAvata = this.nAvata+4;
                sepWoman.m_data = GameLayer.this.SoloWomanSpriteData[this.nAvata+4];
            } else if(this.nType == 50) {
                sepWoman.nAvata = this.nAvata+8;
                sepWoman.m_data = GameLayer.this.SoloWomanSpriteData[this.nAvata+8];
            }

            // Must run while nSelectedAni is still the couple's walking pose 1..8. It becomes the
            // stay pose 9..12.
            sepMan.SetDir(nSelectedAni, m_bFlip);
            sepWoman.SetDir(nSelectedAni, m_bFlip);
            sepWoman.SetPath(m_path, nPathIndex, false);
            sepWoman.nAvata = this.nAvata;
            CQues quesWoman = (CQues)GameLayer.this.dmQues.GetData();
            int nLayer;
            int nPosIndex = m_path.byPathIndex[nPathIndex];
            // At a sentinel node the current layer is kept. Otherwise the layer is the z of that
            // map position.
            if(nPosIndex==0||nPosIndex==99){nLayer=m_nLayer;}
            else{CMapPosition vPos = GameLayer.this.stage.listPos.get(nPosIndex);nLayer=(int)vPos.z;}
            //Set according to selectedAni
            if(nSelectedAni == 1 || nSelectedAni == 5) {
                sepMan.SetPosition(m_PosXY.x - 5, m_PosXY.y + 2);
                sepMan.SetLayer(nLayer);
                quesMan.SetPosition(m_PosXY.x - 5, m_PosXY.y + 2);
                quesMan.SetLayer(nLayer);
                sepWoman.SetPosition(m_PosXY.x + 5, m_PosXY.y - 2);
                sepWoman.SetLayer(nLayer);
                quesWoman.SetPosition(m_PosXY.x + 5, m_PosXY.y - 2);
                quesWoman.SetLayer(nLayer);
            } else if(nSelectedAni == 2 || nSelectedAni == 6) {
                sepMan.SetPosition(m_PosXY.x + 5, m_PosXY.y + 2);
                sepMan.SetLayer(nLayer);
                quesMan.SetPosition(m_PosXY.x + 5, m_PosXY.y + 2);
                quesMan.SetLayer(nLayer);
                sepWoman.SetPosition(m_PosXY.x - 5, m_PosXY.y - 2);
                sepWoman.SetLayer(nLayer);
                quesWoman.SetPosition(m_PosXY.x - 5, m_PosXY.y - 2);
                quesWoman.SetLayer(nLayer);
            } else if(nSelectedAni == 3 || nSelectedAni == 7) {
                sepMan.SetPosition(m_PosXY.x + 5, m_PosXY.y - 2);
                sepMan.SetLayer(nLayer);
                quesMan.SetPosition(m_PosXY.x + 5, m_PosXY.y - 2);
                quesMan.SetLayer(nLayer);
                sepWoman.SetPosition(m_PosXY.x - 5, m_PosXY.y + 2);
                sepWoman.SetLayer(nLayer);
                quesWoman.SetPosition(m_PosXY.x - 5, m_PosXY.y + 2);
                quesWoman.SetLayer(nLayer);
            } else if(nSelectedAni == 4 || nSelectedAni == 8) {
                sepMan.SetPosition(m_PosXY.x - 5, m_PosXY.y - 2);
                sepMan.SetLayer(nLayer);
                quesMan.SetPosition(m_PosXY.x - 5, m_PosXY.y - 2);
                quesMan.SetLayer(nLayer);
                sepWoman.SetPosition(m_PosXY.x + 5, m_PosXY.y + 2);
                sepWoman.SetLayer(nLayer);
                quesWoman.SetPosition(m_PosXY.x + 5, m_PosXY.y + 2);
                quesWoman.SetLayer(nLayer);
            }
            GameLayer.this.listUnits.add(sepMan);
            GameLayer.this.listQues.add(quesMan);
            GameLayer.this.listUnits.add(sepWoman);
            GameLayer.this.listQues.add(quesWoman);

        }

    }
    /**
     * One half of a split couple. It plays a stay pose first, then walks the path, and when hit
     * plays a reaction and leaves.
     */
    class CCouple_20_Separated extends CUnit {
        boolean bStay = true;

        public CCouple_20_Separated(SpriteManager.STSpriteData data, CJunMemoryManager dm, float fPosX, float fPosY) {
            super(data, dm, fPosX, fPosY, null);
            nType = 0; //mark that I'm separated

        }
        @Override
        void Relese() {
            // A pooled unit taken again must start with the stay pose.
            bStay = true;
            super.Relese();
        }

        /**
         * Maps walking poses 1..8 onto stay poses 9..12. bFlip is not used.
         */
        public void SetDir(int nDir, boolean bFlip) {
            if(nDir == 1 || nDir == 5)
                nSelectedAni = 9;
            else if(nDir == 2 || nDir == 6)
                nSelectedAni = 10;
            else if(nDir == 3 || nDir == 7)
                nSelectedAni = 11;
            else if(nDir == 4 || nDir == 8)
                nSelectedAni = 12;
        }

        /**
         * When byPathIndex[1] is a sentinel, both halves keep nIndex and m_bBackDir is left as it
         * was. Otherwise the backward walker starts one node earlier, never below 0: nIndex 3
         * gives 2 for the man and 3 for the woman.
         */
        public void SetPath(CMovePathNode path, int nIndex, boolean bBack) {
            m_path = path;
            if(path.byPathIndex[1] == 0 || path.byPathIndex[1] == 99)
                nPathIndex = nIndex;
            else {
                m_bBackDir = bBack;
                if(bBack == false)
                    nPathIndex = nIndex;
                else {
                    if(nIndex > 0)
                        nPathIndex = nIndex - 1;
                    else
                        nPathIndex = 0;
                }
            }
        }
        @Override
        boolean FrameMove(float fElapsedTime){
            // The stay pose plays once. Subtracting 8 turns it into a walking pose, 9 into 1 and
            // 12 into 4.
            if(bStay)
            {
                nFrameCount++;
                if(nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount){
                    nFrameCount = 0;
                    nSelectedAni -= 8;
                    bStay = false;
                    nType=0;
                }
                return true;
            }
            else if(nSelectedAni >= 13)
            {
                nFrameCount++;
                if(nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount){
                    nFrameCount = 0;
                    GameLayer.this.m_attain.AddTimeCount(10000.f);
                    return false;
                }
                return true;
            }
            else {
                return super.FrameMove(fElapsedTime);
            }
        }
        @Override
        void Hit(float fDamage, float fX, float fY) {
            float fVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if(UserInfo.bSoundState)
                sound_pool.play(sound_solohit, fVolume, fVolume, 0, 0, 1);
            GameLayer.this.CreateBadMark(fX, fY);
            // A hit during the stay pose (9..12) makes the sound and the bad mark but changes no
            // pose.
            if(nSelectedAni == 1 || nSelectedAni == 5)
                nSelectedAni = 13;
            else if(nSelectedAni == 2 || nSelectedAni == 6)
                nSelectedAni = 14;
            else if(nSelectedAni == 3 || nSelectedAni == 7)
                nSelectedAni = 15;
            else if(nSelectedAni == 4 || nSelectedAni == 8)
                nSelectedAni = 16;
        }
    }

    /**
     * Couple whose animation moves through a fixed chain. A head hit splits it. Reaching the end
     * pose 6 or 7 costs a heart and removes it.
     */
    class CCouple_22 extends CUnit {

        public CCouple_22(SpriteManager.STSpriteData data, CJunMemoryManager dm, float fPosX, float fPosY, CMovePathNode path) {
            super(data, dm, fPosX, fPosY, path);
            nType = 22;
        }

        @Override
        void Hit(float fDamage, float fX, float fY) {
            if(m_Heart != null) {
                m_Heart.Hit(fDamage, fX, fY);
                float fVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if(UserInfo.bSoundState)
                    sound_pool.play(sound_couplethit, fVolume, fVolume, 0, 0, 1);

                shield = new CShield(GameLayer.this.CoupleShieldData, m_PosXY.x, m_PosXY.y);
                shield.m_fOrgScale *= 2.0f;
                shield.SetBulletMark(fX, fY);
            }
        }
        @Override
        void HeadHit(float fDamage, float fX, float fY) {
            // A head hit skips the heart and splits the couple.
            Separate();
        }

        @Override
        boolean FrameMove(float fElapsedTime){

            if (targetmark != null) {
                targetmark.m_PosXY.x = m_PosXY.x;
                targetmark.m_PosXY.y = m_PosXY.y + 12;
            }
            if(m_bSeparate) {
                CreateSaparateCouple(nSelectedAni, m_bFlip);
                float fVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if(UserInfo.bSoundState)
                    sound_pool.play(sound_seperate, fVolume, fVolume, 0, 0, 1);
                m_coupleCounter.DelHeart(); //Heart Lose
                if(m_Heart != null) {
                    m_Heart.SetParent(null);
                    m_Heart = null;
                }
                return false; //remove myself;
            }
            else {
                nFrameCount++;
                if (nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount) {
                    // End poses. The unit leaves without splitting, but the heart is still counted
                    // off.
                    if(nSelectedAni == 6||nSelectedAni == 7)
                    {
                        m_coupleCounter.DelHeart(); //Heart Lose
                        return false;
                    }
                    // Chains 0 -> 2 -> 4 and 1 -> 3 -> 5. Poses 4 and 5 have no successor here and
                    // loop.
                    if (nSelectedAni == 0)
                        nSelectedAni = 2;
                    else if (nSelectedAni == 1)
                        nSelectedAni = 3;
                    else if (nSelectedAni == 2)
                        nSelectedAni = 4;
                    else if (nSelectedAni == 3)
                        nSelectedAni = 5;
                    // Every finished loop restarts at frame 0, whether or not the pose changed.
                    nFrameCount = 0;
                }
                if (shield != null) {
                    if (shield.FrameMove(fElapsedTime) == false) {
                        shield = null;
                    }
                }
                return true;
            }
        }

        /**
         * Same split as CCouple_20, but the pair is laid out only for the looping poses 4 and 5.
         * In other poses their position and direction are not set here.
         */
        private void CreateSaparateCouple(int nSelectedAni, boolean m_bFlip) {
            CCouple_20_Separated sepMan = (CCouple_20_Separated)GameLayer.this.dmCouple_20_SepMan.GetData();
            sepMan.SetPath(m_path, nPathIndex, true);
            sepMan.nAvata = this.nAvata;
            if(this.nType == 22) {
                sepMan.nAvata = this.nAvata;
                sepMan.m_data = GameLayer.this.SoloManSpriteData[this.nAvata];
            } else if(this.nType == 42) {
                sepMan.nAvata = this.nAvata+4;
                sepMan.m_data = GameLayer.this.SoloManSpriteData[this.nAvata+4];
            } else if(this.nType == 52) {
                sepMan.nAvata = this.nAvata+8;
                sepMan.m_data = GameLayer.this.SoloManSpriteData[this.nAvata+8];
            }

            CQues quesMan = (CQues)GameLayer.this.dmQues.GetData();

            CCouple_20_Separated sepWoman = (CCouple_20_Separated)GameLayer.this.dmCouple_20_SepWoman.GetData();
            sepWoman.nAvata = this.nAvata;

            if(this.nType == 22) {
                sepWoman.nAvata = this.nAvata;
                sepWoman.m_data = GameLayer.this.SoloWomanSpriteData[this.nAvata];
            } else if(this.nType == 42) {
                sepWoman.nAvata = this.nAvata+4;
                sepWoman.m_data = GameLayer.this.SoloWomanSpriteData[this.nAvata+4];
            } else if(this.nType == 52) {
                sepWoman.nAvata = this.nAvata+8;
                sepWoman.m_data = GameLayer.this.SoloWomanSpriteData[this.nAvata+8];
            }

            sepWoman.SetPath(m_path, nPathIndex, false);
            sepWoman.nAvata = this.nAvata;
            CQues quesWoman = (CQues)GameLayer.this.dmQues.GetData();
            int nLayer;
            int nPosIndex = m_path.byPathIndex[nPathIndex];
            if(nPosIndex==0||nPosIndex==99){nLayer=m_nLayer;}
            else{CMapPosition vPos = GameLayer.this.stage.listPos.get(nPosIndex);nLayer=(int)vPos.z;}
            //Set according to selectedAni
            if(nSelectedAni == 4) {
                sepMan.SetPosition(m_PosXY.x - 5, m_PosXY.y + 2);
                sepMan.SetLayer(nLayer);
                // Direction 1 gives the halves stay pose 9 and later walking pose 1.
                sepMan.SetDir(1, false);
                quesMan.SetPosition(m_PosXY.x - 5, m_PosXY.y + 2);
                quesMan.SetLayer(nLayer);
                sepWoman.SetPosition(m_PosXY.x + 5, m_PosXY.y - 2);
                sepWoman.SetLayer(nLayer);
                sepWoman.SetDir(1, false);
                quesWoman.SetPosition(m_PosXY.x + 5, m_PosXY.y - 2);
                quesWoman.SetLayer(nLayer);
            } else if(nSelectedAni == 5) {
                sepMan.SetPosition(m_PosXY.x + 5, m_PosXY.y + 2);
                sepMan.SetLayer(nLayer);
                sepMan.SetDir(2, false);
                quesMan.SetPosition(m_PosXY.x + 5, m_PosXY.y + 2);
                quesMan.SetLayer(nLayer);
                sepWoman.SetPosition(m_PosXY.x - 5, m_PosXY.y - 2);
                sepWoman.SetLayer(nLayer);
                sepWoman.SetDir(2, false);
                quesWoman.SetPosition(m_PosXY.x - 5, m_PosXY.y - 2);
                quesWoman.SetLayer(nLayer);
            }
            GameLayer.this.listUnits.add(sepMan);
            GameLayer.this.listQues.add(quesMan);
            GameLayer.this.listUnits.add(sepWoman);
            GameLayer.this.listQues.add(quesWoman);

        }
        @Override
        void visit(GL10 gl, float fScale) {
            // Zooms about the aim point. With aim x 100, scale 2 and scroll 0, a unit at x 150
            // draws at 300 - 100 = 200. A unit at x 100 stays at 100.
            float fOffX = GameLayer.this.aimLayer.getPosition().x*(fScale - 1);
            float fOffY = GameLayer.this.aimLayer.getPosition().y*(fScale - 1);
            float fX = m_PosXY.x*fScale-fOffX+GameLayer.this.layerThis.m_BG.m_fOrgScrollX*fScale;
            float fY = m_PosXY.y*fScale-fOffY+GameLayer.this.layerThis.m_BG.m_fOrgScrollY*fScale;
            SpriteManager.SharedSPM().visitSprite(gl, m_data, nSelectedAni, nFrameCount, m_fDisScale*(m_fOrgScale*fScale),
            		  fX, fY, 
            		  nAvata);
            
            if(m_Heart != null) {
                m_Heart.m_PosXY.x = m_PosXY.x;

                // In heart pose 5 the heart keeps its own y and follows the body only in x.
                if(m_Heart.nSelectedAni!=5) m_Heart.m_PosXY.y = m_PosXY.y;
                m_Heart.visit(gl, fScale);
            }
            if(shield != null) {
                shield.SetPosition(m_PosXY.x, m_PosXY.y - 5);
                shield.visit(gl, fScale);
            }
        }
    }

    /**
     * Stationary couple with no path. Separating plays a parting pose instead of spawning halves.
     */
    class CCouple_24 extends CUnit {
        CTargetBulletMark m_bulletmark;
        public CCouple_24(SpriteManager.STSpriteData data, CJunMemoryManager dm, float fPosX, float fPosY) {
            super(data, dm, fPosX, fPosY, null);
            m_bulletmark = null;
            nType = 24;
        }

        @Override
        void Hit(float fDamage, float fX, float fY) {
            if(m_Heart != null) {
                m_Heart.Hit(fDamage, fX, fY);
                float fVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if(UserInfo.bSoundState)
                    sound_pool.play(sound_couplethit, fVolume, fVolume, 0, 0, 1);

                // The mark stores the hit point relative to the body, so it moves with the unit.
                // Only the latest hit's mark is kept.
                m_bulletmark = new CTargetBulletMark(GameLayer.this.SnowBulletMarkData, fX-m_PosXY.x, fY-m_PosXY.y, -500.0f);
            }
        }
        @Override
        void HeadHit(float fDamage, float fX, float fY) {
            Separate();
        }
        @Override
        public void Separate() {
            super.Separate();
            if(nSelectedAni == 0)
                nSelectedAni = 2;
            else if(nSelectedAni == 1)
                nSelectedAni = 3;
            nFrameCount = 0;
        }
        @Override
        boolean FrameMove(float fElapsedTime) {
            nFrameCount++;

            if (targetmark != null) {
                targetmark.m_PosXY.x = m_PosXY.x;
                targetmark.m_PosXY.y = m_PosXY.y + 12;
            }
            if (nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount) {
                // Parting poses play once. The heart is then lost and the unit removed. Other
                // poses loop.
                if(nSelectedAni == 2||nSelectedAni == 3)
                {
                    m_coupleCounter.DelHeart(); //Heart Lose
                    return false;
                }
                nFrameCount = 0;
            }
            if(m_bulletmark != null) {
                if(m_bulletmark.FrameMove(fElapsedTime) == false)
                    m_bulletmark = null;
            }

            return true;
        }

        @Override
        void visit(GL10 gl, float fScale) {
            float fOffX = GameLayer.this.aimLayer.getPosition().x*(fScale - 1);
            float fOffY = GameLayer.this.aimLayer.getPosition().y*(fScale - 1);
            float fX = m_PosXY.x*fScale-fOffX+GameLayer.this.layerThis.m_BG.m_fOrgScrollX*fScale;
            float fY = m_PosXY.y*fScale-fOffY+GameLayer.this.layerThis.m_BG.m_fOrgScrollY*fScale;
            SpriteManager.SharedSPM().visitSprite(gl, m_data, nSelectedAni, nFrameCount, m_fDisScale*(m_fOrgScale*fScale),
                    fX, fY,
                    nAvata);
            if(m_Heart != null) {
                m_Heart.visit(gl, fScale);
            }
            if(m_bulletmark != null) {
                // Anchored to the current body position each frame, with the stored offset from
                // the hit.
                m_bulletmark.SetPosition(m_PosXY.x, m_PosXY.y);
                m_bulletmark.visit(gl, fScale);
            }
        }

    }

	class CCouple_25 extends CUnit {
		
		public CCouple_25(SpriteManager.STSpriteData data, CJunMemoryManager dm,
				float fPosX, float fPosY, CMovePathNode path) {
			super(data, dm, fPosX, fPosY, path);
			nType = 25;
		}
		@Override
		void visit(GL10 gl, float fScale) {
			float fOffX = aimLayer.getPosition().x * (fScale - 1);
			float fOffY = aimLayer.getPosition().y * (fScale - 1);
			
			// Zoom is about the aim layer's position. With the aim at x=100 and fScale=2, a unit
			// at x=100 draws at 200-100=100, so the point under the aim stays put.
			final float fX = (m_PosXY.x * fScale) - fOffX + (layerThis.m_BG.m_fOrgScrollX * fScale);
			final float fY = (m_PosXY.y * fScale) - fOffY + (layerThis.m_BG.m_fOrgScrollY * fScale);
			
			SpriteManager.SharedSPM().visitSprite(gl, m_data, nSelectedAni, nFrameCount, 
					m_fOrgScale * fScale * m_fDisScale, 
					fX, 
					fY, 	
					nAvata);
			
			if(m_Heart != null){
	
				m_Heart.m_PosXY.x = m_PosXY.x;
				// The heart floats 5 units above the unit, and the target mark floats 12 units
				// above.
				m_Heart.m_PosXY.y = m_PosXY.y + 5;
				
				m_Heart.visit(gl, fScale);
			}
	
			if(shield != null){
				shield.SetPosition(m_PosXY.x, m_PosXY.y);
				shield.visit(gl, fScale);
			}
		}
		
		@Override
		void Hit(float fDamage, float fX, float fY){
			if(m_Heart != null){
				m_Heart.Hit(fDamage, fX, fY);
				
				float fVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				if(UserInfo.bSoundState)
					sound_pool.play(sound_couplethit,fVolume, fVolume, 0, 0, 1.0f);
				
				
				// Each hit replaces the previous shield. The 1.5 factor enlarges the shared shield
				// sprite for couples.
				shield = new CShield(CoupleShieldData, m_PosXY.x, m_PosXY.y);

				shield.m_fOrgScale *= 1.5f;
				shield.SetBulletMark(fX, fY);
			}
		}
		
		@Override
		public void Separate(){
			super.Separate();
			nFrameCount = 0;
			// This switches to the separated variant of the same facing (0..3 become 4..7).
			// FrameMove removes the unit when any animation of 4 or above finishes.
			nSelectedAni += 4;
		}
		
		@Override
		void Relese(){
			super.Relese();
			if(m_Heart != null){
				m_Heart.SetParent(null);
				// The heart is detached and counted off here, so a released unit no longer holds
				// it.
				layerThis.m_coupleCounter.DelHeart();
				m_Heart = null;
			}
		}
		
		@Override
		boolean FrameMove(float fElapsedTime) {
			boolean bContinue = true;
			
			if(targetmark != null){
				targetmark.m_PosXY.x = m_PosXY.x;
				targetmark.m_PosXY.y = m_PosXY.y + 12;
			}

			
			if(item != null){
				item.m_PosXY.x = m_PosXY.x;
				item.m_PosXY.y = m_PosXY.y;
			}
			
			nFrameCount++;
			if(nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount){
				if(nSelectedAni>=4)
				{
					m_coupleCounter.DelHeart();
					return false;
				}
				
				nFrameCount = 0;
			}
			
			
			
			if(m_path == null)
				return bContinue;

			if(m_bSeparate){
				return bContinue;
			}else{
				
				if(shield != null && shield.FrameMove(fElapsedTime) == false){
					shield = null;
				}

				int nTargetIndex = m_path.byPathIndex[nPathIndex];
				if(nTargetIndex != 0 && nTargetIndex != 99){
					
					CMapPosition vTarget = stage.listPos.get(nTargetIndex);
					
					// Facing comes from the target's side: lower x and lower y give 0, lower x and
					// higher y give 3, higher x and lower y give 1, otherwise 2.
					if(vTarget.x < m_PosXY.x){
						if(vTarget.y < m_PosXY.y){
							nFrameCount = 0;
							nSelectedAni = 0;
							m_bFlip = false;
						}else{
							nFrameCount = 0;
							nSelectedAni = 3;
							m_bFlip = false;
						} 
					}else{
						if(vTarget.y < m_PosXY.y){
							nFrameCount = 0;
							nSelectedAni = 1;
							m_bFlip = false;
						}else{
							nFrameCount = 0;
							nSelectedAni = 2;
							m_bFlip = false;
						} 
					}
			
					CGPoint ptLength = new CGPoint();
					ptLength.set(vTarget.x - m_PosXY.x, vTarget.y - m_PosXY.y);
					float fLength = CJunMath.getJunVec2Length(ptLength);
					if(fLength <= m_fSpeed * fElapsedTime){
						m_PosXY.x = vTarget.x;
						m_PosXY.y = vTarget.y;
						
						if(m_bBackDir == false){
							
							if(nPathIndex >= 15){
								return bContinue;
							}
							
							nPathIndex++;
							if(m_path.byPathIndex[nPathIndex] == 0){
								m_bBackDir = true;
								// The ++ above plus this -2 nets -1, so the walk back starts at
								// the node before the one just reached.
								nPathIndex-=2;
							}else if(m_path.byPathIndex[nPathIndex] == 99){
								return false;
							}
							
						}else{
							
							if(m_bBackDir == true){
								// Walking back past index 0 flips direction again, so units
								// ping-pong along their path.
								if(nPathIndex > 0)
									nPathIndex--;
								else{
									nPathIndex++;
									m_bBackDir = false;
								}
							}
						}
					}else{
						CJunMath.JunVec2Normalize(ptLength);	
						
						m_PosXY.x += ptLength.x * fElapsedTime * m_fSpeed;
						m_PosXY.y += ptLength.y * fElapsedTime * m_fSpeed;
					}
				}
				

			}
			
			return bContinue;
		}
	}


	class CCouple_30 extends CUnit{
		
		boolean bProposed = false;
		
		
		
		@Override
		void Hit(float fDamage, float fX, float fY){

				
				if(bProposed == false)
				{
					if(m_bSeparate == false){
						float fVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
						if(UserInfo.bSoundState)
							sound_pool.play(sound_couplethit,fVolume, fVolume, 0, 0, 1.0f);
						
						shield = new CShield(CoupleShieldData, m_PosXY.x, m_PosXY.y);
						shield.m_fOrgScale *= 1.5f;
						shield.SetLayer(m_nLayer);
						shield.SetBulletMark(fX, fY);
					}

				}else{

					if(m_Heart != null){
						m_Heart.Hit(fDamage, fX, fY);
						float fVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
						if(UserInfo.bSoundState)
							sound_pool.play(sound_couplethit,fVolume, fVolume, 0, 0, 1.0f);
					
						
						// Once proposed, the shield centres on the meeting node between the pair
						// rather than on this unit.
						CMapPosition vTarget = stage.listPos.get((int)m_path.byPathIndex[nPathIndex]);
						
						shield = new CShield(CoupleShieldData, vTarget.x, vTarget.y);

						shield.m_fOrgScale *= 1.5f;
						shield.SetLayer(m_nLayer);
						shield.SetBulletMark(fX, fY);
					}
				}

		}
		
		public CCouple_30(SpriteManager.STSpriteData data, CJunMemoryManager dm,
				float fPosX, float fPosY, CMovePathNode path) {
			super(data, dm, fPosX, fPosY, path);
			nType = 30;
		}

		@Override
		void visit(GL10 gl, float fScale) {
			
			// A unit still in its ready time is neither drawn nor moved.
			if(m_fReadyTime > 0)
				return;
			
			
			float fOffX = aimLayer.getPosition().x * (fScale - 1);
			float fOffY = aimLayer.getPosition().y * (fScale - 1);
			
			final float fX = (m_PosXY.x * fScale) - fOffX + (layerThis.m_BG.m_fOrgScrollX * fScale);
			final float fY = (m_PosXY.y * fScale) - fOffY + (layerThis.m_BG.m_fOrgScrollY * fScale);
			
			SpriteManager.SharedSPM().visitSprite(gl, m_data, nSelectedAni, nFrameCount, 
					m_fOrgScale * fScale * m_fDisScale, 
					fX, 
					fY, 	
					nAvata);
			
			if(shield != null){
				
				if(bProposed == false)
				{
					shield.SetPosition(m_PosXY.x, m_PosXY.y);
					shield.visit(gl, fScale);
				}else{
					CMapPosition vTarget = stage.listPos.get((int)m_path.byPathIndex[nPathIndex]);
					
					shield.SetPosition(vTarget.x, vTarget.y);
					shield.visit(gl, fScale);
					
				}
			}
		}
		
		boolean CreateLetterCouple(int nPosIndex)	{

			int n = listUnits.size();
			
			for(int i=0; i<n; i++)
			{
				CUnit obj = listUnits.get(i);
				if(obj != null && obj.nType == 32){
					// The partner's previous node is the one it last reached. obj.nPathIndex must
					// be at least 1 here.
					int nTargetIndex = obj.m_path.byPathIndex[obj.nPathIndex-1];
					if(nTargetIndex == nPosIndex){
						
						CMapPosition vPos = stage.listPos.get(nTargetIndex);

						bProposed = true;

						{
							// Any incoming facing collapses to 1 or 2, and the pair stands 5 units
							// either side of the meeting node.
							if(nSelectedAni == 1 || nSelectedAni == 4 || nSelectedAni == 5|| nSelectedAni == 8)
							{
								nSelectedAni = 1;
								nFrameCount = 0;
								m_PosXY.x = vPos.x + 5;
								m_PosXY.y = vPos.y;
							}else if(nSelectedAni == 2 || nSelectedAni == 3 || nSelectedAni == 6|| nSelectedAni == 7){
								nSelectedAni = 2;
								nFrameCount = 0;
								m_PosXY.x = vPos.x - 5;
								m_PosXY.y = vPos.y;
							}
						}
						
						// Every unit with nType 32 must be a CCouple_32, or this cast throws.
						CCouple_32 patner = (CCouple_32)obj;
						patner.SetPropose(this);
						return true;
					}
				}
			}
			
			return false;
		}
		
		public void CreateSaparate(int nSelectedAni) {
			
			CCouple_20_Separated sepMan = (CCouple_20_Separated)dmCouple_20_SepMan.GetData();
			sepMan.SetPath(m_path, nPathIndex, true);
			sepMan.nAvata = nAvata;
			// nAvata indexes the 12-entry solo sprite table, so it must lie in 0..11.
			sepMan.m_data = SoloManSpriteData[nAvata];
			CQues quesMan = (CQues)dmQues.GetData();
			
			sepMan.SetDir(nSelectedAni, false);
			
			
			int nIndex = m_path.byPathIndex[nPathIndex];
			
			int nLayer = 0;
			
			// Path markers 0 and 99 have no map position, so the unit keeps its own layer.
			// Otherwise the node's z is the layer.
			if(nIndex == 0 || nIndex == 99)
				nLayer = m_nLayer;
			else{
				CMapPosition vPos = stage.listPos.get(nIndex);
				nLayer = (int)vPos.z;
			}
			
			
			// The parameter shadows the field. For animation 0 or 11 and up, neither spawned
			// object gets a position or layer here.
			if(nSelectedAni == 1 || nSelectedAni == 5 || nSelectedAni == 9)
			{
				if(bProposed){
					// When proposed, the solo man takes the spot shifted 5 units toward the node,
					// where this unit stood beside its partner.
					sepMan.SetPosition(m_PosXY.x - 5, m_PosXY.y + 2);
					sepMan.SetLayer(nLayer);
					quesMan.SetPosition(m_PosXY.x - 5, m_PosXY.y + 2);
					quesMan.SetLayer(nLayer);
					sepMan.SetDir(1, false);
				}else{
					sepMan.SetPosition(m_PosXY.x , m_PosXY.y);
					sepMan.SetLayer(nLayer);
					quesMan.SetPosition(m_PosXY.x , m_PosXY.y);
					quesMan.SetLayer(nLayer);
				}
			}else if(nSelectedAni == 2 || nSelectedAni == 6 || nSelectedAni == 10)
			{

				if(bProposed){
					sepMan.SetPosition(m_PosXY.x + 5, m_PosXY.y + 2);
					sepMan.SetLayer(nLayer);
					quesMan.SetPosition(m_PosXY.x + 5, m_PosXY.y + 2);
					quesMan.SetLayer(nLayer);
					sepMan.SetDir(2, false);
				}else{
					sepMan.SetPosition(m_PosXY.x, m_PosXY.y);
					sepMan.SetLayer(nLayer);
					quesMan.SetPosition(m_PosXY.x , m_PosXY.y);
					quesMan.SetLayer(nLayer);
				}
					
				
			}else if(nSelectedAni == 3 || nSelectedAni == 7){
				
				if(bProposed){
					sepMan.SetPosition(m_PosXY.x + 5, m_PosXY.y - 2);
					sepMan.SetLayer(nLayer);
					quesMan.SetPosition(m_PosXY.x + 5, m_PosXY.y - 2);
					quesMan.SetLayer(nLayer);
				}else{
					sepMan.SetPosition(m_PosXY.x , m_PosXY.y);
					sepMan.SetLayer(nLayer);
					quesMan.SetPosition(m_PosXY.x, m_PosXY.y);
					quesMan.SetLayer(nLayer);
				}
				
			}else if(nSelectedAni == 4 || nSelectedAni == 8){
				
				if(bProposed){
					sepMan.SetPosition(m_PosXY.x - 5, m_PosXY.y - 2);
					sepMan.SetLayer(nLayer);
					quesMan.SetPosition(m_PosXY.x - 5, m_PosXY.y - 2);
					quesMan.SetLayer(nLayer);
				}else{
					sepMan.SetPosition(m_PosXY.x, m_PosXY.y);
					sepMan.SetLayer(nLayer);
					quesMan.SetPosition(m_PosXY.x, m_PosXY.y);
					quesMan.SetLayer(nLayer);
				}
				
			}
			
			

			listUnits.add(sepMan);
			listQues.add(quesMan);
			
		}
			
		@Override
		boolean FrameMove(float fElapsedTime) {
			boolean bContinue = true;

			if(targetmark != null){
				targetmark.m_PosXY.x = m_PosXY.x;
				targetmark.m_PosXY.y = m_PosXY.y + 12;
			}
			
			// Separation is handled before the ready-time countdown. It spawns the solo man and
			// question mark, drops one heart and removes this unit.
			if(m_bSeparate)
			{
				CreateSaparate(nSelectedAni);
				
				float fVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				if(UserInfo.bSoundState)
					sound_pool.play(sound_seperate,fVolume, fVolume, 0, 0, 1.0f);

				
				m_coupleCounter.DelHeart();
				
				return false;
			}
			
			if(m_fReadyTime > 0){
				m_fReadyTime -= fElapsedTime;
				return bContinue;
			}

			nFrameCount++;
			if(nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount){
				// Animation 0 plays once, then leads into 1. After a proposal, 1 and 2 lead into 9
				// and 10. Finishing 11 or above removes the unit.
				if(nSelectedAni==0){
					nSelectedAni = 1;
				}else if(nSelectedAni>=11)
				{
					m_coupleCounter.DelHeart();
					
					// The time bonus is granted only when no proposal took place.
					if(bProposed == false)
						m_attain.AddTimeCount(5000);
					
					return false;
				}else if(nSelectedAni == 1 && bProposed){
					nSelectedAni = 9;
				}else if(nSelectedAni == 2 && bProposed){
					nSelectedAni = 10;
				}
				nFrameCount = 0;
			}
			
			
			if(shield != null && shield.FrameMove(fElapsedTime) == false){
				shield = null;
			}
			
			
			if(nSelectedAni>=11)
				return bContinue;
			if(m_path == null)
				return bContinue;

			
			if(bProposed)
				return bContinue;
			
			
			if(m_fStay > 0){
				
				m_fStay -= fElapsedTime;
				
				
				return bContinue;
			}
			
			
			int nTargetIndex = m_path.byPathIndex[nPathIndex];
			if(nTargetIndex != 0 && nTargetIndex != 99){
				
				CMapPosition vTarget = stage.listPos.get(nTargetIndex);
				
				if(vTarget.x < m_PosXY.x){
					if(vTarget.y < m_PosXY.y){
						// The frame count resets only when facing changes, so a walk cycle keeps
						// playing across frames.
						if(nSelectedAni!=5)
							nFrameCount = 0;
						nSelectedAni = 5;
						m_bFlip = false;
					}else{
						if(nSelectedAni!=8)
							nFrameCount = 0;
						nSelectedAni = 8;
						m_bFlip = false;
					} 
				}else{
					if(vTarget.y < m_PosXY.y){
						if(nSelectedAni!=6)
							nFrameCount = 0;
						nSelectedAni = 6;
						m_bFlip = false;
					}else{
						if(nSelectedAni!=7)
							nFrameCount = 0;
						nSelectedAni = 7;
						m_bFlip = false;
					} 
				}
				
				CGPoint ptLength = new CGPoint();
				ptLength.set(vTarget.x - m_PosXY.x, vTarget.y - m_PosXY.y);
				float fLength = CJunMath.getJunVec2Length(ptLength);
				if(fLength <= m_fSpeed * fElapsedTime ){
					m_PosXY.x = vTarget.x;
					m_PosXY.y = vTarget.y;
					
					if(m_bBackDir == false){
						
						if(nPathIndex >= 12){
							return bContinue;
						}
						
						if(m_path.byPathIndex[nPathIndex+1] == 0){
							
							// A partner waiting at this end node turns the walk into a proposal,
							// and the unit stays put instead of turning back.
							if(CreateLetterCouple(m_path.byPathIndex[nPathIndex])){
								
								return bContinue;
							}
							
							m_bBackDir = true;
							// This -1 and the ++ below cancel. The unit targets the node it
							// already stands on, and from the next frame it steps back along the
							// path.
							nPathIndex-=1;
						}
						else
						 if(m_path.byPathIndex[nPathIndex+1] == 99){
							return false;
						}else{
							// the same node twice in a row means a pause there
							if(m_path.byPathIndex[nPathIndex] ==
									m_path.byPathIndex[nPathIndex+1])
							{
								m_fStay = 1.0f;
								// The pause animation is the node's dir plus one, so dir 0 gives
								// animation 1.
								nSelectedAni = vTarget.dir + 1;
							}
						}
						
						nPathIndex++;
					}else{
						if(m_bBackDir == true){
							if(nPathIndex > 0)
								nPathIndex--;
							else{
								nPathIndex++;
								m_bBackDir = false;
							}
						}
					}
					
				}else{
					CJunMath.JunVec2Normalize(ptLength);	
					

					
					m_PosXY.x += ptLength.x * fElapsedTime * m_fSpeed;
					m_PosXY.y += ptLength.y * fElapsedTime * m_fSpeed;
				}
			}

			return bContinue;
		}
		
		@Override
		void HeadHit(float fDamage, float fX, float fY)
		{
			// Once separated, head hits neither play the sound nor separate again.
			if(m_bSeparate == false)
			{
				float fVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				if(UserInfo.bSoundState)
					sound_pool.play(sound_letterhit,fVolume, fVolume, 0, 0, 1.0f);
				
				Separate();

			}
		}

		
		@Override
		boolean isDmgHit(final float fX, final float fY, final float fZ, final float fElapsedMove){
			
			boolean bResult = false;
			
			for(int i=0; i<spm.getDamageCount(m_data, nSelectedAni, nFrameCount); i++){
				SpriteManager.AEERECT rect = spm.getDamageArea(m_data, nSelectedAni, nFrameCount, i);
				// A missing rect ends the test as a miss, even if an earlier rect was checked.
				if(rect==null)	return false;
			

				// Damage rects are in sprite units scaled by both scales. Their y grows downward,
				// so it is subtracted from the unit's position.
				float fRectX = m_PosXY.x + rect.x * m_fOrgScale * m_fDisScale;
				float fRectY = m_PosXY.y - rect.y * m_fOrgScale * m_fDisScale;
				

				float fRectDX = fRectX + rect.dx * m_fOrgScale * m_fDisScale;
				float fRectDY = fRectY - rect.dy * m_fOrgScale * m_fDisScale;
				
				if(fX > fRectX && fX < fRectDX &&
					fY < fRectY && fY > fRectDY){
					// The depth test uses the distance moved this frame, so a fast shot still hits
					// between frames.
					if(Math.abs(m_fPosZ - fZ) < fElapsedMove){
						float fPosX = m_PosXY.x + ((fRectDX - fRectX)/2);
						float fPosY = m_PosXY.y + ((fRectY - fRectDY)/2);
						
						
						CLetter letter = (CLetter)dmLetters.GetData();
						letter.SetPosition(fPosX , fPosY );
						letter.SetLayer(m_nLayer);
						letter.Init();
						
						if(nType == 31)
							letter.SetAni(1);
						
						listLetters.add(letter);

						
						bResult = true;
						// Only the first rect hit spawns a letter.
						break;
					}
				}
			}

			
			return bResult;
		}
		

		@Override
		public void Separate(){
			
			super.Separate();
			
		}
	}

	class CCouple_32 extends CUnit {
		boolean  bProposed = false;
		CUnit m_patner = null;
		
		@Override
		void HeadHit(float fDamage, float fX, float fY)
		{
			Separate();
		}
		
		@Override
		void Hit(float fDamage, float fX, float fY)
		{
			if( bProposed == false ){
				float fVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				if (UserInfo.bSoundState) {
					sound_pool.play(sound_couplethit, fVolume, fVolume,	0, 0, 1.0f);
				}		
				shield = new CShield(GameLayer.this.CoupleShieldData,m_PosXY.x,m_PosXY.y);
				shield.m_fOrgScale = shield.m_fOrgScale * 1.5f; 
				shield.SetLayer(m_nLayer+1);
				shield.SetBulletMark(fX,fY);
			}else{
				// When proposed, hits go to the heart. With no heart, a hit has no effect.
				if(m_Heart != null)
				{
					m_Heart.Hit(fDamage, fX, fY);
					
					float fVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					if (UserInfo.bSoundState) {
						sound_pool.play(sound_couplethit, fVolume,fVolume, 0,0, 1.0f);
					}	
					
					// The partner's shield goes at the first point on this unit's path, not at the
					// partner's position.
					CMapPosition vTarget = stage.listPos.get((int) m_path.byPathIndex[0]);
					m_patner.shield = new CShield(GameLayer.this.CoupleShieldData,vTarget.x,vTarget.y);
					m_patner.shield.m_fOrgScale = m_patner.shield.m_fOrgScale * 1.5f; 
					m_patner.shield.SetLayer(m_nLayer + 1);
					m_patner.shield.SetBulletMark(fX,fY);
					
				}
			}
		}

		@Override
		public void Separate() {
			// Separation spreads to the partner, so both halves split together.
			super.Separate();
			
			if(m_patner != null)
			{
				m_patner.Separate();
			}		
		}


		public CCouple_32(SpriteManager.STSpriteData data, CJunMemoryManager dm,
				float fPosX, float fPosY, CMovePathNode path) {
			super(data, dm, fPosX, fPosY, path);
			nType = 32;
		}
		
		@Override
		void visit(GL10 gl,float fScale)
		{
			if(m_fReadyTime<=0.0f)
			{
				// Scaling is about the aim layer's position. For example, aim x 100, scale 1.5 and
				// position 200 give an offset of 50 and a drawn x of 300 - 50 + scroll * 1.5.
				float fOffX = aimLayer.getPosition().x*(fScale-1.0f);
				float fOffY = aimLayer.getPosition().y*(fScale-1.0f);
				float fX = m_PosXY.x * fScale - fOffX + layerThis.m_BG.m_fOrgScrollX *fScale;
				float fY = m_PosXY.y * fScale - fOffY + layerThis.m_BG.m_fOrgScrollY *fScale;
				SpriteManager.SharedSPM().visitSprite(gl, m_data, nSelectedAni, nFrameCount, m_fOrgScale*fScale*m_fDisScale,fX,fY, nAvata);
				if(m_Heart != null)
				{
					m_Heart.visit(gl,fScale);
				}			
				if(shield != null && bProposed == false)
				{
					shield.SetPosition(m_PosXY.x, m_PosXY.y);
					shield.visit(gl, fScale);
				}
			}
		}
		

		public void CreateSaparate(int _nSelectedAni) {
					
				//분리
				CCouple_20_Separated sepWoman = (CCouple_20_Separated) dmCouple_20_SepWoman
						.GetData();
				
				sepWoman.nAvata = nAvata;
				sepWoman.m_data = SoloWomanSpriteData[nAvata];
				sepWoman.SetDir(_nSelectedAni, false);
				sepWoman.SetPath(m_path, nPathIndex, false);
				sepWoman.nAvata = nAvata;
				CQues quesWoman = (CQues) dmQues.GetData();
				
				int nIndex = m_path.byPathIndex[nPathIndex];
				int nLayer;
				// Entries 0 and 99 have no map position, so the pieces keep this unit's layer;
				// otherwise the layer comes from that point's z.
				if( nIndex == 0 || nIndex == 99){
					nLayer = m_nLayer;
				}
				else {
					CMapPosition vPos = stage.listPos.get(nIndex);
					nLayer = (int)vPos.z; 
				}
				
				// Facing pairs 1/5, 2/6, 3/7 and 4/8 share one offset, which is only applied when
				// proposed. For any other animation the new pieces get no position or layer here.
				if( _nSelectedAni == 1 || _nSelectedAni == 5 ) 
				{
					if( bProposed == true ){
						sepWoman.SetPosition(m_PosXY.x + 5.0f, m_PosXY.y - 2.0f);
						sepWoman.SetLayer(nLayer);
						quesWoman.SetPosition(m_PosXY.x + 5.0f, m_PosXY.y - 2.0f);
						quesWoman.SetLayer(nLayer);						
					}
					else {
						sepWoman.SetPosition(m_PosXY.x, m_PosXY.y);
						sepWoman.SetLayer(nLayer);
						quesWoman.SetPosition(m_PosXY.x, m_PosXY.y);
						quesWoman.SetLayer(nLayer);
					}
				}
				else if( _nSelectedAni == 2 || _nSelectedAni == 6 )
				{
					if( bProposed == true ){
						sepWoman.SetPosition(m_PosXY.x - 5.0f, m_PosXY.y - 2.0f);
						sepWoman.SetLayer(nLayer);
						quesWoman.SetPosition(m_PosXY.x - 5.0f, m_PosXY.y - 2.0f);
						quesWoman.SetLayer(nLayer);						
					}
					else {
						sepWoman.SetPosition(m_PosXY.x, m_PosXY.y);
						sepWoman.SetLayer(nLayer);
						quesWoman.SetPosition(m_PosXY.x, m_PosXY.y);
						quesWoman.SetLayer(nLayer);
					}
				}
				else if( _nSelectedAni == 3 || _nSelectedAni == 7 )
				{
					if( bProposed == true ){
						sepWoman.SetPosition(m_PosXY.x - 5.0f, m_PosXY.y + 2.0f);
						sepWoman.SetLayer(nLayer);
						quesWoman.SetPosition(m_PosXY.x - 5.0f, m_PosXY.y + 2.0f);
						quesWoman.SetLayer(nLayer);
					}
					else {
						sepWoman.SetPosition(m_PosXY.x, m_PosXY.y);
						sepWoman.SetLayer(nLayer);
						quesWoman.SetPosition(m_PosXY.x, m_PosXY.y);
						quesWoman.SetLayer(nLayer);
					}
				}
				else if( _nSelectedAni == 4 || _nSelectedAni == 8 )
				{
					if( bProposed == true ){
						sepWoman.SetPosition(m_PosXY.x + 5.0f, m_PosXY.y + 2.0f);
						sepWoman.SetLayer(nLayer);
						quesWoman.SetPosition(m_PosXY.x + 5.0f, m_PosXY.y + 2.0f);
						quesWoman.SetLayer(nLayer);						
					}
					else {
						sepWoman.SetPosition(m_PosXY.x, m_PosXY.y);
						sepWoman.SetLayer(nLayer);
						quesWoman.SetPosition(m_PosXY.x, m_PosXY.y);
						quesWoman.SetLayer(nLayer);
					}
				}

				
				listUnits.add(sepWoman);
				listQues.add(quesWoman);
		}
		
		@Override
		boolean FrameMove(float fElapsedTime)
		{
			boolean bRet = true;
			
			// The target mark follows 12 units above the couple.
			if(targetmark != null) // targetmark가 있다는것은 타겟으로 선택되었다는 소리
			{
				targetmark.m_PosXY.x = m_PosXY.x;
				targetmark.m_PosXY.y = m_PosXY.y + 12; //타겟마크의 위치도 조절
			}		
			
			//분리 애니메이션
			if(m_bSeparate)
			{				
				CreateSaparate(nSelectedAni);
				bRet = false;
			}
			else if(m_fReadyTime>0.0f)
			{
				m_fReadyTime-=fElapsedTime;
			}
			else if( bProposed == false ){
				nFrameCount++;
				if( nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount )
				{
					// If not proposed, finishing animation 7 or 8 adds 5000 to m_attain's time
					// count before the unit ends.
					if(nSelectedAni == 7 || nSelectedAni == 8 )
					{
						m_attain.AddTimeCount(5000.0f);
						return false;
					}
					
					if( nSelectedAni == 0 )
						nSelectedAni = 1;

					nFrameCount = 0; //애니메이션이 끝났으면 초기화
				}
				
				if(shield!=null)
				{
					if(!shield.FrameMove(fElapsedTime))
					{
						shield = null;
					}
				}
			}
			else {
				//프로포즈 된 상태
				if( m_patner != null )
				{
					nFrameCount++;
					if( nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount )
					{
						// Finishing the end animations 7 or 8 detaches the heart and ends the unit
						// by returning false.
						if(nSelectedAni == 7 || nSelectedAni == 8)
						{
							if(m_Heart != null)
							{
								m_Heart.SetParent(null);
								m_Heart = null;
							}
							return false;
						}
						
						// The proposal chain 1→3→5 or 2→4→6 only advances while the partner plays
						// animation 9 or 10. Reaching 5 or 6 creates a heart and gives it to the
						// partner, shifted 5 toward it.
						if( m_patner.nSelectedAni == 9 || m_patner.nSelectedAni == 10 )
						{
							if( nSelectedAni == 1 ){
								nSelectedAni = 3;
							}
							else if(nSelectedAni == 2){
								nSelectedAni = 4;
							}
							else if( nSelectedAni == 3 ){
								nSelectedAni = 5;
								CBaseHeart heart = CreateHeart(this, 0, 16.0f);
								heart.m_PosXY.x -= 5.0f;
								m_patner.m_Heart = heart;
							}
							else if(nSelectedAni == 4){
								nSelectedAni = 6;
								CBaseHeart heart = CreateHeart(this, 0, 16.0f);
								heart.m_PosXY.x += 5.0f;
								m_patner.m_Heart = heart;
							}
						}
						nFrameCount = 0; //이 애니메이션이 끝났으면 초기화
					}
				}
			}
			return bRet;
		}

		void SetPropose(CUnit patner) {
			m_patner = patner;
			bProposed = true;
			
			// Partner type 30 selects the letter sprites and type 31 the flower sprites, indexed
			// by the partner's avatar.
			if( patner.nType == 30 ){
				m_data = Couple32LetterSpriteData[patner.nAvata];
			}
			
			if( patner.nType == 31 ){
				m_data = Couple32FlowerSpriteData[patner.nAvata];
			}
			
			// The unit moves 5 to the side opposite the partner's facing, turns toward it and
			// restarts its animation.
			if( patner.nSelectedAni == 1 ){
				m_PosXY.x -= 5.0f;
				m_PosXY.y = patner.m_PosXY.y + 0.1f;
				nSelectedAni = 2;
				nFrameCount = 0;
			}
			
			if( patner.nSelectedAni == 2){
				m_PosXY.x += 5.0f;
				m_PosXY.y = patner.m_PosXY.y + 0.1f;
				nSelectedAni = 1;
				nFrameCount = 0;
			}

			// Proposed couples never draw or advance a shield, so any current one is dropped.
			if(shield!=null)
			{
				shield = null;
			}
		}
	}

	class CCouple_Event1 extends CUnit {
		
		float m_fWeekTime = 0.0f;
		
		public CCouple_Event1(SpriteManager.STSpriteData data, float fX, float fY) {
			super(data, null, fX, fY, null);
			
			CMovePathNode path = new  CMovePathNode();
			for(int i=0;i<12;i++)
			{
				path.byPathIndex[i]=99;
			}
			// The path visits points 51, 52 and 53. All other slots hold the 99 end marker.
			path.byPathIndex[0] = 51;
			path.byPathIndex[1] = 52;
			path.byPathIndex[2] = 53;
			SetPath(path);
			
			nType = 100;
			m_fSpeed = 10.0f;
			
			// The sprite is loaded once and then reused by every later event couple.
			if(Event1SteelHeartSpriteData==null)
				Event1SteelHeartSpriteData =  UserInfo.getCachedSprite("sprite/1010.app");
			m_Heart = new CEvent1_SteelHeart(Event1SteelHeartSpriteData);
			m_Heart.SetHP(1.0f);
			m_Heart.SetAni(7);
			listHearts.add(m_Heart);
			m_Heart.SetParent(this);
		}		
		
		@Override
		void Hit(float fDamage, float fX, float fY)
		{
			// Hits only raise a shield, a miss effect and the sound while the heart exists.
			if( m_Heart != null ){
				shield = new CShield(GameLayer.this.CoupleShieldData,m_PosXY.x,m_PosXY.y);
				shield.m_fOrgScale = shield.m_fOrgScale * 1.5f; // 디폴트의 1.5
				
				listJombieMiss.add(new CJombieMiss(JombieMissSpriteData, fX, fY));
				float fVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				if (UserInfo.bSoundState) {
					sound_pool.play(sound_bound, fVolume*2.0f, fVolume*2.0f, 0, 0, 1.0f);
				}		
			}
		}
		
		@Override
		void Relese()
		{
			super.Relese();
			
			if(m_Heart != null)
			{
				m_Heart.SetParent(null);
				GameLayer.this.layerThis.m_coupleCounter.DelHeart();
				m_Heart = null;
			}
		}
		
		@Override
		boolean FrameMove(float fElapsedTime)
		{
			boolean bRet = true;
			
			if(targetmark != null) // targetmark가 있다는것은 타겟으로 선택되었다는 소리
			{
				targetmark.m_PosXY.x = m_PosXY.x;
				targetmark.m_PosXY.y = m_PosXY.y + 12; //타겟마크의 위치도 조절
			}			
			
			//분리 애니메이션
			if(m_bSeparate)
			{
				CreateSaparateCouple(nSelectedAni, m_bFlip);
				float fVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				if (UserInfo.bSoundState) {
					sound_pool.play(sound_seperate, fVolume, fVolume,
							0, 0, 1.0f);
				}				
				// The heart is nulled right after the counter is decremented, so the null check in
				// Relese keeps the same unit from decrementing it twice.
				m_coupleCounter.DelHeart();
				if(m_Heart != null)
				{
					m_Heart.SetParent(null);
					m_Heart = null;
				}
				
				return false;
			}

			nFrameCount++;	
			if(m_fWeekTime>0.0f)
			{
				m_fWeekTime-=fElapsedTime;
			}
			
			if(nFrameCount>=m_data.pAni[nSelectedAni].frameLinkCount) //패턴이 끝났다면
			{
				if(nSelectedAni==0)
				{
					nSelectedAni = 1;
				}
				else if(nSelectedAni==5)
				{
					nSelectedAni = 6;
					m_fWeekTime = 2.0f;
				}
				else if(nSelectedAni==6&&m_fWeekTime<=0.0f)
				{
					//이동
					nSelectedAni = 1;
					//하트 애니메이션 변경
					m_Heart.SetAni(6);
				}
				nFrameCount = 0; // 프레임 카운트 초기화
			}
		
			
			//목적지가 없다면
			if(m_path == null)
				return true;
						
			
			// While staying, animation still advances but movement and shield updates are skipped.
			if(m_fStay>0.0f)
			{
				m_fStay-=fElapsedTime;
				return true;
			}
			
			//가야할 곳이 정해졌다면 이동한다
			int nTargetIndex = m_path.byPathIndex[nPathIndex];
			// Path entries 0 and 99 mean no target, so no movement or layer change happens for
			// them.
			if( nTargetIndex != 0 && nTargetIndex != 99  )
			{
				CMapPosition vTarget = stage.listPos.get(nTargetIndex);
				
				//가야할 곳까지의 거리
				CGPoint ptLength = new CGPoint();
				ptLength.set(vTarget.x-m_PosXY.x,vTarget.y-m_PosXY.y);
				float fLength = CJunMath.getJunVec2Length(ptLength);
				
				// Snap to the target once this frame's step would reach or pass it, so the unit
				// never overshoots. For example, speed 10 and a 0.05 s frame give a 0.5 step, so
				// any remaining distance of 0.5 or less snaps.
				if( fLength <= m_fSpeed*fElapsedTime )
				{
					m_PosXY.x = vTarget.x;
					m_PosXY.y = vTarget.y;
					
					// When m_bBackDir is set the unit still snaps to the target but never advances
					// nPathIndex, so it stays on that point.
					if( m_bBackDir == false )
					{
						// Entry 99 marks the end of the path; the constructor fills every unused
						// slot with it, so the lookahead stays inside the 12-byte array. On
						// reaching the last real point the unit returns false instead of
						// advancing.
						if( m_path.byPathIndex[nPathIndex+1] == 99)
						{
							return false;
						}
						nSelectedAni = 5;
						m_Heart.SetAni(8);

						nPathIndex++;
					}

				}
				else {
					CJunMath.JunVec2Normalize(ptLength);
					m_PosXY.x+= ptLength.x*fElapsedTime*m_fSpeed;
					m_PosXY.y+= ptLength.y*fElapsedTime*m_fSpeed;
				}
				// The draw layer is the integer part of the current target's z, and the heart is
				// kept on the same layer.
				if( m_nLayer != (int)stage.listPos.get((int)m_path.byPathIndex[nPathIndex]).z )
				{
					m_nLayer = (int)stage.listPos.get((int)m_path.byPathIndex[nPathIndex]).z;

					if(m_Heart!=null)
					{
						m_Heart.m_nLayer = m_nLayer;
					}
				}
			}
			if(m_Heart!=null)
			{
				//하트의 방향을 맞춰줌
				if(m_bFlip)
				{
					m_Heart.SetFlip(true);
				}
				else {
					m_Heart.SetFlip(false);
				}
			}
			
			if(shield!=null)
			{
				if(!shield.FrameMove(fElapsedTime))
				{
					shield = null;
				}
			}
			return bRet;
		}
		
		private void CreateSaparateCouple(int _nSelectedAni,boolean m_bFlip) {
			
			//분리
			CCouple_20_Separated sepMan = (CCouple_20_Separated) dmCouple_20_SepMan
					.GetData();	
			
			sepMan.SetPath(m_path, nPathIndex, true);
			
			sepMan.nAvata = 7;
			sepMan.m_data = SoloManSpriteData[7];
			CQues quesMan = (CQues) dmQues.GetData();
			
			CCouple_20_Separated sepWoman = (CCouple_20_Separated) dmCouple_20_SepWoman
					.GetData();
			// The woman uses sprite set 7, but her nAvata ends as this unit's avatar because the
			// last assignment wins.
			sepWoman.nAvata = nAvata;
			sepWoman.nAvata = 7;
			sepWoman.m_data = SoloWomanSpriteData[7];
			sepMan.SetDir(4, m_bFlip);
			sepWoman.SetDir(4, m_bFlip);
			sepWoman.SetPath(m_path, nPathIndex, false);
			sepWoman.nAvata = nAvata;
			CQues quesWoman = (CQues) dmQues.GetData();
			
			int nIndex = m_path.byPathIndex[nPathIndex];
			int nLayer;
			if( nIndex == 0 || nIndex == 99){
				nLayer = m_nLayer;
			}
			else {
				CMapPosition vPos = stage.listPos.get(nIndex);
				nLayer = (int)vPos.z; 
			}
			
			
			{
				// The man is placed 5 left and 2 below the couple, the woman 5 right and 2 above.
				// Each question mark shares its piece's spot.
				sepMan.SetPosition(m_PosXY.x + -5.0f, m_PosXY.y - 2.0f);
				sepMan.SetLayer(nLayer);
				
				quesMan.SetPosition(m_PosXY.x + -5.0f, m_PosXY.y - 2.0f);
				quesMan.SetLayer(nLayer);
				sepWoman.SetPosition(m_PosXY.x + 5.0f, m_PosXY.y + 2.0f);
				sepWoman.SetLayer(nLayer);
				quesWoman.SetPosition(m_PosXY.x + 5.0f, m_PosXY.y + 2.0f);
				quesWoman.SetLayer(nLayer);						
			}
			
			listUnits.add(sepMan);
			listQues.add(quesMan);
			listUnits.add(sepWoman);
			listQues.add(quesWoman);
		}
	}

    class CCouple_Event1_Trap extends CUnit {
        CCSprite sprTrap=null;
        float m_fWeekTime=0;
        public CCouple_Event1_Trap(SpriteManager.STSpriteData data, float fX, float fY) {
            super(data, null,fX, fY,null);

            CMovePathNode path=new CMovePathNode();
            // All 12 slots are filled with the end marker first, so the path runs 54, 55, 56 and
            // then stops.
            for (int i=0;i<12;i++)
                path.byPathIndex[i]=99;
            path.byPathIndex[0]=54;
            path.byPathIndex[1]=55;
            path.byPathIndex[2]=56;
            SetPath(path);


            m_fSpeed=10;

            sprTrap=CCSprite.sprite("sprite/62.png");
            sprTrap.setPosition(454,GameLayer.this.height -270);
        }
        /**
         * The heart is cleared after it is detached, so a second call does not decrement the
         * couple counter again.
         */
        void Relese() {
            super.Relese();
            if (m_Heart!=null)
            {
                m_Heart.SetParent(null);
                layerThis.m_coupleCounter.DelHeart();
                m_Heart=null;
            }
        }
        void visit(GL10 gl,float fScale) {
            // Scale 2 gives (2/8) * 1.5 = 0.375.
            sprTrap.setScale((fScale/8f)*1.5f);
            float fOffX=aimLayer.getPosition().x*(fScale-1);
            float fOffY=aimLayer.getPosition().y*(fScale-1);
            // The trap is fixed at map point (454, height-270), scaled, shifted by the aim layer's
            // zoom offset and scrolled with the background. For example, scale 2 with aim x 100
            // gives 908 - 100 + 2 * scrollX.
            float fX=454*fScale-fOffX+layerThis.m_BG.m_fOrgScrollX*fScale;
            float fY=(GameLayer.this.height -270)*fScale-fOffY+layerThis.m_BG.m_fOrgScrollY*fScale;

            sprTrap.setPosition(fX, fY);
            sprTrap.visit(gl);
            super.visit(gl, fScale);
        }
        @Override
        boolean FrameMove(float fElapsedTime) {
            nFrameCount++;
            // The weak timer counts down every frame, before the path checks, so it also runs out
            // while the unit stays or has no path.
            if (m_fWeekTime >0) m_fWeekTime-=fElapsedTime;
            if (nFrameCount>=m_data.pAni[nSelectedAni].frameLinkCount)
            {
                // Animation 1 loops until the weak time has run out. Only then does the unit go
                // back to animation 0, at the end of a loop.
                if (nSelectedAni==1 && m_fWeekTime <= 0) nSelectedAni=0;
                nFrameCount=0;
            }

            if (m_path == null) return true;

            if (m_fStay > 0)
            {
                m_fStay -= fElapsedTime;
                return true;
            }

            int nTargetIndex = m_path.byPathIndex[nPathIndex];
            // Waypoint 99 marks the end of the path and 0 means no target. Neither one moves the
            // unit.
            if (nTargetIndex != 0 && nTargetIndex != 99)
            {
                CMapPosition vTarget = stage.listPos.get(nTargetIndex);
                CGPoint ptLength=new CGPoint();
                ptLength.set(vTarget.x - m_PosXY.x, vTarget.y - m_PosXY.y);

                float fLength = CJunMath.getJunVec2Length(ptLength);
                // The unit snaps to the waypoint once it is within one frame's step. For example,
                // speed 10 and 0.1 s elapsed gives a step of 1 unit.
                if (fLength <= m_fSpeed * fElapsedTime)
                {
                    m_PosXY.x = vTarget.x;
                    m_PosXY.y = vTarget.y;

                    // When moving backwards the index never advances, so the unit stays on this
                    // waypoint.
                    if (!m_bBackDir)
                    {
                        // This reads one slot past the current one, so the 12-slot path must
                        // contain a 99 after the last real waypoint.
                        if (m_path.byPathIndex[nPathIndex + 1] == 99)
                            return false;

                        // the trap point weakens the couple for a while
                        if (m_path.byPathIndex[nPathIndex+1]==56)
                        {
                            nSelectedAni=1;
                            m_fWeekTime=4;
                        }

                        nPathIndex++;
                    }
                }
                else
                {
                    // While weakened the unit stays where it is. It can still reach a waypoint
                    // that is already within one step.
                    if (m_fWeekTime <= 0) {
                        CJunMath.JunVec2Normalize(ptLength);
                        m_PosXY.x += ptLength.x * fElapsedTime * m_fSpeed;
                        m_PosXY.y += ptLength.y * fElapsedTime * m_fSpeed;
                    }
                }

                // The draw layer follows the z of the current target waypoint, and the heart is
                // kept on the same layer.
                if (m_nLayer != (int)stage.listPos.get((int)m_path.byPathIndex[nPathIndex]).z)
                {
                    m_nLayer = (int)stage.listPos.get((int)m_path.byPathIndex[nPathIndex]).z;
                    if (m_Heart!=null) m_Heart.m_nLayer= m_nLayer;
                }
            }

            if (m_Heart!=null)
            {
                if (m_bFlip)  m_Heart.SetFlip(true);
                else m_Heart.SetFlip(false);

            }
            if (shield!=null)
                if (!shield.FrameMove(fElapsedTime)) shield=null;
            return true;
        }
    }

    class CCouple_Event2 extends CUnit {
        @Override
        void Hit(float fDamage, float fX,float fY) {
            // Only animations 0 and 1 react to hits. After the split the unit is in animation 2
            // and a hit does nothing.
            if (nSelectedAni < 2)
            {
                shield=null;
                // Each hit replaces the shield, which restarts its effect at the current position.
                shield = new CShield(CoupleShieldData, m_PosXY.x,m_PosXY.y);
                shield.m_fOrgScale*=1.5f;

                listJombieMiss.add(new CJombieMiss(JombieMissSpriteData,fX, fY));

                float volume=m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (UserInfo.bSoundState) sound_pool.play(sound_bound,volume*2,volume*2,0,0,1f);
            }
        }
        public CCouple_Event2(SpriteManager.STSpriteData data, float fX,float fY) {
            super(data, null, fX, fY,null);

            // Type 100 is kept until the split sets it back to 0.
            nType=100;
        }
        void Relese() {
            super.Relese();
        }
        @Override
        boolean FrameMove(float fElapsedTime) {
            if (targetmark!=null) {
                targetmark.m_PosXY.x = m_PosXY.x;
                targetmark.m_PosXY.y = m_PosXY.y + 12;
            }
            if (shield!=null)
                if (!shield.FrameMove(fElapsedTime)) shield=null;

            nFrameCount++;
            if (nFrameCount>=m_data.pAni[nSelectedAni].frameLinkCount)
            {
                // When the hit animation finishes, the couple splits once. The mark and shield are
                // dropped, an Event2_2 unit is spawned in the same place, and nType goes back to
                // 0.
                if (nSelectedAni==1)  {
                    if (targetmark!=null) {
                        listTargetMark.remove(targetmark);
                        targetmark=null;
                    }
                    if (shield!=null) shield=null;


                    CCouple_Event2_2 couple = new CCouple_Event2_2(EventCouple2SpriteData, m_PosXY.x, m_PosXY.y);
                    listUnits.add(couple);

                    nSelectedAni=2;
                    nType=0;
                    m_coupleCounter.DelHeart();
                    float volume=m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    if (UserInfo.bSoundState) sound_pool.play(sound_solohit,volume,volume,0,0,1f);
                }
                nFrameCount=0;
            }


            if (m_path == null) return true;

            if (m_fStay > 0)
            {
                m_fStay -= fElapsedTime;
                return true;
            }

            int nTargetIndex = m_path.byPathIndex[nPathIndex];
            if (nTargetIndex != 0 && nTargetIndex != 99)
            {
                CMapPosition vTarget = stage.listPos.get(nTargetIndex);
                CGPoint ptLength=new CGPoint();
                ptLength.set(vTarget.x - m_PosXY.x, vTarget.y - m_PosXY.y);

                float fLength = CJunMath.getJunVec2Length(ptLength);
                if (fLength <= m_fSpeed * fElapsedTime)
                {
                    m_PosXY.x = vTarget.x;
                    m_PosXY.y = vTarget.y;

                    if (!m_bBackDir)
                    {
                        if (m_path.byPathIndex[nPathIndex + 1] == 99)
                            return false;


                        nSelectedAni=5;
                        m_Heart.SetAni(8);
                        nPathIndex++;
                    }
                }
                else
                {
                    CJunMath.JunVec2Normalize(ptLength);
                    m_PosXY.x += ptLength.x * fElapsedTime * m_fSpeed;
                    m_PosXY.y += ptLength.y * fElapsedTime * m_fSpeed;
                }

                if (m_nLayer != (int)stage.listPos.get((int)m_path.byPathIndex[nPathIndex]).z)
                {
                    m_nLayer = (int)stage.listPos.get((int)m_path.byPathIndex[nPathIndex]).z;
                    if (m_Heart!=null) m_Heart.m_nLayer= m_nLayer;
                }
            }

            if (m_Heart!=null)
            {
                if (m_bFlip)  m_Heart.SetFlip(true);
                else m_Heart.SetFlip(false);

            }
            return true;
        }
        /**
         * The m_bFlip parameter hides the field, so the caller's value sets both directions.
         */
        private void CreateSaparateCouple(int nSelectedAni, boolean m_bFlip) {

            CCouple_20_Separated sepMan = (CCouple_20_Separated)dmCouple_20_SepMan.GetData();
            sepMan.SetPath(m_path,nPathIndex,true);
            sepMan.nAvata =7;
            sepMan.m_data=SoloManSpriteData[7];

            CQues quesMan= (CQues)dmQues.GetData();

            CCouple_20_Separated sepWoman= (CCouple_20_Separated)dmCouple_20_SepWoman.GetData();
            sepWoman.nAvata =nAvata;
            sepWoman.nAvata=7;
            sepWoman.m_data=SoloWomanSpriteData[7];

            sepMan.SetDir(4,m_bFlip);
            sepWoman.SetDir(4,m_bFlip);
            sepWoman.SetPath(m_path,nPathIndex,false);
            sepWoman.nAvata =nAvata;

            CQues quesWoman= (CQues)dmQues.GetData();


            int nLayer=m_nLayer;
            // The layer comes from the current waypoint's z. It falls back to the unit's own layer
            // when the index is 0 or 99.
            int nIndex=m_path.byPathIndex[nPathIndex];
            if (nIndex != 0 && nIndex != 99)
            {
                CMapPosition vPos = stage.listPos.get(nIndex);
                nLayer=(int)vPos.z;
            }

            // Man and woman are placed 10 apart horizontally and 4 apart vertically around the
            // couple, each with a marker at the same spot.
            sepMan.SetPosition(m_PosXY.x-5,m_PosXY.y-2);
            sepMan.SetLayer(nLayer);
            quesMan.SetPosition(m_PosXY.x-5,m_PosXY.y-2);
            quesMan.SetLayer(nLayer);

            sepWoman.SetPosition(m_PosXY.x+5,m_PosXY.y+2);
            sepWoman.SetLayer(nLayer);
            quesWoman.SetPosition(m_PosXY.x+5,m_PosXY.y+2);
            quesWoman.SetLayer(nLayer);

            listUnits.add(sepMan);
            listQues.add(quesMan);
            listUnits.add(sepWoman);
            listQues.add(quesWoman);
        }
    }
    class CCouple_Event2_2 extends CUnit {
        float fKillTime=0;
        public CCouple_Event2_2(SpriteManager.STSpriteData data, float fX,float fY) {
            super(data, null, fX, fY,null);

            CMovePathNode path=new CMovePathNode();
            for (int i=0;i<12;i++) path.byPathIndex[i]=99;
            // The path is 90 and then 91, followed by the 99 end marker.
            path.byPathIndex[0]=90;
            path.byPathIndex[1]=91;
            SetPath(path);
            nType=100;
            nSelectedAni=3;
            m_fSpeed=20;
            // The unit ends after 3 seconds even if it has not finished its path.
            fKillTime=3;
        }
        void Relese() {
            super.Relese();
            if (m_Heart!=null) {
                m_Heart.SetParent(null);
                layerThis.m_coupleCounter.DelHeart();

                m_Heart=null;
            }
        }
        @Override
        boolean FrameMove(float fElapsedTime) {
            // The timer is checked first, so an expired unit returns false before it moves or
            // animates.
            fKillTime-=fElapsedTime;
            if (fKillTime<=0) return false;

            if (targetmark!=null) {
                targetmark.m_PosXY.x = m_PosXY.x;
                targetmark.m_PosXY.y = m_PosXY.y + 12;
            }
            nFrameCount++;
            if (nFrameCount>=m_data.pAni[nSelectedAni].frameLinkCount)
            {
                nFrameCount=0;
            }

            if (m_path == null) return true;

            int nTargetIndex = m_path.byPathIndex[nPathIndex];
            // With no valid target the unit just waits for the kill timer.
            if (nTargetIndex == 0 || nTargetIndex == 99) return true;

            CMapPosition vTarget = stage.listPos.get(nTargetIndex);
            CGPoint ptLength=new CGPoint();
            ptLength.set(vTarget.x - m_PosXY.x, vTarget.y - m_PosXY.y);

            float fLength = CJunMath.getJunVec2Length(ptLength);
            if (fLength <= m_fSpeed * fElapsedTime)
            {
                m_PosXY.x = vTarget.x;
                m_PosXY.y = vTarget.y;

                // This returns false only when the following slot is the end marker.
                if (m_path.byPathIndex[nPathIndex + 1] == 99)
                    return false;

            }
            else
            {

                CJunMath.JunVec2Normalize(ptLength);
                m_PosXY.x += ptLength.x * fElapsedTime * m_fSpeed;
                m_PosXY.y += ptLength.y * fElapsedTime * m_fSpeed;
            }

            return true;
        }
    }
    class CCouple_Event2_Trap extends CUnit {
        CUnit m_target=null;
        public CCouple_Event2_Trap(SpriteManager.STSpriteData data, float fX, float fY) {
            super(data, null, fX, fY,null);
        }
        /**
         * This must be called before the hit animation ends, because FrameMove uses m_target then.
         */
        void SetTarget(CUnit target)
        {
            m_target=target;
            // The trap sits one layer above its target.
            SetLayer(target.m_nLayer+1);
        }
        void HeadHit(float fDamage, float fX,float fY) {
            // Only the idle animation starts a hit, so repeated hits do not restart it or replay
            // the sound.
            if (nSelectedAni==0)
            {
                nSelectedAni=1;
                nFrameCount=0;
                float volume=m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (UserInfo.bSoundState)
                    sound_pool.play(sound_jombihit,volume*2,volume*2,0,0,1f);
            }
        }
        void visit(GL10 gl,float fScale) {
            super.visit(gl, fScale);
        }
        void Relese() {
            super.Relese();
        }
        @Override
        boolean FrameMove(float fElapsedTime) {
            nFrameCount++;
            if (nFrameCount>=m_data.pAni[nSelectedAni].frameLinkCount)
            {
                // When the hit animation finishes, the target is switched to animation 1 and the
                // trap reports false.
                if (nSelectedAni==1)
                {
                    m_target.SetAni(1);
                    return false;
                }
                nFrameCount=0;
            }
            return true;
        }

    }

	/**
	 * Untextured 800x480 quad drawn as a single colour, for example to tint the whole screen.
	 */
	class CFillter {
		FloatBuffer vertexes;
		FloatBuffer colors;
		float[] transformGL_ = new float[16];
		CGAffineTransform transform_;
		float m_fRed,m_fGreen,m_fBlue,m_fAlpha;
		
		
		public void SetColor(float fRed,float fGreen,float fBlue,float fAlpha)
		{
			// Each of the four quad corners gets the same RGBA, giving 4 x 4 = 16 floats, which
			// fills the buffer exactly. Rewinding afterwards lets this be called again without
			// overflowing it.
			colors.put(fRed).put(fGreen).put(fBlue).put(fAlpha);
			colors.put(fRed).put(fGreen).put(fBlue).put(fAlpha);
			colors.put(fRed).put(fGreen).put(fBlue).put(fAlpha);
			colors.put(fRed).put(fGreen).put(fBlue).put(fAlpha);
			
			colors.position(0);
			
		}
		
		public void visit(GL10 gl,float fOrgScale,float fScale)
		{
			gl.glPushMatrix();
			
			
			transform_.setToIdentity();
		
			transform_.translate( 0, 0 );
			transform_.scale( 1, 1 );

			CGAffineTransform.CGAffineToGL( transform_, transformGL_ );
			gl.glMultMatrixf( transformGL_, 0 );
			
			// Texturing is turned off only for this untextured quad and turned back on afterwards,
			// so the sprites drawn next still find it enabled.
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisable(GL10.GL_TEXTURE_2D);
			
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0 , vertexes);  
		    gl.glColorPointer( 4, GL10.GL_FLOAT, 0, colors );

		    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0,4);
			
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glEnable(GL10.GL_TEXTURE_2D);
		    
			
		    gl.glPopMatrix();
			
		}
		
		public CFillter(float fRed,float fGreen,float fBlue,float fAlpha)
		{
			vertexes = BufferProvider.createFloatBuffer( 12 );
			colors = BufferProvider.createFloatBuffer( 16 );
			
			transform_ = CGAffineTransform.identity();
			
			SetColor(fRed,fGreen,fBlue,fAlpha);
			
			 vertexes.position(0);
			
			 // Corner order (0,480), (0,0), (800,480), (800,0) makes the two strip triangles cover
			 // the full 800x480 rectangle.
			 vertexes.put(0).put(480).put(0);
			 vertexes.put(0).put(0).put(0);
			 vertexes.put(800).put(480).put(0);
			 vertexes.put(800).put(0).put(0);
			 
			 vertexes.position(0);
		}
	};


	class CEvent1_SteelHeart extends CBaseHeart
	{


		@Override
		public void SetAni(int nAni) {
			// Animation 5 is the destroyed state, so later calls cannot replace it. HeadHit sets
			// it directly to get past this guard.
			if (nSelectedAni == 5) {
				return;
			}
			super.SetAni(nAni);

		}

		@Override
		void Hit(float fDamage, float fX, float fY) {
			// Moves only one step per hit: 0 to 1, 2 to 3, or 4 to 5. After a step the animation
			// number is odd, so no later i can match in the same call.
			for (int i = 0; i < 3; i++) {
				if (nSelectedAni == i * 2) {
					SetAni(i * 2 + 1);
					m_fHP -= fDamage;
					if (nSelectedAni == 5) {
						CreateGoodMark(fX, fY);
					}
				}
			}
		}

		public CEvent1_SteelHeart(SpriteManager.STSpriteData data) {
			super(data);
			nSelectedAni = 0;
			m_parent = null;
			m_fPosZ = -500;
			float fDis = Math.abs(m_fPosZ);
			// Distance scale is 500 / |Z|, which is 1.0 at Z = -500.
			m_fDisScale = (500.0f / fDis);
		}

		float m_fOrgScale = 0.125f;
		float m_fDisScale = 0.0f;

		@Override
		public boolean isDmgHit(float fX, float fY, float fZ, float fElapsedMove) {
			SpriteManager.AEERECT pRet;
			if (m_bFlip == false) {

				pRet = GameLayer.this.spm.getDamageArea(m_data, nSelectedAni,
						nFrameCount, 0);
				if (pRet != null) {
					// The rect grows downward from fMinY to fMaxY. The flipped branch mirrors it
					// in x. For example, dy = 80 at scale 0.125 x 1 gives a 10-unit height.
					float fMinX = m_PosXY.x + pRet.x * m_fOrgScale * m_fDisScale;
					float fMinY = m_PosXY.y - pRet.y * m_fOrgScale * m_fDisScale;

					float fMaxX = fMinX + pRet.dx * m_fOrgScale * m_fDisScale;
					float fMaxY = fMinY - pRet.dy * m_fOrgScale * m_fDisScale;

					if (fX > fMinX && fX < fMaxX) {
						if (fY < fMinY && fY > fMaxY) {
							// Counts only when the bullet is within this frame's travel of the
							// heart's depth.
							if (Math.abs(m_fPosZ - fZ) < fElapsedMove) {
								// On a hit the heart is moved up by half the rect height, 5 units
								// in the example above.
								m_PosXY.y += (fMinY - fMaxY) / 2.0f;
								return true;
							}
						}
					}
				}
			} else {
				pRet = GameLayer.this.spm.getDamageArea(m_data, nSelectedAni,
						nFrameCount, 0);
				if (pRet != null) {
					float fMinX = m_PosXY.x - pRet.x * m_fOrgScale * m_fDisScale;
					float fMinY = m_PosXY.y - pRet.y * m_fOrgScale * m_fDisScale;

					float fMaxX = fMinX - pRet.dx * m_fOrgScale * m_fDisScale;
					float fMaxY = fMinY - pRet.dy * m_fOrgScale * m_fDisScale;

					if (fX < fMinX && fX > fMaxX) {
						if (fY < fMinY && fY > fMaxY) {
							if (Math.abs(m_fPosZ - fZ) < fElapsedMove) {
								m_PosXY.y += (fMinY - fMaxY) / 2.0f;
								return true;
							}
						}
					}
				}
			}
			return false;
		}

		@Override
		public void HeadHit(float fDamage, float fX, float fY) {
			// Animations 6 and above do not take a kill. They spawn a miss sprite and play the
			// bounce sound instead.
			if (nSelectedAni < 6) {
				float fVolume = m_audioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				if (UserInfo.bSoundState == true) {
					sound_pool.play(sound_jombidead, fVolume * 2, fVolume * 2,
							0, 0, 1);
				}
				if (UserInfo.bSoundState == true) {
					sound_pool.play(sound_jombihit, fVolume * 2, fVolume * 2, 0,
							0, 1);
				}

				CVibratorManager.SetVibe(150);

				CreateHeartHitMark(fX, fY);

				// A hit on the intact state (0) earns the one-kill mark, and any other state earns
				// the good mark.
				if (nSelectedAni == 0) {
					CreateOneKillMark(fX, fY);
				} else {
					CreateGoodMark(fX, fY);
				}

				nSelectedAni = 5;
				nFrameCount = 0;
			}

			else {
				listJombieMiss
						.add(new CJombieMiss(JombieMissSpriteData, fX, fY));
				float fVolume = m_audioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				if (UserInfo.bSoundState == true) {
					sound_pool.play(sound_bound, fVolume * 2, fVolume * 2, 0, 0,
							1);
				}

			}

		}

		@Override
		void visit(GL10 gl, float fScale) {

			// The heart is drawn only when zoomed in past 1x.
			if (fScale <= 1.0f)
			{
				return;
			}
			
			
			// Zooming happens around the aim point. For example, with aim x 400, scale 2, position
			// 300 and scroll 0, the heart is drawn at 300*2 - 400 = 200.
			float fOffX = aimLayer.getPosition().x * (fScale - 1.0f);
			float fOffY = aimLayer.getPosition().y * (fScale - 1.0f);

			float fPosX = m_PosXY.x;
			float fPosY = m_PosXY.y;

			SpriteManager.SharedSPM().visitSprite(gl, m_data, nSelectedAni,
					nFrameCount, m_fOrgScale * fScale * m_fDisScale,
					fPosX * fScale - fOffX + layerThis.m_BG.m_fOrgScrollX
							* fScale, fPosY * fScale - fOffY
							+ layerThis.m_BG.m_fOrgScrollY * fScale);

		};
		
		@Override
		boolean FrameMove(float fElapsedTime) {
			nFrameCount++;

			// At the end of an animation: 8 loops back to 0, 6 goes on to 7, and 5 detaches from
			// the parent and ends the heart. Any other state ends the heart if it has no parent
			// and otherwise loops.
			if (nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount) {

				if (nSelectedAni == 8) {
					nSelectedAni = 0;
				} else if (nSelectedAni == 6) {
					nSelectedAni = 7;
				} else if (nSelectedAni == 5) {
					if (m_parent != null) {
						m_parent.Separate();
						m_parent = null;
					}
					return false;
				} else {
					if (m_parent == null) {
						// 부모가 없어도 지워 주어야 한다.
						return false;
					}
				}

				nFrameCount = 0;
			}
			return true;
		}

	};


	class CGameLayerBullet extends CJunAniSprite {

		
	
		float m_fDamage = 0.0f;
		
		
		
		float m_fScale = 0.0f;
		
		
		float m_fSpeed = 0.0f;
		float m_fLimitDis = 0.0f;
		
		float  m_fOrgScale =  0.125f;
		
		
		
		public CGameLayerBullet(SpriteManager.STSpriteData data,float fPosX,float fPosY) {
			super(data,fPosX,fPosY);
			
			UserInfo.CRifleInfo rif = (UserInfo.CRifleInfo) UserInfo.listRifle.get(UserInfo.nEquipedRifle);
			UserInfo.CGunBarrelInfo brr = (UserInfo.CGunBarrelInfo) UserInfo.listGunBarrel.get(UserInfo.nEquipedGunBarrel);
			UserInfo.CBulletInfo bullet = (UserInfo.CBulletInfo) UserInfo.listBullet.get(UserInfo.nEquipedBullet);
			
			
			// Barrel values are percentages. For example, rifle speed 1000 with barrel 120 gives
			// 1200.
			m_fSpeed = rif.fBulletSpeed * (brr.fBulletSpeed * 0.01f);
			m_fLimitDis =  rif.fRange * (brr.fRange * 0.01f); 
			 
			m_fScale = aimLayer.fScopeZoomScale;
			m_fDamage = rif.fDamage * (bullet.fDamage * 0.01f);
			
			
			// The bullet is stored without the background scroll, and visit adds the scroll back.
			m_PosXY.x = fPosX - layerThis.m_BG.m_fOrgScrollX; 
			m_PosXY.y = fPosY - layerThis.m_BG.m_fOrgScrollY;

			m_fPosZ = 0.0f;
			
			 m_fFrameCount = 0;

			 m_nLayer = 4;
			
		}	

		
		CGPoint vecHead = new CGPoint();
		
		
		@Override
		public void visit(GL10 gl,float fScale) {
			float fOffX ;
			float fOffY ;
			float fX;
			float  fY;
	

			fOffX = aimLayer.getPosition().x * (fScale - 1.0f);
			fOffY = aimLayer.getPosition().y * (fScale - 1.0f);
			fX = m_PosXY.x * fScale - fOffX + layerThis.m_BG.m_fOrgScrollX * fScale; 
			fY = m_PosXY.y * fScale - fOffY + layerThis.m_BG.m_fOrgScrollY * fScale;
			
			
			SpriteManager.SharedSPM().visitSprite(gl, m_data, nSelectedAni, nFrameCount, m_fScale * (m_fOrgScale * fScale),
					fX, fY);


			return;
		}

		

		float m_fFrameCount;
		@Override
		public boolean FrameMove(float fSecond) {
			UserInfo.CRifleInfo rif = (UserInfo.CRifleInfo) UserInfo.listRifle.get(UserInfo.nEquipedRifle);
			UserInfo.CGunStockInfo stock = (UserInfo.CGunStockInfo) UserInfo.listGunStock.get(UserInfo.nEquipedGunStock);
			// The animation advances 10 frames per second no matter what the frame rate is.
			m_fFrameCount += 10.0f * fSecond;
			nFrameCount = (int)(m_fFrameCount);
			if (nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount) {


					nFrameCount = 0;
					m_fFrameCount = 0;

			}

			m_fPosZ -= m_fSpeed * fSecond;

			m_PosXY.x = m_PosXY.x + layerThis.m_nWindDirection * fSecond * UserInfo.listStatus.get(UserInfo.nWindLV).fWind * 0.01f;

			List<CUnit> arraySortedUnits = new ArrayList<CUnit>();
			CUnit unit;
			boolean bOutOfRange = false;
 
 
			int index = 0;
			CUnit pWall;
			int nwallsize; 
			nwallsize = listWall.size();
			for (index = 0; index < nwallsize; index++) {
				pWall = listWall.get(index);
				if (pWall != null) {
					arraySortedUnits.add(pWall);
				}
			}

			
			for (index = 0; index < listUnits.size(); index++) {
				unit = listUnits.get(index);
				if (unit != null) {
					arraySortedUnits.add(unit);
				}
			}

			for (index = 0; index< listHearts.size();index++) {
				unit = listHearts.get(index);
				if (unit != null) {
					arraySortedUnits.add(unit);
				}
			}
			

			// sort list by y
			CUnit cha;
			CUnit chb;
			if (arraySortedUnits.size() > 1) {
 
				for (int i = 1; i < arraySortedUnits.size(); i++) {
					for (int j = 0; j < arraySortedUnits.size() - 1; j++) {
						cha = arraySortedUnits.get(j);
						chb = arraySortedUnits.get(i);
						if (cha.m_PosXY.y < chb.m_PosXY.y) {
							arraySortedUnits.set(j, chb);
							arraySortedUnits.set(i, cha);
						}
					}
				}
			}

			// 레이어 4 부터 0 까지 차례로 충돌 체크
			for (int i = 4; i >= 0; i--) {	
							
				for (int j = 0;j < arraySortedUnits.size(); j++) {
						unit = arraySortedUnits.get(j);
						if (unit != null) {
							if (unit.m_nLayer == i) {
								if (unit.isAttackHit(m_PosXY.x, m_PosXY.y,
										m_fPosZ, m_fSpeed * fSecond)) {
										unit.AttackHit(m_fDamage, m_PosXY.x,
												m_PosXY.y);
										// 공격체 히트

										return false;
								}else if (unit.isDmgHit(m_PosXY.x, m_PosXY.y,
										m_fPosZ, m_fSpeed * fSecond)) {
										unit.HeadHit(m_fDamage, m_PosXY.x,
												m_PosXY.y);

										return false;
								} else if (unit.isObjHit(m_PosXY.x, m_PosXY.y,
										m_fPosZ, m_fSpeed * fSecond)) {
										// 이 총알에게는 데미지뜨고 죽어야한다.
										unit.Hit(m_fDamage, m_PosXY.x,
												m_PosXY.y);

										return false;
								}
							}
						}
					}
				}

			// For example, with zoom 2, speed 1000 and Z -1000: fZ = (1000 - 400) * 2 = 1200, so
			// the scale is 2 / 1200 * 8, about 0.0133.
			float fZ = Math.abs(m_fPosZ) - m_fSpeed * (0.4f);
			fZ *= 2;
			m_fScale = (aimLayer.fScopeZoomScale / fZ) * 8.0f;

			// Once the bullet passes its range it ends with a mark.
			if (m_fPosZ < -m_fLimitDis) {
				if (bOutOfRange) {

					CreateOutMark(m_PosXY.x, m_PosXY.y);


				}
				else {
					CreateMissMark(m_PosXY.x, m_PosXY.y);


				}
				return false;
			}
			return true;
		}

	}


	class CFailedEffect extends CJunAniSprite {

		public CFailedEffect(SpriteManager.STSpriteData data, float fX, float fY) {
			super(data, fX, fY);
		}

		@Override
		void visit(GL10 gl, float fScale) {
			SpriteManager spm = SpriteManager.SharedSPM();
			spm.visitSprite( gl , m_data,nSelectedAni, nFrameCount,  fScale,
					 m_PosXY.x ,
					 m_PosXY.y  );
		}

		float fTime = 0.0f;

		void Init() {
			fTime = 0.0f;
			nSelectedAni = 0;
			nFrameCount = 0;
		}

		@Override
		boolean FrameMove(float fElapsedTime) {
			nFrameCount += 1;
			// When animation 0 finishes, user info is saved and the effect ends.
			if (nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount) {
				if (nSelectedAni == 0) {

					UserInfo.FileSave();
					return false;
				}
				nFrameCount = 0;
			}
			return true;
		}

	};
	class CHeart extends CBaseHeart {
		float m_fOrgScale = 0.125f;
		float	m_fDisScale = 0;

		@Override
		void Hit(float fDamage, float fX, float fY) {
			// Damage lands only while an idle animation (0, 2 or 4) is playing. A hit during 1, 3
			// or 5 changes nothing. A surviving hit moves idle 0 to 1 and 2 to 3. From 4 it goes
			// to 5.
			for(int i=0;i<3;i++) {
				if(nSelectedAni == i*2) {
					m_fHP-=fDamage;
					if(m_fHP>0) {
						SetAni(i*2+1);
						return;
					}
					SetAni(5);
					// effect
					CreateGoodMark(fX,fY);
					return;
				}
			}
		}
		
		@Override
		public void HeadHit(float fDamage, float fX, float fY) {
			m_fHP = 0;
			float volume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if(UserInfo.bSoundState==true){
				sound_pool.play(sound_jombidead, volume*2.0f, volume*2.0f, 0, 0, 1.0f);
			}
			if(UserInfo.bSoundState==true){
				sound_pool.play(sound_jombihit, volume*2.0f, volume*2.0f, 0, 0, 1.0f);
			}
			CVibratorManager.SetVibe(150);
			// effect
			CreateHeartHitMark(fX,fY);
			// one-shot kill when the heart was still undamaged
			if(nSelectedAni == 0) {
				CreateOneKillMark(fX, fY);
			} else {
				CreateGoodMark(fX, fY);
			}
			
			// This must stay after the nSelectedAni == 0 test above, or the one-shot check would
			// always see 5.
			nSelectedAni = 5;
			nFrameCount = 0;
		}
		
		@Override
		boolean FrameMove(float fElapsedTime) {
			nFrameCount++;
			if(nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount) {
				// Animations 1 and 3 are hit reactions that fall back to an idle animation. Others
				// either end the sprite or loop.
				if(nSelectedAni != 1 && nSelectedAni != 3) {
					if( nSelectedAni == 5) {// heart dead
						if(m_parent != null) {
							// The parent is separated once and then cleared, so a later frame
							// cannot separate it again.
							m_parent.Separate();
							m_parent = null;
						}
						return false;
					}
					else {
						// An idle heart without a parent ends when its animation finishes. With a
						// parent it loops.
						if(m_parent == null)
							return false;
					}
				}
				else {
					// hit animation finished: pick the idle animation by remaining HP
					if(m_fHP <= 0 ) {
						nSelectedAni = 5;
						
					}
					// This runs after the HP <= 0 check and overrides it. With max HP 100: HP 30
					// gives 4, HP 50 gives 2, HP 80 gives 0.
					if(m_fHP <= m_fMaxHP*0.34f)nSelectedAni = 4;
					else if(m_fHP <= m_fMaxHP*0.67f)nSelectedAni = 2;
					else					nSelectedAni = 0;
				}
				
				nFrameCount = 0;
			}
			return true;
		}
		
		public CHeart(SpriteManager.STSpriteData data) {
			super(data);
			
			nSelectedAni = 0;
			m_parent = null;
			
			m_fPosZ = -500;
			float fDis = Math.abs(m_fPosZ);
			// At z = -500 this gives 1. The same factor scales the damage rectangle so hits match
			// the drawn size.
			m_fDisScale 	= 500.f/fDis;
		}
		
		@Override
		void visit(GL10 gl, float fAimScale) {
			// only drawn while zoomed in
			if(fAimScale <=1.f) {
				return;
			}
			// This zooms around the aim layer's position. A point at aim x stays fixed: x*s -
			// x*(s-1) = x. With aim x 100, scale 2 and sprite x 50 (no scroll), the sprite draws
			// at 0.
			float fAimViewOffX = aimLayer.getPosition().x*(fAimScale-1.f);
			float fAimViewOffY = aimLayer.getPosition().y*(fAimScale-1.f);
			float fX = m_PosXY.x;
			float fY = m_PosXY.y;
			
			SpriteManager.SharedSPM().visitSprite(gl, m_data, nSelectedAni, nFrameCount, m_fOrgScale*fAimScale*m_fDisScale, fX*fAimScale-fAimViewOffX+layerThis.m_BG.m_fOrgScrollX*fAimScale, fY*fAimScale-fAimViewOffY+layerThis.m_BG.m_fOrgScrollY*fAimScale);
		}
		
		@Override
		public boolean isDmgHit(float fX, float fY, float fZ, float fElapsedMove){
			if(!m_bFlip){
				
				SpriteManager.AEERECT rect= spm.getDamageArea(m_data, nSelectedAni, nFrameCount, 0);
				if(rect != null) {
					float fOffX;
					float fNewHeight;
					
					fOffX 	= rect.x*m_fOrgScale*m_fDisScale;
					fNewHeight		= rect.y*m_fOrgScale *m_fDisScale;
					
					float fLeft;
					float fRight;
					float fTop;
					float fBottom;
					
					fLeft = m_PosXY.x+fOffX;
					fTop = m_PosXY.y-fNewHeight;
					
					fOffX 	= rect.dx*m_fOrgScale*m_fDisScale;
					fNewHeight		= rect.dy*m_fOrgScale*m_fDisScale;
					
					fRight = fLeft+fOffX;
					fBottom		= fTop-fNewHeight;
					
					if(	fX > fLeft && fX < fRight && fY < fTop && fY > fBottom
							&& (Math.abs(m_fPosZ-fZ) < fElapsedMove)){
						// Side effect: every hit raises the heart by half the rectangle's height.
						m_PosXY.y += (fTop-fBottom)/2;
						return true;
					}
				}
			}else{
				SpriteManager.AEERECT rect= spm.getDamageArea(m_data, nSelectedAni, nFrameCount, 0);
				if(rect != null) {
					float fOffX;
					float fNewHeight;
					
					fOffX 	= rect.x*m_fOrgScale*m_fDisScale;
					fNewHeight		= rect.y*m_fOrgScale *m_fDisScale;
					
					float fLeft;
					float fRight;
					float fTop;
					float fBottom;
					
					// flipped: the area extends to the left of the position
					fLeft = m_PosXY.x-fOffX;
					fTop = m_PosXY.y-fNewHeight;
					
					fOffX 	= rect.dx*m_fOrgScale*m_fDisScale;
					fNewHeight		= rect.dy*m_fOrgScale*m_fDisScale;
					
					// Mirrored, so fRight lies left of fLeft and the x test below is reversed.
					fRight = fLeft-fOffX;
					fBottom		= fTop-fNewHeight;
					
					if(	fX < fLeft && fX > fRight && fY < fTop && fY > fBottom
						&& (Math.abs(m_fPosZ-fZ) < fElapsedMove)){
						m_PosXY.y += (fTop-fBottom)/2;
						return true;
					}
				}
			}
			return false;
		}
	}
	class CJombieHit extends CJunAniSprite{
		float m_fOrgScale = 0.16666667f;
		public CJombieHit(float fPosX, float fPosY) {
			super(JombieHitSpriteData, fPosX, fPosY);
		}
		@Override
		void visit(GL10 gl, float fScale) {
			float fAimViewOffX = aimLayer.getPosition().x*(fScale-1.f);
			float fAimViewOffY = aimLayer.getPosition().y*(fScale-1.f);
			float fX = m_PosXY.x*fScale-fAimViewOffX+layerThis.m_BG.m_fOrgScrollX*fScale;
			float fY = m_PosXY.y*fScale-fAimViewOffY+layerThis.m_BG.m_fOrgScrollY*fScale;
			SpriteManager.SharedSPM().visitSprite(gl, m_data, nSelectedAni, nFrameCount, m_fOrgScale*fScale, fX, fY);
		}
		@Override
		boolean FrameMove(float fElapsedTime) {
			nFrameCount++;
			if(nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount) {
				return false;
			}
			return true;
		}
	}
	class CJombieMiss extends CJunAniSprite {
		float m_fRot = 0;
		float m_fOrgScale = 0.16666667f;
		public CJombieMiss(SpriteManager.STSpriteData data, float fPosX, float fPosY) {
			super(data, fPosX, fPosY);
			m_fRot = (float) (Math.random()*360);
			// set layer
			m_nLayer = 4;
			m_fPosZ = -500;
		}
		@Override
		void visit(GL10 gl, float fScale) {
			float fAimViewOffX = aimLayer.getPosition().x*(fScale-1.f);
			float fAimViewOffY = aimLayer.getPosition().y*(fScale-1.f);
			float fX = m_PosXY.x*fScale-fAimViewOffX+layerThis.m_BG.m_fOrgScrollX*fScale;
			float fY = m_PosXY.y*fScale-fAimViewOffY+layerThis.m_BG.m_fOrgScrollY*fScale;
			SpriteManager.SharedSPM().visitSprite(gl, m_data, nSelectedAni, nFrameCount, m_fOrgScale*fScale, fX, fY);
		}
		@Override
		boolean FrameMove(float fElapsedTime) {
			nFrameCount++;
			if(nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount) {
				// When the miss animation ends, a miss mark is left at the same position.
				CreateMissMark(m_PosXY.x, m_PosXY.y);
				return false;
			}
			return true;
		}
	}
	class CJunAniSprite extends CJunObject{
		int nFrameCount = 0;
		int nSelectedAni = 0;
		int nSelectedAvata = 0;

		SpriteManager.STSpriteData m_data;
		
		CJunAniSprite(SpriteManager.STSpriteData data, float fPosX, float fPosY) {
			m_PosXY.x = fPosX;
			m_PosXY.y = fPosY;
			m_data = data;
		}
		@Override
		void Relese() {
			nSelectedAni = 0;
			nFrameCount = 0;
			super.Relese();
		}
		@Override
		void visit(GL10 gl, float fAimViewScale) {
			float fShakeX 	= 0;
			float fShakeY 	= 0;
			
			if(layerThis.m_BG.m_bShake) {
				// This uses the background's current shake index, so sprites shake in step with
				// the background.
				fShakeX = layerThis.m_BG.fShakeXs[layerThis.m_BG.m_nShakeCount];
				fShakeY = layerThis.m_BG.fShakeYs[layerThis.m_BG.m_nShakeCount];
			}
			float fX = m_PosXY.x+fShakeX;
			float fY = m_PosXY.y+fShakeY;
			SpriteManager.SharedSPM().visitSprite(gl, m_data, nSelectedAni, nFrameCount, fAimViewScale, fX, fY);
			
		}
		
		boolean FrameMove(float fElapsedTime) {
			nFrameCount++;
			// Base sprites loop their animation and never report finishing.
			if(nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount) {
				nFrameCount = 0;
			}
			return true;
		}
		public void SetAni(int nAni) {
			nSelectedAni = nAni;
			nFrameCount = 0;
		}
		public void SetPosition(float fPosX, float fPosY) {
			m_PosXY.x = fPosX;
			m_PosXY.y = fPosY;
		}
		public void PreVisit(GL10 gl) {
		}
	}
	class CJunImage_2Pieces {
		public CJunImage_2Pieces()
		{
			
		}
		// transform
		CGAffineTransform transform_;
		float[] transformGL_;
		FloatBuffer texCoords;
		// 8 vertices
		FloatBuffer vertexes;
		FloatBuffer colors;

		float m_fOrgScrollX = 0;
		float m_fOrgScrollY = 0;
		float fWidth 	= 800;
		float fHeight 	= 480;
		
		float fTileX = 512;
		float fTileY = 512;
		
		int		m_nShakeCount = 0;
		float[] fShakeXs 	= new float[6];
		float[] fShakeYs 	= new float[6];
		
		boolean m_bShake = false;
		
		CCTexture2D[] textures = new CCTexture2D[2];
		
		public void CreateMesh() {
			transformGL_ = new float[16];
			transform_ = CGAffineTransform.identity();
			
			texCoords = BufferProvider.createFloatBuffer(4 * 4);
			// The buffers hold two 4-vertex strips. That is 8 vertices: 24 floats of xyz, 16 of uv
			// and 32 of RGBA, all white so texture colors pass unchanged.
			vertexes = BufferProvider.createFloatBuffer(4 * 6);
			colors = BufferProvider.createFloatBuffer(4 * 8);
			
			colors.put(1).put(1).put(1).put(1);
			colors.put(1).put(1).put(1).put(1);
			colors.put(1).put(1).put(1).put(1);
			colors.put(1).put(1).put(1).put(1);
			
			colors.put(1).put(1).put(1).put(1);
			colors.put(1).put(1).put(1).put(1);
			colors.put(1).put(1).put(1).put(1);
			colors.put(1).put(1).put(1).put(1);
			colors.position(0);
			
			vertexes.position(0);
			 // x, y, z
			
			// strip 1: left tile
			vertexes.put(0).put(fHeight).put(0);
			vertexes.put(0).put(0).put(0);
			vertexes.put(fTileX).put(fHeight).put(0);
			vertexes.put(fTileX).put(0).put(0);
			
			// strip 2: right part
			vertexes.put(fTileX).put(fHeight).put(0);
			vertexes.put(fTileX).put(0).put(0);
			vertexes.put(fWidth).put(fHeight).put(0);
			vertexes.put(fWidth).put(0).put(0);
			vertexes.position(0);
			
			// texture
			float fMaxV 		= 1.f*(fHeight/fTileY);
			// This is the horizontal extent of the right tile: (800-512)/512 = 0.5625.
			float fRightMaxU 		= 1.f*((fWidth-fTileX)/fTileX);
			
			// strip 1
			texCoords.put(0, 0).put(1, 0);
			texCoords.put(2, 0).put(3, fMaxV);
			texCoords.put(4, 1).put(5, 0);
			texCoords.put(6, 1).put(7, fMaxV);
			
			// strip 2
			texCoords.put(8, 0).put(9, 0);
			texCoords.put(10, 0).put(11, fMaxV);
			texCoords.put(12, fRightMaxU).put(13, 0);
			texCoords.put(14, fRightMaxU).put(15, fMaxV);
			
			texCoords.position(0);
			
			//shake 
			fShakeXs[0] = -40;
			fShakeYs[0] = -15;
			fShakeXs[1] = 46;
			fShakeYs[1] = 8;
			
			fShakeXs[2] = -3;
			fShakeYs[2] = 4;
			
			fShakeXs[3] = -1;
			fShakeYs[3] = 2;
			
			fShakeXs[4] = -1;
			fShakeYs[4] = 2;
			
			fShakeXs[5] = -1;
			fShakeYs[5] = -1;
		}
		public void visit(GL10 gl, float fBaseScale, float fCurrentScale) {
			float fAimViewOffX = aimLayer.getPosition().x*(fCurrentScale-1.f);
			float fAimViewOffY = aimLayer.getPosition().y*(fCurrentScale-1.f);
			
			gl.glPushMatrix();
			
			transform_.setToIdentity();
			if(m_bShake) {
				// This centres the 800x480 image on the screen, then applies the shake offset, aim
				// zoom and scroll in scaled units.
				transform_.translate((width/2-fWidth/2+fShakeXs[m_nShakeCount])*fCurrentScale-fAimViewOffX+m_fOrgScrollX*fCurrentScale,(height/2-fHeight/2+fShakeYs[m_nShakeCount])*fCurrentScale-fAimViewOffY+m_fOrgScrollY*fCurrentScale);
			} 
			else 
				transform_.translate((width/2-fWidth/2)*fCurrentScale-fAimViewOffX+m_fOrgScrollX*fCurrentScale,(height/2-fHeight/2)*fCurrentScale-fAimViewOffY+m_fOrgScrollY*fCurrentScale);
			transform_.scale(fCurrentScale, fCurrentScale);
			CGAffineTransform.CGAffineToGL(transform_, transformGL_);
			gl.glMultMatrixf(transformGL_,0);
			
			//// draw	
			//texture 1
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0].name());
			
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexes);
			gl.glColorPointer(4, GL10.GL_FLOAT, 0,colors );
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
			// Both strips share the pointers set above. Only the bound texture and the start
			// vertex differ.
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			
			//texture 2
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[1].name());
			
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 4, 4);
			
			//restore matrix to reset everything to its default position/rotation
			gl.glPopMatrix();
		}
		public void SetShake(boolean bShake) {
			m_bShake = bShake;
			// Each call while shaking advances to the next, smaller offset and stays on entry 5.
			// Stopping resets the index to 0.
			if(m_bShake) {
				m_nShakeCount++;
				if(m_nShakeCount >= 5) {
					m_nShakeCount = 5;
				}
			}else {
				m_nShakeCount = 0;
			}
		}
		public void Scroll(CGPoint vec) {
			m_fOrgScrollX += vec.x;
			m_fOrgScrollY += vec.y;
			// Scroll is clamped so the image edge never enters the screen. A 480-wide screen
			// allows ±160 on x.
			float fMaxX = (fWidth -width)/2;
			float fMaxY = (fHeight-height)/2;
			if(m_fOrgScrollX <= -fMaxX) m_fOrgScrollX = -fMaxX;
			if(m_fOrgScrollX >= fMaxX) m_fOrgScrollX = fMaxX;
	
			if(m_fOrgScrollY <= -fMaxY) m_fOrgScrollY = -fMaxY;
			if(m_fOrgScrollY >= fMaxY) m_fOrgScrollY = fMaxY;
		}
		public void Release() {
			
		}
	}

	class CJunFontEffect extends CJunAniSprite{
		@Override
		void visit(GL10 gl, float fScale) {
			float fAimViewOffX = aimLayer.getPosition().x*(fScale-1.f);
			float fAimViewOffY = aimLayer.getPosition().y*(fScale-1.f);
			float fX = m_PosXY.x*fScale-fAimViewOffX+layerThis.m_BG.m_fOrgScrollX*fScale;
			float fY = m_PosXY.y*fScale-fAimViewOffY+layerThis.m_BG.m_fOrgScrollY*fScale;
			SpriteManager.SharedSPM().visitSprite(gl, m_data, nSelectedAni, nFrameCount, fScale/8, fX, fY);
		}
		public CJunFontEffect(SpriteManager.STSpriteData data, float fX, float fY) {
			super(data, fX, fY);
		}
		@Override
		public boolean FrameMove(float fElapsedTime) {
			nFrameCount++;
			if(nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount) {
				// Animation 0 is restored before reporting the end, so a reused object starts from
				// its first animation.
				nSelectedAni = 0;
				nFrameCount = 0;
				return false;
			}
			return true;
		}
	}

	class CJunPkmImage_2Pieces extends CJunImage_2Pieces{

		int mTextureID;

		public CJunPkmImage_2Pieces()
		{
			super();

			int[] textures = new int[1];
			GLES10.glGenTextures(1, textures, 0);
			mTextureID = textures[0];
			// The texture must be bound before ETC1Util.loadTexture, which uploads into whatever
			// texture is currently bound.
			GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, mTextureID);
			
			try{
			
				InputStream is = CCDirector.sharedDirector().getActivity().getAssets().open("sorce/androids2.pkm", android.content.res.AssetManager.ACCESS_BUFFER);
			
				   
			    try {    
			        // When the device lacks ETC1 support, ETC1Util decodes the data and uploads it
			        // in the given fallback format, RGB 565.
			        ETC1Util.loadTexture(GLES10.GL_TEXTURE_2D, 0, 0, GLES10.GL_RGB, GLES10.GL_UNSIGNED_SHORT_5_6_5, is); 
			    } catch (IOException e) {    
			    } finally {    
			        try {   
			            is.close();    
			        } catch (IOException e) {    
			        }    
			    }    
			}
			catch (IOException   e) 
			{
				e.printStackTrace();
			}

			// Built after the texture load and after super(), because the mesh reads fWidth,
			// fHeight and the tile sizes.
			CreateMesh();
			
		}
		
		public void visit(GL10 gl , float fOrgScale , float fVisibleScale)
		{
			// Offsets keep the aimLayer position fixed on screen while zooming. With an aim x of
			// 100 and a scale of 2, fOffX is 100, so a point at x = 100 maps to 200 - 100 = 100
			// and stays where it was.
			float fOffX = aimLayer.getPosition().x * (fVisibleScale - 1);
			float fOffY = aimLayer.getPosition().y * (fVisibleScale - 1);
			
			gl.glPushMatrix();
			{
				gl.glEnable(GL10.GL_TEXTURE_2D);

				transform_.setToIdentity();
				
				if(m_bShake)
				{
					// Centres the image in the viewport, adds the current shake step and the
					// clamped scroll, then scales everything by fVisibleScale so the zoom offset
					// above lines up.
					transform_.translate((width / 2f - fWidth / 2f + fShakeXs[m_nShakeCount])*fVisibleScale - fOffX + m_fOrgScrollX * fVisibleScale , (height / 2f - fHeight / 2f + fShakeYs[m_nShakeCount])*fVisibleScale - fOffY + m_fOrgScrollY * fVisibleScale);
				}
				else
					transform_.translate((width / 2f - fWidth / 2f)*fVisibleScale - fOffX + m_fOrgScrollX * fVisibleScale , (height / 2f - fHeight / 2f)*fVisibleScale - fOffY + m_fOrgScrollY * fVisibleScale);
				
				transform_.scale(fVisibleScale, fVisibleScale);
				CGAffineTransform.CGAffineToGL(transform_,transformGL_);
				gl.glMultMatrixf(transformGL_, 0);
				
				gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureID);
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexes);		
				gl.glColorPointer(4, GL10.GL_FLOAT, 0, colors);
				
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
				
				gl.glPopMatrix();
			}
		}
		
		public void CreateMesh()
		{

			transformGL_ = new float[16];
			transform_ = CGAffineTransform.identity();
			// Eight vertices: 16 floats hold two texture coordinates each, 24 hold xyz, and 32
			// hold RGBA.
			texCoords = BufferProvider.createFloatBuffer(16);
			vertexes = BufferProvider.createFloatBuffer(24);	
			colors = BufferProvider.createFloatBuffer(32);
			colors.put(1).put(1).put(1).put(1);
			colors.put(1).put(1).put(1).put(1);
			colors.put(1).put(1).put(1).put(1);
			colors.put(1).put(1).put(1).put(1);
			
			colors.put(1).put(1).put(1).put(1);
			colors.put(1).put(1).put(1).put(1);
			colors.put(1).put(1).put(1).put(1);
			colors.put(1).put(1).put(1).put(1);
			colors.position(0);
			
			vertexes.position(0);
			// Two quads side by side, the first running from 0 to fTileX and the second from
			// fTileX to fWidth, four vertices each in triangle-strip order.
			vertexes.put(0f).put(fHeight).put(0f);
			vertexes.put(0f).put(0f).put(0f);
			vertexes.put(fTileX).put(fHeight).put(0f);
			vertexes.put(fTileX).put(0f).put(0f);
			
			vertexes.put(fTileX).put(fHeight).put(0f);
			vertexes.put(fTileX).put(0f).put(0f);
			vertexes.put(fWidth).put(fHeight).put(0f);
			vertexes.put(fWidth).put(0f).put(0f);
			
			vertexes.position(0);
			
			// Texture coordinates for the two strips. If fWidth is 1536, fTileX is 1024 and
			// fHeight equals fTileY, then fRightMaxU is (1536 - 1024) / 1024 = 0.5 and fMaxV is 1.
			float fMaxV = (fHeight / fTileY) * 1.0f;
			float fRightMaxU = ((fWidth - fTileX) / fTileX) * 1.0f;
			texCoords.put(0, 0);
			texCoords.put(1, 0);
			texCoords.put(2, 0);
			texCoords.put(3, fMaxV);
			texCoords.put(4, 1.0f);
			texCoords.put(5, 0);
			texCoords.put(6, 1.0f);
			texCoords.put(7, fMaxV);
			texCoords.put(8, 0);
			texCoords.put(9, 0);
			texCoords.put(10, 0);
			texCoords.put(11, fMaxV);
			texCoords.put(12, fRightMaxU);
			texCoords.put(13, 0);
			texCoords.put(14, fRightMaxU);
			texCoords.put(15, fMaxV);
			texCoords.position(0);
			
			fShakeXs[0] = -40;
			fShakeYs[0] = -15;
			fShakeXs[1] = 46;
			fShakeYs[1] = 8;
			fShakeXs[2] = -3;
			fShakeYs[2] = 4;
			fShakeXs[3] = -1;
			fShakeYs[3] = 2;
			fShakeXs[4] = -1;
			fShakeYs[4] = 2;
			fShakeXs[5] = -1;
			fShakeYs[5] = -1;		
		}
		
		/**
		 * Each call with true advances one shake step, stopping at 5. Calling with false resets to
		 * step 0.
		 */
		public void SetShake(boolean b)
		{
			m_bShake = b;
			if(m_bShake)
			{
				m_nShakeCount++;
				// The cap keeps the index inside the six entries of fShakeXs and fShakeYs. Step 5
				// holds the small last jitter.
				if(m_nShakeCount >= 5)
					m_nShakeCount = 5; 
				
			}
			else
				m_nShakeCount = 0;
		}

		/**
		 * Accumulates the scroll, then clamps it to half the overflow. If fWidth is 1536 and width
		 * is 1024, the X scroll stays within -256 to 256. When the image is smaller than the
		 * viewport, fLX is negative and the second check always wins, leaving the scroll at fLX.
		 */
		public void Scroll(CGPoint p)
		{
			m_fOrgScrollX += p.x;
			m_fOrgScrollY += p.y;

			float  fLX = (fWidth - width) / 2f;
			float  fLY = (fHeight - height) / 2f;

			if(m_fOrgScrollX <= -fLX)
				m_fOrgScrollX = -fLX;
			if(m_fOrgScrollX >= fLX)
				m_fOrgScrollX = fLX;

			if(m_fOrgScrollY <= -fLY)
				m_fOrgScrollY = -fLY;
			if(m_fOrgScrollY >= fLY)
				m_fOrgScrollY = fLY;
		}
		
		public void Release()
		{
			GLES10.glDeleteTextures(1, new int[] { mTextureID }, 0);
		}

	}

	class CLetter extends CJunAniSprite
	{

		float m_fOrgScale = 0.125f;

		public CLetter(SpriteManager.STSpriteData data, float fX, float fY) {
			super(data, fX, fY);
			 
			nSelectedAni = 0;
			m_fPosZ = -500;
		}
		
		/**
		 * nFrameCount is not reset here. After the last frame this keeps returning false until
		 * Init is called.
		 */
		boolean FrameMove(float fElapsedTime)
		{
			nFrameCount++;
			if(nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount)
				return false;
			return true;
		}
		
		void Init()
		{
			nSelectedAni = 0;
			nFrameCount = 0;
		}
		
		void visit(GL10 gl , float fVisibleScale)
		{
			// Drawn only while zoomed in past 1.
			if(fVisibleScale <= 1.0f)
				return;
			
			float fOffX = aimLayer.getPosition().x * (fVisibleScale - 1);
			float fOffY = aimLayer.getPosition().y * (fVisibleScale - 1);
			
			float x = m_PosXY.x;
			float y = m_PosXY.y;
			// Uses the same zoom offset as the background and adds the background scroll, so the
			// letter stays pinned to the image.
			SpriteManager.SharedSPM().visitSprite(gl, m_data, nSelectedAni, nFrameCount, m_fOrgScale * fVisibleScale, layerThis.m_BG.m_fOrgScrollX * fVisibleScale + (x * fVisibleScale - fOffX), layerThis.m_BG.m_fOrgScrollY * fVisibleScale + (y * fVisibleScale - fOffY));
		}

	}

	class CMissionTitleEffect extends CJunAniSprite
	{

		float fTime = 0;

		void visit(GL10 gl , float fVisibleScale)
		{
			SpriteManager.SharedSPM().visitSprite(gl, m_data, nSelectedAni, nFrameCount, fVisibleScale / 2, m_PosXY.x, m_PosXY.y, m_nStage);
		}

		public CMissionTitleEffect(SpriteManager.STSpriteData data, float fX, float fY) {
			super(data, fX, fY);
		}
		public void SetStage(int nStage)
		{

		}
		
		/**
		 * Animation 0 plays once, then animation 1 repeats, then animation 2 plays once before
		 * returning false. fTime grows only by the elapsed time of frames on which animation 1
		 * wraps, not by every frame.
		 */
		boolean FrameMove(float fElapsedTime)
		{
			nFrameCount++;
			if(nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount)
			{
				if(nSelectedAni == 0)
					nSelectedAni = 1;
				else if(nSelectedAni == 1)
				{
					fTime += fElapsedTime;
					if(fTime >= 1)
						nSelectedAni = 2;
				}
				else if(nSelectedAni == 2)
				{
					return false;
				}
				nFrameCount = 0;
			}
			
			return true;
		}
	}

	class CMonsterCreater_HEX extends CMonsterCreater
	{
		int m_nSubStage;
		
		/**
		 * Units for the sub-stage node are created right away. m_bCreated lets isAllKill report a
		 * clear only after that.
		 */
		public CMonsterCreater_HEX(UserInfo.CStageState state , int nSubStage)
		{
			super();
			m_nSubStage = nSubStage;
			m_state = state;
			GameLayer.this.CreateUnit(state.listStageNodes.get(nSubStage));
			m_bCreated = true;
			lStartTime = System.currentTimeMillis();
		}
		/**
		 * Unschedules all eight creation selectors, whichever were scheduled.
		 */
		public void Release()
		{
			for(int i = 0 ; i < 8 ; i++)
				layerThis.unschedule(UserInfo.strCreateNames[i]);
		}
		public boolean isAllKill()
		{
			if(!m_bCreated)
				return false;
			return GameLayer.this.IsAllKillEnemy();
			
		}
		
		public void CreateMonster(int nNum)
		{
			
		}
		
		public CMonsterCreater NextCreater()
		{
			this.Release();
			return null;
		}
		
		UserInfo.CStageState m_state = null;
		boolean m_bCreated = false;
		long lStartTime = 0;
		
	}

	class CMonsterCreater_Stage1_1 extends CMonsterCreater_HEX
	{
		public CMonsterCreater_Stage1_1(UserInfo.CStageState state)
		{
			// The layer's current stage number doubles as the sub-stage index into listStageNodes.
			super(state , m_nStage);

			int nMap = state.listStageNodes.get(m_nStage).m_nMap;
			if (nMap == 4)
			{
				// Each map branch first clears every creation selector, so a repeated construction
				// does not stack schedules.
				for (int i = 0; i < 8; i++)
					layerThis.unschedule(UserInfo.strCreateNames[i]);
			
				
				fCreateTimes[0] = 7.0f;
				layerThis.schedule(UserInfo.strCreateNames[0], 0.00f);
				
				fCreateTimes[1] = 7.0f;
				layerThis.schedule(UserInfo.strCreateNames[1], 3.5f);

				fCreateTimes[2] = 7.0f;
				layerThis.schedule(UserInfo.strCreateNames[2], 7.0f);
				

			}
			else if (nMap == 5)
			{
				for (int i = 0; i < 8; i++)
					layerThis.unschedule(UserInfo.strCreateNames[i]);
				
				fCreateTimes[0] = 7.0f;
				layerThis.schedule(UserInfo.strCreateNames[0], 0.00f);
				
				fCreateTimes[1] = 7.0f;
				layerThis.schedule(UserInfo.strCreateNames[1], 3.5f);

				fCreateTimes[2] = 7.0f;
				layerThis.schedule(UserInfo.strCreateNames[2], 7.0f);

				fCreateTimes[3] = 7.0f;
				layerThis.schedule(UserInfo.strCreateNames[3], 10.5f);

				fCreateTimes[4] = 7.0f;
				layerThis.schedule(UserInfo.strCreateNames[3], 14.0f);

				fCreateTimes[5] = 7.0f;
				layerThis.schedule(UserInfo.strCreateNames[3], 17.5f);
			}
			else if (nMap == 6)
			{
				for (int i = 0; i < 8; i++)
					layerThis.unschedule(UserInfo.strCreateNames[i]);

				fCreateTimes[0] = 7.0f;
				layerThis.schedule(UserInfo.strCreateNames[0], 0.00f);

				fCreateTimes[1] = 7.0f;
				layerThis.schedule(UserInfo.strCreateNames[1], 3.5f);

				fCreateTimes[2] = 7.0f;
				layerThis.schedule(UserInfo.strCreateNames[2], 7.0f);

				fCreateTimes[3] = 7.0f;
				layerThis.schedule(UserInfo.strCreateNames[3], 10.5f);
			}
		}
		
		public CMonsterCreater NextCreater()
		{
			this.Release();
			
			// Marks this stage cleared and unlocks the next one only if it is still locked, so an
			// already cleared stage is not downgraded. The m_nStage < 56 check keeps m_nStage + 1 at
			// 56 or below.
			UserInfo.MissionStageInfo[m_nStage].nState = UserInfo.CStageInfo.StageState_Cleared;
			if(m_nStage < 56 && UserInfo.MissionStageInfo[m_nStage + 1].nState == UserInfo.CStageInfo.StageState_Locked)
			{
				UserInfo.MissionStageInfo[m_nStage + 1].nState = UserInfo.CStageInfo.StageState_UnLocked;
			}
			return null;
		}
		
		public void CreateMonster(int nNum)
		{
			int nMap = m_state.listStageNodes.get(m_nStage).m_nMap;

			if (nMap == 4 || nMap == 5 || nMap == 6)
			{
					// a car appears with a one-in-three chance
					int nRand = (int) (Math.random() * 3);
					if(nRand != 1)
						return;
			
				// A null car skips the spawn.
				CCar car = (CCar) dmCar.GetData();
				if (car != null)
				{

					// nNum picks the move path: 0 uses path 100, 1 uses 102, 2 uses 104 and 3 uses
					// 106. The car starts at the first position of that path and on that
					// position's z layer.
					switch (nNum)
					{
					case 0:
					{
						CMovePathNode t = stage.MovePath.listMovePath.get(100);
						CMapPosition vPos = stage.listPos.get((int) t.byPathIndex[0]);
						car.SetPosition(vPos.x, vPos.y);
						car.SetPath(t);
						car.SetLayer((int) vPos.z);
						break;
					}
					case 1:
					{
						CMovePathNode t = stage.MovePath.listMovePath.get(102);
						CMapPosition vPos = stage.listPos.get((int) t.byPathIndex[0]);
						car.SetPosition(vPos.x, vPos.y);
						car.SetPath(t);
						car.SetLayer((int) vPos.z);
						break;
					}
					case 2:
					{
						CMovePathNode t = stage.MovePath.listMovePath.get(104);
						CMapPosition vPos = stage.listPos.get((int) t.byPathIndex[0]);
						car.SetPosition(vPos.x, vPos.y);
						car.SetPath(t);
						car.SetLayer((int) vPos.z);
						break;
					}
					case 3:
					{
						CMovePathNode t = stage.MovePath.listMovePath.get(106);
						CMapPosition vPos = stage.listPos.get((int) t.byPathIndex[0]);
						car.SetPosition(vPos.x, vPos.y);
						car.SetPath(t);
						car.SetLayer((int) vPos.z);
						break;
					}
					}

					car.RandCarType();
					listUnits.add(car);
				}
			}
		}
	}

	class CMonsterCreater_Stage1_2 extends CMonsterCreater_HEX
	{
		public CMonsterCreater_Stage1_2(UserInfo.CStageState state)
		{
			super(state , 1);
		}
		/**
		 * Creators chain 1_2 → 1_3 → … → 1_9, and each releases its schedules before handing over.
		 */
		public CMonsterCreater NextCreater()
		{
			this.Release();
			return new CMonsterCreater_Stage1_3(m_state);
		}
	}

	class CMonsterCreater_Stage1_3 extends CMonsterCreater_HEX
	{
		public CMonsterCreater_Stage1_3(UserInfo.CStageState state)
		{
			super(state , 2);
		}
		public CMonsterCreater NextCreater()
		{
			this.Release();
			return new CMonsterCreater_Stage1_4(m_state);
		}
	}

	class CMonsterCreater_Stage1_4 extends CMonsterCreater_HEX
	{
		public CMonsterCreater_Stage1_4(UserInfo.CStageState state)
		{
			super(state , 3);
		}
		public CMonsterCreater NextCreater()
		{
			this.Release();
			return new CMonsterCreater_Stage1_5(m_state);
		}
	}


	class CMonsterCreater_Stage1_5 extends CMonsterCreater_HEX
	{
		public CMonsterCreater_Stage1_5(UserInfo.CStageState state)
		{
			super(state , 4);
		}
		public CMonsterCreater NextCreater()
		{
			this.Release();
			return new CMonsterCreater_Stage1_6(m_state);
		}
	}

	class CMonsterCreater_Stage1_6 extends CMonsterCreater_HEX
	{
		public CMonsterCreater_Stage1_6(UserInfo.CStageState state)
		{
			super(state , 5);
		}
		public CMonsterCreater NextCreater()
		{
			this.Release();
			return new CMonsterCreater_Stage1_7(m_state);
		}
	}

	class CMonsterCreater_Stage1_7 extends CMonsterCreater_HEX
	{
		public CMonsterCreater_Stage1_7(UserInfo.CStageState state)
		{
			super(state , 6);
		}
		public CMonsterCreater NextCreater()
		{
			this.Release();
			return new CMonsterCreater_Stage1_8(m_state);
		}
	}

	class CMonsterCreater_Stage1_8 extends CMonsterCreater_HEX
	{
		public CMonsterCreater_Stage1_8(UserInfo.CStageState state)
		{
			super(state , 7);
		}
		public CMonsterCreater NextCreater()
		{
			this.Release();
			return new CMonsterCreater_Stage1_9(m_state);
		}
	}

	class CMonsterCreater_Stage1_9 extends CMonsterCreater_HEX
	{
		public CMonsterCreater_Stage1_9(UserInfo.CStageState state)
		{
			super(state , 8);
		}
		public CMonsterCreater NextCreater()
		{
			this.Release();
			return null;
		}
	}


	class CMonsterCreater_Stage2_1 extends CMonsterCreater_HEX
	{
		public CMonsterCreater_Stage2_1(UserInfo.CStageState state)
		{
			super(state , 0);
		}
		public CMonsterCreater NextCreater()
		{
			this.Release();
			return null;
		}
	}
	class CMonsterCreater_Stage3_1 extends CMonsterCreater_HEX
	{
		public CMonsterCreater_Stage3_1(UserInfo.CStageState state)
		{
			super(state , 0);
		}
		public CMonsterCreater NextCreater()
		{
			this.Release();
			return null;
		}
	}

	class CMonsterCreater_Stage4_1 extends CMonsterCreater_HEX
	{
		public CMonsterCreater_Stage4_1(UserInfo.CStageState s)		
		{ 
			super(s,0);
			
			// Clears all eight creator timers, so only the three scheduled below stay active. The
			// second argument of schedule is the interval in seconds, and 0 runs that timer every
			// frame.
			for(int x=0;x<8;x++)	
				layerThis.unschedule(UserInfo.strCreateNames[x]);
			
			fCreateTimes[0] = 7.0f;	
			layerThis.schedule( UserInfo.strCreateNames[0], 0.0f);
			fCreateTimes[1] = 7.0f;	
			layerThis.schedule( UserInfo.strCreateNames[1], 3.5f);
			fCreateTimes[2] = 7.0f;	
			layerThis.schedule( UserInfo.strCreateNames[2], 7.0f);
		
		}


		public CMonsterCreater NextCreater()																						
		{
			Release();

			return null; 
		};


		public void CreateMonster(int nNum)
		{
			// The cast gives 0, 1 or 2 about equally, so about one call in three spawns a car.
			double nrand = Math.random() * 3.0;

			int rand = (int)nrand;
			if( rand == 1)
			{
				CCar lpMonster = (CCar)dmCar.GetData();
				// Null means the car pool has nothing to hand out, and this spawn is skipped.
				if( lpMonster != null )
				{
					CMovePathNode lpPath = null;
					CMapPosition pos = null;
					// Paths 100, 102 and 104 exist only when the stage's map is 4, 5 or 6. On any
					// other map get returns null and the next line throws.
					switch(nNum)
					{
					case 0:		
						lpPath = stage.MovePath.listMovePath.get( 100 );
						pos = stage.listPos.get( (int) lpPath.byPathIndex[0]  );

						lpMonster.SetPosition(pos.x, pos.y);
						lpMonster.SetPath(lpPath);

						lpMonster.SetLayer((int) pos.z);
						break;

					case 1:
						lpPath = stage.MovePath.listMovePath.get( 102 );					
						pos = stage.listPos.get( (int) lpPath.byPathIndex[0]  );

						lpMonster.SetPosition(pos.x, pos.y);
						lpMonster.SetPath(lpPath);					
						lpMonster.SetLayer((int) pos.z);
						break;

					case 2:
						lpPath = stage.MovePath.listMovePath.get( 104 );								
						pos = stage.listPos.get( (int) lpPath.byPathIndex[0]  );

						lpMonster.SetPosition(pos.x, pos.y);
						lpMonster.SetPath(lpPath);					
						lpMonster.SetLayer((int) pos.z);

					}

					lpMonster.RandCarType();
					
					listUnits.add(lpMonster);
				}
			}
		}

	};

	class CMonsterCreater_Stage5_1 extends CMonsterCreater_HEX
	{
		public CMonsterCreater_Stage5_1(UserInfo.CStageState s)		{ super(s,0); };



		public CMonsterCreater NextCreater()																						
		{
			Release();

			return null; 
		};
	};

	class CMonsterCreater_Stage6_1 extends CMonsterCreater_HEX
	{
		public CMonsterCreater_Stage6_1(UserInfo.CStageState s)		{ super(s,0); };



		public CMonsterCreater NextCreater()																					
		{
			Release();

			return null; 
		};
	};


	class CMonsterCreater_Stage7_1 extends CMonsterCreater_HEX
	{
		public CMonsterCreater_Stage7_1(UserInfo.CStageState s)		{ super(s,0); };



		public CMonsterCreater NextCreater()																					
		{
			Release();

			return null; 
		};

	};

	class CMonsterCreater_Stage8_1 extends CMonsterCreater_HEX
	{
		public CMonsterCreater_Stage8_1(UserInfo.CStageState s)		
		{ 
			super(s,0); 

			// Same timer setup as the stage 4 creator.
			for(int x=0;x<8;x++)	
				layerThis.unschedule(UserInfo.strCreateNames[x]);

			fCreateTimes[0] = 7.0f;	
			layerThis.schedule( UserInfo.strCreateNames[0], 0.0f);
			fCreateTimes[1] = 7.0f;	
			layerThis.schedule( UserInfo.strCreateNames[1], 3.5f);
			fCreateTimes[2] = 7.0f;	
			layerThis.schedule( UserInfo.strCreateNames[2], 7.0f);

		};

		public CMonsterCreater NextCreater()																					
		{
			Release();

			return null; 
		};

		public void CreateMonster(int nNum)
		{
			double nrand = Math.random() * 3.0;

			int rand = (int)nrand;
			if( rand == 1)
			{
				CCar lpMonster = (CCar)dmCar.GetData();
				if( lpMonster != null )
				{
					CMovePathNode lpPath = null;
					CMapPosition pos = null;
					switch(nNum)
					{
					case 0:		
						lpPath = stage.MovePath.listMovePath.get( 100 );
						pos = stage.listPos.get( (int) lpPath.byPathIndex[0]  );

						lpMonster.SetPosition(pos.x, pos.y);
						lpMonster.SetPath(lpPath);

						lpMonster.SetLayer((int) pos.z);
						break;

					case 1:
						lpPath = stage.MovePath.listMovePath.get( 102 );					
						pos = stage.listPos.get( (int) lpPath.byPathIndex[0]  );

						lpMonster.SetPosition(pos.x, pos.y);
						lpMonster.SetPath(lpPath);					
						lpMonster.SetLayer((int) pos.z);
						break;

					case 2:
						lpPath = stage.MovePath.listMovePath.get( 104 );								
						pos = stage.listPos.get( (int) lpPath.byPathIndex[0]  );

						lpMonster.SetPosition(pos.x, pos.y);
						lpMonster.SetPath(lpPath);					
						lpMonster.SetLayer((int) pos.z);

					}

					lpMonster.RandCarType();
					
					listUnits.add(lpMonster);
				}
			}
		}

	}; 

	class CMovePathManager
	{
		HashMap<Integer, CMovePathNode>	listMovePath = new HashMap<>();

		public CMovePathManager( String strPath)
		{
			byte[] data = Filemanager.getdata(strPath);
			Filemanager.InitOffset();

			final int length = Filemanager.getInt(data);

			// The file holds an int count, then for each node a short map number and twelve shorts
			// of position indexes. Each short is cut to a byte, and a repeated map number replaces
			// the earlier node.
			for(int x = 0; x <length; x++)
			{
				CMovePathNode node = new CMovePathNode();

				node.byMapNum = (byte) Filemanager.getShort(data);

				for(int y = 0; y <12; y++)
					node.byPathIndex[y] = (byte) Filemanager.getShort(data);

				listMovePath.put((int)node.byMapNum, node);
			}

			// The outer stage field and its state must already be set when this runs; the current
			// stage's map number decides which extra paths are added below.
			int nMap = stage.state.listStageNodes.get( m_nStage ).m_nMap;

			// 맵별 추가 경로(100번대) 생성
			switch( nMap )
			{
			case 4:
				// Each extra path has key 100+2x and starts at positions 100+2x and 101+2x, with
				// the other ten slots set to 99. For x=1 that is key 102 with path 102, 103, 99,
				// ... Map 4 gets keys 100 to 104, map 5 gets 100 to 110, and map 6 gets 100 to
				// 106.
				for(int x = 0;x<3;x++)						
				{
					CMovePathNode node = new CMovePathNode();
					node.byMapNum = (byte) (100 +(x*2)) ;
					for(int y = 0; y <12; y++)
						node.byPathIndex[y] = 99;
					node.byPathIndex[0] = (byte) (100 +(x*2));
					node.byPathIndex[1] = (byte) (101 +(x*2));

					listMovePath.put((int)node.byMapNum, node);
				}
				break;

			case 5:
				for(int x = 0;x<6;x++)						
				{
					CMovePathNode node = new CMovePathNode();
					node.byMapNum = (byte) (100 +(x*2)) ;
					for(int y = 0; y <12; y++)
						node.byPathIndex[y] = 99;
					node.byPathIndex[0] = (byte) (100 +(x*2));
					node.byPathIndex[1] = (byte) (101 +(x*2));

					listMovePath.put((int)node.byMapNum, node);
				}

				break;

			case 6:
				for(int x = 0;x<4;x++)						
				{
					CMovePathNode node = new CMovePathNode();
					node.byMapNum = (byte) (100 +(x*2)) ;
					for(int y = 0; y <12; y++)
						node.byPathIndex[y] = 99;
					node.byPathIndex[0] = (byte) (100 +(x*2));
					node.byPathIndex[1] = (byte) (101 +(x*2));

					listMovePath.put((int)node.byMapNum, node);
				}
				break;


			}
		}	

	};


	class CMovingHeart extends CBaseHeart
	{
		float				m_fOrgScale = 0.125f;
		float				m_fDisScale = 0.0f;

		public CMovingHeart(SpriteManager.STSpriteData data)
		{
			super(data);

			nSelectedAni = 0;
			m_parent = null;

			// 500 divided by the distance of 500 makes the distance scale 1.0.
			m_fPosZ = -500.0f;
			float fDis = Math.abs(m_fPosZ);
			m_fDisScale = 500.0f / fDis;


		};

		void Hit(float fDamage, float fX, float fY)	
		{			
			for(int x=0;x<3;x++)
			{
				// Only the idle animations 0, 3 and 6 take damage. Hits during a hit or death
				// animation change nothing.
				if( nSelectedAni == (x*3)  )	//0,3,6
				{
					// A hit in frames 1 to 8 plays the first hit animation of the current state,
					// and any other frame plays the second. HP drops either way. Once the
					// animation changes, no later loop pass matches, so only one branch runs.
					if( nFrameCount >=1 && nFrameCount <= 8 )
					{
						SetAni(x*3 + 1);		//1,4,7
						m_fHP -= fDamage;
						// Animations 7 and 8 can only be reached here from idle 6, the lowest-HP
						// state.
						if( nSelectedAni == 7)
							GameLayer.this.CreateGoodMark(fX, fY);
					}else{
						SetAni(x*3+2);			//2,5,8
						m_fHP -= fDamage;
						if( nSelectedAni == 8)
							GameLayer.this.CreateGoodMark(fX, fY);
					}
				} 
			}		
		}

		boolean FrameMove(float fElapsedTime) 		
		{
			nFrameCount++;

			if( nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount)
			{
				// 피격 애니메이션이 끝나면 남은 HP에 따라 다음 애니메이션 결정
				if(nSelectedAni == 1 || nSelectedAni ==4 
						|| nSelectedAni == 2 || nSelectedAni ==5 )
				{
					if( m_fHP <= 0.0f  )
					{
						if( nSelectedAni == 4 )
							nSelectedAni = 7;
						else
							nSelectedAni = 8;
					}else{
						if(m_fHP <= m_fMaxHP*0.34f)
							nSelectedAni = 6;
						else
							if(m_fHP <= m_fMaxHP*0.67f)
								nSelectedAni = 3;
							else
								nSelectedAni = 0;
					}
					nFrameCount = 0;
				}
				else
				if(nSelectedAni == 7 || nSelectedAni ==8)
				{

					// A finished death animation detaches the heart from its parent and ends the
					// unit.
					if(m_parent != null)
					{
						m_parent.Separate();
						m_parent = null;
					}
					return false;
				}else{
					// Idle loops continue only while a parent is attached.
					if( m_parent == null )
						return false;
					nFrameCount = 0;
				}

			}

			return true;
		}

		void visit(GL10 gl, float scale)
		{
			// Nothing is drawn at a zoom of 1 or below.
			if (scale <= 1.0)
				return;
			
			// Zooms about the aim point. With aim x 100 and scale 2 the offset is 100, so world x
			// 150 is drawn at 200 plus twice the scroll.
			float dbPosOffsetX = ((aimLayer.getPosition().x) * (scale-1));
			float dbPosOffsetY = ((aimLayer.getPosition().y) * (scale-1));
			
			float x = m_PosXY.x;
			float y = m_PosXY.y;
			SpriteManager.SharedSPM().visitSprite(gl, m_data, nSelectedAni,nFrameCount,m_fOrgScale*scale*m_fDisScale, x*scale - dbPosOffsetX + layerThis.m_BG.m_fOrgScrollX*scale, y*scale - dbPosOffsetY + layerThis.m_BG.m_fOrgScrollY*scale);
		}

		/**
		 * The damage box is scaled like the sprite. When flipped it extends left of the anchor
		 * instead of right, and y counts down from the top edge. A hit also needs a z gap under
		 * elapsedMove, and a hit raises the heart by half the box height.
		 */
		public boolean isDmgHit(float x, float y, float z, float elapsedMove)
		{
			if(!m_bFlip)
			{
				SpriteManager.AEERECT rect = spm.getDamageArea(m_data, nSelectedAni, nFrameCount, 0);

				if( rect != null )
				{
					float x1 = m_PosXY.x +( (rect.x*m_fOrgScale)  *m_fDisScale);
					float y1 = m_PosXY.y -( (rect.y*m_fOrgScale)*m_fDisScale);

					float dx1 = x1 + ( (rect.dx*m_fOrgScale)*m_fDisScale);
					float dy1 = y1 - (  (rect.dy*m_fOrgScale)*m_fDisScale);

					if(x > x1 && x < dx1 && y < y1 && y > dy1 && Math.abs(this.m_fPosZ - z) < elapsedMove )
					{
						m_PosXY.y = m_PosXY.y + (  (y1-dy1)/2);
						return true;
					}
				}
			}else{
				SpriteManager.AEERECT rect = spm.getDamageArea(m_data, nSelectedAni, nFrameCount, 0);

				if( rect != null )
				{
					float x1 = m_PosXY.x -( (rect.x*m_fOrgScale)  *m_fDisScale);
					float y1 = m_PosXY.y -( (rect.y*m_fOrgScale)*m_fDisScale);

					float dx1 = x1 - ( (rect.dx*m_fOrgScale)*m_fDisScale);
					float dy1 = y1 - (  (rect.dy*m_fOrgScale)*m_fDisScale);

					if(x < x1 && x > dx1 && y < y1 && y > dy1 && Math.abs(this.m_fPosZ - z) < elapsedMove )
					{
						m_PosXY.y = m_PosXY.y + (  (y1-dy1)/2);
						return true;
					}
				}
			}


			return false;
		}

		public void HeadHit(float fDamage, float fX, float fY)
		{
			m_fHP =0.0f;

			float volume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

			if (UserInfo.bSoundState == true)
				sound_pool.play(sound_jombidead, volume*2, volume*2, 0, 0, 1.0f);

			if (UserInfo.bSoundState == true)
				sound_pool.play(sound_jombihit, volume*2, volume*2, 0, 0, 1.0f);

			CVibratorManager.SetVibe(150);

			GameLayer.this.CreateHeartHitMark(fX, fY);
			// The one-kill mark shows only when the heart was still in its undamaged idle
			// animation.
			if( nSelectedAni == 0 )
			{
				GameLayer.this.CreateOneKillMark(fX, fY);
			}else
			{
				GameLayer.this.CreateGoodMark(fX, fY);
			}



			// HP is already zero, so FrameMove turns hit 5 into death 8 and hit 4 into death 7.
			if( fX > m_PosXY.x)		nSelectedAni = 5;
			else					nSelectedAni = 4;
			nFrameCount = 0;
		}
	};

	class COPCrashEffect extends CBottleCrashEffect
	{

		CCLabelAtlas	lblaNum	= null;
		CCSprite	sprOPIcon	= null;
		int		m_nCiphers	= 0;
		float		m_fOffX;
		float		m_fTime = 0.0f;


		public COPCrashEffect(float x, float y)
		{

			lblaNum  = CCLabelAtlas.label("0", "sorce/menu/Font_OnekillPoint.png" ,  13, 16, '0' );
			lblaNum.setAnchorPoint(0.0f,0.5f);
			sprOPIcon = (CCSprite.sprite("sorce/H_Point.png"));
			sprOPIcon.setAnchorPoint(1.0f, 0.5f);
			m_nCiphers = 0;

			m_PosXY.x = x;
			m_PosXY.y = y;

			m_fTime = 1.0f;
		}


		public boolean FrameMove(float fElapsedTime)
		{
			// Fades over one second. With 0.5 s left, opacity is 127.
			m_fTime -= fElapsedTime;
			if( m_fTime <= 0.0f )
			{
				m_fTime = 0.0f;
				return false;
			}else{
				lblaNum.setOpacity( (int) (m_fTime*255.0f) );
				sprOPIcon.setOpacity( (int) (m_fTime*255.0f) );
				return true;
			}

		}

		void visit( GL10 gl, float scale )
		{
			float dbPosOffsetX = ((aimLayer.getPosition().x) * (scale-1));
			float dbPosOffsetY = ((aimLayer.getPosition().y) * (scale-1));

			float x = (m_PosXY.x*scale-dbPosOffsetX + layerThis.m_BG.m_fOrgScrollX*scale);
			float y = (m_PosXY.y*scale-dbPosOffsetY + layerThis.m_BG.m_fOrgScrollY*scale);
			lblaNum.setPosition(x, y+6*scale );

			lblaNum.visit(gl);
			sprOPIcon.setPosition(x-1.375f*scale, y+6.625f*scale );
			sprOPIcon.visit(gl);
		}

		void SetNum(int nNum)
		{
			m_nCiphers = CJunMath.GetCiphers(nNum);
			lblaNum.setString(""+nNum);
			// With m_nCiphers at 3 the width is 149 + 36 + 0.625 = 185.625, so m_fOffX = 92.8125 -
			// 149 = -56.1875.
			float charf_w = 149.0f + ( m_nCiphers*12.f) + (0.625f);

			float harf = charf_w / 2.0f;
			m_fOffX = harf - 149.0f;
		}


	};


	class COPItem extends CBottleItem
	{
		int m_nScore = 0;

		public COPItem(SpriteManager.STSpriteData data, CUnit parent, int nID, int nScore)
		{
			super(data, parent, nID);
			nSelectedAni = 0;
			m_nScore = nScore;
		}

		boolean FrameMove(float fElapsedTime)
		{
			nFrameCount++;

			if( nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount)
			{
				// The item is removed as soon as its parent is gone, or after the break animation
				// 1 plays once.
				if( parent == null )
				{
					return false;		
				}

				if( nSelectedAni == 1 )
				{
					return false;
				}else{
					nFrameCount = 0;
				}

			}

			return true;
		}

		void HeadHit(float fDamage, float fX, float fY)											
		{
			// Only the intact item (animation 0) breaks, so a second hit does nothing. Breaking
			// sets the item's stored state to 3.
			if( nSelectedAni == 0 )
			{			
				CBottleCrashEffect effect = new COPCrashEffect(fX, fY);
				((COPCrashEffect)effect).SetNum(m_nScore);
				listBottleCrash.add( effect );
				nSelectedAni = 1;


				UserInfo.COPItemInfo info = (UserInfo.COPItemInfo) UserInfo.listBottleItemInfo.get(m_nID);
				info.m_byState = UserInfo.CBottleItemInfo.BOTTLEITEMSTATE_RESERV;

				float volume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				if (UserInfo.bSoundState == true)
					sound_pool.play(sound_grassbreak, volume, volume, 0, 0, 1.0f);

				nFrameCount = 0;
			}
		}
	};

    /**
     * Mode picker overlay. nSelectedAni holds the chosen mode and starts from the saved
     * UserInfo.byOrMode.
     */
    class COrgSetup extends CJunAniSprite
    {
    	boolean m_bActive = false;
		public COrgSetup(SpriteManager.STSpriteData obj, float fX, float fY) {
			super(obj, fX, fY);
			nSelectedAni = UserInfo.byOrMode;
		}
		
		// UI 설정창의 오브젝트
		void visit(GL10 gl, float fScale)
		{
			if (m_bActive)
			{
				super.visit(gl , fScale);
			}
		}

		/**
		 * The touch is mapped to layer space with y flipped so the origin is bottom-left. This
		 * matches the hit boxes written as height minus an offset from the top.
		 */
		void SetToucheBegin(MotionEvent event)
		 {
			if (m_bActive)
			{
				float fX = event.getX()* UserInfo.fScreenWidthScale;
				float fY = GameLayer.this.height - event.getY()* UserInfo.fScreenHeightScale;

				// 모드 선택 영역
				if (fY > GameLayer.this.height- 298 && fY < GameLayer.this.height- 159)
				{
					if (fX > 217 && fX < 294)
					{
						nSelectedAni = 0;
					} else if (fX > 311 && fX < 391)
					{
						nSelectedAni = 1;
					} else if (fX > 408 && fX < 486)
					{
						nSelectedAni = 2;
					} else if (fX > 503 && fX < 581)
					{
						nSelectedAni = 3;
					}

				}

				// 확인 버튼
				if (fX > 360 && fX < 445)
				{
					if (fY > GameLayer.this.height- 350 && fY < GameLayer.this.height-310)
					{
						switch (nSelectedAni)
						{
							case 0:
								UserInfo.byOrMode = 0;
								break;
							case 1:
								UserInfo.byOrMode = 1;
								break;
							case 2:
								UserInfo.byOrMode = 2;
								break;
							case 3:
								UserInfo.byOrMode = 3;
								break;
						}
        	        	m_bActive = false;
        	        	breathButton.ChangeMode();
					}
				}
			}
		}
		void SetActive()
		{
			if (m_bActive)
			{
				m_bActive = false;
			}
			else
			{
				m_bActive = true;
			}
		}
    }

    class CScopeDelay extends CJunAniSprite
    {
    	float m_fScale = 1.0f;
    					// 에임이미지 조절 속도값
    	float m_fSpeed = 0.0f;
    	float m_fFrameCount = 0.0f;

    	public CScopeDelay(SpriteManager.STSpriteData obj, float fScale, float fPosX, float fPosY) {
			super(obj, fPosX, fPosY);
			m_fScale = fScale;
		}
    	
    	/**
    	 * Frame progress advances at 31 frames per second of elapsed time, scaled by m_fSpeed. For
    	 * example, speed 0.5 over 0.1 s adds 1.55 frames. Past frame 31 the speed is forced to 1.
    	 * Animation 0 plays once and then hides itself by zeroing the speed, because visit draws
    	 * only while the speed is above 0. Other animations loop.
    	 */
    	boolean FrameMove(float fElapsedTime)
    	{
    		m_fFrameCount += m_fSpeed * fElapsedTime * 31;
			nFrameCount = (int)m_fFrameCount;
    		if (nFrameCount >= 31)
    			m_fSpeed = 1.0f;
    		
    		if (nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount)
    		{
    			if (nSelectedAni == 0)
    			{
    				m_fSpeed = 0.0f;
    			}

    			nFrameCount = 0; 
    			m_fFrameCount = 0.0f;
    		}
    		return true;
    	}
    	
    	/**
    	 * A speed of 0 keeps it hidden.
    	 */
    	public void SetDelay(float fSpeed)	// 지연 애니메이션을 처음부터 시작
    	{
    		m_fSpeed = fSpeed;
    		nFrameCount = 0;
    		m_fFrameCount = 0.0f;
    	}
    	
    	public void visit(GL10 gl, float fScale)
    	{
    		if (m_fSpeed > 0.0f)
    			super.visit(gl , fScale);
    	}
    }

    class CQues extends CJunAniSprite
    {
    	float m_fOrgScale = 0.125f;
    	float m_fDisScale = 0.0f;
    	/**
    	 * Depth is fixed at -500, so m_fDisScale is 500/500 = 1 and the draw scale is 0.125 *
    	 * fScale.
    	 */
    	public CQues(SpriteManager.STSpriteData obj, float fX, float fY) {
			super(obj, fX, fY);
			m_fPosZ = -500.0f;
			float fDis = Math.abs(m_fPosZ);
			m_fDisScale = 500.0f / fDis;
		}
    	

		/**
		 * Returns false after the last frame so the owner can drop it.
		 */
		boolean FrameMove(float fElapsedTime)
    	{
    		nFrameCount ++;
    		if (nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount)
    			return false;
    		return true;
    	}
    	
    	
    	/**
    	 * Zooms around the aim layer position. The offset pos*(fScale-1) keeps the aim point fixed
    	 * while the scene scales, and the background scroll is added so the mark stays attached to
    	 * the scrolled scene. For example, with aim x 400 and fScale 2 the offset is 400, so a
    	 * mark at x 300 draws at 600-400 = 200, plus twice the scroll.
    	 */
    	void visit(GL10 gl , float fScale)
    	{
    		float fOffX = aimLayer.getPosition().x * (fScale - 1);
    		float fOffY = aimLayer.getPosition().y * (fScale - 1);
    		
    		float fX = m_PosXY.x * fScale - fOffX + layerThis.m_BG.m_fOrgScrollX * fScale;
    		float fY = m_PosXY.y * fScale - fOffY + layerThis.m_BG.m_fOrgScrollY * fScale;
    		
    		SpriteManager.SharedSPM().visitSprite(gl , m_data, nSelectedAni, nFrameCount, m_fOrgScale * fScale * m_fDisScale, fX, fY);
    	}
    }

    class COutMarkEffect extends CJunFontEffect
    {
		public COutMarkEffect(SpriteManager.STSpriteData obj, float fX, float fY) {
			super(obj, fX, fY);
		}
    }

    class CResultNumNode extends CJunFontEffect
    {
		public CResultNumNode(SpriteManager.STSpriteData obj, float fX, float fY) {
			super(obj, fX, fY);
		}
    	
    	void visit(GL10 gl, float fScale)
    	{
    		SpriteManager.SharedSPM().visitSprite(gl , m_data, nSelectedAni, nFrameCount, fScale, m_PosXY.x, m_PosXY.y);
    	}
    	/**
    	 * Loops forever, because the result panel clears these nodes itself.
    	 */
    	public boolean FrameMove(float fElapsedTime)
    	{
    		nFrameCount ++;
    		if (nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount)
    		{
    			nFrameCount = 0;
    			
    		}
    		return true;
    	}
    }

    /**
     * Result panel. nSelectedAni 0 is the intro, 1 counts the rows through nStep 1..6, 2 is the
     * closing animation, and 3 holds for one second, saves and finishes.
     */
    class CResult extends CJunAniSprite
	{
		float fTime = 0;
		int nOneKillPoint = 0;
		int nStatPoint = 0;
		int nStep = 0;
		float fStepCount = 0.0f;
		int m_nMedalCount = 0;
		int m_nScore = 0;
		public CResult(SpriteManager.STSpriteData obj, float fX, float fY)
		{
			super(obj , fX , fY);
		}
		
		List<CResultNumNode> listResultNum = new LinkedList<GameLayer.CResultNumNode>();
		List<CCLabelAtlas> listResultNum2 = new LinkedList<CCLabelAtlas>();
		ArrayList<HashMap<Integer, CCNode>> numNodeAniSet = null;
		
		/**
		 * For animations 2 and 3 the first frame of animation 1 is drawn underneath so the panel
		 * stays behind the numbers. The closing animation is then drawn on top.
		 */
		void visit(GL10 gl , float fScale)
		{
			if (nSelectedAni > 1)
    		    SpriteManager.SharedSPM().visitSprite(gl , m_data, 1, 0, fScale, m_PosXY.x, m_PosXY.y);
			
			if (nSelectedAni <= 1)
				super.visit(gl, fScale);

			if (nStep > 0)
			{
				for (int i = 0, n = listResultNum.size(); i < n; i++)
				{
					listResultNum.get(i).visit(gl , 1.0f);
				}
				
				for (int i = 0, n = listResultNum2.size(); i < n; i++)
				{
					listResultNum2.get(i).visit(gl);
				}
			}
			
			if (nSelectedAni > 1)
			{
				SpriteManager.SharedSPM().visitSprite(gl , m_data, nSelectedAni, nFrameCount, fScale, m_PosXY.x, m_PosXY.y);
			}
			
		}
		
		/**
		 * Resets the panel and collects this stage's bottle items under keys (stage+1)*100 +
		 * 0..19, so stage 2 reads 300..319. An item in state 3 counts once and is set to state 1,
		 * so a later pass does not count it again.
		 */
		void Init()
		{
			nSelectedAni		= 0;
			nFrameCount			= 0;
			fTime				= 0;
			nOneKillPoint		= 0;
			nStatPoint			= 0;
			nStep 				= 0;
			fStepCount 			= 0;
			m_nMedalCount		= 0;
			m_nScore			= 0;
			listResultNum.clear();
			listResultNum2.clear();
			
			for (int i = 0; i < 20; i++)
			{
				UserInfo.CBottleItemInfo info = UserInfo.listBottleItemInfo.get((layerThis.m_nStage + 1) * 100 + i);
				if (info != null)
				{
					if (info.m_byType == 0)
					{
						UserInfo.CStatItemInfo pInfo = (UserInfo.CStatItemInfo)info;
						if (pInfo.m_byState == UserInfo.CBottleItemInfo.BOTTLEITEMSTATE_RESERV)
						{
							nStatPoint ++;
							pInfo.m_byState = UserInfo.CBottleItemInfo.BOTTLEITEMSTATE_GET;
						}
					}
					else if (info.m_byType == 1)
					{
						UserInfo.COPItemInfo pInfo = (UserInfo.COPItemInfo)info;
						if (pInfo.m_byState == UserInfo.CBottleItemInfo.BOTTLEITEMSTATE_RESERV)
						{
							nOneKillPoint += pInfo.m_nScore;
							pInfo.m_byState = UserInfo.CBottleItemInfo.BOTTLEITEMSTATE_GET;
						}
					}
				}
			}
			
		}
		boolean FrameMove(float fElapsedTime)
		{
			nFrameCount ++;
			if (nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount)
			{
				if (nSelectedAni == 0)
				{

					// Background music stops when the intro ends.
					m_mp.stop();
					
					nSelectedAni = 1;
					nStep = 1;

					// Placeholder digit nodes, one per cipher from CJunMath.GetCiphers, spaced 12
					// units leftward.
					for (int i = 0; i < CJunMath.GetCiphers(layerThis.nOneKillCount); i++)
					{
						CResultNumNode node = new CResultNumNode(ResultNumSpriteData , m_PosXY.x + 163 - i * 12 - 30, m_PosXY.y + 235 - 97 + 9);
						listResultNum.add(node);
					}
					
					// Counts are rebuilt from scratch here. Items already moved to state 1 by Init
					// are skipped.
					nOneKillPoint = 0;
					nStatPoint = 0;
					for (int i = 0; i < 20; i++)
					{
						UserInfo.CBottleItemInfo info = UserInfo.listBottleItemInfo.get((layerThis.m_nStage + 1) * 100 + i);
						if (info != null)
						{
							if (info.m_byType == 0)
							{
								UserInfo.CStatItemInfo pInfo = (UserInfo.CStatItemInfo)info;
								if (pInfo.m_byState == UserInfo.CBottleItemInfo.BOTTLEITEMSTATE_RESERV)
								{
									nStatPoint ++;
									pInfo.m_byState = UserInfo.CBottleItemInfo.BOTTLEITEMSTATE_GET;
								}
							}
							else if (info.m_byType == 1)
							{
								UserInfo.COPItemInfo pInfo = (UserInfo.COPItemInfo)info;
								if (pInfo.m_byState == UserInfo.CBottleItemInfo.BOTTLEITEMSTATE_RESERV)
								{
									nOneKillPoint += pInfo.m_nScore;
									pInfo.m_byState = UserInfo.CBottleItemInfo.BOTTLEITEMSTATE_GET;
								}
							}
						}
					}
				}
				else if(nSelectedAni == 2)
				{
					nSelectedAni = 3;
				}
				
				nFrameCount = 0;
			}
			
			if (nSelectedAni == 3)
			{
				fTime += fElapsedTime;
				if (fTime >= 1.0f)
				{
					UserInfo.FileSave();
					UserInfo.FileSaveBottleState();
					return false;
				}
			}
			if (nSelectedAni == 1)
			{
				fStepCount += fElapsedTime;
				
				if (nStep == 1)
				{
					
					for (int i = 0, n = listResultNum.size(); i < n; i++)
					{
						listResultNum.get(i).FrameMove(fElapsedTime);
					}
					
					// After one second the placeholders give way to the real label, right-aligned
					// by anchor x 1. The next row's placeholders are then set 27 units lower.
					if (fStepCount >= 1.0f)
					{

						CCLabelAtlas label = CCLabelAtlas.label(layerThis.nOneKillCount + "", "sorce/result_font.png", 12, 16, '0');

						label.setAnchorPoint(1.0f, 1.0f);
						label.setPosition(m_PosXY.x + 163 - (CJunMath.GetCiphers(layerThis.nOneKillCount) * 12 -1) - 22, m_PosXY.y + 235 - 97 + 9);
						
						listResultNum2.add(label);
						listResultNum.clear();
						
						for (int i = 0; i < CJunMath.GetCiphers(layerThis.nMaxCombo); i++)
						{
							CResultNumNode node = new CResultNumNode(ResultNumSpriteData , m_PosXY.x + 163 - i * 12 - 40, m_PosXY.y + 235 - 97 -27 + 9);
							listResultNum.add(node);
						}
						
						nStep = 2;
						fStepCount = 0.0f;
					}
					
				}
				else if (nStep == 2)
				{
					fStepCount += fElapsedTime;
					for (int i = 0, n = listResultNum.size(); i < n; i++)
					{
						listResultNum.get(i).FrameMove(fElapsedTime);
					}
					
					if (fStepCount >= 1.0f)
					{

						CCLabelAtlas label = CCLabelAtlas.label(layerThis.nMaxCombo + "", "sorce/result_font.png", 12, 16, '0');

						label.setAnchorPoint(1.0f, 1.0f);
						label.setPosition(m_PosXY.x + 163 + 6 - (CJunMath.GetCiphers(layerThis.nMaxCombo) * 12 -1) - 40, m_PosXY.y + 235 - 97 -27+ 9);
						listResultNum2.add(label);
						listResultNum.clear();
						
						// Integer division, so 60000 minus a time count of 12345 gives 47655 /
						// 1000 = 47. It is added to the running total only once, because step 3 is
						// entered once.
						m_nScore = (m_attain.m_nLimitCount - (int)m_attain.m_fTimeCount) / 1000;
						UserInfo.nScore += m_nScore;
						
						for (int i = 0; i < CJunMath.GetCiphers(m_nScore); i++)
						{
							CResultNumNode node = new CResultNumNode(ResultNumSpriteData , m_PosXY.x + 163 - i * 12 - 42, m_PosXY.y + 235 - 97 -54 + 11);
							listResultNum.add(node);
						}
						
						nStep = 3;
						fStepCount = 0.0f;
					}
				}
				else if (nStep == 3)
				{
					fStepCount += fElapsedTime;
					for (int i = 0, n = listResultNum.size(); i < n; i++)
					{
						listResultNum.get(i).FrameMove(fElapsedTime);
					}
					
					if (fStepCount >= 1.0f)
					{

						CCLabelAtlas label = CCLabelAtlas.label(m_nScore + "", "sorce/result_font.png", 12, 16, '0');

						label.setAnchorPoint(1.0f, 0.0f);
						label.setPosition(m_PosXY.x + 163 + 6 - (CJunMath.GetCiphers(m_nScore) * 12 -1) - 42, m_PosXY.y + 235 - 97 -54 + 11);
						listResultNum2.add(label);
						listResultNum.clear();
						
						for (int i = 0; i < CJunMath.GetCiphers(nOneKillPoint); i++)
						{
							CResultNumNode node = new CResultNumNode(ResultNumSpriteData , m_PosXY.x + 163 - i * 12, m_PosXY.y + 235 - 97 -81 + 8);
							listResultNum.add(node);
						}
						
						nStep = 4;
						fStepCount = 0.0f;
					}
					
				}
				else if (nStep == 4)
				{
					fStepCount += fElapsedTime;
					for (int i = 0, n = listResultNum.size(); i < n; i++)
					{
						listResultNum.get(i).FrameMove(fElapsedTime);
					}
					
					if (fStepCount >= 1.0f)
					{

						CCLabelAtlas label = CCLabelAtlas.label(nOneKillPoint + "", "sorce/result_font.png", 12, 16, '0');

						label.setAnchorPoint(1.0f, 0.0f);
						label.setPosition(m_PosXY.x + 163 + 6 - (CJunMath.GetCiphers(nOneKillPoint) * 12 -1), m_PosXY.y + 235 - 97 -81 + 8);
						listResultNum2.add(label);
						listResultNum.clear();
						
						for (int i = 0; i < CJunMath.GetCiphers(nStatPoint); i++)
						{
							CResultNumNode node = new CResultNumNode(ResultNumSpriteData , m_PosXY.x + 163 - i * 12, m_PosXY.y + 235 - 97 -108 + 8);
							listResultNum.add(node);
						}
						
						nStep = 5;
						fStepCount = 0.0f;
					}
					
				}
				else if (nStep == 5)
				{
					fStepCount += fElapsedTime;
					for (int i = 0, n = listResultNum.size(); i < n; i++)
					{
						listResultNum.get(i).FrameMove(fElapsedTime);
					}
					
					if (fStepCount >= 1.0f)
					{
						CCLabelAtlas label = CCLabelAtlas.label(nStatPoint + "", "sorce/result_font.png", 12, 16, '0');

						label.setAnchorPoint(1.0f, 0.0f);
						label.setPosition(m_PosXY.x + 163 + 6 - (CJunMath.GetCiphers(nStatPoint) * 12 -1), m_PosXY.y + 235 - 97 -108 + 8);
						listResultNum2.add(label);
						listResultNum.clear();
						
						nStep = 6;
						fStepCount = 0.0f;
					}
				}
				else if (nStep == 6)
				{
					fStepCount += fElapsedTime;
					// Three-second pause before the points are committed and the closing animation
					// starts.
					if (fStepCount >= 3)
					{
						// Points are committed either here or in SetTouchEvent, never both. Both
						// paths switch nSelectedAni to 2, which ends the step processing.
						UserInfo.nStatPoint += nStatPoint;
						UserInfo.nOneKillPoint += nOneKillPoint;
						
						nSelectedAni = 2;

 						float fVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
						if (UserInfo.bSoundState == true)
 							sound_pool.play(sound_success, fVolume, fVolume, 0, 0, 1.0f);
					}
				}
			}
			return true;
		}
		
		/**
		 * A tap commits the points and jumps to the closing animation. It needs step 4 or later
		 * with at least a second elapsed in that step, so in practice it cuts short the
		 * three-second wait of step 6.
		 */
		void SetTouchEvent(MotionEvent event)
		{
			if (nSelectedAni == 1)
			{
				if (nStep >= 4 && fStepCount >= 1.0f)
				{
					UserInfo.nStatPoint += nStatPoint;
					UserInfo.nOneKillPoint += nOneKillPoint;
 					
					nSelectedAni = 2;
 					
 					float fVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
 					if (UserInfo.bSoundState == true)
 						sound_pool.play(sound_success, fVolume, fVolume, 0, 0, 1.0f);
				}
			}
		}
    }

	class CSpang
	{
		CGPoint vecUp;
		CGPoint vecAimOrg;
		CGPoint vecSceneOrg;
		CGPoint vecSpang;
	
		public CSpang()
		{
			vecUp = new CGPoint();
			vecAimOrg = new CGPoint();
			vecSceneOrg = new CGPoint();
			vecSpang = new CGPoint();
			
			{
			vecUp.x = 0; vecUp.y = 0;

			vecAimOrg.x = 0; vecAimOrg.y = 0;
			
			vecSceneOrg.x = 0; vecSceneOrg.y = 0;
			
			vecSpang.x = 0; vecSpang.y = 0;
			}
			
			// Each component is drawn from [-1000, 1000]. Dividing by the length cancels the 1000
			// and leaves a unit vector.
			vecSpang.x = (float)((Math.random()*2.0) - 1.0) * 1000.0f;
			vecSpang.y = (float)((Math.random()*2.0) - 1.0) * 1000.0f;
			float fLength = CJunMath.getJunVec2Length( vecSpang );
			vecSpang.x = vecSpang.x / fLength;
			vecSpang.y = vecSpang.y / fLength;
		}
	
		// Picks a random unit-length shake direction
		public void SetRandomDirection()
		{ 
			vecSpang.x = (float)((Math.random()*2.0) - 1.0) * 1000.0f;
			vecSpang.y = (float)((Math.random()*2.0) - 1.0) * 1000.0f;
			float fLength = CJunMath.getJunVec2Length( vecSpang );
			vecSpang.x = vecSpang.x / fLength;
			vecSpang.y = vecSpang.y / fLength;
		}
	
		/**
		 * The aim and scene origins both start at the same point.
		 */
		public void SetOrg( float fX, float fY )
		{
			vecAimOrg.x = fX;
			vecAimOrg.y = fY;
		
			vecSceneOrg.x = fX;
			vecSceneOrg.y = fY;
		}
	
		// Sets the recoil target above the given point, clamped to the screen height
		public void SetUp(float fX, float fY)
		{
			UserInfo.CRifleInfo rifle = (UserInfo.CRifleInfo) UserInfo.listRifle.get(UserInfo.nEquipedRifle);
			UserInfo.CMuzzleInfo muzzle = (UserInfo.CMuzzleInfo) UserInfo.listMuzzle.get(UserInfo.nEquipedMuzzle);
			// muzzle.fRecoil acts as a percentage, so this equals rifle*muzzle/6. For example,
			// rifle 3 and muzzle 100 give 50.
			float fRecoil = 100.0f*rifle.fRecoil*(muzzle.fRecoil*0.01f) / 6.0f;
		
			vecUp.x = fX;
			vecUp.y = fY + fRecoil;
			// Keeps the target within [0, height].
			if( vecUp.y >= GameLayer.this.height )
				vecUp.y = GameLayer.this.height;
			if( vecUp.y <= 0 )
				vecUp.y = 0;
		
			bSpanging = true;
		}

		boolean bSpanging = false;
	}


	class CStage
	{

		boolean m_bPaly = false;
		int m_nStepCount = 0;

		CGPoint[] ptTarget = new CGPoint[9];
		CMovePathManager MovePath = null;
		HashMap<Integer, CMapPosition> listPos = new HashMap<Integer, CMapPosition>();
		
		
		float fReadyTime = 0.0f;

		UserInfo.CStageState state = null;
		
		
		public boolean StepedPreLoad()
		{ 
			return false; 
		}
		
		public void PreVisit( GL10 gl )
		{
			layerThis.PreVisitLoop( gl, "sorce/", "_FontEffect_combo.png", 551, 554 );
			layerThis.PreVisit( gl, "sorce/fire.png" );

			layerThis.PreVisit( gl, "sorce/BattleUI_Bullet_Plus.png" );
			layerThis.PreVisit( gl, "sorce/butten_cash.png" );
			layerThis.PreVisit( gl, "sorce/butten_menu.png" );
			layerThis.PreVisit( gl, "sorce/Keypad_concentrate_b.png" );
			layerThis.PreVisit( gl, "sorce/Keypad_joystic.png" );
			layerThis.PreVisit( gl, "sorce/Keypad_shoot_b.png" );
			layerThis.PreVisit( gl, "sorce/Keypad_zoomin_b.png" );
			layerThis.PreVisit( gl, "sorce/Keypad_zoomout_b.png" );

			layerThis.PreVisit( gl, "sorce/UI_font.png" );
			layerThis.PreVisitLoop( gl, "sorce/BattleUI_Wind_Left_", ".png", 1, 5 );
			layerThis.PreVisitLoop( gl, "sorce/BattleUI_Wind_Right_", ".png", 1, 5 );
			
			for (int i = 0; i < listUnits.size(); i++)
			{
				listUnits.get(i).PreVisit( gl );
			}
			
		}
		public void Create(){}
		
		public void Release()
		{
		}
		public void CreateSoloUnit(CMovePathNode move)
		{
		}
		
		public boolean ClearCheck()
		{
			return false;
		}



		public void GoNextStage()
		{
			// Recentres the aim and zooms out before the next stage.
			aimLayer.setPosition(layerThis.width/2.0f, layerThis.height/2.0f);
		
			aimLayer.bZoomIn = false;
		}

		public void GameOver()
		{
			aimLayer.setPosition(layerThis.width/2.0f, layerThis.height/2.0f);
		
			aimLayer.bZoomIn = false;
		}
		
		public void SetAttain()
		{
			for( int i=0;i<state.listStageNodes.size(); i++ )
			{
				UserInfo.CStageState_SubStageNode node = state.listStageNodes.get(i);
			}
		}
		void SetPlay(){}		
		public void onSaveInstanceState(Bundle outState) {		}	
		public void RestoreSavedInstanceState(Bundle inState) {		}
	}
	class CShooted
	{
		float fX = 0;
		float fY = 0;
		float fShootedTime = 0;
		public CShooted( float fTime, float X, float Y )
		{
			fShootedTime = fTime;
			fX = X;
			fY = Y;
		}
	};

	class CShield extends CUnit
	{

		public void SetPosition(float fPosX, float fPosY)
		{
			super.SetPosition(fPosX, fPosY);
			if( m_bulletmark != null )
				m_bulletmark.SetPosition(fPosX, fPosY);
		}

		
		public CShield( SpriteManager.STSpriteData data, float fX, float fY )
		{
			super( data, null, fX, fY, null );
		}
		
		CTargetBulletMark m_bulletmark = null;
		public void SetBulletMark( float fX, float fY )
		{
			// The mark is stored relative to the shield, so SetPosition can move both together. A
			// depth of -500 gives the mark a distance scale of 1.
			m_bulletmark = new CTargetBulletMark( BulletMarkData, fX-m_PosXY.x, fY-m_PosXY.y, -500 );
			m_bulletmark.SetLayer(m_nLayer);
		}
		boolean FrameMove( float fElapsedTime )
		{
			nFrameCount++;
			
			// The frame advances once per call, whatever the elapsed time. The method returns
			// false after the last frame.
			if( nFrameCount>=m_data.pAni[nSelectedAni].frameLinkCount )
				return false;
			
			if( m_bulletmark != null )
			{
				if( m_bulletmark.FrameMove(fElapsedTime) == false )
					m_bulletmark = null;
			}
			
			return true;
		}
		void visit(GL10 gl, float fScale )
		{
			// The shield is drawn only while zoomed in, with a scale above 1.
			if( fScale <= 1.0f )
				return;
			
			// Zooms about the aim point: screen = p*s - aim*(s-1) = aim + (p-aim)*s. With aim 240,
			// p 340 and s 2, that gives 440. The scroll is scaled by the same factor.
			float fOrgPuls_X = aimLayer.getPosition().x*(fScale-1.0f);
			float fOrgPuls_Y = aimLayer.getPosition().y*(fScale-1.0f);
			
			float fPosX = m_PosXY.x;
			float fPosY = m_PosXY.y;
			SpriteManager.SharedSPM().visitSprite(gl, m_data, nSelectedAni, nFrameCount, 
				m_fOrgScale*fScale*m_fDisScale, fPosX*fScale-fOrgPuls_X+layerThis.m_BG.m_fOrgScrollX*fScale, fPosY*fScale-fOrgPuls_Y+layerThis.m_BG.m_fOrgScrollY*fScale );

			if( m_bulletmark != null )
			{
				// Mark the shield area in the stencil buffer so the bullet mark is drawn only inside it
		        gl.glStencilFunc(GL10.GL_NEVER, 0x0, 0x0);
		        gl.glStencilOp (GL10.GL_INCR, GL10.GL_INCR, GL10.GL_INCR);
		
		        ShieldFilter.SetPosition(m_PosXY.x*fScale-fOrgPuls_X+layerThis.m_BG.m_fOrgScrollX*fScale, m_PosXY.y*fScale-fOrgPuls_Y+layerThis.m_BG.m_fOrgScrollY*fScale);
		        ShieldFilter.visit(gl, m_fOrgScale*fScale*m_fDisScale);

		        // The bullet mark passes only where stencil bit 0x02 is set. For example, a pixel
		        // that held 1 before the increment pass now holds 2 and passes; one that held 0
		        // now holds 1 and fails.
		        gl.glStencilFunc(GL10.GL_EQUAL, 0x02, 0x02);
		        gl.glStencilOp (GL10.GL_KEEP, GL10.GL_KEEP, GL10.GL_KEEP);

				m_bulletmark.visit(gl, fScale);
				
				// Undo the stencil marking
		        gl.glStencilFunc(GL10.GL_NEVER, 0x0, 0x0);
		        // This must use the same position and scale as the increment pass, so that every
		        // pixel drops back to exactly its earlier value.
		        gl.glStencilOp (GL10.GL_DECR, GL10.GL_DECR, GL10.GL_DECR);

		        ShieldFilter.visit(gl, m_fOrgScale*fScale*m_fDisScale);
				
		        // Leaves the stencil test passing only where bit 0 is set.
		        gl.glStencilFunc(GL10.GL_NOTEQUAL, 0x0, 0x01);
		        gl.glStencilOp (GL10.GL_KEEP, GL10.GL_KEEP, GL10.GL_KEEP);
			}

		}

		
	}

	/**
	 * Non-static inner class. It reads GameLayer.this.height, so it can only be created through a
	 * GameLayer instance.
	 */
	class CStageAll extends CStage {
		/**
		 * Stays 0 until set from outside. While it is 0, the stage-7 block at the end of CreatePos
		 * never runs.
		 */
		int					m_nStageNum	= 0;
		public CStageAll( int nStageNum )
		{
			super();
			m_nStageNum = nStageNum;
		}
		void SetPlay()
		{
			CreateInstanceData( state, m_nStageNum );
			creater = new CMonsterCreater_Stage1_1( state );
			state.lStartTime = System.currentTimeMillis();
			// The limit is given in seconds and converted to milliseconds; 60 becomes 60000.
			m_attain.SetLimitCount( state.listStageNodes.get(m_nStageNum).m_nLimitTime*1000 );
		}

		// Loads one part of the stage per call; returns true once everything is loaded
		public boolean StepedPreLoad()
		{ 
			int nMapType = stage.state.listStageNodes.get(m_nStageNum).m_nMap;
			
			// The wall, background and positions must all exist before any sprite step runs. Each
			// one costs a whole call.
			if( !CreateWall( nMapType ) )
			{
				return false;
			}
			
			if( m_BG == null )
			{
				CreateBG(nMapType);
				
				return false;
			}
			
			if( listPos.size() <= 0 )
			{
				CreatePos( nMapType );
				
				return false;
			}

			// Steps 0-9 load couple data. Steps 10-21 fill the solo slots and steps 22-25 load
			// map-specific sprites. Every step returns false, so the load is spread across calls.
			if( m_nStepCount<10 )
			{
				CreateCoupleSpriteData( state, m_nStageNum, m_nStepCount );
			}
			else
			{
				for( int i=0;i<4;i++ )
				{
					if( m_nStepCount==10+i )
					{
						SoloManSpriteData[i] = UserInfo.getCachedSprite("sprite/"+(1301+i) + ".app" );
						SoloWomanSpriteData[i] = UserInfo.getCachedSprite("sprite/"+(1311+i) + ".app" );
					}
				}
				// Slots 4-11 are filled only when the matching super or hyper couple data was
				// loaded in steps 0-9; otherwise they stay null.
				if( m_nStepCount == 14 && SuperCouple20SpriteData[0] != null )
				{
					SoloManSpriteData[4] = UserInfo.getCachedSprite("sprite/1305.app" );
					SoloWomanSpriteData[4] = UserInfo.getCachedSprite("sprite/1315.app" );
				}
				if( m_nStepCount == 15 && SuperCouple20SpriteData[1] != null )
				{
					SoloManSpriteData[5] = UserInfo.getCachedSprite("sprite/1310.app" );
					SoloWomanSpriteData[5] = UserInfo.getCachedSprite("sprite/1320.app" );
				}
				for( int i=0;i<2;i++ )
				{
					if( m_nStepCount==16+i&& SuperCouple20SpriteData[2+i] != null )
					{
						SoloManSpriteData[6+i] = UserInfo.getCachedSprite("sprite/"+(1981+i) + ".app" );
						SoloWomanSpriteData[6+i] = UserInfo.getCachedSprite("sprite/"+(1991+i) + ".app" );
					}
				}
				
				for( int i=0;i<4;i++ )
				{
					if( m_nStepCount==18+i&& HyperCouple20SpriteData[i] != null )
					{
						SoloManSpriteData[8+i] = UserInfo.getCachedSprite("sprite/"+(1306+i) + ".app" );
						SoloWomanSpriteData[8+i] = UserInfo.getCachedSprite("sprite/"+(1316+i) + ".app" );
					}
				}
				
				switch( nMapType )
				{
				case 2:
				case 7:
					for( int i=0;i<4;i++ )
					{
						if( m_nStepCount==22+i )
						{
							SoloDuckManSpriteData[i] = UserInfo.getCachedSprite("sprite/"+(1321+i) + ".app" );
							SoloDuckWomanSpriteData[i] = UserInfo.getCachedSprite("sprite/"+(1331+i) + ".app" );
						}
					}
					break;
				case 4:
				case 5:
				case 6:
					if( m_nStepCount==22 )
					{
						// The field persists across stages, so the car sprite is fetched only
						// once.
						if( CarSpriteData==null )
						{
							CarSpriteData = UserInfo.getCachedSprite("sprite/1700_person_a.app" );
						}
					}
					break;
				}
			}

			// From step 26 on, the counter stops and every call returns true without loading
			// anything more.
			if( m_nStepCount>=26 )
			{
				return true;
			}
			
			m_nStepCount++;
			return false;
		}

		public void CreateSoloUnit(CMovePathNode move )
		{
			float fX = 0;
			float fY = 0;
			boolean bIsNull = false;
			
			int nIndex = move.byPathIndex[1];
			// A second path entry of 0 or 99 means the unit starts at the first entry and keeps
			// its default path index. Otherwise it starts at path index 2.
			if( nIndex == 0 || nIndex == 99 )
			{
				nIndex = move.byPathIndex[0];
				bIsNull = true;
			}
			
			// nIndex must be a key that CreatePos put into listPos; a missing key gives null here.
			CMapPosition vPos = stage.listPos.get(nIndex);
			// Adds up to 5 units of jitter on each axis so that spawns at the same point do not
			// overlap.
			fX = vPos.x+(float)(Math.random()*10.0-5.0);
			fY = vPos.y+(float)(Math.random()*10.0-5.0);
			byte bySoloType = 0;

			switch( state.listStageNodes.get(m_nStage).m_nMap )
			{
			case 2:
			case 7:
				// When z is not 0 on maps 2 and 7, there is no break, so control falls through to
				// the standing solo units in default.
				if(vPos.z==0)
				{
					CCouple_25 couple = null;
					// Math.random()*2 truncates to 0 or 1.
					bySoloType = (byte) (Math.random()*2); 
					
					if( bySoloType == 0 )
						couple = (CCouple_25) dmSoloDuckMan.GetData();
					if( bySoloType == 1 )
						couple = (CCouple_25) dmSoloDuckWoman.GetData();
					
					couple.SetReadyTime(0);

					fReadyTime += 1;
					couple.SetPosition(fX, fY);
					couple.SetAni(vPos.dir);
					couple.SetPath( move );
					
					if( !bIsNull )
					couple.nPathIndex = 2;
					
					listUnits.add(couple);
					couple.SetLayer((int) vPos.z);
					break;
				}
			default:
				bySoloType = (byte) (Math.random()*2); 
				switch(bySoloType)
				{
				case 0:
					{
						CSoloPeople couple = (CSoloPeople) dmSoloMan.GetData();
						couple.SetReadyTime(0);

						fReadyTime += 1;
						couple.SetPosition(fX, fY);
						// The standing animations start at 1, so directions 0-7 map to animations
						// 1-8. Hit relies on those numbers.
						couple.SetAni(vPos.dir+1);
						couple.SetPath( move );
						
						if( !bIsNull )
						couple.nPathIndex = 2;
						
						listUnits.add(couple);
						couple.SetLayer((int) vPos.z);
					}
					break;
				case 1:
					{
						CSoloPeople couple = (CSoloPeople) dmSoloWoman.GetData();
						couple.SetReadyTime(0);

						fReadyTime += 1;
						couple.SetPosition(fX, fY);
						couple.SetAni(vPos.dir+1);
						couple.SetPath( move );
						
						if( !bIsNull )
						couple.nPathIndex = 2;
						
						listUnits.add(couple);
						couple.SetLayer((int) vPos.z);
					}
					break;
				}
				break;
			}
						
		}

		// Fills listPos with the point positions of the given map, keyed by point id
		void CreatePos(int nMapNum) {

			// Only map numbers 1 to 8 add entries. Any other value skips the switch, leaving only
			// the stage check below. Entries are only put and never removed here, so ids from an
			// earlier call that the new map lacks stay in listPos.
			switch (nMapNum) {
				case 1:
					// Each y is written as height minus an offset, so the offset is measured down
					// from height. If height were 480, an offset of 179 gives y = 301. height is
					// read once, at call time, so a later change to height does not move points
					// already stored.
					listPos.put(1, new CMapPosition(619, GameLayer.this.height - 179, 0));
					listPos.put(2, new CMapPosition(484, GameLayer.this.height - 113, 0));
					listPos.put(3, new CMapPosition(265, GameLayer.this.height - 219, 0));
					listPos.put(4, new CMapPosition(121, GameLayer.this.height - 115, 0));
					// x may be negative, which places this point left of x = 0. Some maps also go
					// past 800, up to 920 on map 7.
					listPos.put(5, new CMapPosition(-85, GameLayer.this.height - 255, 0));
					listPos.put(6, new CMapPosition(68, GameLayer.this.height - 336, 0));
					listPos.put(7, new CMapPosition(300, GameLayer.this.height - 443, 0));
					listPos.put(8, new CMapPosition(402, GameLayer.this.height - 386, 0));
					listPos.put(9, new CMapPosition(729, GameLayer.this.height - 232, 0));
					listPos.put(10, new CMapPosition(867, GameLayer.this.height - 141, 0));
					listPos.put(11, new CMapPosition(630, GameLayer.this.height - 10, 0));
					listPos.put(12, new CMapPosition(486, GameLayer.this.height - 283, 0));
					listPos.put(13, new CMapPosition(638, GameLayer.this.height - 395, 2, (byte) 1));
					listPos.put(14, new CMapPosition(840, GameLayer.this.height - 275, 2));
					listPos.put(15, new CMapPosition(450, GameLayer.this.height - 478, 2, (byte) 1));
					// A plus sign here gives y = height + 30, which is beyond height rather than
					// below it.
					listPos.put(16, new CMapPosition(466, GameLayer.this.height + 30, 0));
					listPos.put(17, new CMapPosition(45, GameLayer.this.height - 50, 0));
					// Each map uses its own ids in 1.., 90.. and, on some maps, 100... Callers
					// that look up a point by id depend on these exact keys.
					listPos.put(90, new CMapPosition(61, GameLayer.this.height - 170, 2, (byte) 1));
					listPos.put(91, new CMapPosition(273, GameLayer.this.height - 304, 2));
					listPos.put(92, new CMapPosition(718, GameLayer.this.height - 100, 2));
					break;

				case 2:
					listPos.put(1, new CMapPosition(-10, GameLayer.this.height - 389, 2));
					listPos.put(2, new CMapPosition(155, GameLayer.this.height - 466, 2));
					listPos.put(3, new CMapPosition(168, GameLayer.this.height - 480, 2));
					listPos.put(4, new CMapPosition(439, GameLayer.this.height - 325, 2));
					listPos.put(5, new CMapPosition(505, GameLayer.this.height - 315, 2));
					listPos.put(6, new CMapPosition(790, GameLayer.this.height - 160, 2));
					listPos.put(7, new CMapPosition(761, GameLayer.this.height - 141, 2));
					// Subtracting -60 is the same as height + 60, another point beyond height.
					listPos.put(8, new CMapPosition(433, GameLayer.this.height - (-60), 2));
					listPos.put(9, new CMapPosition(140, GameLayer.this.height - 116, 2));
					listPos.put(10, new CMapPosition(94, GameLayer.this.height - 91, 2));
					listPos.put(11, new CMapPosition(-60, GameLayer.this.height - 137, 2));
					listPos.put(12, new CMapPosition(48, GameLayer.this.height - 184, 0));
					listPos.put(13, new CMapPosition(366, GameLayer.this.height - 362, 0));
					listPos.put(14, new CMapPosition(253, GameLayer.this.height - 317, 0));
					listPos.put(15, new CMapPosition(466, GameLayer.this.height - 140, 0));
					listPos.put(16, new CMapPosition(633, GameLayer.this.height - 151, 0));
					listPos.put(17, new CMapPosition(747, GameLayer.this.height - 277, 0));
					listPos.put(18, new CMapPosition(647, GameLayer.this.height - 355, 0));
					listPos.put(19, new CMapPosition(699, GameLayer.this.height - 392, 0, (byte) 2));
					listPos.put(20, new CMapPosition(473, GameLayer.this.height - 451, 0));
					listPos.put(21, new CMapPosition(549, GameLayer.this.height - 133, 0, (byte) 1));
					listPos.put(22, new CMapPosition(277, GameLayer.this.height - 164, 2));
					listPos.put(23, new CMapPosition(335, GameLayer.this.height - 164, 2));
					// z here is 4, while other points use 0 or 2. z is stored as given and never
					// derived from x or y.
					listPos.put(90, new CMapPosition(312, GameLayer.this.height - 49, 4));
					listPos.put(91, new CMapPosition(191, GameLayer.this.height - 336, 4));
					listPos.put(92, new CMapPosition(591, GameLayer.this.height - 33, 4));
					listPos.put(93, new CMapPosition(644, GameLayer.this.height - 62, 4));
					break;

				case 3:
					listPos.put(1, new CMapPosition(0, GameLayer.this.height - 445, 0));
					listPos.put(2, new CMapPosition(174, GameLayer.this.height - 357, 0));
					listPos.put(3, new CMapPosition(260, GameLayer.this.height - 449, 0));
					listPos.put(4, new CMapPosition(98, GameLayer.this.height - 261, 2));
					listPos.put(5, new CMapPosition(285, GameLayer.this.height - 302, 0));
					listPos.put(6, new CMapPosition(282, GameLayer.this.height - 217, 0));
					listPos.put(7, new CMapPosition(102, GameLayer.this.height - 59, 0));
					listPos.put(8, new CMapPosition(459, GameLayer.this.height - 217, 0));
					listPos.put(9, new CMapPosition(443, GameLayer.this.height - 301, 0));
					listPos.put(10, new CMapPosition(640, GameLayer.this.height - 399, 0));
					listPos.put(11, new CMapPosition(798, GameLayer.this.height - 480, 0));
					listPos.put(12, new CMapPosition(676, GameLayer.this.height - 96, 0));
					listPos.put(13, new CMapPosition(108, GameLayer.this.height - 381, 0));
					listPos.put(14, new CMapPosition(650, GameLayer.this.height - 280, 0));
					listPos.put(90, new CMapPosition(522, GameLayer.this.height - 83, 0));
					listPos.put(91, new CMapPosition(568, GameLayer.this.height - 111, 0));
					listPos.put(92, new CMapPosition(557, GameLayer.this.height - 374, 0, (byte) 2));
					listPos.put(93, new CMapPosition(263, GameLayer.this.height - 198, 0));
					listPos.put(94, new CMapPosition(219, GameLayer.this.height - 202, 0));
					listPos.put(95, new CMapPosition(233, GameLayer.this.height - 68, 0));
					listPos.put(96, new CMapPosition(216, GameLayer.this.height - 316, 0, (byte) 1));
					break;

				case 4:
					listPos.put(1, new CMapPosition(120, GameLayer.this.height - 177, 0));
					listPos.put(2, new CMapPosition(283, GameLayer.this.height - 87, 0));
					listPos.put(3, new CMapPosition(386, GameLayer.this.height - 38, 0));
					listPos.put(4, new CMapPosition(492, GameLayer.this.height - 60, 0));
					listPos.put(5, new CMapPosition(273, GameLayer.this.height - 60, 0));
					listPos.put(6, new CMapPosition(765, GameLayer.this.height - 115, 0));
					listPos.put(7, new CMapPosition(640, GameLayer.this.height - 170, 0));
					listPos.put(8, new CMapPosition(800, GameLayer.this.height - 259, 0));
					listPos.put(9, new CMapPosition(473, GameLayer.this.height - 262, 0));
					listPos.put(10, new CMapPosition(302, GameLayer.this.height - 179, 0));
					listPos.put(11, new CMapPosition(388, GameLayer.this.height - 301, 0));
					listPos.put(12, new CMapPosition(569, GameLayer.this.height - 303, 0));
					listPos.put(13, new CMapPosition(800, GameLayer.this.height - 431, 0));
					listPos.put(14, new CMapPosition(229, GameLayer.this.height - 391, 0));
					listPos.put(15, new CMapPosition(34, GameLayer.this.height - 479, 0));
					listPos.put(16, new CMapPosition(-60, GameLayer.this.height - 184, 0));
					listPos.put(17, new CMapPosition(62, GameLayer.this.height - 231, 0));
					listPos.put(18, new CMapPosition(-20, GameLayer.this.height - 286, 4));
					listPos.put(19, new CMapPosition(235, GameLayer.this.height - 174, 0));
					listPos.put(20, new CMapPosition(471, GameLayer.this.height - 304, 0));
					listPos.put(90, new CMapPosition(238, GameLayer.this.height - 360, 0, (byte) 2));
					listPos.put(91, new CMapPosition(522, GameLayer.this.height - 461, 0));
					listPos.put(92, new CMapPosition(759, GameLayer.this.height - 44, 0));
					listPos.put(93, new CMapPosition(260, GameLayer.this.height - 239, 4));
					listPos.put(94, new CMapPosition(373, GameLayer.this.height - 111, 4));
					listPos.put(95, new CMapPosition(780, GameLayer.this.height - 70, 0));
					listPos.put(100, new CMapPosition(0, GameLayer.this.height - 294, 0));
					// height - 0 puts this point exactly at y = height.
					listPos.put(101, new CMapPosition(575, GameLayer.this.height - 0, 0));
					listPos.put(102, new CMapPosition(192, GameLayer.this.height - 0, 0));
					listPos.put(103, new CMapPosition(799, GameLayer.this.height - 313, 0));
					listPos.put(104, new CMapPosition(799, GameLayer.this.height - 145, 0));
					listPos.put(105, new CMapPosition(144, GameLayer.this.height - 479, 0));
					break;

				case 5:
					listPos.put(1, new CMapPosition(116, GameLayer.this.height - 490, 0));
					listPos.put(2, new CMapPosition(290, GameLayer.this.height - 399, 0));
					listPos.put(3, new CMapPosition(581, GameLayer.this.height - 253, 0));
					listPos.put(4, new CMapPosition(703, GameLayer.this.height - 159, 0));
					listPos.put(5, new CMapPosition(575, GameLayer.this.height - 66, 0));
					listPos.put(6, new CMapPosition(378, GameLayer.this.height - 40, 0));
					listPos.put(7, new CMapPosition(187, GameLayer.this.height - 62, 0));
					listPos.put(8, new CMapPosition(-40, GameLayer.this.height - 167, 0));
					listPos.put(9, new CMapPosition(128, GameLayer.this.height - 315, 0));
					listPos.put(10, new CMapPosition(-40, GameLayer.this.height - 399, 0));
					listPos.put(11, new CMapPosition(500, GameLayer.this.height - 500, 0));
					listPos.put(12, new CMapPosition(771, GameLayer.this.height - 359, 0));
					listPos.put(90, new CMapPosition(462, GameLayer.this.height - 166, 4));
					listPos.put(91, new CMapPosition(352, GameLayer.this.height - 166, 4, (byte) 1));
					listPos.put(92, new CMapPosition(760, GameLayer.this.height - 43, 4));
					listPos.put(93, new CMapPosition(203, GameLayer.this.height - 242, 4));
					listPos.put(94, new CMapPosition(441, GameLayer.this.height - 298, 0));
					listPos.put(100, new CMapPosition(458, GameLayer.this.height - 0, 0));
					listPos.put(101, new CMapPosition(0, GameLayer.this.height - 231, 0));
					listPos.put(102, new CMapPosition(0, GameLayer.this.height - 318, 0));
					listPos.put(103, new CMapPosition(604, GameLayer.this.height - 0, 0));
					listPos.put(104, new CMapPosition(799, GameLayer.this.height - 218, 0));
					listPos.put(105, new CMapPosition(282, GameLayer.this.height - 480, 0));
					listPos.put(106, new CMapPosition(437, GameLayer.this.height - 480, 0));
					listPos.put(107, new CMapPosition(800, GameLayer.this.height - 298, 0));
					listPos.put(108, new CMapPosition(354, GameLayer.this.height - 0, 0));
					listPos.put(109, new CMapPosition(800, GameLayer.this.height - 239, 0));
					listPos.put(110, new CMapPosition(800, GameLayer.this.height - 299, 0));
					listPos.put(111, new CMapPosition(225, GameLayer.this.height - 0, 0));
					break;

				case 6:
					listPos.put(1, new CMapPosition(203, GameLayer.this.height - 490, 0));
					listPos.put(2, new CMapPosition(415, GameLayer.this.height - 405, 0));
					listPos.put(3, new CMapPosition(595, GameLayer.this.height - 306, 0));
					listPos.put(4, new CMapPosition(769, GameLayer.this.height - 201, 0));
					listPos.put(5, new CMapPosition(358, GameLayer.this.height - 15, 0));
					listPos.put(6, new CMapPosition(192, GameLayer.this.height - 103, 0));
					listPos.put(7, new CMapPosition(20, GameLayer.this.height - 197, 0));
					// This point is (0, height, 0), the corner where both x and the offset are 0.
					listPos.put(8, new CMapPosition(0, GameLayer.this.height - 0, 0));
					listPos.put(9, new CMapPosition(771, GameLayer.this.height - 359, 0));
					listPos.put(10, new CMapPosition(376, GameLayer.this.height - 191, 0));
					listPos.put(11, new CMapPosition(569, GameLayer.this.height - 94, 0));
					listPos.put(12, new CMapPosition(267, GameLayer.this.height - 344, 0));
					listPos.put(90, new CMapPosition(154, GameLayer.this.height - 360, 0));
					listPos.put(91, new CMapPosition(264, GameLayer.this.height - 413, 0));
					listPos.put(92, new CMapPosition(722, GameLayer.this.height - 152, 0));
					listPos.put(100, new CMapPosition(227, GameLayer.this.height - 0, 0));
					listPos.put(101, new CMapPosition(799, GameLayer.this.height - 288, 0));
					listPos.put(102, new CMapPosition(799, GameLayer.this.height - 345, 0));
					listPos.put(103, new CMapPosition(121, GameLayer.this.height - 0, 0));
					listPos.put(104, new CMapPosition(0, GameLayer.this.height - 81, 0));
					listPos.put(105, new CMapPosition(799, GameLayer.this.height - 479, 0));
					listPos.put(106, new CMapPosition(692, GameLayer.this.height - 479, 0));
					listPos.put(107, new CMapPosition(0, GameLayer.this.height - 135, 0));
					break;

				case 7:
					// Every point on map 7 except 11 to 14 uses z = 2, and map 7 defines no 90s or
					// 100s ids.
					listPos.put(1, new CMapPosition(90, GameLayer.this.height - 23, 2));
					listPos.put(2, new CMapPosition(339, GameLayer.this.height - 138, 2));
					listPos.put(3, new CMapPosition(516, GameLayer.this.height - 223, 2));
					listPos.put(4, new CMapPosition(920, GameLayer.this.height - 390, 2));
					listPos.put(5, new CMapPosition(920, GameLayer.this.height - 500, 2));
					listPos.put(6, new CMapPosition(428, GameLayer.this.height - 285, 2));
					listPos.put(7, new CMapPosition(248, GameLayer.this.height - 208, 2));
					listPos.put(8, new CMapPosition(1, GameLayer.this.height - 40, 2));
					listPos.put(9, new CMapPosition(820, GameLayer.this.height - 435, 2));
					listPos.put(10, new CMapPosition(60, GameLayer.this.height - 46, 2));
					// dir 3 on a base point appears only on map 7, matching the dir used by the
					// stage-7 extras below.
					listPos.put(11, new CMapPosition(29, GameLayer.this.height - 221, 0, (byte) 3));
					listPos.put(12, new CMapPosition(35, GameLayer.this.height - 446, 0));
					listPos.put(13, new CMapPosition(446, GameLayer.this.height - 439, 0));
					listPos.put(14, new CMapPosition(239, GameLayer.this.height - 338, 0));
					break;

				case 8:
					listPos.put(1, new CMapPosition(-20, GameLayer.this.height - 139, 0));
					listPos.put(2, new CMapPosition(120, GameLayer.this.height - 113, 0));
					listPos.put(3, new CMapPosition(224, GameLayer.this.height + 20, 0));
					listPos.put(4, new CMapPosition(315, GameLayer.this.height - 208, 0));
					listPos.put(5, new CMapPosition(353, GameLayer.this.height - 233, 0));
					// Ids 6 and 8 are never put for map 8. A lookup of either finds nothing set by
					// this case unless an earlier call left an entry under that key.
					listPos.put(7, new CMapPosition(133, GameLayer.this.height - 348, 0));
					listPos.put(9, new CMapPosition(493, GameLayer.this.height - 116, 0));
					// Points 3 and 10 both use height + 20, so both lie beyond height.
					listPos.put(10, new CMapPosition(495, GameLayer.this.height + 20, 0));
					listPos.put(11, new CMapPosition(-20, GameLayer.this.height - 348, 0));
					listPos.put(12, new CMapPosition(444, GameLayer.this.height - 279, 0));
					listPos.put(13, new CMapPosition(624, GameLayer.this.height - 278, 0));
					listPos.put(14, new CMapPosition(624, GameLayer.this.height - 388, 0));
					listPos.put(15, new CMapPosition(442, GameLayer.this.height - 388, 0));
					listPos.put(16, new CMapPosition(810, GameLayer.this.height - 170, 0));
					listPos.put(17, new CMapPosition(272, GameLayer.this.height - 490, 0));
					// All of map 8's 90s points use dir 1. Its other points keep the default 0.
					listPos.put(90, new CMapPosition(77, GameLayer.this.height - 49, 0, (byte) 1));
					listPos.put(91, new CMapPosition(52, GameLayer.this.height - 275, 0, (byte) 1));
					listPos.put(92, new CMapPosition(381, GameLayer.this.height - 140, 0, (byte) 1));
					listPos.put(93, new CMapPosition(700, GameLayer.this.height - 158, 0, (byte) 1));
					break;
			}

			// Extra positions used only in stage 7
			if (m_nStageNum == 7) {
				// This checks m_nStageNum, not nMapNum, so m_nStageNum must be set before the
				// call. These six points are added for whichever map was just loaded. Ids 51 to 56
				// are not used by any map case above, so they never overwrite a map point.
				listPos.put(51, new CMapPosition(594, GameLayer.this.height - 313, 2, (byte) 3));
				listPos.put(52, new CMapPosition(468, GameLayer.this.height - 260, 2, (byte) 3));
				listPos.put(53, new CMapPosition(115, GameLayer.this.height - 82, 2, (byte) 3));
				listPos.put(54, new CMapPosition(351, GameLayer.this.height - 206, 2, (byte) 3));
				listPos.put(55, new CMapPosition(454, GameLayer.this.height - 270, 2, (byte) 3));
				listPos.put(56, new CMapPosition(715, GameLayer.this.height - 391, 2, (byte) 3));
			}

		}

		// Loads the wall sprites of the map once; returns true when they were already loaded
		boolean CreateWall(int nMapNum)
		{
			// This stays true both when the sprites were already loaded and when the map number
			// has no case, so true does not prove that walls exist.
			boolean bReturnValue = true;
			switch (nMapNum)
			{
			case 1:
			{
				if (WallSpriteData1 == null)
				{
					bReturnValue = false;
					WallSpriteData1 = UserInfo.getCachedSprite("sprite/1601_Training_Ob_a.app");
					CWall pWall = new CWall(WallSpriteData1, 0, layerThis.height, -500);
					pWall.SetLayer(1);
					listWall.add(pWall);
				}
				break;
			}
			case 2:
			{
				// If any of the three sprites is null, all three are fetched again and three new
				// walls are appended, even when some of them were already present.
				if (WallSpriteData1 == null || WallSpriteData2 == null || WallSpriteData3 == null)
				{
					bReturnValue = false;
					WallSpriteData1 = UserInfo.getCachedSprite("sprite/1602_Stage_B_a.app");
					CWall pWall = new CWall(WallSpriteData1, 0, layerThis.height, -500);
					pWall.SetLayer(1);
					listWall.add(pWall);

					WallSpriteData2 = UserInfo.getCachedSprite("sprite/1603_Stage_B_b.app");
					CWall pWall1 = new CWall(WallSpriteData2, 0, layerThis.height, -500);
					pWall1.SetLayer(3);
					listWall.add(pWall1);

					WallSpriteData3 = UserInfo.getCachedSprite("sprite/1604_Stage_B_c.app");
					CWall pWall2 = new CWall(WallSpriteData3, 0, layerThis.height, -500);
					pWall2.SetLayer(3);
					listWall.add(pWall2);
				}
				break;
			}
			case 3:
			{
				if (WallSpriteData1 == null || WallSpriteData2 == null)
				{
					bReturnValue = false;
					WallSpriteData1 = UserInfo.getCachedSprite("sprite/1608_stage_obj.app");
					CWall pWall = new CWall(WallSpriteData1, 0, layerThis.height, -500);
					pWall.SetLayer(1);
					listWall.add(pWall);

					WallSpriteData2 = UserInfo.getCachedSprite("sprite/1609_stage_d_a.app");
					CWall pWall1 = new CWall(WallSpriteData2, 0, layerThis.height, -500);
					pWall1.SetLayer(1);
					listWall.add(pWall1);

				}
				break;
			}
			case 4:
			{
				if (WallSpriteData1 == null || WallSpriteData2 == null || WallSpriteData3 == null)
				{
					bReturnValue = false;
					WallSpriteData1 = UserInfo.getCachedSprite("sprite/1605_Stage_B_d.app");
					CWall pWall = new CWall(WallSpriteData1, 0, layerThis.height, -500);
					pWall.SetLayer(1);
					listWall.add(pWall);

					WallSpriteData2 = UserInfo.getCachedSprite("sprite/1606_stage_c_a.app");
					CWall pWall1 = new CWall(WallSpriteData2, 0, layerThis.height, -500);
					pWall1.SetLayer(1);
					listWall.add(pWall1);

					WallSpriteData3 = UserInfo.getCachedSprite("sprite/1607_stage_c_c.app");
					CWall pWall2 = new CWall(WallSpriteData3, 0, layerThis.height, -500);
					pWall2.SetLayer(3);
					listWall.add(pWall2);

				}
				break;
			}
			case 5:
			{
				if (WallSpriteData1 == null || WallSpriteData2 == null)
				{
					bReturnValue = false;
					WallSpriteData1 = UserInfo.getCachedSprite("sprite/1610.app");
					CWall pWall = new CWall(WallSpriteData1, 0, layerThis.height, -500);
					pWall.SetLayer(1);
					listWall.add(pWall);

					WallSpriteData2 = UserInfo.getCachedSprite("sprite/1611.app");
					CWall pWall1 = new CWall(WallSpriteData2, 0, layerThis.height, -500);
					pWall1.SetLayer(3);
					listWall.add(pWall1);

				}
				break;
			}
			case 6:
			{
				if (WallSpriteData1 == null || WallSpriteData2 == null)
				{
					bReturnValue = false;
					WallSpriteData1 = UserInfo.getCachedSprite("sprite/1612.app");
					// Map 6 places its walls at -450; every other map uses -500.
					CWall pWall = new CWall(WallSpriteData1, 0, layerThis.height, -450);
					pWall.SetLayer(1);
					listWall.add(pWall);

					WallSpriteData2 = UserInfo.getCachedSprite("sprite/1613.app");
					CWall pWall1 = new CWall(WallSpriteData2, 0, layerThis.height, -450);
					pWall1.SetLayer(3);
					listWall.add(pWall1);

				}
				break;
			}
			case 7:
			{
				if (WallSpriteData1 == null || WallSpriteData2 == null)
				{
					bReturnValue = false;
					WallSpriteData1 = UserInfo.getCachedSprite("sprite/1614.app");
					CWall pWall = new CWall(WallSpriteData1, 0, layerThis.height, -500);
					pWall.SetLayer(1);
					listWall.add(pWall);

					WallSpriteData2 = UserInfo.getCachedSprite("sprite/1615.app");
					CWall pWall1 = new CWall(WallSpriteData2, 0, layerThis.height, -500);
					pWall1.SetLayer(3);
					listWall.add(pWall1);

				}
				break;
			}
			case 8:
			{
				if (WallSpriteData1 == null)
				{
					bReturnValue = false;
					WallSpriteData1 = UserInfo.getCachedSprite("sprite/1617.app");
					CWall pWall = new CWall(WallSpriteData1, 0, layerThis.height, -500);
					pWall.SetLayer(1);
					listWall.add(pWall);

				}
				break;
			}
			}

			return bReturnValue;

		}

		/**
		 * This handles map numbers 1 to 8 only. Any other number leaves m_BG as it was.
		 */
		void CreateBG(int nMapNum)
		{
			switch (nMapNum)
			{
			case 1:
			{
				m_BG = new CBackGroundStage1();
				break;
			}
			case 2:
			{
				m_BG = new CBackGroundStage2();
				break;
			}
			case 3:
			{
				// Map 3 builds CBackGroundStage4 and map 4 builds CBackGroundStage3, so class
				// numbers do not match map numbers here.
				m_BG = new CBackGroundStage4();
				break;
			}
			case 4:
			{
				m_BG = new CBackGroundStage3();
				break;
			}
			case 5:
			{
				m_BG = new CBackGroundStage5();
				break;
			}
			case 6:
			{
				m_BG = new CBackGroundStage6();
				break;
			}
			case 7:
			{
				m_BG = new CBackGroundStage7();
				break;
			}
			case 8:
			{
				m_BG = new CBackGroundStage8();
				break;
			}
			}

		}

		@Override
		public void Create()
		{
			// Unit data is released first so that units from a previous run do not carry into this
			// one.
			ReleaseAllUnitData();
			state = UserInfo.getStageState();
			// The path file is named after the map number of the current stage node. For example,
			// map 3 gives "HEX/MOVE_PATH3.HEX". m_nStageNum must be a valid index into
			// listStageNodes, or get throws.
			MovePath = new CMovePathManager(
					"HEX/MOVE_PATH" + String.valueOf(state.listStageNodes.get(m_nStageNum).m_nMap) + ".HEX");
			CreateBG(state.listStageNodes.get(m_nStageNum).m_nMap);
		}

		@Override
		public void Release()
		{
			ReleaseAllUnitData();
			WallSpriteData1 = null;
			WallSpriteData2 = null;
			WallSpriteData3 = null;
			WallSpriteData4 = null;
			UserInfo.ReleaseCachedSprite("sprite/1601_Training_Ob_a.app");
			UserInfo.ReleaseCachedSprite("sprite/1608_stage_obj.app");
			UserInfo.ReleaseCachedSprite("sprite/1609_stage_d_a.app");
			listWall.clear();
		}

		@Override
		public void PreVisit(GL10 gl)
		{
			super.PreVisit(gl);
		}

		@Override
		public boolean ClearCheck()
		{
			boolean bReturnValue = true;
			if (creater != null && layerThis.nSceneMode == 1 && creater.isAllKill())
			{
				CMonsterCreater temp = creater.NextCreater();
				if (temp == null && IsAllKillEnemy())
				{
					layerThis.nSceneMode = 2;
					// From here on, FrameMoveResult runs every 0.1 seconds.
					layerThis.schedule("FrameMoveResult", 0.1f);
					float fVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					if (UserInfo.bSoundState)
						sound_pool.play(sound_pointup, fVolume, fVolume, 0, 0, 1.0f);
				}
				else if (temp != null)
				{
					creater = null;
					creater = temp;
				}
			}
			else
			{
				bReturnValue = false;
			}

			return bReturnValue;
		}

		@Override
		public void GameOver()
		{
			// Stage resources are released before the base game-over handling runs.
			Release();

			super.GameOver();
		}

		@Override
		public synchronized void onSaveInstanceState(Bundle outState)
		{
		};

		@Override
		public synchronized void RestoreSavedInstanceState(Bundle inState)
		{
		}
	}

	class CSnowBulletMark extends CJunAniSprite
	{
		public CSnowBulletMark( SpriteManager.STSpriteData data, float fX, float fY, float fZ )
		{
			super( data, 0, 0 );
			m_fPosZ = fZ;
			float fDis = Math.abs( m_fPosZ );
			// Scale is inversely proportional to distance: z -500 gives 1 and z -250 gives 2. z
			// must not be 0.
			m_fDisScale = 500.0f/fDis; 
			nSelectedAni = 0;
			nFrameCount = 0;
			m_vSubPos.x = fX;
			m_vSubPos.y = fY;
			
		}

		boolean FrameMove( float fElapsedTime )
		{
			// After 0.2 s has passed, the timer is never reset, so the frame advances on every
			// call.
			m_fScaleTime -= fElapsedTime;
			if( m_fScaleTime <= 0 )
			{
				nFrameCount++;
			
				if( nFrameCount>=m_data.pAni[nSelectedAni].frameLinkCount )
					return false;
			}

			return true;
		}
		void visit(GL10 gl, float fScale )
		{
			float fOrgPuls_X = aimLayer.getPosition().x*(fScale-1.0f);
			float fOrgPuls_Y = aimLayer.getPosition().y*(fScale-1.0f);
			
			float fPosX = m_PosXY.x+m_vSubPos.x;
			float fPosY = m_PosXY.y+m_vSubPos.y;
			
			SpriteManager.SharedSPM().visitSprite(gl, m_data, nSelectedAni, nFrameCount, 
				m_fOrgScale*fScale*m_fDisScale, fPosX*fScale-fOrgPuls_X+layerThis.m_BG.m_fOrgScrollX*fScale, fPosY*fScale-fOrgPuls_Y+layerThis.m_BG.m_fOrgScrollY*fScale );
			
		};
		
		float m_fScaleTime = 0.2f;
		float m_fOrgScale = 0.125f;
		float m_fDisScale = 1.0f;

		CGPoint m_vSubPos = new CGPoint();
	}

	class CSoloPeople extends CUnit
	{
		float fDeadFrame = 0;

		public CSoloPeople( SpriteManager.STSpriteData data, CJunMemoryManager dm, float fPosX, float fPosY, CMovePathNode path )
		{
			super( data, dm, fPosX, fPosY, path );
			nSelectedAni = 1;
		}
		
		void visit(GL10 gl, float fScale )
		{
			if( m_fReadyTime>0 )
				return;
			
			super.visit(gl, fScale);
		}
		
		boolean FrameMove( float fElapsedTime )
		{
			if( item != null )
			{
				item.m_PosXY.x = m_PosXY.x;
				item.m_PosXY.y = m_PosXY.y;
			}
			
			// While the ready time is above zero, the unit is neither drawn nor moved.
			if( m_fReadyTime>0 )
			{
				m_fReadyTime -= fElapsedTime;
				return true;
			}
			
			// Animations 13 and up are death animations
			if( nSelectedAni>=13 )
			{
				// Plays the death animation at 10 frames per second; a 0.05 s step adds half a
				// frame.
				fDeadFrame += fElapsedTime * 10.0f;
				nFrameCount = (int) fDeadFrame;
				
				if( nFrameCount>=m_data.pAni[nSelectedAni].frameLinkCount )
				{
					nFrameCount = 0;
					// Adds 10000 to the attain count before the unit reports that it is finished.
					m_attain.AddTimeCount(10000);
					return false;
				}
					
				return true;
			}
			return super.FrameMove(fElapsedTime);
		}
		
		void Hit(float fDamage, float fX, float fY)
		{
			float fVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if( UserInfo.bSoundState == true )
			sound_pool.play(sound_solohit, fVolume, fVolume, 
				0, 0, 1);
			
			CreateBadMark(fX, fY);
			
			// Animations 1-4 and 5-8 map pairwise onto death animations 13-16. Any other
			// animation, including one already dying, is left unchanged.
			if( nSelectedAni == 1 || nSelectedAni == 5 )
				nSelectedAni = 13;
			else if( nSelectedAni == 2 || nSelectedAni == 6 )
				nSelectedAni = 14;
			else if( nSelectedAni == 3 || nSelectedAni == 7 )
				nSelectedAni = 15;
			else if( nSelectedAni == 4 || nSelectedAni == 8 )
				nSelectedAni = 16;
		}
	}

	class CStatItem extends CBottleItem
	{
		public CStatItem(SpriteManager.STSpriteData data, CUnit parent, int nID)
		{
			super(data, parent, nID);
			nSelectedAni = 0;
		}

		@Override
		boolean FrameMove(float fElapsedTime)
		{
			nFrameCount++;
			if (nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount)
			{
				if (parent == null)
					return false;
				if (nSelectedAni == 1)
					return false;
				nFrameCount = 0;
			}
			return true;
		}

		@Override
		void HeadHit(float fDamage, float fX, float fY)
		{
			// Only the first hit while animation 0 is playing counts. Later hits fall through and
			// do nothing.
			if (nSelectedAni == 0)
			{
				nSelectedAni = 1;
				// m_nID indexes listBottleItemInfo, and that entry must be a CStatItemInfo or the
				// cast throws.
				UserInfo.CStatItemInfo info = (UserInfo.CStatItemInfo) UserInfo.listBottleItemInfo.get(m_nID);
				info.m_byState = UserInfo.CBottleItemInfo.BOTTLEITEMSTATE_RESERV;
				float fVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				if (UserInfo.bSoundState)
					sound_pool.play(sound_grassbreak, fVolume, fVolume, 0, 0, 1.0f);
				// The frame count is reset so the break animation starts from its first frame.
				nFrameCount = 0;
			}

		}
	}

	class CUnit extends CJunAniSprite {
		
		protected CMovePathNode 	m_path = null; 		//移动路径
		float						m_fReadyTime = 0;
		CBaseHeart					m_Heart = null;
		int                         nType = 0;
		float						m_fOrgScale = 1 / 8.0f;
		float						m_fDisScale = 1.0f;
		int							nPathIndex = 1;
		boolean						m_bBackDir = false;
		boolean						m_bFlip = false;
		boolean						m_bSeparate = false;
		float						m_fSpeed = 0;
		CJunMemoryManager			m_dm = null;	
		int							nAvata = 0;
		CShield shield = null;
		CBottleItem item = null;
		CJunAniSprite targetmark = null;
		float						m_fStay = 0.0f;
		public CUnit(SpriteManager.STSpriteData data, CJunMemoryManager dm, float fPosX, float fPosY, CMovePathNode path) {
			super(data, fPosX, fPosY);
			m_fPosZ =-500;
			m_path = path;
			
			float fDis = Math.abs(m_fPosZ);
			// A z of -500 gives a distance scale of 1.0. A z of 0 would give an infinite scale.
			m_fDisScale = 500 / fDis;
			
			m_dm = dm;
			// The speed falls in [8, 12).
			m_fSpeed = 8 + (float)Math.random() * 4;
			
			nAvata = 0;
			
			SetLayer(0);
		}
		
		void visit(GL10 gl, float fScale) {
			// Positions are zoomed about the aim layer position. With scale 2, aim x 100, x 150
			// and no scroll, x is 300 - 100 = 200, so a point 50 right of the aim lands 100 right
			// of it. Scale 1 adds no offset.
			float fOffX =	aimLayer.getPosition().x * (fScale - 1);
			float fOffY =	aimLayer.getPosition().y * (fScale - 1);
			float fX = (m_PosXY.x * fScale - fOffX) + layerThis.m_BG.m_fOrgScrollX * fScale;
			float fY =  (m_PosXY.y * fScale - fOffY) + layerThis.m_BG.m_fOrgScrollY * fScale;
			SpriteManager.SharedSPM().visitSprite(gl, m_data, nSelectedAni, nFrameCount, m_fOrgScale * fScale * m_fDisScale,
					fX, fY, nAvata);
			if(m_Heart != null) {
				m_Heart.m_PosXY.x = m_PosXY.x;
				// The heart is drawn 0.1 above its parent and after it, so it sits on top.
				m_Heart.m_PosXY.y = m_PosXY.y+0.1f;
				m_Heart.visit(gl, fScale);
			}
			if(shield != null) {
				shield.SetPosition(m_PosXY.x, m_PosXY.y);
				shield.visit(gl, fScale);
			}
		}
		
		public void PreVisit(GL10 gl) {
			
			super.PreVisit(gl);
		}

		
		boolean FrameMove(float fElapsedTime) {
			nFrameCount++;
			
			// Animation 0 plays once and then hands over to looping animation 1. Other animations
			// loop.
			if(nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount) {
				if(nSelectedAni == 0) nSelectedAni = 1;
				nFrameCount = 0;
			}
			if(m_path == null) return true;
			
			// While waiting, the unit does not move and its shield and heart flip are not updated.
			if(m_fStay > 0) {
				m_fStay -= fElapsedTime;
			} else {
				
				// Targets 0 and 99 are markers, not positions, so a frame that lands on them
				// neither moves the unit nor updates its layer.
				int nTargetIndex = m_path.byPathIndex[nPathIndex];
				if(nTargetIndex != 0 && nTargetIndex != 99) {
					final CMapPosition vTarget = stage.listPos.get(nTargetIndex);
					
					// 根据目标点的方向选择行走动画
					if(vTarget.x < m_PosXY.x) {
						if(vTarget.y < m_PosXY.y) {
							if(nSelectedAni != 5) nFrameCount = 0;
							nSelectedAni = 5;
							m_bFlip =false;
						} else {
							if(nSelectedAni != 8) nFrameCount = 0;
							nSelectedAni = 8;
							m_bFlip =false;
						}
					} else {
						if(vTarget.y > m_PosXY.y) {
							if(nSelectedAni != 7) nFrameCount = 0;
							nSelectedAni = 7;
							m_bFlip =false;
						} else {
							if(nSelectedAni != 6) nFrameCount = 0;
							nSelectedAni = 6;
							m_bFlip =false;
						}
					}
					
					CGPoint ptLength = new CGPoint();
					ptLength.set(vTarget.x - m_PosXY.x, vTarget.y - m_PosXY.y);
					float fLength = CJunMath.getJunVec2Length(ptLength);
					
					// 本帧可到达目标点时，切换到下一个路径点
					if(fLength <= fElapsedTime * m_fSpeed) {
						m_PosXY.x = vTarget.x;
						m_PosXY.y = vTarget.y;
						
						if(m_bBackDir == false) {
							 if(nPathIndex < 12) {
								 
								 // A 0 after the reached point turns the unit back: two decrements
								 // here and one increment below leave a net step of -1. Reaching
								 // entry 4 with entry 5 at 0 makes entry 3 the next target.
								 if(m_path.byPathIndex[nPathIndex + 1] == 0) {
									 m_bBackDir = true;
									 nPathIndex--;
									 nPathIndex--;
								 } else 	if(m_path.byPathIndex[nPathIndex + 1] == 99) {
									 return false;
								 } else {
									 // The same point listed twice in a row makes the unit wait
									 // one second there, showing animation dir + 1 of that point.
									 if(m_path.byPathIndex[nPathIndex] == m_path.byPathIndex[nPathIndex + 1]) {
										 m_fStay = 1.0f;
										 nSelectedAni = vTarget.dir + 1;
									 }
								 }
								 nPathIndex++;
							 }
						} else {
							// Walking back decrements down to entry 0, then turns forward again
							// with index 1 as the target.
							if(m_bBackDir == true) {
								if(nPathIndex > 0) nPathIndex--; else {
									nPathIndex++;
									m_bBackDir = false;
								}
							}
						}
					} else { 
						CJunMath.JunVec2Normalize(ptLength);
						m_PosXY.x += ptLength.x * fElapsedTime * m_fSpeed;
						m_PosXY.y += ptLength.y * fElapsedTime * m_fSpeed;
					}
					
					// 按当前路径点的层数更新图层
					if(m_nLayer != (int)stage.listPos.get((int)m_path.byPathIndex[nPathIndex]).z) {
						m_nLayer = (int)stage.listPos.get((int)m_path.byPathIndex[nPathIndex]).z;
						if(m_Heart != null) {
							m_Heart.m_nLayer = m_nLayer;
						}
					}
				}
				if(m_Heart != null) {
					if(m_bFlip)
						m_Heart.SetFlip(true);
					else
						m_Heart.SetFlip(false);
				}
				
				
				if(shield != null) {
					if(shield.FrameMove(fElapsedTime) == false)
						shield = null;
				}
			}
			
			return true;
		}

		public void Separate() {
			m_bSeparate = true;
			if(m_Heart != null)
				m_Heart.SetParent(null);
			m_Heart = null;
		}

		public void SetPath(CMovePathNode path) {
			m_path = path;
			
			if(m_path != null) {
				// The unit starts on entry 0 and heads toward entry 1.
				CMapPosition vPos = stage.listPos.get((int) m_path.byPathIndex[0]);
				if(vPos != null) {
					m_PosXY.x = vPos.x;
					m_PosXY.y = vPos.y;
				}
			}
			nPathIndex = 1;
		}
		
		public CJunMemoryManager GetDM() {
			return m_dm;
		}
		
		void Relese() {
			super.Relese();
			m_bSeparate = false;
		}
		
		void AttackHit(float fDamage, float fX, float fY) {}

		void Hit(float fDamage, float fX, float fY) {}

		void HeadHit(float fDamage, float fX, float fY) {}
		
		
		boolean isAttackHit(float fX, float fY, float fZ, float fElapsedMove) {
			for(int i=0; i < spm.getAttackCount(m_data, nSelectedAni, nFrameCount); i++) {
				SpriteManager.AEERECT rect = spm.getAttackArea(m_data, nSelectedAni, nFrameCount, i);
				
				// A null rectangle ends the search as a miss, even if later rectangles exist.
				if(rect == null) return false;
				float fRectX = m_PosXY.x + rect.x * m_fOrgScale * m_fDisScale;
				float fRectY =m_PosXY.y - rect.y * m_fOrgScale * m_fDisScale;
				float fRectDX = fRectX + rect.dx * m_fOrgScale * m_fDisScale;
				float fRectDY = fRectY - rect.dy * m_fOrgScale * m_fDisScale;
				
				// Screen y falls from fRectY to fRectDY, and edges count as misses. Depth must be
				// within this frame's travel distance, so a fast shot cannot skip past the unit.
				if(fX > fRectX && fX < fRectDX
					&& fY < fRectY && fY > fRectDY
					&& Math.abs(m_fPosZ-fZ) < fElapsedMove) {
					return true;
				}
			}
			return false;
		}
		
		boolean isObjHit(float fX, float fY, float fZ, float fElapsedMove) {
			for(int i=0; i < spm.getObjectCount(m_data, nSelectedAni, nFrameCount); i++) {
				SpriteManager.AEERECT rect = spm.getObejctArea(m_data, nSelectedAni, nFrameCount, i);
				
				if(rect == null) return false;
				float fRectX = m_PosXY.x + rect.x * m_fOrgScale * m_fDisScale;
				float fRectY = m_PosXY.y - rect.y * m_fOrgScale * m_fDisScale;
				float fRectDX = fRectX + rect.dx * m_fOrgScale * m_fDisScale;
				float fRectDY = fRectY - rect.dy * m_fOrgScale  * m_fDisScale;

				if(fX > fRectX && fX < fRectDX
					&& fY < fRectY && fY > fRectDY
					&& Math.abs(m_fPosZ-fZ) < fElapsedMove) {
					return true;
				}
			}
			return false;
		}
		
		boolean isDmgHit(float fX, float fY, float fZ, float fElapsedMove) {
			for(int i=0; i < spm.getDamageCount(m_data, nSelectedAni, nFrameCount); i++) {
				SpriteManager.AEERECT rect = spm.getDamageArea(m_data, nSelectedAni, nFrameCount, i);
				
				if(rect == null) return false;
				float fRectX = m_PosXY.x + rect.x * m_fOrgScale * m_fDisScale;
				float fRectY = m_PosXY.y - rect.y * m_fOrgScale * m_fDisScale;
				float fRectDX = fRectX + rect.dx * m_fOrgScale * m_fDisScale;
				float fRectDY = fRectY - rect.dy * m_fOrgScale  * m_fDisScale;

				if(fX > fRectX && fX < fRectDX
					&& fY < fRectY && fY > fRectDY
					&& Math.abs(m_fPosZ-fZ) < fElapsedMove) {
					return true;
				}
			}
			return false;
		}

		public void SetReadyTime(float Time) {
			m_fReadyTime = Time;
			
		}

		
	}


	class CTargetBulletMark extends CJunAniSprite {
	
		float m_fScaleTime = 0.2f;
		float m_fOrgScale =  1 / 8.0f;
		float m_fDisScale =1.0f;
		
		CGPoint m_vSubPos = new CGPoint();
		
		public CTargetBulletMark(SpriteManager.STSpriteData data, float fX, float fY ,float fZ) {
			super(data, 0, 0);
			m_fPosZ = fZ;
			float fDis = Math.abs(m_fPosZ);
			m_fDisScale = 500 / fDis;
			nSelectedAni = 0;
			nFrameCount = 0;
			m_vSubPos.x = fX;
			m_vSubPos.y = fY;
		}

		boolean FrameMove(float fElapsedTime) {
			m_fScaleTime -= fElapsedTime;
			// Frames start advancing only after the 0.2 second delay.
			if(m_fScaleTime <= 0) {
				nFrameCount++;
				if(nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount) {
					// An even animation plays once and then moves on to the odd animation after
					// it, which loops.
					if(nSelectedAni % 2 == 0) {
						nSelectedAni++;
					}
					nFrameCount = 0;
				}
			}
			return true;
		}

		public void Scaling() {
			// Jumps straight from an even animation to the odd one after it.
			if(nSelectedAni % 2 == 0) nSelectedAni++;
		}

		void visit(GL10 gl, float fScale) {
			float fOffX =	aimLayer.getPosition().x * (fScale - 1);
			float fOffY =	aimLayer.getPosition().y * (fScale - 1);
			float fX = (m_PosXY.x + m_vSubPos.x) * fScale - fOffX + layerThis.m_BG.m_fOrgScrollX * fScale;
			float fY =  (m_PosXY.y + m_vSubPos.y) * fScale - fOffY + layerThis.m_BG.m_fOrgScrollY * fScale;
			SpriteManager.SharedSPM().visitSprite(gl, m_data, nSelectedAni, nFrameCount, m_fOrgScale  * fScale *  m_fDisScale, fX, fY);
		}
		
		
	}


	class CSteelHeart extends CBaseHeart {
		/**
		 * These fields hide the CUnit fields of the same names. They hold the same values, 1/8 and
		 * 1.0, used by this class's visit and isDmgHit.
		 */
		float m_fOrgScale = 1 / 8.0f;
		float m_fDisScale = 0;
		public CSteelHeart(SpriteManager.STSpriteData data) {
			super(data);
			nSelectedAni = 6;
			m_parent = null;
			m_fPosZ = -500;
			float fDis = Math.abs(m_fPosZ);
			m_fDisScale = 500 / fDis;
		}

		void visit(GL10 gl, float fScale) {
			if(fScale <= 1.0f) return;		// 只在放大时绘制
			
			float fOffX =	aimLayer.getPosition().x * (fScale - 1);
			float fOffY =	aimLayer.getPosition().y * (fScale - 1);
			float fX = (m_PosXY.x * fScale - fOffX) + layerThis.m_BG.m_fOrgScrollX * fScale;
			float fY =  (m_PosXY.y * fScale - fOffY) + layerThis.m_BG.m_fOrgScrollY * fScale;

			SpriteManager.SharedSPM().visitSprite(gl, m_data, nSelectedAni, nFrameCount, m_fOrgScale * fScale * m_fDisScale, fX, fY);
		}
		
		void Hit(float fDamage, float fX, float fY) {
			m_fHP -= fDamage;
			if(m_fHP <= 0.0f) {
				nSelectedAni = 5;
				nFrameCount = 0;
				CreateGoodMark(fX, fY);
			} else {
				// 切换到对应的受击动画
				for(int i = 0; i < 2; i++) {
					// Even animations 0 and 2 are idle states, each followed by its hit reaction
					// i*2+1. Animation 4 (5 is the death) and animation 6 get no hit reaction.
					if(nSelectedAni == i * 2 && m_fHP > 0.0f && nSelectedAni != 6) {
						SetAni(i * 2 + 1);
					}
				}
			}
		}
		
		boolean FrameMove(float fElapsedTime) {
			nFrameCount++;
			
			if(nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount) {
				// Animation 6 keeps looping until HP is gone. Idle animations loop only while a
				// parent is set, and otherwise the heart ends at the end of the loop.
				if(nSelectedAni == 7) nSelectedAni = 0;
				else if(nSelectedAni == 6) {
					if(m_fHP <= 0.0f) nSelectedAni = 5;
				} else if(nSelectedAni == 1 
					|| nSelectedAni == 3) {
					// After a hit reaction, the idle animation is chosen by remaining HP. With max
					// 100: HP 70 gives 0, HP 50 gives 2, HP 30 gives 4.
					if(m_fHP <= 0.0f) nSelectedAni = 5;
					else if(m_fHP <= m_fMaxHP * 0.34f) nSelectedAni = 4;
					else if(m_fHP <= m_fMaxHP * 0.67f) nSelectedAni = 2;
					else nSelectedAni = 0; 
				}  else if(nSelectedAni == 5) {
					// The parent drops its heart through Separate before this one reports it is
					// finished, so the parent no longer draws it.
					if(m_parent != null) {
						m_parent.Separate();
						m_parent = null;
					}
					return false;
				} else if(m_parent == null) return false;
				nFrameCount = 0;
			}
			return true;
		}

		
		public boolean isDmgHit(float fX, float fY, float fZ, float fElapsedMove) {
			if(m_bFlip == false) {
				SpriteManager.AEERECT rect = spm.getDamageArea(m_data, nSelectedAni, nFrameCount, 0);
				if(rect != null) {
					float fRectX = m_PosXY.x + rect.x * m_fOrgScale * m_fDisScale;
					float fRectY =m_PosXY.y - rect.y * m_fOrgScale * m_fDisScale;
					float fRectDX = fRectX + rect.dx * m_fOrgScale * m_fDisScale;
					float fRectDY = fRectY - rect.dy * m_fOrgScale * m_fDisScale;
	
					if(fX > fRectX && fX < fRectDX
						&& fY < fRectY && fY > fRectDY
						&& Math.abs(m_fPosZ-fZ) < fElapsedMove) {
						// This shift lasts only until the parent's visit sets the heart position
						// again.
						m_PosXY.y += (fRectY - fRectDY) / 2;
						return true;
					}
				}
			} else {
				SpriteManager.AEERECT rect = spm.getDamageArea(m_data, nSelectedAni, nFrameCount, 0);
				if(rect != null) {
					// When flipped, the rectangle is mirrored around the heart, so the x tests run
					// in the opposite direction.
					float fRectX = m_PosXY.x - rect.x * m_fOrgScale * m_fDisScale;
					float fRectY =m_PosXY.y - rect.y * m_fOrgScale * m_fDisScale;
					float fRectDX = fRectX - rect.dx * m_fOrgScale * m_fDisScale;
					float fRectDY = fRectY - rect.dy * m_fOrgScale * m_fDisScale;
	
					if(fX < fRectX && fX > fRectDX
						&& fY < fRectY && fY > fRectDY
						&& Math.abs(m_fPosZ-fZ) < fElapsedMove) {
						m_PosXY.y += (fRectY - fRectDY) / 2;
						return true;
					}
				}
			}
			
			return false;
			
		}

		void AttackHit(float fDamage, float fX, float fY) {
			nSelectedAni = 7;
			nFrameCount = 0;
			
			float fVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			
			
			if(UserInfo.bSoundState) {
				sound_pool.play(sound_jombihit, fVolume * 2, fVolume * 2, 0, 0,  1);
			}
			
			
			CVibratorManager.SetVibe(150);
		}
		
		public void HeadHit(float fDamage, float fX, float fY) {
			// A head hit during animation 6 bounces off with no HP change. Any other animation
			// kills at once, and only a kill from animation 0 shows the one-kill mark.
			if(nSelectedAni != 6) {
				m_fHP = 0;
				
				float fVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				if(UserInfo.bSoundState) {
					sound_pool.play(sound_jombidead, fVolume * 2, fVolume * 2, 0, 0, 1);
				}
				
				if(UserInfo.bSoundState) {
					sound_pool.play(sound_jombihit, fVolume * 2, fVolume * 2, 0, 0, 1);
				}
				
				CVibratorManager.SetVibe(150);
				
				CreateHeartHitMark(fX, fY);
				if(nSelectedAni == 0) {
					CreateOneKillMark(fX, fY);
				} else {
					CreateGoodMark(fX, fY);
				}
				
				nSelectedAni = 5;
				nFrameCount = 0;
				
			} else {
				listJombieMiss.add(new CJombieMiss(JombieMissSpriteData, fX, fY));
				
				float fVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				if(UserInfo.bSoundState) {
					sound_pool.play(sound_bound, fVolume * 2, fVolume * 2, 0, 0, 1);
				}
				
			}
			
		}
	}

	class CWall extends CUnit
	{
		@Override
		boolean FrameMove(float fElapsedTime){
			nFrameCount ++;
			
			// Frame index stays within 0 to frameLinkCount - 1.
			if(nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount){
				// loop the animation
				nFrameCount = 0;
			}
			return true;
		}	
		
		@Override
		void Hit(float fDamage, float fX, float fY) {
			// The miss marker is always added. Only the sound depends on the user setting.
			listJombieMiss.add(new CJombieMiss(JombieMissSpriteData, fX, fY));
			float streamVolumeCurrent = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if(UserInfo.bSoundState){
				sound_pool.play(sound_bound, streamVolumeCurrent*2, streamVolumeCurrent*2, 0, 0, 1);
			}
		}
		@Override
		void visit(GL10 gl, float fScale) {
			// Scaling about the aim position. The offset pos * (scale - 1) keeps the point under
			// the aim fixed. For example, aim x 100 at scale 1.5 shifts everything left by 50.
			float fSpcScrollX = aimLayer.getPosition().x * (fScale - 1.0f);
			float fSpcScrollY = aimLayer.getPosition().y * (fScale - 1.0f);
			float fX = m_PosXY.x * fScale - fSpcScrollX + layerThis.m_BG.m_fOrgScrollX * fScale;
			float fY = m_PosXY.y * fScale - fSpcScrollY + layerThis.m_BG.m_fOrgScrollY * fScale;
			float fOrgShakeX = 0, fOrgShakeY = 0;
			if(layerThis.m_BG.m_bShake){
				// follow the background's current shake offset
				fOrgShakeX = layerThis.m_BG.fShakeXs[layerThis.m_BG.m_nShakeCount];
				fOrgShakeY = layerThis.m_BG.fShakeYs[layerThis.m_BG.m_nShakeCount];
			}
			SpriteManager.SharedSPM().visitSprite(gl, m_data, nSelectedAni, nFrameCount, fScale, fX + fOrgShakeX, fY + fOrgShakeY);
		}

		public CWall(SpriteManager.STSpriteData data, float fX, float fY, float fZ) {
			super(data, null, fX, fY, null);
			m_fPosZ = fZ;
		}

		@Override
		boolean isObjHit(float fX, float fY, float fZ, float fElapsedSpeed) {
			int nObjCount = spm.getObjectCount(m_data, nSelectedAni, nFrameCount);
			for (int i = 0; i < nObjCount; i++) {
				SpriteManager.AEERECT rect = spm.getObejctArea(m_data, nSelectedAni, nFrameCount, i);
				float left = m_PosXY.x + rect.x;
				float top = m_PosXY.y - rect.y;
				float right = left + rect.dx;
				float bottom = top - rect.dy;
				// Uses y-up coordinates, so bottom = top - dy. Edges are strict, so a point
				// exactly on a border misses. Any one object area is enough for a hit.
				if ((fX > left) && (fX < right) && (fY < top) && (fY > bottom)) {
					// X,Y point has been hit
					if (Math.abs(m_fPosZ - fZ) <= fElapsedSpeed) {
						return true;
					}
				}
			}
			return false;
		}
	}
};

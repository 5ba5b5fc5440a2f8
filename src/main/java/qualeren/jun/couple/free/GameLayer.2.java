package qualeren.jun.couple.free;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;

public class GameLayer  extends CJunLayer{

	// ### Structure Def//////////////////////////////////////////#
	//Static Variabled Def//////////////////////////////////////////#
	public static GameLayer m_gamelayer = null;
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
	
	//Sound//////////////////////////////////////////////////////
	SoundPool sound_pool;
	int[] sound_shoot = new int[7];
	int sound_reload;
	int sound_jombiscream;
	int sound_jombidead;
	int sound_jombihit;
	int sound_bound;
	int sound_gameover;
	int sound_pointup;
	int sound_success;
	int sound_missionstart;
	int sound_letterhit;
	int sound_grassbreak;
	int sound_couplethit;
	int sound_solohit;
	int sound_seperate;
	
	//Shoot Control//////////////////////////////////////////////
	boolean bShootDelay = false;
	
	//Counter for Score//////////////////////////////////////////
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

	
	//Setup//////////////////////////////////////////////////////
	COrgSetup setupOrg = null;
	SpriteManager.STSpriteData SetupOrgData;
	
	//Mark Effects///////////////////////////////////////////////
	SpriteManager.STSpriteData OneKillSpriteData;
	SpriteManager.STSpriteData HeartHitSpriteData;
	SpriteManager.STSpriteData ComboSpriteData;
	SpriteManager.STSpriteData GoodSpriteData;
	SpriteManager.STSpriteData BadSpriteData;
	SpriteManager.STSpriteData MissSpriteData;
	SpriteManager.STSpriteData ComboBSpriteData;
	SpriteManager.STSpriteData ReloadSpriteData;
	SpriteManager.STSpriteData OutSpriteData;
	CJunMemoryManager dmOneKill  = new CJunMemoryManager();
	CJunMemoryManager dmHeartHit  = new CJunMemoryManager();
	CJunMemoryManager dmGood = new CJunMemoryManager();
	CJunMemoryManager dmBad = new CJunMemoryManager();
	CJunMemoryManager dmOut = new CJunMemoryManager();
	CJunMemoryManager dmMiss = new CJunMemoryManager();
	CJunMemoryManager dmCombo = new CJunMemoryManager();
	CJunMemoryManager dmComboB = new CJunMemoryManager();
	CJunMemoryManager dmReload  = new CJunMemoryManager();
	
	//Scene Mode///////////////////////////////////////////////////
	int nSceneMode = 0;	// 0: Loading, 1: Play, 2: Result, 3: Failed, 4: Mission Title
	
	//Night Mode///////////////////////////////////////////////////
	boolean bNightMode = false;
	float fNightOpacity = 0.0f;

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
	CCoupleCounter m_coupleCounter = null;
	
	//Max Kill Count/////////////////////////////////////////////////
	int m_nMaxKillCount = 0;
	
	//Breath Button////////////////////
	CBreathButton breathButton = null;
	
	//Aim////////////////////////////////////////////////////////////
	AimLayer aimLayer;
	
	//Magazine Animation///////////////////////////////////////////
	CMagazine magazine;
	
	// Result////////////////////////////
	CFailedEffect m_failed;
	CResult m_result;
	
	// Mission Title////////////////////
	SpriteManager.STSpriteData MissionTitleData;

	CMissionTitleEffect m_missionTitle;
	
	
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
			CCDirector.sharedDirector().getActivity().showDialog(0);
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
			gl.glClear( 17664 );
			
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



}

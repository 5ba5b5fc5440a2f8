package qualeren.jun.couple.free;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.types.CGPoint;

/**
 * Game scene layer driven by scheduled callbacks. Most per-frame steps do nothing unless
 * nSceneMode is 1, so they idle until the scene mode is switched to 1.
 */
public class GameLayer extends CJunLayer
{

	int m_nWindDirection = 0;
	COrgSetup			setupOrg = null;
	CJunMemoryManager	dmItems = new CJunMemoryManager();


	List<CJombieHit>		listJombieHit			= new LinkedList<CJombieHit>();
	List<CJombieMiss>		listJombieMiss			= new LinkedList<CJombieMiss>();
	List<CJunAniSprite>			listTargetMark		= new LinkedList<CJunAniSprite>();
	List<CGameLayerBullet>	listBullet				= new LinkedList<CGameLayerBullet>();
	LinkedList<CBottleItem> listItem				= new LinkedList<CBottleItem>();
	
	CJunMemoryManager		dmOneKill				= new CJunMemoryManager();
	List<CJunFontEffect>	listOneKill				= new LinkedList<CJunFontEffect>();	
	CJunMemoryManager		dmHeartHit				= new CJunMemoryManager();
	List<CJunFontEffect>	listHeartHit			= new LinkedList<CJunFontEffect>();

	CJunMemoryManager		dmGood					= new CJunMemoryManager();
	List<CJunFontEffect>	listGood				= new LinkedList<CJunFontEffect>();
	CJunMemoryManager		dmBad					= new CJunMemoryManager();
	List<CJunFontEffect>	listBad					= new LinkedList<CJunFontEffect>();
	CJunMemoryManager		dmOut					= new CJunMemoryManager();
	List<CJunFontEffect>	listOut					= new LinkedList<CJunFontEffect>();
	CJunMemoryManager		dmMiss					= new CJunMemoryManager();
	List<CJunFontEffect>	listMiss				= new LinkedList<CJunFontEffect>();

	CJunMemoryManager		dmCombo					= new CJunMemoryManager();
	List<CJunFontEffect>	listCombo				= new LinkedList<CJunFontEffect>();	

	CJunMemoryManager		dmComboB				= new CJunMemoryManager();
	List<CComboBMarkEffect> listComboB				= new LinkedList<CComboBMarkEffect>();	

	CJunMemoryManager		dmReload				= new CJunMemoryManager();
	List<CReloadMarkEffect> listReload				= new LinkedList<CReloadMarkEffect>();	
	
	LinkedList<CTouchMarkEffect> listTouchMark		= new LinkedList<CTouchMarkEffect>();

	CJunImage_2Pieces		m_BG;

	List<CWall>				listWall				= new LinkedList<CWall>();

	int						nSceneMode				= 0;

    SpriteManager.STSpriteData MissionTitleData;
    SpriteManager.STSpriteData SetupOrgData;

    float					m_fWhiteOutAlpha 		= 0.0f;

    boolean					bNightMode				= false;
    float					fNightOpacity			= 0.0f;
    CStage					stage					= null;
    int						m_nStage				= 0;
    boolean					bInited					= false;
    int						m_nMaxKillCount			= 0;
    boolean					bVisited				= false;
    boolean					bGameStop				= false;
    AudioManager			m_audioManager;
    GameLayer				layerThis;
    CBreathHold				breathhold;
    AimLayer				aimLayer;
    CResult					m_result;
    
    
    /**
     * Touch feedback effect fixed to animation 1. Unlike the other effects it has no memory
     * manager; finished marks are just dropped from listTouchMark.
     */
    class CTouchMarkEffect extends CJunFontEffect
    {
    	int		m_nLimitLoop = 0;
		public CTouchMarkEffect(SpriteManager.STSpriteData _data, float x, float y)
		{
			super(_data, x, y);
			nSelectedAni = 1;
			nFrameCount = 0;
		}
		
		// Plays the animation three times, then reports that it is finished
		public boolean FrameMove(float fElapsedTime)
		{
			// Advances one frame per call whatever fElapsedTime is, so playback speed follows how
			// often the caller runs.
			nFrameCount++;
			if( nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount )
			{
				nFrameCount = 0;

				m_nLimitLoop++;
				if( m_nLimitLoop >= 3 )
				{
					// Reset so a reused instance plays its full three loops again.
					m_nLimitLoop = 0;
					return false;
				}

			}
			return true;
		}
		
		void visit(GL10 gl, float fScale)
		{
			SpriteManager.SharedSPM().visitSprite(gl, m_data, nSelectedAni, nFrameCount, fScale, m_PosXY.x, m_PosXY.y);
		}
	
    }
    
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
    		CJunFontEffect effect = (CJunFontEffect)listOneKill.get(i);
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
    		CJunFontEffect effect = (CJunFontEffect)listHeartHit.get(i);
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
    		CJunFontEffect effect = (CJunFontEffect)listGood.get(i);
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
    		CJunFontEffect effect = (CJunFontEffect)listBad.get(i);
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
    		CJunFontEffect effect = (CJunFontEffect)listMiss.get(i);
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
    		CComboBMarkEffect effect = (CComboBMarkEffect)listComboB.get(i);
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
    		CJunFontEffect effect = (CJunFontEffect)listCombo.get(i);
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
    		CReloadMarkEffect effect = (CReloadMarkEffect)listReload.get(i);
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
    		CTouchMarkEffect effect = (CTouchMarkEffect)listTouchMark.get(i);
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
    		CJunFontEffect effect = (CJunFontEffect)listOut.get(i);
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
    		CJombieMiss jombieMiss = (CJombieMiss)listJombieMiss.get(i);
    		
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
    		CJombieHit jombieHit = (CJombieHit)listJombieHit.get(i);
    		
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
    			CJunAniSprite sprMark = (CJunAniSprite)listTargetMark.get(i);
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
    		CGameLayerBullet bullet = (CGameLayerBullet)listBullet.get(i);
    		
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
    	schedule("KillWhiteOutScope", (float)0.05f );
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
    
    
	int sound_missionstart;
	
	SoundPool sound_pool;
	MediaPlayer	m_mp;
	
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
			else if( pos.y >= height )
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

}

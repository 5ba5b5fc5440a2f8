/*
 * Plays the opening sequence on an 800x480 layer, then hands over to the menu. The layer is a
 * lazily built singleton whose constructor loads sprite data and starts timers; m_nSceneMode moves
 * from pre-logo to logo (3 s each, via KillPreLogo and KillLogo) to intro, where a timed
 * slideshow, three delayed warning animations and a cut scene run. FrameMove ticks every 0.1 s and
 * advances the active objects, while visit draws what the current mode shows. The end of the cut
 * scene's fade, or a touch during the intro, sets go-to-menu mode and schedules GoMainMenu, which
 * frees sounds and caches and swaps in the menu scene.
 */
package qualeren.jun.couple.free;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.LinkedList;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.types.ccColor4B;

public class TitleLayer extends CCLayer {

	/**
	 * Base animated sprite that keeps an animation index and a frame index into its sprite data
	 * and draws through SpriteManager at its own position; each FrameMove call steps one frame and
	 * wraps to 0, so at the 0.1 s tick a 5-frame loop repeats every 0.5 s.
	 */
	class CJunAniSprite extends CJunObject {
		SpriteManager.STSpriteData	m_data;
		int			nFrameCount		   = 0;
		int			nSelectedAni = 0;
		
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
		void visit(GL10 gl,float fScale) {
			SpriteManager.SharedSPM().visitSprite(gl, m_data, nSelectedAni,	nFrameCount, fScale, m_PosXY.x, m_PosXY.y);
		};
		boolean FrameMove(float fElapsedTime) {
			nFrameCount++;
			if (nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount) {
				nFrameCount = 0;
			}
			return true;
		}
		/**
		 * Restarting at frame 0 keeps the frame index inside the new animation's length.
		 */
		public void SetAni(int nAni){
			nSelectedAni = nAni;
			nFrameCount = 0;
		}
		public void SetPosition(float fPosX, float fPosY){
			m_PosXY.x = fPosX;
			m_PosXY.y = fPosY;
		}
	}

	/**
	 * Holds frame 0 for its first 2.5 s, then plays the animation once and stays on the last frame
	 * instead of wrapping.
	 */
	class CPreLogo extends CJunAniSprite
	{
		float fTime = 2.5f;
		public CPreLogo(SpriteManager.STSpriteData data, float fX, float fY) {
			super(data, fX, fY);
		}
		@Override
		boolean FrameMove(float fElapsedTime) {
			fTime -= fElapsedTime;
			if(fTime > 0){
				
			}else{
				nFrameCount++;
				if (nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount) {
					nFrameCount = m_data.pAni[nSelectedAni].frameLinkCount-1;
				}
			}
			return true;
		}
	}
	/**
	 * Warning popup that stays hidden for its start delay, plays the paper sound when the delay
	 * runs out, then animates at 5 frames per second and returns false after one pass.
	 */
	class CWarning extends CJunAniSprite {
		float fFrameCount = 0;
		float m_fTime = 0;
			
		public CWarning(SpriteManager.STSpriteData data, float fX, float fY, float fTime) {
			super(data, fX, fY);
			m_fTime = fTime;
		}
		@Override
		boolean FrameMove(float fElapsedTime) {
			if(m_fTime > 0){
				m_fTime -= fElapsedTime;
				// True only on the tick that crosses zero, so the sound plays once; the animation
				// starts on the next tick.
				if(m_fTime <= 0){
					float fVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					if(UserInfo.bSoundState){
						sound_pool.play(sound_intropaper, fVolume,fVolume, 0, 0, 1);
					}
				}
			}else{
				// Time-based rather than per call: at 0.1 s ticks this adds half a frame per tick,
				// so 0.5 then 1.0 gives frame 1.
				fFrameCount+=5*fElapsedTime;
				nFrameCount = (int)fFrameCount;
				if (nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount) {
					nFrameCount = 0;
					fFrameCount = 0;
					// Returning false makes the layer's FrameMove remove this object from
					// listTargets.
					return false;
				}
			}
			return true;
		}
			
		@Override
		void visit(GL10 gl,float fScale) {
			if(m_fTime > 0){
					
			}else{
				// Always drawn at scale 1, whatever scale the caller passes.
				SpriteManager.SharedSPM().visitSprite(gl, m_data, nSelectedAni,	nFrameCount, 1.0f, m_PosXY.x, m_PosXY.y);
			}
		}
	}
	/**
	 * Plays animation 0 once, then loops animation 1 while a full-screen black layer fades in; a
	 * full fade moves the layer to go-to-menu mode.
	 */
	class CCutScene extends CJunAniSprite {
		public CCutScene(SpriteManager.STSpriteData data, float fX, float fY) {
			super(data, fX, fY);
		}
		float m_fFilterAlpha = 0;
		float m_fKillTimer = 0;
		float m_fFrameCount = 0;
		
		@Override
		boolean FrameMove(float fElapsedTime) {
			// Ten frames per second of elapsed time, independent of how often the tick runs.
			m_fFrameCount += 10*fElapsedTime;
			nFrameCount = (int) m_fFrameCount;
			if (nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount) {
				if(nSelectedAni == 0){
					nSelectedAni = 1;
				}else if(nSelectedAni == 1){
					// Alpha grows only when a loop of animation 1 ends, not every tick; at dt 0.1
					// each loop adds 0.025, so about 40 loops reach full black.
					m_fFilterAlpha += 0.25f*fElapsedTime;
					if(m_fFilterAlpha >= 1){
						m_fFilterAlpha = 1.0f;
						// Alpha stays at 1 and this branch runs at every later loop end, so the
						// mode check makes the switch happen once and keeps it from overriding the
						// logo modes.
						if ( !(m_nSceneMode == SceneModeLogo || m_nSceneMode == SceneModePreLogo || m_nSceneMode == SceneModeGoMenu) ){
							TitleLayer.m_titlelayer.unschedule("GoMainMenu");
							m_nSceneMode = SceneModeGoMenu;
							TitleLayer.m_titlelayer.schedule("GoMainMenu",0.1f);
						}
					}
				}
				m_fFrameCount = 0;
				nFrameCount = 0;
			}
			return true;
		}
		CCColorLayer filter = CCColorLayer.node(ccColor4B.ccc4(0, 0, 0, 0), 800, 480);
		@Override
		void visit(GL10 gl,float fScale) {
			super.visit(gl,fScale);
			// Opacity is alpha mapped to 0-255, e.g. 0.5 gives 127.
			filter.setOpacity((int)(255*m_fFilterAlpha));
			filter.visit(gl);
		}
	}
	/**
	 * Stays hidden until its timer expires, then plays the logo sound once, plays its animation
	 * once and keeps the last frame while a red layer drawn beneath it rises toward 30% opacity.
	 */
	class CTitleLogo extends CJunAniSprite {
		boolean bViewLogo = false;
		public CTitleLogo(SpriteManager.STSpriteData data, float fX, float fY, float fTimer) {
			super(data, fX, fY);
			m_fTimer = fTimer;
			filter = CCColorLayer.node(ccColor4B.ccc4(0xff, 0, 0,0 ), 800,480);
		}

		float m_fTimer = 0;
		float m_fFilterAlpha = 0;
		CCColorLayer filter;

		@Override
		void visit(GL10 gl,float fScale) {
			if(m_fTimer <= 0){
				filter.setOpacity((int)(255*m_fFilterAlpha));
				filter.visit(gl);
				super.visit(gl,fScale);
			}
		}
		@Override
		boolean FrameMove(float fElapsedTime) {
			m_fTimer -= fElapsedTime;
			if(m_fTimer > 0){
				
			}else{
				if(!bViewLogo){
					float fVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					if(UserInfo.bSoundState){
						sound_pool.play(sound_logo, fVolume, fVolume, 0, 0, 1);
					}
					bViewLogo = true;
				}
				nFrameCount++;
				if (nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount) {
					// After the animation ends alpha grows by 0.25*dt per tick and is capped at
					// 0.3, which is opacity 76.
					m_fFilterAlpha += 0.25f*fElapsedTime;
					if(m_fFilterAlpha >= 0.3f){
						m_fFilterAlpha = 0.3f;
					}
					nFrameCount = m_data.pAni[nSelectedAni].frameLinkCount-1;
				}
			}
			return true;
		}
	}

	/**
	 * Timed slideshow: each CIntroNode is shown for its fTime seconds before the next; the last
	 * node stays on screen.
	 */
	class CIntro
	{
		float fTime=0;
		ArrayList<CIntroNode> listFrames;
		int						nFrameCount=0;
		public CIntro()			
		{
			listFrames = new ArrayList<CIntroNode>();
		};
		
		public void Add(CIntroNode frameNode)
		{
			listFrames.add(frameNode);
		}
		public boolean FrameMove(float fElapsedTime)
		{
			fTime+=fElapsedTime;
			// Advances only while a later node exists, and fTime restarts for each node, so the
			// first node needs 1.5 s, 15 ticks of 0.1 s; the list must not be empty, as get is
			// read first.
			if(fTime>=listFrames.get(nFrameCount).fTime && listFrames.size()-1>nFrameCount)
			{
				nFrameCount++;
				fTime=0;
			}
			// Once the last node's time has elapsed the cut scene is created; fTime is reset so
			// this repeats every node duration, but a set m_cutscene stops a second creation.
			if(nFrameCount>=listFrames.size()-1 && fTime>=listFrames.get(nFrameCount).fTime)
			{
				if(m_cutscene == null){
					if(m_nSceneMode != SceneModeGoMenu){
						m_cutscene = new CCutScene(cutsceneData,0, height);
					}
				}
				fTime=0;
			}
			return true;
		}
		public void visit(GL10 gl)
		{
			CCSprite spr = listFrames.get(nFrameCount).sprFrame;
			spr.visit(gl);
		}
		/**
		 * listFrames is null afterwards, so FrameMove and visit must not run on this object again.
		 */
		public void Release()
		{
			listFrames.clear();
			listFrames = null;
		}
	}
	class CIntroNode
	{
		CCSprite sprFrame;
		float fTime=0;
	}

	/**
	 * GoMainMenu clears this so the next Create builds a fresh layer.
	 */
	private static TitleLayer m_titlelayer = null;
	

	public static TitleLayer Create()
	{
		if(m_titlelayer == null)
			m_titlelayer = new TitleLayer();
		return m_titlelayer;
	}
	
	/**
	 * Field initializers such as intro and listTargets run before this body, so they already exist
	 * when nodes and warnings are added below.
	 */
	private TitleLayer() {
		synchronized(this) {
			bLoading = true;
			width = 800.0f;
			height = 480.0f;
			CCDirector.sharedDirector().setDisplayFPS(false);
			setIsTouchEnabled(true);
			
			m_audioManager = (AudioManager) CCDirector.sharedDirector().getActivity().getSystemService(Context.AUDIO_SERVICE);
			sound_pool = null;
			m_mp = null;
			warningData = UserInfo.getCachedSprite("sprite/1015_Intro_popup.app");
			prelogoData = UserInfo.getCachedSprite("sprite/1017_LOGO.app");
			cutsceneData = UserInfo.getCachedSprite("sprite/1018_intro_cut.app");
			m_sprGrade = CCSprite.sprite("sorce/Level_a.png");
			m_sprGradeUnder = CCSprite.sprite("sorce/Level_b.png");
			
			// Three centred warnings; they tick only in intro mode, so they appear 1, 3.4 and 5.8
			// s after the intro starts.
			listTargets.add( new CWarning(warningData, width/2, height/2, 1f) );
			listTargets.add( new CWarning(warningData, width/2, height/2, 3.4f) );
			listTargets.add( new CWarning(warningData, width/2, height/2, 5.8f) );
			
			{
				// Each block adds one slideshow node; some images appear twice in a row, the
				// second time at 1.99 scale for 0.2 s.
				CIntroNode node = new CIntroNode();
				node.fTime=1.5f;
				node.sprFrame = CCSprite.sprite( "sprite/101.png" );
				node.sprFrame.setPosition(width/2,height/2);	node.sprFrame.setScale(2f);
				intro.Add(node);
			}
			{
				CIntroNode node = new CIntroNode();
				node.fTime=0.2f;
				node.sprFrame = CCSprite.sprite( "sprite/101.png" );
				node.sprFrame.setPosition(width/2,height/2);	node.sprFrame.setScale(1.99f);
				intro.Add(node);
			}
			{
				CIntroNode node = new CIntroNode();
				node.fTime=0.2f;
				node.sprFrame = CCSprite.sprite( "sprite/102.png" );
				node.sprFrame.setPosition(width/2,height/2);	node.sprFrame.setScale(2f);
				intro.Add(node);
			}
			{
				CIntroNode node = new CIntroNode();
				node.fTime=0.2f;
				node.sprFrame = CCSprite.sprite( "sprite/103.png" );
				node.sprFrame.setPosition(width/2,height/2);	node.sprFrame.setScale(2f);
				intro.Add(node);
			}
			{
				CIntroNode node = new CIntroNode();
				node.fTime=1.5f;
				node.sprFrame = CCSprite.sprite( "sprite/104.png" );
				node.sprFrame.setPosition(width/2,height/2);	node.sprFrame.setScale(2f);
				intro.Add(node);
			}
			{
				CIntroNode node = new CIntroNode();
				node.fTime=0.2f;
				node.sprFrame = CCSprite.sprite( "sprite/104.png" );
				node.sprFrame.setPosition(width/2,height/2);	node.sprFrame.setScale(1.99f);
				intro.Add(node);
			}
			{
				CIntroNode node = new CIntroNode();
				node.fTime=0.2f;
				node.sprFrame = CCSprite.sprite( "sprite/105.png" );
				node.sprFrame.setPosition(width/2,height/2);	node.sprFrame.setScale(2f);
				intro.Add(node);
			}
			{
				CIntroNode node = new CIntroNode();
				node.fTime=0.2f;
				node.sprFrame = CCSprite.sprite( "sprite/106.png" );
				node.sprFrame.setPosition(width/2,height/2);	node.sprFrame.setScale(2f);
				intro.Add(node);
			}
			{
				CIntroNode node = new CIntroNode();
				node.fTime=1.5f;
				node.sprFrame = CCSprite.sprite( "sprite/107.png" );
				node.sprFrame.setPosition(width/2,height/2);	node.sprFrame.setScale(2f);
				intro.Add(node);
			}
			{
				CIntroNode node = new CIntroNode();
				node.fTime=0.2f;
				node.sprFrame = CCSprite.sprite( "sprite/107.png" );
				node.sprFrame.setPosition(width/2,height/2);	node.sprFrame.setScale(1.99f);
				intro.Add(node);
			}
			{
				CIntroNode node = new CIntroNode();
				node.fTime=0.2f;
				node.sprFrame = CCSprite.sprite( "sprite/108.png" );
				node.sprFrame.setPosition(width/2,height/2);	node.sprFrame.setScale(2f);
				intro.Add(node);
			}
			{
				CIntroNode node = new CIntroNode();
				node.fTime=0.2f;
				node.sprFrame = CCSprite.sprite( "sprite/109.png" );
				node.sprFrame.setPosition(width/2,height/2);	node.sprFrame.setScale(2f);
				intro.Add(node);
			}
			{
				CIntroNode node = new CIntroNode();
				node.fTime=1.5f;
				node.sprFrame = CCSprite.sprite( "sprite/110.png" );
				node.sprFrame.setPosition(width/2,height/2);	node.sprFrame.setScale(1f);
				intro.Add(node);
			}
			{
				CIntroNode node = new CIntroNode();
				node.fTime=0.3f;
				node.sprFrame = CCSprite.sprite( "sprite/111.png" );
				node.sprFrame.setPosition(width/2,height/2);	node.sprFrame.setScale(1f);
				intro.Add(node);
			}
			{
				CIntroNode node = new CIntroNode();
				node.fTime=0.3f;
				node.sprFrame = CCSprite.sprite( "sprite/112.png" );
				node.sprFrame.setPosition(width/2,height/2);	node.sprFrame.setScale(1f);
				intro.Add(node);
			}
			{
				CIntroNode node = new CIntroNode();
				node.fTime=0.3f;
				node.sprFrame = CCSprite.sprite( "sprite/113.png" );
				node.sprFrame.setPosition(width/2,height/2);	node.sprFrame.setScale(1f);
				intro.Add(node);
			}
			{
				CIntroNode node = new CIntroNode();
				node.fTime=1f;
				node.sprFrame = CCSprite.sprite( "sprite/114.png" );
				node.sprFrame.setPosition(width/2,height/2);	node.sprFrame.setScale(1f);
				intro.Add(node);
			}
			
			prelogo = new CPreLogo(prelogoData, width/2, height/2);
			m_LoadingFilter = CCColorLayer.node(ccColor4B.ccc4(0, 0, 0, 128), width, height);
			// Starts the mode chain: pre-logo for 3 s, then KillPreLogo moves on to the logo.
			schedule("KillPreLogo",3.0f);//각종 로고를 띄운다.
			// Main update tick every 0.1 s; the per-tick steps in the FrameMove methods assume
			// this rate.
			schedule("FrameMove",0.1f);
			bLoading = false;
		}
	}
	/**
	 * Modes are entered in the order pre-logo, logo, intro, go-to-menu; the numeric values carry
	 * no order.
	 */
	final int	SceneModePreLogo = 3;
	final int	SceneModeLogo = 2;
	final int	SceneModeIntro = 0;
	final int	SceneModeGoMenu = 1;
	int m_nSceneMode = SceneModePreLogo;
	public void KillPreLogo(float dt)
	{
		m_nSceneMode = SceneModeLogo;
		// Unscheduling makes this timer fire once; KillLogo gets its own one-shot 3 s timer.
		unschedule("KillPreLogo");
		schedule("KillLogo",3.0f);//각종 로고를 띄운다.
	}
	public void KillLogo(float dt)
	{
		m_nSceneMode = SceneModeIntro;
		// Sound objects are created here, before intro mode lets the warnings play
		// sound_intropaper.
		ResumeSound();
		unschedule("KillLogo");
	}

	@Override
	public void visit(GL10 gl) {
		// White background for both logo modes, black for the intro and after.
		if(m_nSceneMode == SceneModePreLogo){
			gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
			prelogo.SetPosition(width/2, height/2);
			prelogo.visit(gl, 1.0f);
		}else{
			if(m_nSceneMode == SceneModeLogo){
				gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
				// Anchor (1,1) at (width,height) pins the grade image to the top-right corner; the
				// second sprite is centred on the bottom edge.
				m_sprGrade.setPosition(width, height);
				m_sprGrade.setAnchorPoint(1, 1);
				m_sprGrade.visit(gl);
				m_sprGradeUnder.setPosition(width/2, 0);
				m_sprGradeUnder.setAnchorPoint(0.5f, 0);
				m_sprGradeUnder.visit(gl);
			}else{
				// Draw order sets the stacking: slideshow, warnings, cut scene, logo, then the
				// loading overlay on top.
				gl.glClearColor(0, 0, 0, 1);{
					intro.visit(gl);
				}
				for(int i=0;i<listTargets.size();i++){
					CWarning obj = listTargets.get(i);
					if(obj != null) 
						obj.visit(gl, 1.0f);
				}
				if(m_cutscene != null) m_cutscene.visit(gl, 1.0f);
				if( logo != null) logo.visit(gl, 1.0f);
				// While waiting for GoMainMenu, a half-transparent black layer (alpha 128) and the
				// shared loading label cover the scene.
				if(m_nSceneMode == SceneModeGoMenu){
					m_LoadingFilter.visit(gl);
					UserInfo.lblLoading.setPosition(width/2, height/2);
					UserInfo.lblLoading.visit(gl);
				}
				if(!bVisited){
					bVisited = true;
				}
			}
		}
	}
	CPreLogo prelogo = null;
	CCutScene m_cutscene = null;
	CTitleLogo logo = null;
	ArrayList<CWarning> listTargets = new ArrayList<CWarning>();
	CCSprite m_sprGrade;
	CCSprite m_sprGradeUnder;
	
	SpriteManager.STSpriteData warningData = null;
	SpriteManager.STSpriteData cutsceneData = null;
	SpriteManager.STSpriteData prelogoData = null;
	CCColorLayer m_LoadingFilter = null;
	
	CCSprite m_BGSprite = null;
	MediaPlayer m_mp;
	SoundPool sound_pool;
	int sound_intropaper;
	int sound_logo;
	AudioManager m_audioManager;
	float 	height = 0; 	float width = 0;
	CIntro intro = new CIntro();
	boolean bVisited = false;
	boolean bLoading = false;
	/**
	 * Slideshow and warnings advance only in intro mode, the cut scene whenever it exists, and the
	 * pre-logo only in its own mode.
	 */
	public void FrameMove(float dt){

		if(m_nSceneMode == SceneModeIntro)	{
			intro.FrameMove(dt);
			// Finished warnings are collected first and removed after the loop, so removal does
			// not shift indices mid-iteration.
			LinkedList<CJunAniSprite> listDel = new LinkedList<CJunAniSprite>();
			for(int i=0;i<listTargets.size();i++){
				if(listTargets.get(i).FrameMove(dt) == false){
					listDel.add(listTargets.get(i));
				}
			}
			for(int i=0;i<listDel.size();i++){
				listTargets.remove(listDel.get(i));
			}
			listDel.clear();
		}
		if(m_cutscene != null) m_cutscene.FrameMove(dt);
		
		if(m_nSceneMode == SceneModePreLogo){
			prelogo.FrameMove(dt);
		}
	}

	@Override
	public synchronized void onBackPressed() {
	}
	/**
	 * Builds the looping intro music and the sound pool only when missing, so repeated calls keep
	 * existing players; music starts only when sound is enabled.
	 */
	void ResumeSound()
	{
		Activity tempActivity = CCDirector.sharedDirector().getActivity(); 
		if(m_mp == null)
		{
			m_mp = MediaPlayer.create(tempActivity, R.raw.intro);
			m_mp.setLooping(true);
			if(UserInfo.bSoundState){
				m_mp.start();
			}
		}
		if(sound_pool == null)
		{
			// Up to 5 simultaneous streams on the music stream; the two effect ids are kept for
			// CWarning and CTitleLogo.
			sound_pool = new SoundPool(5,AudioManager.STREAM_MUSIC,1);
			sound_intropaper = sound_pool.load(tempActivity, R.raw.intro_paper, 0);
			sound_logo = sound_pool.load(tempActivity, R.raw.intro_logo, 0);
			
		}
	};
	
	@Override
	public void RestoreSavedInstanceState(Bundle inState) {
		
		// Restarts the tick that onSaveInstanceState stopped.
		schedule("FrameMove",0.1f);
		
		super.RestoreSavedInstanceState(inState);
	}	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("layerName", "TitleLayer");
		// Audio is released and nulled so ResumeSound can build new players later.
		if(m_mp != null){
			m_mp.stop();
			m_mp.release();
			m_mp = null;
		}
		if(sound_pool != null){
			sound_pool.release();
			sound_pool = null;
		}
		bVisited = false;

		unschedule("FrameMove");
		super.onSaveInstanceState(outState);
	}
	
    @Override
	public void onExit() {		
		super.onExit();
	}
    

	@Override
	public String toString() {
		return "TitleLayer";
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		// Touches pass through unchanged during the logos and while already leaving; in intro mode
		// a touch skips to the menu.
		if(m_nSceneMode == SceneModeLogo || m_nSceneMode == SceneModePreLogo || m_nSceneMode == SceneModeGoMenu){
			return super.ccTouchesBegan(event);
		}else{
			// Unscheduling first keeps at most one pending GoMainMenu timer.
			unschedule("GoMainMenu");
			m_nSceneMode = SceneModeGoMenu;
			schedule("GoMainMenu",0.1f);
		}
		return super.ccTouchesBegan(event);
	}
	/**
	 * Expects sound_pool and m_mp to exist: go-to-menu mode is reached only from intro mode, which
	 * starts after KillLogo has called ResumeSound.
	 */
	public synchronized void GoMainMenu(float dt){
		sound_pool.release();
		sound_pool = null;
		m_mp.release();
		m_mp = null;
		// The tick is stopped before the intro is released so FrameMove no longer reads its list.
		unschedule("FrameMove");
		logo = null;
		prelogo=null;
		warningData = null;
		cutsceneData = null;
		prelogoData = null;
		m_sprGrade = null;
		
		intro.Release();
		intro = null;

		// Clears every cached sprite and texture, then builds a new scene holding the menu layer
		// and has the director show it.
		UserInfo.ReleaseAllCachedSprites();
		CCTextureCache.sharedTextureCache().removeAllTextures();
		CoupleBreakerActivity.m_activeScene = null;
		CoupleBreakerActivity.m_activeScene = CCScene.node_2();
		CoupleBreakerActivity.m_activeScene.addChild(MenuLayer.Create(),0);
		CCDirector.sharedDirector().replaceScene(CoupleBreakerActivity.m_activeScene);
		// Clearing the singleton lets a later Create start the sequence again from pre-logo.
		m_titlelayer = null;
	}
}

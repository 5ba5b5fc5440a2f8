package qualeren.jun.couple.free;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.MotionEvent;

import java.nio.FloatBuffer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGAffineTransform;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;
import org.cocos2d.utils.BufferProvider;

/**
 * Singleton layer whose private constructor is reached only through Create; the inner sub-menu
 * classes are non-static, so they read its fields (width, height, sound_pool, m_itemshopSelect and
 * others) directly.
 */
public class MenuLayer extends CCLayer
{
	/**
	 * Shared instance. GameStart does not clear it, so later Create calls reuse the same object
	 * and rely on Init to rebuild whatever GameStart released.
	 */
	private static MenuLayer m_menulayer = null;
	
	CCSprite m_BGSprite;
	/**
	 * Sub-menu that receives forwarded touches, FrameMove ticks and a visit call each frame;
	 * SetSubMenu sets it, and null means none of those calls are made.
	 */
	CSubMenu m_activeSubMenu;
	CSubMenu m_special;
	/**
	 * While true, visit draws m_ReadyFillter over the menu; CMissionSelect sets it when a stage is
	 * picked and Init clears it.
	 */
	boolean bReady = false;
	/**
	 * Left-hand buttons; the array index is the value passed to SetSubMenu, so the order here must
	 * match the switch there (0 CRull panel, 1 missions, 2 item shop, 3 my room, 4 m_special).
	 */
	CCSprite m_sprButtons[] = new CCSprite[5];
	/**
	 * 0 until the first FrameMove tick sets it to 1; in mode 0 visit only sets the clear colour,
	 * so no sprite is drawn before the layer has been ticked once.
	 */
	int nSceneMode = 0;
	CCSprite m_sprSoundState = null;
	CCSprite m_sprVibeState = null;
	/**
	 * False means visit should start the background music on its next drawing frame; Init and
	 * ResumeSound reset it and visit sets it after handling playback.
	 */
	boolean bVisited = false;
	/**
	 * Guards Init so repeated Create calls do not reload textures; GameStart sets it back to false
	 * after releasing them.
	 */
	boolean m_bInited = false;
	/**
	 * Passed to CGoldUI at construction only; the label is later refreshed from UserInfo.nScore by
	 * SetScore, not from this field.
	 */
	long m_nGold = 0;
	
	AudioManager m_audioManager;
    MediaPlayer m_mp;
    SoundPool sound_pool;
    /**
     * Sample ids returned by SoundPool.load; they belong to the pool that issued them, so Init and
     * ResumeSound reload them whenever a new pool is created.
     */
    int sound_button, sound_cardspin;
	
	/**
	 * Same object as this; inner classes use it to schedule layer methods by name, such as
	 * GameStart.
	 */
	MenuLayer thisLayer;
	CCColorLayer m_ReadyFillter;
	/**
	 * Design resolution the menu is laid out in. Touch coordinates are multiplied by UserInfo's
	 * screen scales to reach this space, and y is flipped as height - y because touch y grows
	 * downward while cocos2d y grows upward.
	 */
	float width, height;
	 
	 CRull m_trainingSelect;
	 CMissionSelect m_missionSelect;
	 CItemShop m_itemshopSelect;
	 CMyRoom m_myroom;
	 CGoldUI goldUI;
	 /**
	  * The one button sprite visit draws over the background; ccTouchesBegan sets it to the
	  * touched button and Init uses it to restore the matching sub-menu.
	  */
	 CCSprite m_sprActiveButton;
	 /**
	  * Label showing UserInfo.nOneKillPoint; visit rewrites its string every frame, so point
	  * changes appear without explicit refresh calls.
	  */
	 CCLabelAtlas lblaOP;
	 
	 /**
	  * Reached only from Create. Blocks the calling thread for one second, then loads audio and
	  * the button sprites once; per-visit assets such as the background are left to Init.
	  */
	 private MenuLayer()
	 {
		 synchronized(this)
		 {
			try 
			{
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			 // The activity comes from the director, so the director must already be attached to
			 // an activity when Create is first called.
			 Activity activity = CCDirector.sharedDirector().getActivity();
			 m_audioManager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
		     m_mp = MediaPlayer.create(activity, R.raw.bgm_title);
		     // Up to five simultaneous streams on the music stream. The pool and the player are
		     // released by onSaveInstanceState and GameStart and rebuilt by Init or ResumeSound.
		     sound_pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 1);
			 sound_button = sound_pool.load(activity, R.raw.menu_button, 0);
			 sound_cardspin = sound_pool.load(activity, R.raw.itemshop_cardspin, 0);
			 
			 nSceneMode = 0;
			 bVisited = false;
			 thisLayer = this;
			 
			 // Half-transparent black (alpha 128 of 255) cover over the full 800×480 design area.
			 m_ReadyFillter = CCColorLayer.node(ccColor4B.ccc4(0, 0, 0, 128), 800, 480);
		     
		     width = 800;
			 height = 480;
			 
		     // Both state markers use the same image and are drawn only while their feature is
		     // off, so they act as off badges over the toggles. Their centres resolve to (112, 40)
		     // and (214, 40); ccTouchesBegan hit-tests a box twice the texture size around these
		     // centres.
		     m_sprVibeState = CCSprite.sprite("sorce/menu/Off_Butten.png");
		     m_sprVibeState.setPosition(width-688, height-440);
		     m_sprVibeState.setAnchorPoint(0.5f, 0.5f);
		     m_sprSoundState = CCSprite.sprite("sorce/menu/Off_Butten.png");
		     m_sprSoundState.setPosition(width-586, height-440);
		     m_sprSoundState.setAnchorPoint(0.5f, 0.5f);
		 
		     
			 // Buttons are anchored at their top-left corner (anchor 0,1), which is why
			 // ccTouchesBegan tests x from posX to posX+width and y from posY-height to posY. With
			 // height 480 the tops land at y 286, 340, 234, 180 and, for the fifth button at x 21,
			 // 126.
			 m_sprButtons[0] = CCSprite.sprite("sorce/menu/menu_select_training.png");
			 m_sprButtons[0].setPosition(49, height-194);
			 m_sprButtons[0].setAnchorPoint(0, 1);
			 m_sprButtons[1] = CCSprite.sprite("sorce/menu/menu_select_mission.png");
			 m_sprButtons[1].setPosition(49, height-140);
			 m_sprButtons[1].setAnchorPoint(0, 1);
			 m_sprButtons[2] = CCSprite.sprite("sorce/menu/menu_select_itemshop.png");
			 m_sprButtons[2].setPosition(49, height-147-99);
			 m_sprButtons[2].setAnchorPoint(0, 1);
			 m_sprButtons[3] = CCSprite.sprite("sorce/menu/menu_select_myroom.png");
			 m_sprButtons[3].setPosition(49, height-147-153);
			 m_sprButtons[3].setAnchorPoint(0, 1);
			 m_sprButtons[4] = CCSprite.sprite("sorce/menu/menu_select_S_Item.png");
			 m_sprButtons[4].setPosition(21, height-140-214);
			 m_sprButtons[4].setAnchorPoint(0, 1);
			 
			 // Inner-class constructors read the outer height field, which is why width and height
			 // are assigned above before any sub-menu or CGoldUI is built; CMyRoom and CGoldUI
			 // position sprites in their constructors.
			 m_trainingSelect = new CRull();
			 m_missionSelect = new CMissionSelect();
			 m_itemshopSelect = new CItemShop();
			 m_myroom = new CMyRoom();
			 goldUI = new CGoldUI(m_nGold);
			 // Starts with the mission button active while SetSubMenu(0) below picks the first
			 // sub-menu; the first Init walks m_sprButtons, finds index 1 and switches to the
			 // mission grid, so the two agree after Init.
			 m_sprActiveButton = m_sprButtons[1];
			 
			 SetSubMenu(0);
			 
			 CCDirector.sharedDirector().setDisplayFPS(false);
			 
			 {
		            // Atlas glyphs are 13×16 pixels mapped from character '0' upward; anchored at
		            // its left middle, so longer numbers grow to the right from x 649.
		            lblaOP = CCLabelAtlas.label("",  "sorce/menu/Font_OnekillPoint.png", 13, 16, '0');
					lblaOP.setAnchorPoint(0, 0.5f);
					lblaOP.setPosition(649, height-64);
			 }
			 
			 // Enables delivery of the ccTouches* callbacks to this layer.
			 setIsTouchEnabled(true);
		 }
	 }
	 /**
	  * Rebuilds per-session state when m_bInited is false: the background, any audio objects
	  * released earlier, bottle-item states, the four sub-menus and the FrameMove schedule. A
	  * second call before GameStart does nothing.
	  */
	 void Init()
	 {
		 if(!m_bInited)
		 {
			 bReady = false;
			 bVisited = false;
			 Activity activity = CCDirector.sharedDirector().getActivity();
			 m_BGSprite = CCSprite.sprite("sorce/menu/Menu_background.png");
			 m_BGSprite.setColor(ccColor3B.ccc3(256, 256, 256));
		     m_BGSprite.setPosition(width/2, height/2);
		     
		     // m_mp and sound_pool are null after onSaveInstanceState or GameStart, so they are
		     // recreated here before FrameMove or a touch uses them.
		     if(m_mp == null)
		     {
		    	  m_mp = MediaPlayer.create(activity, R.raw.bgm_title);
		     }
		     if(sound_pool == null)
		     {
		    	 sound_pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 1);
				 sound_button = sound_pool.load(activity, R.raw.menu_button, 0);
				 sound_cardspin = sound_pool.load(activity, R.raw.itemshop_cardspin, 0);
		     }
		     
		     {
		         // Visits keys (i+1)*100+j for i and j in 0..19, i.e. 100–119, 200–219 up to
		         // 2000–2019; key 305 comes from i=2, j=5. Missing keys are skipped, and any found
		         // item not in the GET state is set back to NONE, so only collected items keep
		         // their state between menu visits.
		         for(int i=0;i<20;++i)
		         {
		        	 for(int j=0;j<20;++j)
		        	 {
		        		 UserInfo.CBottleItemInfo item = UserInfo.listBottleItemInfo.get((i+1)*100+j);
		        		 if(item != null)
		        		 {
		        			  if(item.m_byState != UserInfo.CBottleItemInfo.BOTTLEITEMSTATE_GET) 
				        		 item.m_byState = UserInfo.CBottleItemInfo.BOTTLEITEMSTATE_NONE;
		        		 }
		        	 }
		         }
		     }
		     
			 // GameStart nulls these after releasing them, so each is recreated before its own
			 // Init runs.
			 if(m_trainingSelect == null)
			 {
				m_trainingSelect = new CRull();
			 }
			 m_trainingSelect.Init();
			 if(m_itemshopSelect == null)
			 {
				m_itemshopSelect = new CItemShop();
			 }
			 m_itemshopSelect.Init();
			 if(m_missionSelect == null)
			 {
				m_missionSelect = new CMissionSelect();
			 }
			 m_missionSelect.Init();
			 
			 if(m_myroom == null)
			 {
				m_myroom = new CMyRoom();
			 }
			 m_myroom.Init();
			
			 // Only indices 0–3 are checked, so when the fifth button was the last one touched no
			 // sub-menu is re-selected and the current m_activeSubMenu is kept.
			 for(int i = 0; i < 4; ++i)
			 {
				 if(m_sprActiveButton == m_sprButtons[i])
				 {
					SetSubMenu(i);
					break;
				 }
			 }
			 
	     	 // Ticks FrameMove every frame by method name; onSaveInstanceState and GameStart
	     	 // unschedule it and ResumeSound schedules it again.
	     	 schedule("FrameMove");
		     m_bInited = true;
		     // Refreshes the score label from UserInfo.nScore, which may have changed since the
		     // label was built.
		     goldUI.SetScore();
		 }
     }
	 
	 /**
	  * Builds the single instance on first use, then calls Init; Init does nothing unless
	  * GameStart has run since the last Init.
	  */
	 public static MenuLayer Create()
	 {
		 if(m_menulayer == null)
		 {
			m_menulayer = new MenuLayer();
		 }
		 
		 m_menulayer.Init();
		 
		 return m_menulayer;
	 }
	 
	 /**
	  * Recreates audio and reschedules FrameMove through ResumeSound, then lets the superclass
	  * restore the rest.
	  */
	 @Override
	 public void RestoreSavedInstanceState(Bundle inState) 
	 {
		 ResumeSound();
		 
		 super.RestoreSavedInstanceState(inState);
	 }
	 
	 /**
	  * Pairs with onSaveInstanceState: recreates the player and pool it released and schedules
	  * FrameMove again. Clearing bVisited makes visit start the new player on its next drawing
	  * frame, and the new pool gets fresh sample ids because ids from a released pool are not
	  * valid in another.
	  */
	 public void ResumeSound()
	 {
		 Activity activity = CCDirector.sharedDirector().getActivity();
		 if(m_mp == null)
	     {
	    	  m_mp = MediaPlayer.create(activity, R.raw.bgm_title);
	    	  bVisited = false;
	     }
	     if(sound_pool == null)
	     {
	    	 sound_pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 1);
			 sound_button = sound_pool.load(activity, R.raw.menu_button, 0);
			 sound_cardspin = sound_pool.load(activity, R.raw.itemshop_cardspin, 0);
	     }
	     schedule("FrameMove");
	 }

	 /**
	  * Releases both audio objects and stops the FrameMove tick, recording MenuLayer under
	  * layerName in the bundle; ResumeSound undoes this.
	  */
	 @Override
	 public synchronized void onSaveInstanceState(Bundle outState)
	 {
		 if(m_mp != null)
		 {
			m_mp.stop();
			m_mp.release();
			m_mp = null;
		 }
		 
		 if(sound_pool != null)
		 {
			sound_pool.release();
			sound_pool = null;
		 }
		 outState.putString("layerName", "MenuLayer");
		 
		 unschedule("FrameMove");
		 super.onSaveInstanceState(outState);
	 }
	 
	 @Override
	 public synchronized void onExit()
	 {
		super.onExit();
	 }

	/**
	 * Converts the touch to the 800×480 design space with y flipped, vibrates briefly on each
	 * touch, hit-tests the five buttons, forwards the event to the active sub-menu and finally
	 * tests the vibration and sound toggles. Example: with both scales at 1, a touch at (60, 150)
	 * becomes (60, 330), inside the mission button whose top is at 340, provided its texture is at
	 * least 10 px tall and 11 px wide.
	 */
	@Override
	public boolean ccTouchesBegan(MotionEvent event) 
	{
		float fX = event.getX() * UserInfo.fScreenWidthScale;
		float fY = height-event.getY() * UserInfo.fScreenHeightScale;
		
        CGPoint eventPos = new CGPoint();
        eventPos.x = fX;
        eventPos.y = fY;
		
        CVibratorManager.SetVibe(10);
        
		// The loop does not break, so if two button rectangles contained the touch the later index
		// would become the active button and sub-menu.
		for(int i = 0; i < 5; ++i)
		{
			float fPosX = m_sprButtons[i].getPosition().x;
			float fPosY = m_sprButtons[i].getPosition().y;
			float fWidth = m_sprButtons[i].getTexture().getWidth();
			float fHeight = m_sprButtons[i].getTexture().getHeight();
			
            if(eventPos.x >= fPosX && eventPos.x <= fPosX + fWidth &&
                    eventPos.y <= fPosY && eventPos.y >= fPosY - fHeight)
            {
            	 m_sprActiveButton = m_sprButtons[i];
           		 
            	 // The stream volume read here is the device's integer volume index for the music
            	 // stream, passed unchanged to SoundPool.play as both channel volumes.
            	 float fVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	             if(UserInfo.bSoundState)
	             {
	            	 sound_pool.play(sound_button, fVolume, fVolume, 0, 0, 1.0f);
	             }
            	
				 // The sub-menu switches before the forward below, so the touch that selects a
				 // sub-menu is also delivered to the newly selected one.
				 SetSubMenu(i);
				 CVibratorManager.SetVibe(20);
				 
				 // The fifth button posts to the activity's m_SpecialHandler and pauses the
				 // director, stopping frame updates and drawing while the activity handles the
				 // message.
				 if(i == 4)
					{
						CoupleBreakerActivity activity = (CoupleBreakerActivity) CCDirector.sharedDirector().getActivity();
						activity.m_SpecialHandler.sendMessage(activity.m_SpecialHandler.obtainMessage());
						CCDirector.sharedDirector().pause();
					}
            }
		}
		
		if(m_activeSubMenu != null)
			m_activeSubMenu.SetTouchBegin(event);

		{
			// Toggle hit box is twice the texture size and centred on the sprite, which is
			// anchored at its centre. Example: a 40×30 texture at (112, 40) gives a box from x 72
			// to 152 and y 10 to 70.
			float fWidth = m_sprVibeState.getTexture().getWidth()*2.0f;
			float fHeight = m_sprVibeState.getTexture().getHeight()*2.0f;
			float fPosX = m_sprVibeState.getPosition().x - fWidth/2;
			float fPosY = m_sprVibeState.getPosition().y+fHeight/2;
			
			if(eventPos.x >= fPosX && eventPos.x <= fPosX + fWidth &&
                   eventPos.y <= fPosY && eventPos.y >= fPosY - fHeight)
        	{
				   CVibratorManager.SetVibeSwitch(); 
        	}
		}
		
		{
			float fWidth = m_sprSoundState.getTexture().getWidth()*2.0f;
			float fHeight = m_sprSoundState.getTexture().getHeight()*2.0f;
			float fPosX = m_sprSoundState.getPosition().x - fWidth/2;
			float fPosY = m_sprSoundState.getPosition().y+fHeight/2;
			
			if(eventPos.x >= fPosX && eventPos.x <= fPosX + fWidth &&
                   eventPos.y <= fPosY && eventPos.y >= fPosY - fHeight)
        	{
				   // Turning sound off stops the player but keeps the object; turning it on goes
				   // through the release-and-recreate branch below.
				   if(UserInfo.bSoundState)
				   {
					   UserInfo.bSoundState = false;
					   if(m_mp != null)
					   {
						   m_mp.stop();
					   }
				   }
				   else
				   {
					   UserInfo.bSoundState = true;
					   if(m_mp != null)
					   {
						   // A MediaPlayer that has been stopped cannot be started again without
						   // being prepared. The stopped one is released and a new player is
						   // created here. Nothing is recreated when m_mp is null.
						   m_mp.release();
						   m_mp = MediaPlayer.create(CCDirector.sharedDirector().getActivity(), R.raw.bgm_title);
						   m_mp.setLooping(true);
					       if(UserInfo.bSoundState)
					      	  m_mp.start();
					   }
				   }
			}
		}
		
		return super.ccTouchesBegan(event);
	}

	@Override
	public boolean ccTouchesMoved(MotionEvent event) 
	{
		// Moves and ends are only forwarded; button and toggle handling happens on touch begin.
		if(m_activeSubMenu != null)
			m_activeSubMenu.SetTouchMove(event);
		return super.ccTouchesMoved(event);
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) 
	{
		if(m_activeSubMenu != null)
			m_activeSubMenu.SetTouchEnd(event);
		return super.ccTouchesEnded(event);
	}
	
	/**
	 * Scheduled tick. Recreates the player if missing while still in mode 0, then sets nSceneMode
	 * to 1 so visit starts drawing, and advances the active sub-menu. Nothing else in this class
	 * sets nSceneMode back to 0.
	 */
	public void FrameMove(float fElapsedTime)
	{
		 if(nSceneMode == 0) //only once
		 {
			if(m_mp == null)
	        {
	    	   Activity activity = CCDirector.sharedDirector().getActivity();
		       m_mp = MediaPlayer.create(activity, R.raw.bgm_title);
	        }
		 }
			
		nSceneMode = 1; 
		
		if(m_activeSubMenu != null)
			m_activeSubMenu.FrameMove(fElapsedTime);
	}
	
	
	/**
	 * Clearing first means an index outside 0–4 leaves no active sub-menu, so touches, ticks and
	 * drawing for the panel stop until a valid index is set.
	 */
	public void SetSubMenu(int i)
	 {
 	    m_activeSubMenu = null;
		switch(i)
		{
			case 0: m_activeSubMenu = m_trainingSelect; break;
			case 1: m_activeSubMenu = m_missionSelect; break;
			case 2: m_activeSubMenu = m_itemshopSelect; break;
			case 3: m_activeSubMenu = m_myroom; break;
			case 4: m_activeSubMenu = m_special; break;
		}
	 }
	public String toString()
	{
		return "MenuLayer";
	}

	/**
	 * Takes the absolute x and y differences of two points and passes that vector to
	 * CJunMath.getJunVec2Length.
	 */
	float getButtonDistance(CGPoint pos1, CGPoint pos2)
	{
		CGPoint vecDis = new CGPoint();
		vecDis.x = Math.abs(pos1.x - pos2.x);
		vecDis.y = Math.abs(pos1.y - pos2.y);
		
		return CJunMath.getJunVec2Length(vecDis);
	}

	/**
	 * Empty body, so a back press delivered to this layer does nothing here and does not reach the
	 * superclass handler.
	 */
	@Override
	public synchronized void onBackPressed() 
	{
	}
	
	/**
	 * Draws the whole menu by hand rather than through child nodes. In mode 0 it only sets the
	 * clear colour. Otherwise it clears colour, depth and stencil first; the stencil clear matters
	 * because sub-menus build their clip region by incrementing the stencil with a mask each frame
	 * and test only its lowest bit, so a value left at 1 from the last frame would become 2 and
	 * hide the clipped content.
	 */
	@Override
	public synchronized void visit(GL10 gl) 
	{
		if(nSceneMode == 0)
		{
            gl.glClearColor(0.0f, 0.0f, 0.0f,1);
		}
		else
		{
            gl.glClearColor(0.0f, 0.0f, 0.0f,1);
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT | GL10.GL_STENCIL_BUFFER_BIT);
		    
		    if(m_BGSprite != null)
		    	m_BGSprite.visit(gl);
		    
		    // Only the active button sprite is drawn here, on top of the background.
		    m_sprActiveButton.visit(gl);
		    
		    {
			    // Rebuilt from UserInfo.nOneKillPoint every frame, so purchases that subtract
			    // points show on the next frame.
			    lblaOP.setString(""+UserInfo.nOneKillPoint);
			    lblaOP.visit(gl);
		    }
		    
		    goldUI.visit(gl);
		    
		    if(m_activeSubMenu != null)
		    	m_activeSubMenu.visit(gl);
		    
		    // Drawn after the sub-menu so it dims the panel while GameStart is pending.
		    if(bReady)
		    	m_ReadyFillter.visit(gl);
		    
		    // Starts looping playback on the first drawing frame after construction, Init or
		    // ResumeSound, and only if sound is enabled; bVisited is set either way, so enabling
		    // sound later goes through the toggle in ccTouchesBegan instead.
		    if(!bVisited)
            {
            	if(m_mp != null)
            	{
            		m_mp.setLooping(true);
                    if(UserInfo.bSoundState)
                   	  m_mp.start();
            	}
                bVisited = true;
            }
		    
		    // The off badges are drawn last so they sit above the panel.
		    if(!CVibratorManager.GetIsVibeOn())
		    	m_sprVibeState.visit(gl);
		    
		    if(!UserInfo.bSoundState)
		    	m_sprSoundState.visit(gl);
		}
	}
	
	/**
	 * Runs 0.1 s after CMissionSelect schedules it, and unschedules itself first so it runs once.
	 * It tears down menu textures, sub-menus and audio, clears m_bInited so the next Create runs
	 * Init fully, then tells the activity to start loading and swaps in a new scene holding a
	 * GameLayer set to the chosen stage.
	 */
	public synchronized void GameStart(float fElapsedTime)
	{
		unschedule("GameStart");
		unschedule("FrameMove");
		m_BGSprite.removeAllChildren(true);
		m_BGSprite = null;
		CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/Menu_background.png");
		lblaOP.removeAllChildren(true);
		m_ReadyFillter.removeAllChildren(true);
		
		// Must be read here: the lines below release and null m_missionSelect.
		int nSelStage = m_missionSelect.nSelectedStage;
		
		 m_trainingSelect.Release();
		 m_trainingSelect = null;
		 m_itemshopSelect.Release();
		 m_itemshopSelect = null;
		 m_missionSelect.Release();
		 m_missionSelect = null;
		 m_myroom.Release();
		 m_myroom = null;
        
		 m_mp.setLooping(false);
		 m_mp.stop();
		 m_mp.release();
		 m_mp = null;
		 sound_pool.release();
		 sound_pool = null;
		 
		 // With this false, Create's Init call recreates every sub-menu and audio object on the
		 // next menu visit.
		 m_bInited = false;
		 
		CoupleBreakerActivity activity = (CoupleBreakerActivity)CCDirector.sharedDirector().getActivity();
        activity.m_LoadingStartHandler.sendMessage(activity.m_LoadingStartHandler.obtainMessage());
		// The stage is the 0-based position in CMissionSelect.listIcon, so the first stage is 0
		// and the bonus icon, when present, is 56.
		GameLayer layer = GameLayer.Create();
		layer.SetStage(nSelStage);

        CoupleBreakerActivity.m_activeScene = null;
        CoupleBreakerActivity.m_activeScene = CCScene.node_2();
        CoupleBreakerActivity.m_activeScene.addChild(layer,0);
        CCDirector.sharedDirector().replaceScene(CoupleBreakerActivity.m_activeScene);
	}
	
	/**
	 * Callback for the activity's purchase dialog. Confirming runs the active mall's ItemBuy,
	 * which reads m_BuyItem; declining clears m_BuyItem so the card and bullet malls accept a new
	 * purchase tap, since their SetTouchBegin ignores taps while it is set.
	 */
	public synchronized void SetItemBuy(boolean bOK)
	{
		if(bOK)
		{
		   m_itemshopSelect.activeMall.ItemBuy();
		}
		else
		{
			m_itemshopSelect.m_BuyItem = null;
		}
	}
	
	/**
	 * Callback after the point-purchase confirmation; delegates to CPointMall.PointBuy, which
	 * posts m_PointBuyHandler.
	 */
	public synchronized void SetPointBuy()
	{
		m_itemshopSelect.pointMall.PointBuy();
	}
	
	/**
	 * Callback after the status OK button posts m_StatusUpHandler; commits pending stat points and
	 * saves.
	 */
	public synchronized void StatusUp()
	{
		m_myroom.statusMenu.StatusUp();
	}
	
	/**
	 * Base for the panels on the right: each hook is empty so a panel overrides only what it
	 * needs, and MenuLayer calls these without checking the concrete type.
	 */
	class CSubMenu
	{
		void visit(GL10 gl)
		{
		}
		
		void SetTouchBegin(MotionEvent event)
	    {
	    }
		
		void SetTouchMove(MotionEvent event)
		{
		}
		
		void SetTouchEnd(MotionEvent event)
		{
		}
		
		/**
		 * Rectangle test with inclusive edges: x from 259 to 800 and y from 26 to 401 (480 minus
		 * 454, plus 375). Example: (300, 100) is inside, while (250, 100) fails the first check.
		 */
		boolean isInArea(float x, float y)
		{
			float fWidth = 541.0f;
			float fHeight = 375.0f;
			float fPosX = 259.0f;
			float fPosY = height-454.0f;
			
			if(x < fPosX)
        		  return false;
        	  if(x > fPosX + fWidth)
        		  return false;
        	  if(y < fPosY)
        		  return false;
        	  if(y > fPosY + fHeight)
        		  return false;
        	  
        	  return true;
		}
		
		void onRestoreInstanceState(Bundle outState)
		{
		}
		
		void onSaveInstanceState(Bundle outState)
		{
		}

		void FrameMove(float fElapsedTime)
		{
		}
		
		CSubMenu()
		{
		}
		
		void Release()
		{
		}
	 }
	
	/**
	 * Single-picture panel: Init loads one sprite and visit draws it; it takes no touch input.
	 */
	class CRull extends CSubMenu
	{
		CCSprite sprRull = null;
		
		CRull()
		{
		}
		
		/**
		 * The sprite centre lands at (531, 217) with height 480.
		 */
		void Init()
		{
			sprRull = CCSprite.sprite("sorce/menu/menu_tuto.png");
			sprRull.setPosition(531, height-263);
		}
		
		void visit(GL10 gl)
		{
			sprRull.visit(gl);
		}
	}
	
	/**
	 * Scrollable grid of stage icons, four per row, clipped to the panel by a stencil mask; a tap
	 * on an unlocked icon starts the stage through GameStart.
	 */
	class CMissionSelect extends CSubMenu
	{
		/**
		 * fOrgScrollY holds the last touch y seen while dragging; fScrollY is the upward content
		 * offset in pixels, clamped by SetTouchMove to 0..limit.
		 */
		float fOrgScrollY = 0;
		float fScrollY = 0;
		CCColorLayer mask;
		boolean m_bTouched = false;
		List<CMissionIcon> listIcon = new LinkedList<CMissionIcon>(); 
		/**
		 * Index into listIcon of the chosen stage; GameStart reads it before releasing this
		 * object.
		 */
		int nSelectedStage = -1;
		boolean m_bIsDrag = false;
		boolean m_bInited = false;
		
		/**
		 * Builds the icon list once per Init/Release cycle. Icons 0–51 share open and lock images
		 * in groups of four (i/4+1 gives groups 1–13) and each gets its own clear image numbered
		 * i+1; icons 52–55 use groups 14–17 with clear images numbered 56, 60, 64 and 68.
		 */
		void Init()
		{
			if(!m_bInited)
			{
			    {
			    	// Opaque white 541×375 rectangle at (259, 26); in visit its colour output is
			    	// discarded by the failing stencil test, so it only writes the stencil.
			    	mask = CCColorLayer.node(ccColor4B.ccc4(255, 255, 255, 255), 541, 375);
			    	mask.setPosition(259, height-454);
			    }
				 
				for(int i = 0; i < 52; ++i)
				{
					listIcon.add(new CMissionIcon("sorce/menu/StageOpen"+(i/4+1)+".png", "sorce/menu/StageLock_"+(i/4+1)+".png","sorce/menu/Stage0"+(i+1)+".png"));
				}
				 
				for(int i = 0; i < 4; ++i)
				{
					listIcon.add(new CMissionIcon("sorce/menu/StageOpen"+(i+14)+".png", "sorce/menu/StageLock_"+(i+14)+".png","sorce/menu/Stage0"+(i*4+56)+".png"));
				}
				 
				// States are copied for the icons present, 57 with the bonus icon or 56 without,
				// so listIcon and MissionStageInfo stay aligned by index.
				int nIconCount = 57;
				
				// the bonus stage icon only appears once stage 56 is cleared
				if(UserInfo.MissionStageInfo[55].nState == UserInfo.CStageInfo.StageState_Cleared)
				{
					listIcon.add(new CMissionIcon("sorce/menu/Stage073.png", "sorce/menu/Stage073.png","sorce/menu/Stage073.png"));
				}
				else
				{
					nIconCount = 56;
				}
				
				for(int i = 0; i < nIconCount; ++i) 
				 {
				    listIcon.get(i).byState = (byte)UserInfo.MissionStageInfo[i].nState; 
				 }
				 
				 m_bInited = true;
			}
		}
		
		/**
		 * Drops the icons and removes their textures by the same name patterns Init used plus a
		 * few fixed names, then clears m_bInited so the next Init rebuilds the list.
		 */
		void Release()
		{
			if(m_bInited)
			{
			    mask = null;
			    
			    listIcon.clear();
				 
				for(int i = 0; i < 52; ++i)
				{
					CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/StageOpen"+(i/4+1)+".png");
					CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/StageLock_"+(i/4+1)+".png");
					CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/Stage0"+(i+1)+".png");
				}
				 
				for(int i = 0; i < 4; ++i)
				{
					CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/StageOpen"+(i+14)+".png");
					CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/StageLock_"+(i+14)+".png");
					CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/Stage0"+(i*4+56)+".png");
				}
				CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/StageOpen19.png");
				CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/StageLock_19.png"); 
				CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/Stage073.png"); 
				CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/menu_success.png");
				m_bInited = false;
			}
		}
		
		
		CMissionSelect()
		{
			super();
		}
		
		/**
		 * Stencil clipping: with GL_NEVER each mask fragment fails the test and the INCR op raises
		 * the stencil to 1 inside the mask while writing no colour; GL_NOTEQUAL against 0 with
		 * mask 1 then passes only where the low bit is 1, so icons appear only inside the panel.
		 */
		@Override
		void visit(GL10 gl)
		{
			gl.glEnable(GL10.GL_STENCIL_TEST);  // 스텐실 버퍼 사용
			gl.glStencilFunc(GL10.GL_NEVER, 0x1, 0x1);
			gl.glStencilOp(GL10.GL_INCR, GL10.GL_INCR, GL10.GL_INCR);
			
			if(mask != null)
			    mask.visit(gl);
			gl.glStencilFunc(GL10.GL_NOTEQUAL, 0x0, 0x1);
			gl.glStencilOp(GL10.GL_KEEP, GL10.GL_KEEP, GL10.GL_KEEP);
			// Icons are laid out in rows of four at x 360, 470, 580, 690 and y 346 - row*100 +
			// fScrollY. Example: icon 5 is column 1, row 1, so (470, 246) with no scroll; the
			// bonus icon 56 is in row 14, centred at x 525, y -1054 + fScrollY.
			int nIconWNum = 0;
			int nIconHNum = 0;
			int n = listIcon.size();
			for(int i = 0; i < n; ++i)
			{
				CMissionIcon icon = listIcon.get(i); 
				if(i < 56)
			        icon.SetPosition(360+nIconWNum*110, height-134-nIconHNum*100.0f +fScrollY);
				else
			        icon.SetPosition(525, height-134-nIconHNum*100.0f +fScrollY);
			    icon.visit(gl);
			    nIconWNum ++;
			    if(nIconWNum >= 4)
			    {
			    	nIconWNum = 0;
			    	nIconHNum ++;
			    }
			}

			gl.glDisable(GL10.GL_STENCIL_TEST);
		}
		
		
		@Override
		void onRestoreInstanceState(Bundle outState)
		{
			fOrgScrollY = outState.getFloat("OrgScrollY");
			fScrollY = outState.getFloat("ScrollY");
		}
		
		void onSaveInstanceState(Bundle outState)
		{
			outState.putInt("ActiveMenu", 1);
			outState.putFloat("OrgScrollY", fOrgScrollY);
			outState.putFloat("ScrollY", fScrollY);
		}
		
		/**
		 * Starts a drag only when the touch begins in the panel; the starting y is kept in the
		 * same scaled, unflipped units SetTouchMove uses.
		 */
		void SetTouchBegin(MotionEvent event)
	    {
			if(isInArea(event.getX() * UserInfo.fScreenWidthScale, event.getY() * UserInfo.fScreenHeightScale))
			{
			    m_bTouched = true;
			    fOrgScrollY = event.getY() * UserInfo.fScreenHeightScale;
				m_bIsDrag = false;
			}		
	    }
		
		/**
		 * Dragging down raises touch y, so fScrollY decreases and the content follows the finger.
		 * The limit is rows*100 + 13 - 375 with rows rounded up from icons/4: 56 icons give 14
		 * rows and a limit of 1038, 57 give 15 rows and 1138; a negative limit becomes 0.
		 */
		void SetTouchMove(MotionEvent event)
		{
			float fMoveY = event.getY() * UserInfo.fScreenHeightScale;
			float fMoveDistance = fMoveY - fOrgScrollY;
			
			if(m_bTouched)
			{
				int nOffSet = 0;
				if(listIcon.size()%4 > 0)
				{
					nOffSet = 1;
				}
				
			    fScrollY -= (fMoveY - fOrgScrollY); 
			    
			    float fHeight = listIcon.size()/4 + nOffSet;
			    fHeight *= 100.0f;
			    fHeight += 13;
			    fHeight -= 375;
			    
			    if(fHeight <= 0)
			    	fHeight = 0;
			    
			    if(fScrollY > fHeight)
			      fScrollY = fHeight;
			    
			    if(fScrollY < 0)
			    	fScrollY = 0;
		        // Each move is applied relative to the previous move event, not to the touch
		        // start.
		        fOrgScrollY = fMoveY;
			}
			
			if(fMoveDistance > 0)
			{
				m_bIsDrag = true;
			}
		}
		
		/**
		 * A tap is handled only if no drag was flagged since the touch began. It must lie inside x
		 * 258..767 and flipped y 26..403, and each icon is then tested against its on-sprite
		 * texture box centred at the position last set by visit.
		 */
		@Override
		void SetTouchEnd(MotionEvent event)
		{
			m_bTouched = false;
			
			if(!m_bIsDrag)
			{
				float x = event.getX() * UserInfo.fScreenWidthScale;
				float y = height-event.getY() * UserInfo.fScreenHeightScale;
				
				if(x > 258 && x < 767)
					if(y > height-454 && y < height-77)
					{
			            int n = listIcon.size();
					    for(int i = 0; i < n; ++i)
					    {
							CMissionIcon obj = listIcon.get(i);
							float fWidth = obj.spriteOn.getTexture().getWidth();
							float fHeight = obj.spriteOn.getTexture().getHeight();
					   
							if( x > obj.fPosX-fWidth/2 && x < obj.fPosX+fWidth/2 &&
								y > obj.fPosY-fHeight/2 && y < obj.fPosY+fHeight/2)
					    	{
					    	   // Non-zero state means playable or cleared. Selecting sets bReady
					    	   // so visit dims the menu and schedules GameStart 0.1 s later; a
					    	   // locked icon instead posts to the activity's m_LockedHandler.
					    	   if(obj.byState != 0) {
					    			 bReady = true;
									 nSelectedStage = i;
									 thisLayer.schedule("GameStart", 0.1f);
									 CVibratorManager.SetVibe(20);
								} else {
									  CoupleBreakerActivity activity = (CoupleBreakerActivity)CCDirector.sharedDirector().getActivity();
						              activity.m_LockedHandler.sendMessage(activity.m_LockedHandler.obtainMessage());
								}
					    	}
					    }
					}
			}
		}
		
		/**
		 * One grid cell with three sprites at the same position; byState picks which one visit
		 * draws.
		 */
		class CMissionIcon
		{
			float fPosX;
			float fPosY;
			byte byState = 0;
			CCSprite spriteOn;
			CCSprite spriteOff;
			CCSprite spriteClear;
			
    	    public CMissionIcon(String on, String off, String clear)
    	    {
    	    	spriteOn = CCSprite.sprite(on);
    	    	spriteOff = CCSprite.sprite(off);
    	    	spriteClear = CCSprite.sprite(clear);
    	    }

			/**
			 * Keeps the centre in fPosX/fPosY for the tap test in SetTouchEnd.
			 */
			void SetPosition(float fX, float fY)
    	    {
    	    	fPosX = fX;
    	    	fPosY = fY;
    	    	spriteOn.setPosition(fPosX, fPosY);
    	    	spriteOff.setPosition(fPosX, fPosY);
    	    	spriteClear.setPosition(fPosX, fPosY);
    	    }
    	    
    	    // 0: locked, 1: playable, 2: cleared
    	    void visit(GL10 gl)
    	    {
    	    	switch(byState)
    	    	{
    	    	case 0: 
    	    		spriteOff.visit(gl);
    	    		break;
    	    	case 1: 
    	    		spriteOn.visit(gl);
    	    		break;
    	    	case 2: 
    	    		spriteClear.visit(gl);
    	    		break;
    	    	}
    	    }
		}
	}	
	
	/**
	 * Vertical list of five icons at x 514 with a scroll bar beside the panel; the same drag and
	 * stencil scheme as the mission grid with one icon per row.
	 */
	class CTrainingSelect extends CSubMenu
	{
		float fOrgScrollY = 0;
		float fScrollY = 0;
		CCColorLayer mask;
		CCSprite sprSuccesedMark;
		boolean m_bTouched = false;
		List<CTrainingIcon> listIcon = new LinkedList<CTrainingIcon>(); 
		int nSelectedStage = -1;
		CCSprite sprScrollBar;
		CCSprite sprScroll;
		boolean m_bIsDrag = false;
		boolean bInited = false;
		
		/**
		 * Removes the texture names Init loads plus the scroll bar and success mark, then allows
		 * Init to run again.
		 */
		void Release()
		{
			if(bInited)
			{
			    mask = null;
			    
			    listIcon.clear();
			    CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/menu_training_1_on.png");
			    CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/menu_training_2_on.png");
			    CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/menu_training_3_on.png");
			    CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/menu_training_4_on.png");
			    CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/menu_training_5_on.png");
			    CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/menu_training_1_off.png");
			    CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/menu_training_2_off.png");
			    CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/menu_training_3_off.png");
			    CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/menu_training_4_off.png");
			    CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/menu_training_5_off.png");
			    
			    sprScrollBar = null;
			    CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/menu_scrollBar.png");
			    sprScroll = null;
			    CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/menu_scroll.png");
			    sprSuccesedMark = null;
			    CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/menu_success.png");
			   
			    super.Release();
			    
			    bInited = false;
			}
		}
		
		void Init()
		{
			if(!bInited)
			{
			    {
			    	mask = CCColorLayer.node(ccColor4B.ccc4(255, 255, 255, 255), 541, 375);
			    	mask.setPosition(259, height-454);
			    }
			    
			    // The first icon uses its on image for both states, so it looks the same whether
			    // bOnOff is set or not.
			    listIcon.add(new CTrainingIcon("sorce/menu/menu_training_1_on.png", "sorce/menu/menu_training_1_on.png"));
			    listIcon.add(new CTrainingIcon("sorce/menu/menu_training_2_on.png", "sorce/menu/menu_training_2_off.png"));
			    listIcon.add(new CTrainingIcon("sorce/menu/menu_training_3_on.png", "sorce/menu/menu_training_3_off.png"));
			    listIcon.add(new CTrainingIcon("sorce/menu/menu_training_4_on.png", "sorce/menu/menu_training_4_off.png"));
			    listIcon.add(new CTrainingIcon("sorce/menu/menu_training_5_on.png", "sorce/menu/menu_training_5_off.png"));
				 
				sprScrollBar = CCSprite.sprite("sorce/menu/menu_scrollBar.png");
				sprScrollBar.setPosition(787, height-265);
				sprScroll = CCSprite.sprite("sorce/menu/menu_scroll.png");
				 
				sprSuccesedMark = CCSprite.sprite("sorce/menu/menu_success.png");
				 
				for(int i = 0; i < 5; ++i) 
				{
				}
				 
				bInited = true;
			}
		}
		
		
		CTrainingSelect()
		{
			super();
		}
		
		/**
		 * Same stencil clip as the mission grid; icons sit at y 346 - i*100 + fScrollY. The scroll
		 * bar is drawn after the stencil test is disabled, so it is not clipped.
		 */
		@Override
		void visit(GL10 gl)
		{
			gl.glEnable(GL10.GL_STENCIL_TEST);  // 스텐실 버퍼 사용
			gl.glStencilFunc(GL10.GL_NEVER, 0x1, 0x1);
			gl.glStencilOp(GL10.GL_INCR, GL10.GL_INCR, GL10.GL_INCR);
			
			if(mask != null)
			    mask.visit(gl);
			
			gl.glStencilFunc(GL10.GL_NOTEQUAL, 0x0, 0x1);
			gl.glStencilOp(GL10.GL_KEEP, GL10.GL_KEEP, GL10.GL_KEEP); 
			int n = listIcon.size();
			for(int i = 0; i < n; ++i)
			{
				CTrainingIcon icon = listIcon.get(i); 
			    icon.SetPosition(514, height-134-i*100.0f +fScrollY);
			    icon.visit(gl);
			}

			    gl.glDisable(GL10.GL_STENCIL_TEST);
			
				if(sprScrollBar != null && sprScroll != null)
				{
					sprScrollBar.visit(gl);
					// fBaseY puts the thumb's top at the bar's top, and fScrollY/fFreeSpace2 maps
					// the scroll range onto the bar's free length. Five icons give fFreeSpace2 =
					// 500 + 13 - 375 = 138, so at fScrollY 138 the thumb has moved down by
					// fFreeSpace and its bottom meets the bar's bottom; at 69 it is halfway.
					float fBaseY = sprScrollBar.getPosition().y + sprScrollBar.getTexture().getHeight()/2 - sprScroll.getTexture().getHeight()/2;
					float fFreeSpace = sprScrollBar.getTexture().getHeight() - sprScroll.getTexture().getHeight();
					float fFreeSpace2 = listIcon.size()*100.0f+13-375;
					sprScroll.setPosition(sprScrollBar.getPosition().x, fBaseY-fScrollY*fFreeSpace/fFreeSpace2);
					sprScroll.visit(gl);
				}
		}
		
		
		@Override
		void onRestoreInstanceState(Bundle outState)
		{
			fOrgScrollY = outState.getFloat("OrgScrollY");
			fScrollY = outState.getFloat("ScrollY");
		}
		
		void onSaveInstanceState(Bundle outState)
		{
			outState.putInt("ActiveMenu", 0);
			outState.putFloat("OrgScrollY", fOrgScrollY);
			outState.putFloat("ScrollY", fScrollY);
		}
		
		void SetTouchBegin(MotionEvent event)
	    {
			if(isInArea(event.getX() * UserInfo.fScreenWidthScale, event.getY() * UserInfo.fScreenHeightScale))
			{
			    m_bTouched = true;
			    fOrgScrollY = event.getY() * UserInfo.fScreenHeightScale;
				
			    m_bIsDrag = false;
			}		
	    }
		
		/**
		 * Same drag rule as the mission grid; with five icons the scroll limit is 5*100 + 13 - 375
		 * = 138.
		 */
		void SetTouchMove(MotionEvent event)
		{
			float fMoveY = event.getY() * UserInfo.fScreenHeightScale;
			float fMoveDistance = fMoveY - fOrgScrollY;
			
			if(m_bTouched)
			{
			    fScrollY -= (fMoveDistance); 
			    
			    float fHeight = listIcon.size()*100.0f+13-375;
			    
			    if(fHeight <= 0)
			    	fHeight = 0;
			    
			    if(fScrollY > fHeight)
			      fScrollY = fHeight;
			    
			    if(fScrollY < 0)
			    	fScrollY = 0;
		        fOrgScrollY = fMoveY;
			}
			
			if(fMoveDistance > 0)
			{
				m_bIsDrag = true;
			}
		}
		
		/**
		 * A tap on an enabled icon sets bReady and schedules the layer method named TraningStart
		 * after 0.1 s; disabled icons ignore the tap.
		 */
		@Override
		void SetTouchEnd(MotionEvent event)
		{
			m_bTouched = false;
			
			if(!m_bIsDrag)
			{
			    float x = event.getX() * UserInfo.fScreenWidthScale;
			    float y = height-event.getY() * UserInfo.fScreenHeightScale;
			
			    if(x > 258 && x < 767)
				    if(y > height-454 && y < height-77)
				    {
			            int n = listIcon.size();
					    for(int i = 0; i < n; ++i)
					    {
					        CTrainingIcon obj = listIcon.get(i);
					        float fWidth = obj.spriteOn.getTexture().getWidth();
					        float fHeight = obj.spriteOn.getTexture().getHeight();
					   
					        if( x > obj.fPosX-fWidth/2 && x < obj.fPosX+fWidth/2 &&
							    y > obj.fPosY-fHeight/2 && y < obj.fPosY+fHeight/2)
					        {
					        	  if(obj.bOnOff)
					        	  {
					        	      bReady = true;
		    					  
					        	      nSelectedStage = i;
					        	      thisLayer.schedule("TraningStart", 0.1f);
							      
					        	      CVibratorManager.SetVibe(20);
					        	  }
					        }
					    }
				    }
			}
		}
		
		/**
		 * List entry with on and off sprites; bOnOff chooses the drawn one and also gates
		 * selection in SetTouchEnd.
		 */
		class CTrainingIcon
		{
			float fPosX;
			float fPosY;
			boolean bSuccesed = false;
			boolean bOnOff = false;
			CCSprite spriteOn;
			CCSprite spriteOff;
    	    public CTrainingIcon(String on, String off)
    	    {
    	    	spriteOn = CCSprite.sprite(on);
    	    	
    	    	spriteOff = CCSprite.sprite(off);
    	    }

			void SetPosition(float fX, float fY)
    	    {
    	    	fPosX = fX;
    	    	fPosY = fY;
    	    	spriteOn.setPosition(fPosX, fPosY);
    	    	spriteOff.setPosition(fPosX, fPosY);
    	    }
    	    
    	    void visit(GL10 gl)
    	    {
    	    	if(bOnOff)
    	    		spriteOn.visit(gl);
    	    	else 
    	    		spriteOff.visit(gl);
    	    }
    	    
    	    /**
    	     * Detaches children and runs cleanup on both sprites.
    	     */
    	    void release()
    	    {
    	    	spriteOn.removeAllChildren(true);
    	    	spriteOn.cleanup();
    	    	spriteOff.removeAllChildren(true);
    	    	spriteOff.cleanup();
    	    }
		}
	}	
	
	/**
	 * My-room panel with two tabs, equipment and status. Touches are tested against the tab
	 * sprites and then passed to the active CMenu; both pages are built in the constructor and
	 * Init only loads their backgrounds.
	 */
	class CMyRoom extends CSubMenu
	{
		/**
		 * Tab indices used by SetMenu and by the ActiveMyRoomMenu value in saved state.
		 */
		static final int nBtnEquip = 0;
		static final int nBtnStatus = 1;
		 
	    CCSprite[] sprBtnOffs = new CCSprite[2];
	    CCColorLayer mask = CCColorLayer.node(ccColor4B.ccc4(255, 255, 255, 255), 541, 375);
	    CCSprite sprLine;
		CMenu_Equip equipMenu;
		CMenu_Status statusMenu;
		CMenu activeMenu;
		
	    
	    /**
	     * Tab test uses half the texture size around the sprite centre, edges excluded. The tab
	     * switches before the touch is forwarded, so the newly shown page also receives this
	     * touch.
	     */
	    void SetTouchBegin(MotionEvent event)
	    {
	    	float fEventX = event.getX() * UserInfo.fScreenWidthScale;
	    	float fEventY = height-event.getY() * UserInfo.fScreenHeightScale;
	    	for(int i = 0; i < 2; ++i)
	    	{
		        float fhWidth  = sprBtnOffs[i].getTexture().getWidth()/2;
			    float fhHeight = sprBtnOffs[i].getTexture().getHeight()/2;
			    float fPosX = sprBtnOffs[i].getPosition().x;
			    float fPosY = sprBtnOffs[i].getPosition().y;
			   
			    if( fEventX > fPosX-fhWidth && fEventX < fPosX+fhWidth &&
				    fEventY > fPosY-fhHeight && fEventY < fPosY+fhHeight)
		        {
				    SetMenu(i);
				    float fVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		            if(UserInfo.bSoundState)
		            {
		                   sound_pool.play(sound_button, fVolume, fVolume, 0, 0, 1.0f);
		            }
		            
		            CVibratorManager.SetVibe(20);
		        }
	    	}
	    	
	    	// activeMenu is set by the constructor's SetMenu(0), so it is not null here.
	    	activeMenu.SetTouchBegin(event);
	    	
	    	super.SetTouchBegin(event);
	    }
	    
	    void SetTouchMove(MotionEvent event)
	    {
	    	activeMenu.SetTouchMove(event);
	    	
	    	super.SetTouchMove(event);
	    }
	    
	    void SetTouchEnd(MotionEvent event)
	    {
	    	activeMenu.SetTouchEnd(event);
	    	
	    	super.SetTouchEnd(event);
	    }
	    
	    void FrameMove(float fElapsedTime)
	    {
	    	activeMenu.FrameMove(fElapsedTime);
	    }
	    
		/**
		 * Tab centres land at (405, 366) and (651, 366) with height 480; SetMenu(0) opens the
		 * equipment page first.
		 */
		public CMyRoom()
		{
			mask.setPosition(259, height-454);
			sprBtnOffs[0] = CCSprite.sprite("sorce/menu/Myroom_EQ_off.png");
			sprBtnOffs[0].setPosition(405, height-114);
			sprBtnOffs[1] = CCSprite.sprite("sorce/menu/Myroom_Status_off.png");
			sprBtnOffs[1].setPosition(651, height-114);
			sprLine = CCSprite.sprite("sorce/menu/Itemshop_line.png");
			sprLine.setPosition(528, height-150+5);
			
			equipMenu = new CMenu_Equip();
			statusMenu = new CMenu_Status();
			SetMenu(0);
		}
		
		
		/**
		 * Loads the page backgrounds; the pages' other sprites were created in their constructors
		 * and stay loaded.
		 */
		void Init()
		{
			equipMenu.Init();
			statusMenu.Init();
		}
		
		
		void Release()
		{
			equipMenu.Release();
			statusMenu.Release();
		}
		
		/**
		 * Stat page: five rows of medals with plus and minus buttons, a free-point counter and an
		 * OK button. Plus and minus change only pending values in this object; StatusUp copies
		 * them to UserInfo and saves.
		 */
		class CMenu_Status extends CMenu
		{
			/**
			 * Rows in the fixed order delay, focus, relex, recovery, wind, matching the UserInfo
			 * fields StatusUp adds to.
			 */
			CStatusNode[] status = new CStatusNode[5];
			/**
			 * Free points still to spend, a working copy of UserInfo.nStatPoint until StatusUp
			 * writes it back.
			 */
			int m_nStatPoint = 0;
			CCLabelAtlas lblaStatPoint;
			CCSprite sprBtnOK;
			
			public CMenu_Status()
			{
				super();
				
				sprBtnOn = CCSprite.sprite("sorce/menu/Myroom_Status_on.png");
				sprBtnOn.setPosition(651, height-114);
				
				// Digit atlas of 6×10 glyphs, left-anchored at (363, 74).
				lblaStatPoint   = CCLabelAtlas.label("0",  "sorce/menu/Stat_font_levelup.png", 6, 10, '0');
				lblaStatPoint.setPosition(363, height-406);
				lblaStatPoint.setAnchorPoint(0, 0.5f);
				
				// Rows are 41 pixels apart from y 292 down to 128; these y values are used as
				// given, without subtracting from height as other positions here do.
				status[0] = new CStatusNode(UserInfo.nDelayLV, 519, 292);
				status[1] = new CStatusNode(UserInfo.nFocusLV, 519, 251);
				status[2] = new CStatusNode(UserInfo.nRelexLV, 519, 210);
				status[3] = new CStatusNode(UserInfo.nRecoveryLV, 519, 169);
				status[4] = new CStatusNode(UserInfo.nWindLV, 519, 128);
				
				sprBtnOK = CCSprite.sprite("sorce/menu/Stat_font_OK.png");
				sprBtnOK.setPosition(700, 83);
				
				m_nStatPoint = UserInfo.nStatPoint;
			}
			
			/**
			 * m_nBasePoint is the committed level and m_nPoint the pending additions; the drawn
			 * medal count is their sum.
			 */
			class CStatusNode
			{
				int m_nBasePoint;
				int m_nPoint;
				CCSprite sprMedal;
				CCSprite sprButtonUp;
				CCSprite sprButtonDown;
				
				float m_fX;
				float m_fY;
				
				public CStatusNode(int nPoint, float fX, float fY)
				{
					m_nBasePoint = nPoint;
					m_nPoint = 0;
					
					sprMedal = CCSprite.sprite("sorce/menu/stat_medal.png");
					sprButtonUp = CCSprite.sprite("sorce/menu/stat_plus.png");
					sprButtonUp.setPosition(225+fX, fY);
					sprButtonDown = CCSprite.sprite("sorce/menu/stat_minus.png");
					sprButtonDown.setPosition(fX, fY);
					m_fX = fX;
					m_fY = fY;
				}
				
				public void Reset()
				{
					m_nBasePoint += m_nPoint;
					m_nPoint = 0;
				}
				
				/**
				 * Needs a free point and caps the total at 9. Example: base 7 with 3 free points
				 * accepts two presses, reaching 9, and refuses a third while 1 point remains.
				 */
				public void PointUp()
				{
					if(m_nStatPoint > 0 && m_nPoint + m_nBasePoint < 9)
					{
						m_nStatPoint--;
						lblaStatPoint.setString(""+m_nStatPoint);
						m_nPoint += 1;
					}
				}
				
				/**
				 * Only pending points can be taken back, so the level cannot drop below
				 * m_nBasePoint, and each one returns to the free pool.
				 */
				public void PointDown()
				{
					if(m_nPoint > 0)
					{
						m_nPoint -= 1;
						m_nStatPoint++;
						
						lblaStatPoint.setString(""+m_nStatPoint);
					}
				}
				
				/**
				 * Medals are placed 25 px apart from m_fX + 25 by moving one shared sprite. For
				 * the column at 519 the ninth medal sits at 744, the same x as the plus button at
				 * 519 + 225; the plus button is hidden at a total of 9, so they do not overlap.
				 */
				public void visit(GL10 gl)
				{
					if(m_nPoint > 0)
					    sprButtonDown.visit(gl);
					for(int i = 0; i < m_nBasePoint+m_nPoint; ++i)
					{
						sprMedal.setPosition(m_fX + 25 + i*25, m_fY);
						sprMedal.visit(gl);
					}
					
					if(m_nStatPoint > 0 && m_nPoint + m_nBasePoint < 9)
					    sprButtonUp.visit(gl);
				}
			}
			
			/**
			 * Reloads the background and resyncs the free-point count and its label from UserInfo.
			 */
			@Override
			void Init()
			{
				sprBG = CCSprite.sprite("sorce/menu/Status_Background.png");
				sprBG.setPosition(530, height-285);
				
				m_nStatPoint = UserInfo.nStatPoint;
				lblaStatPoint.setString(""+UserInfo.nStatPoint);
			}
			
			void Release()
			{
				sprBG = null;
				CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/Status_Background.png");
			}
			
			@Override
			void visit(GL10 gl)
			{
				super.visit(gl);
				lblaStatPoint.visit(gl);
				for(int i = 0; i < 5; ++i)
				{
					status[i].visit(gl);
				}
				sprBtnOK.visit(gl);
			}

			@Override
			void onRestoreInstanceState(Bundle inState)
			{
			}
			
			@Override
			void onSaveInstanceState(Bundle outState)
			{
				outState.putInt("ActiveMyRoomMenu", 1);
			}
			
			/**
			 * Writes the free count back, adds each row's pending points to its UserInfo level,
			 * folds them into the row base so the page keeps showing the same totals, then saves
			 * to file.
			 */
			public void StatusUp()
			{
				UserInfo.nStatPoint = m_nStatPoint;
				UserInfo.nDelayLV += status[0].m_nPoint;
				UserInfo.nFocusLV += status[1].m_nPoint;
				UserInfo.nRelexLV += status[2].m_nPoint;
				UserInfo.nRecoveryLV += status[3].m_nPoint;
				UserInfo.nWindLV += status[4].m_nPoint;
				
				for(int i = 0; i < 5; ++i)
				{
					status[i].Reset();
				}
				
				UserInfo.FileSave();
			}
			
			/**
			 * Hit tests here allow the full texture width and height as the distance from the
			 * centre, a box twice the sprite size. The OK button posts m_StatusUpHandler, which
			 * leads back to MenuLayer.StatusUp; otherwise the first row whose plus or minus box
			 * contains the touch is changed and the search stops.
			 */
			@Override
			void SetTouchEnd(MotionEvent event)
			{
				float fEventX = event.getX() * UserInfo.fScreenWidthScale;
				float fEventY = height-event.getY() * UserInfo.fScreenHeightScale;
				float fWidth = sprBtnOK.getTexture().getWidth();
				float fHeight = sprBtnOK.getTexture().getHeight();
				float fX = sprBtnOK.getPosition().x;
				float fY = sprBtnOK.getPosition().y;
				
				if(Math.abs(fEventX-fX) <= fWidth && Math.abs(fEventY-fY) <= fHeight)
				{
					CoupleBreakerActivity activity = (CoupleBreakerActivity)CCDirector.sharedDirector().getActivity();
					activity.m_StatusUpHandler.sendMessage(activity.m_StatusUpHandler.obtainMessage());
				}
				else
				{
					for(int i = 0; i < 5; ++i)
					{
						fWidth = status[i].sprButtonUp.getTexture().getWidth();
						fHeight = status[i].sprButtonUp.getTexture().getHeight();
						fX = status[i].sprButtonUp.getPosition().x;
						fY = status[i].sprButtonUp.getPosition().y;
						
						if(Math.abs(fEventX-fX) <= fWidth && Math.abs(fEventY-fY) <= fHeight)
						{
							status[i].PointUp();
							break;
						}
						else
						{
							fX = status[i].sprButtonDown.getPosition().x;
							fY = status[i].sprButtonUp.getPosition().y;
							
							if(Math.abs(fEventX-fX) <= fWidth && Math.abs(fEventY-fY) <= fHeight)
							{
								status[i].PointDown();
								break;
							}
						}
					}
				}
			}
		}
		
		/**
		 * Equipment page: shows the equipped rifle's stats with part bonuses, large icons of the
		 * equipped parts, and a paged strip of owned items for the part chosen in SelInfo, where a
		 * tap equips an item.
		 */
		class CMenu_Equip extends CMenu
		{
			/**
			 * Sixteen name sprites cut from one image as 105×10 strips stacked 10 px apart,
			 * indexed by rifle number.
			 */
			CCSprite[] sprRifleNames = new CCSprite[16];
			
			CCSprite sprFrBracket;
			CCSprite sprBkBracket;
			CCSprite sprPlus;
			CCSprite sprMinus;
			CCSprite sprPercent;
			CCSprite sprWMeter;
			CCSprite sprWPercent;
			CCSprite sprWMPS;
			
			List<CCSprite> activeIcons = null;
			/**
			 * Large and small icon lists are indexed by item number, the same keys UserInfo's
			 * owned-item maps and nEquiped* fields use, so a number must be below the list size:
			 * 16 for rifles, 6 for other parts.
			 */
			List<CCSprite> listLargeRifleIcons 	 	= new LinkedList<CCSprite>();
			List<CCSprite> listLargeScopeIcons 	 	= new LinkedList<CCSprite>();
			List<CCSprite> listLargeGunBarrelIcons 	= new LinkedList<CCSprite>();
			List<CCSprite> listLargeGunStockIcons 	= new LinkedList<CCSprite>();
			List<CCSprite> listLargeMuzzleIcons 	= new LinkedList<CCSprite>();
			List<CCSprite> listLargeMagazineIcons 	= new LinkedList<CCSprite>();
			List<CCSprite> listLargeBulletIcons  	= new LinkedList<CCSprite>();
			
			public List<CCSprite> listSmallRifleIcons 	 	= new LinkedList<CCSprite>();
			public List<CCSprite> listSmallScopeIcons 	 	= new LinkedList<CCSprite>();
			public List<CCSprite> listSmallGunBarrelIcons 	= new LinkedList<CCSprite>();
			public List<CCSprite> listSmallGunStockIcons 	= new LinkedList<CCSprite>();
			public List<CCSprite> listSmallMuzzleIcons 	 	= new LinkedList<CCSprite>();
			public List<CCSprite> listSmallMagazineIcons 	= new LinkedList<CCSprite>();
			public List<CCSprite> listSmallBulletIcons  	= new LinkedList<CCSprite>();
			
			/**
			 * One pager per part type; each keeps its own scroll position, so switching parts and
			 * back returns to the same page.
			 */
			CRifleInfo rifleInfo = new CRifleInfo();
			CScopeInfo scopeInfo = new CScopeInfo();
			CGunBarrelInfo gunbarrelInfo = new CGunBarrelInfo();
			CGunStockInfo gunstockInfo = new CGunStockInfo();
			CMagazineInfo magazineInfo = new CMagazineInfo();
			CMuzzlesInfo muzzleInfo = new CMuzzlesInfo();
			CBulletInfo bulletInfo = new CBulletInfo();
			CItemInfo SelInfo = null;
			CCLabelAtlas lblaInfo;
			CCLabelAtlas lblaInfoGr;
			CCColorLayer mask = null;
			boolean bMoved = false;
			/**
			 * Page markers, rebuilt and cleared inside each visit.
			 */
			List<CCSprite> listPageDark = new LinkedList<CCSprite>();
			
			public CMenu_Equip()
			{
				super();
				
				sprBtnOn = CCSprite.sprite("sorce/menu/Myroom_EQ_on.png");
			    sprBtnOn.setPosition(405, height-114);
			    
			    lblaInfo   = CCLabelAtlas.label("",  "sorce/menu/EQ_font_nomal.png", 7, 10, '0');
			    lblaInfo.setAnchorPoint(0, 0.5f);
			    
			    lblaInfoGr   = CCLabelAtlas.label("",  "sorce/menu/EQ_font_green.png", 7, 10, '0');
			    lblaInfoGr.setAnchorPoint(0, 0.5f);

			    // The bracket, sign and unit sprites are sub-rectangles of two small unit-atlas
			    // images, each chosen with setTextureRect.
			    sprFrBracket  = CCSprite.sprite("sorce/menu/EQ_font_unit_green.png");
			    sprFrBracket.setTextureRect(0, 0, 5, 11, false);
			    sprFrBracket.setAnchorPoint(0, 0.5f);
			    
			    sprBkBracket  = CCSprite.sprite("sorce/menu/EQ_font_unit_green.png");
			    sprBkBracket.setTextureRect(5, 0, 5, 11, false);
			    sprBkBracket.setAnchorPoint(0, 0.5f);
			    
			    sprPlus  = CCSprite.sprite("sorce/menu/EQ_font_unit_green.png");
			    sprPlus.setTextureRect(56, 1, 10, 9, false);
			    sprPlus.setAnchorPoint(0, 0.5f);
			    
			    sprMinus  = CCSprite.sprite("sorce/menu/EQ_font_unit_green.png");
			    sprMinus.setTextureRect(46, 9, 6, 1, false);
			    sprMinus.setAnchorPoint(0, 0.5f);
			    
			    sprPercent  = CCSprite.sprite("sorce/menu/EQ_font_unit_green.png");
			    sprPercent.setTextureRect(10, 0, 9, 10, false);
			    sprPercent.setAnchorPoint(0, 0.5f);
			    
			    //거리.
			    sprWMeter  = CCSprite.sprite("sorce/menu/EQ_font_unit_nomal.png");
			    sprWMeter.setTextureRect(46, 0, 10, 7, false);
			    sprWMeter.setAnchorPoint(0, 0.5f);
			    
			    sprWPercent  = CCSprite.sprite("sorce/menu/EQ_font_unit_nomal.png");
			    sprWPercent.setTextureRect(10, 0, 9, 10, false);
			    sprWPercent.setAnchorPoint(0, 0.5f);
			    
			    sprWMPS  = CCSprite.sprite("sorce/menu/EQ_font_unit_nomal.png");
			    sprWMPS.setTextureRect(20, 0, 25, 12, false);
			    sprWMPS.setAnchorPoint(0, 0.5f);
			    
			    
			    for(int i = 0; i < 16; ++i)
			    {
			    	sprRifleNames[i] = CCSprite.sprite("sorce/menu/font_rifle.png");
			    	sprRifleNames[i].setTextureRect(0, i*10, 105, 10, false);
			    	sprRifleNames[i].setAnchorPoint(0.5f, 0.5f);
			    	sprRifleNames[i].setPosition(410, height-243);
			    }
			    
			    for(int i = 0; i < 16; ++i)
				{
					listLargeRifleIcons.add(CCSprite.sprite("sorce/menu/Rifle_Large_"+(i+1)+".png"));
				}
				for(int i = 0; i < 6; ++i)
				{
					listLargeScopeIcons.add(CCSprite.sprite("sorce/menu/Icon_scope_"+(i+1)+".png"));
				}
				for(int i = 0; i < 6; ++i)
				{
					listLargeGunBarrelIcons.add(CCSprite.sprite("sorce/menu/Icon_gunbarell_"+(i+1)+".png"));
				}
				for(int i = 0; i < 6; ++i)
				{
					listLargeGunStockIcons.add(CCSprite.sprite("sorce/menu/Icon_gunstock_"+(i+1)+".png"));
				}
				for(int i = 0; i < 6; ++i)
				{
					listLargeMuzzleIcons.add(CCSprite.sprite("sorce/menu/Icon_M_Brack_"+(i+1)+".png"));
				}
				for(int i = 0; i < 6; ++i)
				{
					listLargeMagazineIcons.add(CCSprite.sprite("sorce/menu/Icon_magazine_"+(i+1)+".png"));
				}
				for(int i = 0; i < 6; ++i)
				{
					listLargeBulletIcons.add(CCSprite.sprite("sorce/menu/Icon_Bullet_"+(i+1)+".png"));
				}
				
				for(int i = 0; i < 16; ++i)
			        listSmallRifleIcons.add(CCSprite.sprite("sorce/menu/Rifle_small_"+(i+1)+".png"));
				for(int i = 0; i < 6; ++i)
					listSmallScopeIcons.add(CCSprite.sprite("sorce/menu/SmallIcon_scope_"+(i+1)+".png"));
				for(int i = 0; i < 6; ++i)
					listSmallGunBarrelIcons.add(CCSprite.sprite("sorce/menu/SmallIcon_gunbarell_"+(i+1)+".png"));
				for(int i = 0; i < 6; ++i)
					listSmallGunStockIcons.add(CCSprite.sprite("sorce/menu/SmallIcon_gunstock_"+(i+1)+".png"));
				for(int i = 0; i < 6; ++i)
				    listSmallMuzzleIcons.add(CCSprite.sprite("sorce/menu/SmallIcon_M_Brack_"+(i+1)+".png"));
				for(int i = 0; i < 6; ++i)
					listSmallMagazineIcons.add(CCSprite.sprite("sorce/menu/SmallIcon_magazine_"+(i+1)+".png"));
			    for(int i = 0; i < 6; ++i)
			    	listSmallBulletIcons.add(CCSprite.sprite("sorce/menu/SmallIcon_bullet_"+(i+1)+".png"));

			    activeIcons = listLargeBulletIcons;
			    SelInfo = rifleInfo;
			    // 238×32 stencil region at (291, 70) that clips the owned-item strip drawn by
			    // SelInfo.
			    mask = CCColorLayer.node(ccColor4B.ccc4(255, 255, 255, 255), 238, 32);
				mask.setPosition(291, height-410);
			}

			/**
			 * Draws stats first, then the equipped part icons, then the clipped owned-item strip
			 * and page markers. Each lookup indexes UserInfo's lists and the large icon lists with
			 * the nEquiped* values, so those must be valid in both.
			 */
			@Override
			void visit(GL10 gl)
			{
				super.visit(gl);
				
				sprRifleNames[UserInfo.nEquipedRifle].visit(gl);
				
				UserInfo.CRifleInfo rifle = (UserInfo.CRifleInfo)UserInfo.listRifle.get(UserInfo.nEquipedRifle);
				UserInfo.CBulletInfo bullet = (UserInfo.CBulletInfo)UserInfo.listBullet.get(UserInfo.nEquipedBullet);
				UserInfo.CGunBarrelInfo gunbarrel = (UserInfo.CGunBarrelInfo)UserInfo.listGunBarrel.get(UserInfo.nEquipedGunBarrel);
				UserInfo.CGunStockInfo gunstock = (UserInfo.CGunStockInfo)UserInfo.listGunStock.get(UserInfo.nEquipedGunStock);
				UserInfo.CScopeInfo scope = (UserInfo.CScopeInfo)UserInfo.listScope.get(UserInfo.nEquipedScope);
				UserInfo.CMuzzleInfo muzzle = (UserInfo.CMuzzleInfo)UserInfo.listMuzzle.get(UserInfo.nEquipedMuzzle);
				int nPlusDmg, nPlusRange, nPlusAccurcy, nPlusBulletSpeed, nPlusDelay, nMinusRecoil;
				int nScopeScale, nScopeSize;
				
				float fRifleDmg = rifle.fDamage;
				float fBulletDmg = bullet.fDamage;
				// Damage is shown times 100 with the bullet's value above 100 as a percentage
				// bonus. Example: rifle fDamage 1.5 and bullet fDamage 110 show 150 and a bonus of
				// 10; DrawStatNum hides the bracket when the bonus is 0.
				int nDamage = (int)(fRifleDmg*100);
				nPlusDmg = (int)fBulletDmg-100;
				
				DrawStatNum(gl, 618, 297, nDamage, null, sprPlus, nPlusDmg, sprPercent);
				
				float fRifleRange = rifle.fRange;
				float fGunBarrelRange = gunbarrel.fRange;
				int nRange	    	= (int)fRifleRange;
				// Part values above 100 read as percentages: a barrel fRange of 125 shows a bonus
				// of 25.
				nPlusRange     = (int)fGunBarrelRange-100;
				DrawStatNum(gl, 618, 272, nRange, sprWMeter, sprPlus, nPlusRange, sprPercent);
				
				float fRifleAccurcy = rifle.fAccuracy;
				int nAccurcy    		= (int)fRifleAccurcy;
				nPlusAccurcy     = 0;
				DrawStatNum(gl, 618, 247, nAccurcy, sprWPercent, sprPlus, nPlusAccurcy, sprPercent);
				
				int nBulletSpeed	= (int)rifle.fBulletSpeed;
				nPlusBulletSpeed     = (int)gunbarrel.fBulletSpeed-100;
				DrawStatNum(gl, 618, 221, nBulletSpeed, sprWMPS, sprPlus, nPlusBulletSpeed, sprPercent);
				
				int nRecoil = (int)rifle.fRecoil;
				// Muzzle recoil is shown as a reduction: fRecoil 80 gives 100 - 80 = 20 after the
				// minus sign.
				nMinusRecoil     = 100-(int)muzzle.fRecoil;
				DrawStatNum(gl, 618, 196, nRecoil, null, sprMinus, nMinusRecoil, sprPercent);
				
				// The delay bonus multiplies the status table's fDelay at the current level by the
				// inverse of the gun stock's fDelay. Example: table value 60 and stock fDelay 0.5
				// give 60 * 2 - 100 = 20.
				int nDelay = (int)(rifle.fDelay*1000);
				float fGunStockPlus;
				{
					fGunStockPlus =  (1/gunstock.fDelay);
				}
				nPlusDelay     = (int)(UserInfo.listStatus.get(UserInfo.nDelayLV).fDelay*fGunStockPlus)-100;
				DrawStatNum(gl, 618, 171, nDelay, null, sprPlus, nPlusDelay, sprPercent);
				
				nScopeScale = (int)scope.fScale;
				DrawStatNum(gl, 618, 146, nScopeScale, sprWPercent, null, 0, null);

				nScopeSize = (int)scope.fSize;
				DrawStatNum(gl, 618, 121, nScopeSize, sprWPercent, null, 0, null);
				
				//Magazine
				UserInfo.CMagazineInfo magazine = (UserInfo.CMagazineInfo)UserInfo.listMagazine.get(UserInfo.nEquipedMagazine);
				DrawStatNum(gl, 618, 96, magazine.nMaxBullet, null, null, 0, null);
				
			    //icons
				CCSprite sprRifle = listLargeRifleIcons.get(UserInfo.nEquipedRifle);
				sprRifle.setPosition(411, height-200);
				sprRifle.visit(gl);
				
				{
				   CCSprite sprScope = listLargeScopeIcons.get(UserInfo.nEquipedScope);
				   sprScope.setPosition(326, height-289);
				   sprScope.visit(gl);
				}
				{
				   CCSprite sprGunBarrel = listLargeGunBarrelIcons.get(UserInfo.nEquipedGunBarrel);
				   sprGunBarrel.setPosition(412, height-289);
				   sprGunBarrel.visit(gl);
				}
				{
				   CCSprite sprGunStock = listLargeGunStockIcons.get(UserInfo.nEquipedGunStock);
				   sprGunStock.setPosition(498, height-289);
				   sprGunStock.visit(gl);
				}
				{
				   CCSprite sprMuzzle = listLargeMuzzleIcons.get(UserInfo.nEquipedMuzzle);
				   sprMuzzle.setPosition(326, height-289-51);
				   sprMuzzle.visit(gl);
				}
				{
				   CCSprite sprMagazine = listLargeMagazineIcons.get(UserInfo.nEquipedMagazine);
				   sprMagazine.setPosition(412, height-289-51);
				   sprMagazine.visit(gl);
				}
				{
				   CCSprite sprBullet = listLargeBulletIcons.get(UserInfo.nEquipedBullet);
				   sprBullet.setPosition(498, height-340);
				   sprBullet.visit(gl);
				   
			       // Quantity of the equipped bullet, right-anchored at (530, 130);
			       // UserInfo.listHaveBullets must hold the equipped index.
			       lblaInfo.setString(""+UserInfo.listHaveBullets.get(UserInfo.nEquipedBullet).nQuntity);
			       lblaInfo.setPosition(530, height-350);
			       lblaInfo.setAnchorPoint(1, 0.5f);
			       lblaInfo.visit(gl);
				}
				
				// Same stencil technique as the mission grid, limited here to the strip mask.
				gl.glEnable(GL10.GL_STENCIL_TEST);  // 스텐실 버퍼 사용
				gl.glStencilFunc(GL10.GL_NEVER, 0x1, 0x1);
				gl.glStencilOp(GL10.GL_INCR, GL10.GL_INCR, GL10.GL_INCR);
				
				mask.visit(gl);
				gl.glStencilFunc(GL10.GL_NOTEQUAL, 0x0, 0x1);
				gl.glStencilOp(GL10.GL_KEEP, GL10.GL_KEEP, GL10.GL_KEEP);
				
				SelInfo.visit(gl);
				
				gl.glDisable(GL10.GL_STENCIL_TEST);
				Set<Integer> set = SelInfo.listHaveItems.keySet();
				Iterator<Integer> iter = set.iterator();
				listPageDark.add( CCSprite.sprite("sorce/menu/menu_page_dark.png"));
				
				// one page marker for every five owned items
				int i = 0;
	            // Trace for 11 owned items: one marker is added before the loop, a second at the
	            // sixth item when i has reached 5, and a third at the eleventh, giving 3; with no
	            // items there is still one marker.
	            while (iter.hasNext()) 
	            {
	            	iter.next();
	            	
	            	if(i >= 5)
	            	{
	            		listPageDark.add( CCSprite.sprite("sorce/menu/menu_page_dark.png"));
	            		i = 0;
	            	}
	            	i++;
	            }
	            
	            // Markers are centred on x 420 and 20 px apart: three markers start at 420 - 30 =
	            // 390 and sit at 390, 410 and 430.
	            for(i = 0; i < listPageDark.size(); ++i)
				{
	            	float fCenter = 420;
	            	float fOrg = fCenter - listPageDark.size()*10;
	            	listPageDark.get(i).setPosition(fOrg + i*20, height-366);
			    	listPageDark.get(i).visit(gl);
				}
	            
	            CCSprite sprLight =  CCSprite.sprite("sorce/menu/menu_page_light.png");
	            float fOrg = 420 - listPageDark.size()*10;
	            // The light marks the target page: fTargetX moves in steps of 240 in TouchEnd, so
	            // -240 means page 1 and, with three markers, x 410.
	            float fPosX = fOrg + (-SelInfo.fTargetX/240.0f)*20.0f;
            	sprLight.setPosition(fPosX, height-366);
				sprLight.visit(gl);
	    
				listPageDark.clear();
			}
			
			/**
			 * Horizontal pager over one owned-item map: 48 px per icon and five icons per 240 px
			 * page. Dragging moves fScrollX directly; on release TouchEnd shifts fTargetX by one
			 * page and FrameMove eases fScrollX toward it.
			 */
			class CItemInfo
			{
				float fScrollX = 0;
				float fOrgScrollX = 0;
				boolean m_bTouched = false;
				boolean m_bMoved = false;
				float fTargetX = 0;
				int nDir = 0;
				LinkedHashMap<Integer, UserInfo.CHaveItemInfo> listHaveItems = null;
				
				void visit(GL10 gl)
				{
				}
				
				/**
				 * Moves at 500 px per second and snaps once within one step. At 60 frames per
				 * second a step is about 8.3 px, so a 240 px page change takes about 29 frames.
				 */
				void FrameMove(float fElapsedTime)
				{
					float fMoveSpeed = 500.0f * fElapsedTime;
					if(Math.abs(fTargetX - fScrollX) > fMoveSpeed)
					{
						if(fTargetX > fScrollX)
						{
							fScrollX += fMoveSpeed;
						}
						else
						{
							fScrollX -= fMoveSpeed;
						}
					}
					else
					{
						fScrollX = fTargetX;
					}
				}
				
				void TouchBegin(MotionEvent event)
				{
					m_bTouched = true;
					m_bMoved = false;
					nDir = 0;
					fOrgScrollX = event.getX() * UserInfo.fScreenWidthScale;
				}
				
				/**
				 * A finger moving right sets nDir to -1, meaning the previous page; moving left
				 * sets 1. fScrollX follows the finger in between.
				 */
				void TouchMove(MotionEvent event)
				{
					float fMoveX = event.getX() * UserInfo.fScreenWidthScale;
					float fMoveDistance = fMoveX - fOrgScrollX;
					
					if(m_bTouched)
					{
						if(fMoveX > fOrgScrollX)
						{
							nDir = -1;
						}
						else if(fMoveX < fOrgScrollX)
						{
							nDir = 1;
						}
						
						fScrollX += (fMoveX - fOrgScrollX);
				        fOrgScrollX = fMoveX;
					}
					
					if(fMoveDistance > 0)
					{
						m_bMoved = true;
					}
				}
				
				/**
				 * Shifts the target one page in the drag direction and clamps it between the limit
				 * and 0. With 11 items, 11 % 5 is 1 so the limit is -(11/5)*240 = -480, allowing
				 * 0, -240 and -480; with 10 items the limit is -(10/5 - 1)*240 = -240, two pages.
				 */
				void TouchEnd(MotionEvent event)
				{
					if(m_bMoved)
					{
						if(nDir < 0)
						{
							fTargetX += 240.0f;
						}
						else if(nDir > 0)
						{
							fTargetX -= 240.0f;
						}
						
						if(fTargetX > 0)
							fTargetX = 0.0f;
						
						if(listHaveItems.size()%5 > 0)
						{
							float fLimit = -(listHaveItems.size()/5)*240.0f;
							if(fTargetX <= fLimit)
								fTargetX = fLimit;
						}
						else
						{
							float fLimit = -(listHaveItems.size()/5-1)*240.0f;
							if(fTargetX <= fLimit)
								fTargetX = fLimit;
						}
					}
					m_bTouched = false;
					m_bMoved = false;
				}
			}
			
			/**
			 * Owned-rifle strip; the part classes below follow the same pattern and differ only in
			 * the UserInfo map, the small-icon list and the nEquiped* field a tap sets.
			 */
			class CRifleInfo extends CItemInfo
			{
				public CRifleInfo()
				{
					super();
					
					listHaveItems = UserInfo.listHaveRifles;
				}
				
				@Override
				void visit(GL10 gl)
				{
					// Icons follow the map's iteration order, centred at x fScrollX + 314 + i*48
					// and y 86.
					Set<Integer> set = UserInfo.listHaveRifles.keySet();
					Iterator<Integer> iter = set.iterator();
					int i = 0;
		            while (iter.hasNext()) 
		            {
		            	int nIndex = iter.next();
		            	CCSprite spr = listSmallRifleIcons.get(nIndex);
		            	spr.setPosition(fScrollX + 314 + i*48, height-394);
		            	spr.visit(gl);
		            	
		            	i++;
		            }
				}
				
				/**
				 * A tap that did not move and lands within x 290..529 equips the icon whose 48×32
				 * box (±24, ±16 around its centre) contains it; the base TouchEnd then runs and
				 * changes the page only if the touch moved.
				 */
				void TouchEnd(MotionEvent event)
				{
					if(!m_bMoved)
					{
					    float eventX = event.getX() * UserInfo.fScreenWidthScale;
						float eventY = height-event.getY() * UserInfo.fScreenHeightScale;
						if( eventX < 530)
						{
							if(eventX >= 290)
							{
								Set<Integer> set = listHaveItems.keySet();
								Iterator<Integer> iter = set.iterator();
								int i = 0;
					            while (iter.hasNext()) 
					            {
					            	int nIndex = iter.next();
					            	float fX = fScrollX + 314 + i*48;
					            	float fY = height-394;
					            	
					            	if(Math.abs(eventX - fX) <= 24 && Math.abs(eventY - fY) <= 16)
					            	{
					            		UserInfo.nEquipedRifle = nIndex;
					            	}
					            	
					            	i++;
					            }
							}
						}
					}
					super.TouchEnd(event);
				}
			}
			
			/**
			 * Scope strip; a tap sets UserInfo.nEquipedScope.
			 */
			class CScopeInfo extends CItemInfo
			{
				public CScopeInfo()
				{
					super();
					listHaveItems = UserInfo.listHaveScopes;
				}
				@Override
				void visit(GL10 gl)
				{
					Set<Integer> set = UserInfo.listHaveScopes.keySet();
					Iterator<Integer> iter = set.iterator();
					int i = 0;
		            while (iter.hasNext()) 
		            {
		            	int nIndex = iter.next();
		            	CCSprite spr = listSmallScopeIcons.get(nIndex);
		            	spr.setPosition(fScrollX + 314 + i*48, height-394);
		            	spr.visit(gl);
		            	
		            	i++;
		            }
				}
				
				@Override
				void TouchEnd(MotionEvent event)
				{
					if(!m_bMoved)
					{
						float eventX = event.getX() * UserInfo.fScreenWidthScale;
						float eventY = height-event.getY() * UserInfo.fScreenHeightScale;
						if( eventX < 530)
						{
							if(eventX >= 290)
							{
								Set<Integer> set = listHaveItems.keySet();
								Iterator<Integer> iter = set.iterator();
								int i = 0;
					            while (iter.hasNext()) 
					            {
					            	int nIndex = iter.next();
					            	float fX = fScrollX + 314 + i*48;
					            	float fY = height-394;
					            	
					            	if(Math.abs(eventX - fX) <= 24 && Math.abs(eventY - fY) <= 16)
					            	{
					            		UserInfo.nEquipedScope = nIndex;
					            	}
					            	
					            	i++;
					            }
							}
						}
					}
					super.TouchEnd(event);
				}
			}
			/**
			 * Gun barrel strip; a tap sets UserInfo.nEquipedGunBarrel.
			 */
			class CGunBarrelInfo extends CItemInfo
			{
				public CGunBarrelInfo()
				{
					super();
					listHaveItems = UserInfo.listHaveGunBarrels;
				}
				
				@Override
				void visit(GL10 gl)
				{
					Set<Integer> set = UserInfo.listHaveGunBarrels.keySet();
					Iterator<Integer> iter = set.iterator();
				    int i = 0;
				    while (iter.hasNext()) 
				    {
				    	int nIndex = iter.next();
				    	CCSprite spr = listSmallGunBarrelIcons.get(nIndex);
				    	spr.setPosition(fScrollX + 314 + i*48, height-394);
				    	spr.visit(gl);
				    	
				    	i++;
				    }
				}
				
				@Override
				void TouchEnd(MotionEvent event)
				{
					if(!m_bMoved)
					{
						float eventX = event.getX() * UserInfo.fScreenWidthScale;
						float eventY = height-event.getY() * UserInfo.fScreenHeightScale;
						if( eventX < 530)
						{
							if(eventX >= 290)
							{
								Set<Integer> set = listHaveItems.keySet();
								Iterator<Integer> iter = set.iterator();
								int i = 0;
					            while (iter.hasNext()) 
					            {
					            	int nIndex = iter.next();
					            	float fX = fScrollX + 314 + i*48;
					            	float fY = height-394;
					            	
					            	if(Math.abs(eventX - fX) <= 24 && Math.abs(eventY - fY) <= 16)
					            	{
					            		UserInfo.nEquipedGunBarrel = nIndex;
					            	}
					            	
					            	i++;
					            }
							}
						}
					}
					super.TouchEnd(event);
				}
			}
			/**
			 * Gun stock strip; a tap sets UserInfo.nEquipedGunStock.
			 */
			class CGunStockInfo extends CItemInfo
			{
				public CGunStockInfo()
				{
					super();
					listHaveItems = UserInfo.listHaveGunStocks;
				}
				
				@Override
				void visit(GL10 gl)
				{
					Set<Integer> set = UserInfo.listHaveGunStocks.keySet();
					Iterator<Integer> iter = set.iterator();
					int i = 0;
		            while (iter.hasNext()) 
		            {
		            	int nIndex = iter.next();
		            	CCSprite spr = listSmallGunStockIcons.get(nIndex);
		            	spr.setPosition(fScrollX + 314 + i*48, height-394);
		            	spr.visit(gl);
		            	
		            	i++;
		            }
				}
				
				@Override
				void TouchEnd(MotionEvent event)
				{
					if(!m_bMoved)
					{
					    float eventX = event.getX() * UserInfo.fScreenWidthScale;
					    float eventY = height-event.getY() * UserInfo.fScreenHeightScale;
						if( eventX < 530)
						{
							if(eventX >= 290)
							{
								Set<Integer> set = listHaveItems.keySet();
								Iterator<Integer> iter = set.iterator();
								int i = 0;
					            while (iter.hasNext()) 
					            {
					            	int nIndex = iter.next();
					            	float fX = fScrollX + 314 + i*48;
					            	float fY = height-394;
					            	
					            	if(Math.abs(eventX - fX) <= 24 && Math.abs(eventY - fY) <= 16)
					            	{
					            		UserInfo.nEquipedGunStock = nIndex;
					            	}
					            	
					            	i++;
					            }
							}
						}
					}
					super.TouchEnd(event);
				}
			}
			
			/**
			 * Muzzle strip; a tap sets UserInfo.nEquipedMuzzle.
			 */
			class CMuzzlesInfo extends CItemInfo
			{
				public CMuzzlesInfo()
				{
					super();
					listHaveItems = UserInfo.listHaveMuzzles;
				}
				@Override
				void visit(GL10 gl)
				{
					Set<Integer> set = UserInfo.listHaveMuzzles.keySet();
					Iterator<Integer> iter = set.iterator();
				    int i = 0;
				    while (iter.hasNext()) 
				    {
				    	int nIndex = iter.next();
				    	CCSprite spr = listSmallMuzzleIcons.get(nIndex);
				    	spr.setPosition(fScrollX + 314 + i*48, height-394);
				    	spr.visit(gl);
				    		
				    	i++;
				    }
				}
				
				@Override
				void TouchEnd(MotionEvent event)
				{
					if(!m_bMoved)
					{
						float eventX = event.getX() * UserInfo.fScreenWidthScale;
						float eventY = height-event.getY() * UserInfo.fScreenHeightScale;
						if( eventX < 530)
						{
							if(eventX >= 290)
							{
								Set<Integer> set = listHaveItems.keySet();
								Iterator<Integer> iter = set.iterator();
								int i = 0;
					            while (iter.hasNext()) 
					            {
					            	int nIndex = iter.next();
					            	float fX = fScrollX + 314 + i*48;
					            	float fY = height-394;
					            	
					            	if(Math.abs(eventX - fX) <= 24 && Math.abs(eventY - fY) <= 16)
					            	{
					            		UserInfo.nEquipedMuzzle = nIndex;
					            	}
					            	
					            	i++;
					            }
							}
						}
					}
					super.TouchEnd(event);
				}
			}
			/**
			 * Magazine strip; a tap sets UserInfo.nEquipedMagazine.
			 */
			class CMagazineInfo extends CItemInfo
			{
				public CMagazineInfo()
				{
					super();
					listHaveItems = UserInfo.listHaveMagazines;
				}
				
				@Override
				void visit(GL10 gl)
				{
					Set<Integer> set = UserInfo.listHaveMagazines.keySet();
					Iterator<Integer> iter = set.iterator();
				    int i = 0;
				    while (iter.hasNext()) 
				    {
				    	int nIndex = iter.next();
				    	CCSprite spr = listSmallMagazineIcons.get(nIndex);
				    	spr.setPosition(fScrollX + 314 + i*48, height-394);
				    	spr.visit(gl);
				    	
				    	i++;
				    }
				}
				@Override
				void TouchEnd(MotionEvent event)
				{
					if(!m_bMoved)
					{
						float eventX = event.getX() * UserInfo.fScreenWidthScale;
						float eventY = height-event.getY() * UserInfo.fScreenHeightScale;
						if( eventX < 530)
						{
							if(eventX >= 290)
							{
								Set<Integer> set = listHaveItems.keySet();
								Iterator<Integer> iter = set.iterator();
								int i = 0;
					            while (iter.hasNext()) 
					            {
					            	int nIndex = iter.next();
					            	float fX = fScrollX + 314 + i*48;
					            	float fY = height-394;
					            	
					            	if(Math.abs(eventX - fX) <= 24 && Math.abs(eventY - fY) <= 16)
					            	{
					            		UserInfo.nEquipedMagazine = nIndex;
					            	}
					            	
					            	i++;
					            }
							}
						}
					}
					super.TouchEnd(event);
				}
			}
			
			/**
			 * Bullet strip that also prints each owned quantity, right-anchored 21 px right of and
			 * 9 px below the icon centre; a tap sets UserInfo.nEquipedBullet.
			 */
			class CBulletInfo extends CItemInfo
			{

				public CBulletInfo()
				{
					super();
					listHaveItems = UserInfo.listHaveBullets;
				}
				@Override
				void visit(GL10 gl)
				{
					Set<Integer> set = UserInfo.listHaveBullets.keySet();
					Iterator<Integer> iter = set.iterator();
				    int i = 0;
					while (iter.hasNext()) 
				    {
				    	int nIndex = iter.next();
				    	CCSprite spr = listSmallBulletIcons.get(nIndex);
				    	spr.setPosition(fScrollX + 314 + i*48, height-394);
				    	spr.visit(gl);
				    	
				    	lblaInfo.setString(""+UserInfo.listHaveBullets.get(nIndex).nQuntity);
				    	lblaInfo.setPosition(fScrollX + 314 + i*48+21, height-394-9);
				        lblaInfo.setAnchorPoint(1, 0.5f);
				        lblaInfo.visit(gl);
				    	
				    	i++;
				    }
				}
				@Override
				void TouchEnd(MotionEvent event)
				{
					if(!m_bMoved)
					{
						float eventX = event.getX() * UserInfo.fScreenWidthScale;
						float eventY = height-event.getY() * UserInfo.fScreenHeightScale;
						if( eventX < 530)
						{
							if(eventX >= 290)
							{
								Set<Integer> set = listHaveItems.keySet();
								Iterator<Integer> iter = set.iterator();
								int i = 0;
					            while (iter.hasNext()) 
					            {
					            	int nIndex = iter.next();
					            	float fX = fScrollX + 314 + i*48;
					            	float fY = height-394;
					            	
					            	if(Math.abs(eventX - fX) <= 24 && Math.abs(eventY - fY) <= 16)
					            	{
					            		UserInfo.nEquipedBullet = nIndex;
					            	}
					            	
					            	i++;
					            }
							}
						}
					}
					super.TouchEnd(event);
				}
			}
			
			/**
			 * Loads only the page background, which Release removes from the cache.
			 */
			@Override
			void Init()
			{
				sprBG = CCSprite.sprite("sorce/menu/MYROOM_EQ_background.png");
				sprBG.setPosition(530, height-285);
			}
			
			void Release()
			{
				sprBG = null;
				CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/MYROOM_EQ_background.png");
			}
			
			/**
			 * Only the selected pager is animated here.
			 */
			@Override
			void FrameMove(float fElapsedTime)
			{
				SelInfo.FrameMove(fElapsedTime);
			}
			
			/**
			 * A tap on a part's large icon selects that part's pager; every touch then goes to the
			 * selected pager, which scrolls the owned items and equips the tapped one.
			 */
			@Override
			void SetTouchBegin(MotionEvent event)
			{
				float fX = event.getX() * UserInfo.fScreenWidthScale;
				float fY = height-event.getY() * UserInfo.fScreenHeightScale;
				// infos and icons are paired by index, so a tap on the large icon of a part
				// selects that part's pager.
				CItemInfo[] infos = { rifleInfo, scopeInfo, gunbarrelInfo, gunstockInfo, muzzleInfo, magazineInfo, bulletInfo };
				CCSprite[] icons = { listLargeRifleIcons.get(UserInfo.nEquipedRifle), listLargeScopeIcons.get(UserInfo.nEquipedScope),
						listLargeGunBarrelIcons.get(UserInfo.nEquipedGunBarrel), listLargeGunStockIcons.get(UserInfo.nEquipedGunStock),
						listLargeMuzzleIcons.get(UserInfo.nEquipedMuzzle), listLargeMagazineIcons.get(UserInfo.nEquipedMagazine),
						listLargeBulletIcons.get(UserInfo.nEquipedBullet) };
				for(int i = 0; i < icons.length; ++i)
				{
					// visit draws each icon centred where this test finds it.
					if(Math.abs(fX - icons[i].getPosition().x) <= icons[i].getTexture().getWidth()/2 &&
					   Math.abs(fY - icons[i].getPosition().y) <= icons[i].getTexture().getHeight()/2)
						SelInfo = infos[i];
				}
				// The touch is passed on after any switch, so the pager chosen by this tap also
				// starts its drag with it.
				SelInfo.TouchBegin(event);
			}
			
			@Override
			void SetTouchMove(MotionEvent event)
			{
				SelInfo.TouchMove(event);
			}
			
			@Override
			void SetTouchEnd(MotionEvent event)
			{
				SelInfo.TouchEnd(event);
			}
			
			// draws "value unit (sign bonus unit)" with the bonus part only when it is non-zero
			void DrawStatNum(GL10 gl, float fX, float fY, int nNum, CCSprite sprUnit, CCSprite sprSign, int nNumGr, CCSprite sprUnitGr)
			{
				// Pieces are placed left to right from fX, each after the previous one; digits are
				// 7 px wide in both label atlases, so the unit starts at fX + digits*7 + 2.
				// Example: if GetCiphers reports 3 for 150, the unit sits at 618 + 21 + 2 = 641,
				// the front bracket 2 px past the unit's rect width, the sign 5 px after the
				// bracket, then the bonus, its unit and the back bracket.
				int nCiper = CJunMath.GetCiphers(nNum);
				int nCiperGr = CJunMath.GetCiphers(nNumGr);
				lblaInfo.setPosition(fX, fY);
   		        lblaInfo.setString(""+nNum);
   		        lblaInfo.setAnchorPoint(0, 0.5f);
   		        lblaInfo.visit(gl);
   		        
                if(sprUnit != null)
                {
			        sprUnit.setPosition(lblaInfo.getPosition().x + nCiper*7+2.f, fY);
			        sprUnit.visit(gl);
                }
                // A zero bonus skips the whole bracket group, which is how the accuracy, scope and
                // magazine rows show a bare value.
                if(nNumGr != 0)
                {
                	if(sprUnit != null)
	                {
                	    sprFrBracket.setPosition(sprUnit.getPosition().x + sprUnit.getTextureRect().size.width+2.f, fY);
	                    sprFrBracket.visit(gl);
	                }
                	else
	                {
	                	sprFrBracket.setPosition(lblaInfo.getPosition().x + nCiper*7+2.f, fY);
	                    sprFrBracket.visit(gl);
	                }
                	
                	if(sprSign != null)
	                {
                	    sprSign.setPosition(sprFrBracket.getPosition().x + 5.f, fY);
	                    sprSign.visit(gl);
	                    lblaInfoGr.setPosition(sprSign.getPosition().x + sprSign.getTextureRect().size.width + 2.f, fY);
	                    lblaInfoGr.setString(""+nNumGr);
	                    lblaInfoGr.visit(gl);
	                }
                	else
	                {
	                	lblaInfoGr.setPosition(sprFrBracket.getPosition().x + 5.f, fY);
		            	lblaInfoGr.setString(""+nNumGr);
		            	lblaInfoGr.visit(gl);
	                }
		            
                	if(sprUnitGr != null)
		            {
			            sprUnitGr.setPosition(lblaInfoGr.getPosition().x + nCiperGr*7, fY);
			            sprUnitGr.visit(gl);
			            sprBkBracket.setPosition(sprUnitGr.getPosition().x + sprUnitGr.getTextureRect().size.width+2.f, fY);
			            sprBkBracket.visit(gl);
		            }
                	else
	                {
	                	sprBkBracket.setPosition(lblaInfoGr.getPosition().x + nCiperGr*7, fY);
	                    sprBkBracket.visit(gl);
	                }
	           }
		   }
		}
		
		/**
		 * Base page: visit draws the highlighted tab and then the background, so subclasses call
		 * super.visit before their own content.
		 */
		class CMenu
		{
			CCSprite sprBtnOn;
			CCSprite sprBG;
			void visit(GL10 gl)
			{
				if(sprBtnOn != null)
					sprBtnOn.visit(gl);
				
				if(sprBG != null)
					sprBG.visit(gl);
			}

			void Init()
			{
			}
			
			void SetTouchBegin(MotionEvent event)
			{
			}
			
			void SetTouchMove(MotionEvent event)
			{
			}
			void SetTouchEnd(MotionEvent event)
			{
			}
			
			void FrameMove(float fElapsedTime)
		    {
		    }
			
			void onRestoreInstanceState(Bundle inState)
			{
			}
		    
			void onSaveInstanceState(Bundle outState)
			{
			}
		}
		
		/**
		 * Both dim tabs first, then the active page, which draws its bright tab over the matching
		 * dim one.
		 */
		void visit(GL10 gl)
		{
			for(int i = 0; i < 2; ++i)
				sprBtnOffs[i].visit(gl);
			
			if(activeMenu != null)
				activeMenu.visit(gl);
			
			sprLine.visit(gl);
			super.visit(gl);
		}
		
		/**
		 * An index outside 0..1 keeps the current page, since SetMenu ignores it.
		 */
		@Override
		void onRestoreInstanceState(Bundle outState)
		{
			SetMenu(outState.getInt("ActiveMyRoomMenu"));
		}
		
		/**
		 * Writes ActiveMenu 3, the same number as the my-room button, then lets the active page
		 * add its own values.
		 */
		void onSaveInstanceState(Bundle outState)
		{
			outState.putInt("ActiveMenu", 3);
			activeMenu.onSaveInstanceState(outState);
		}
		
		void SetMenu(int i)
		{
			switch(i)
			{
				case nBtnEquip: activeMenu = equipMenu; break;
				case nBtnStatus: activeMenu = statusMenu; break;
			}
		}
	}
	
	/**
	 * Item shop panel: three tabs switch between the point, card and bullet malls, and a CSpinCard
	 * plays the reveal after a card or bullet purchase. While the spin is active, touch begin and
	 * move are ignored so the malls cannot change under it.
	 */
	class CItemShop extends CSubMenu
	{
		/**
		 * Tab indices, used by SetMall and by the ActiveMall value each mall writes in
		 * onSaveInstanceState.
		 */
		static final int nBtnPoint = 0;
		static final int nBtnCard = 1;
		static final int nBtnBullet = 2;
		
	    CCSprite[] sprBtnOffs = new CCSprite[3];
	    CCColorLayer mask;
	    CCColorLayer card_mask;
	    CCSprite sprLine;
	    CCSprite sprMsgBase;
		CPointMall pointMall;
		CCardMall cardMall;
		CBulletMall bulletMall;
		CMall activeMall = null;
		CSpinCard spinCard = null;

		/**
		 * Card waiting for the activity's purchase answer. The card and bullet malls set it and
		 * ignore further taps until MenuLayer.SetItemBuy either runs ItemBuy, which clears it, or
		 * clears it directly.
		 */
		CCardIcon m_BuyItem = null;
		boolean bInit = false;
		
	    /**
	     * Creates the masks, tab sprites, message bar and the three malls, and opens the card
	     * mall. Tabs sit at x 362, 528 and 694, y 366.
	     */
	    void Init()
		{
	    	   if(bInit)
	    	   {
	    		   bInit = true;
	    	   }
			
			    mask = CCColorLayer.node(ccColor4B.ccc4(255, 255, 255, 255), 541, 375);
			    
			    mask.setPosition(259, height-454);
				
			    // Half-transparent black 120×170 rectangle, the size of one card, reused by
			    // CCardIconSet to dim unselected cards.
			    card_mask = CCColorLayer.node(ccColor4B.ccc4(0, 0, 0, 128), 120, 170);
			    
				sprBtnOffs[0] = CCSprite.sprite("sorce/menu/Itemshop_point_off.png");
				sprBtnOffs[0].setPosition(362, height-114);
				sprBtnOffs[1] = CCSprite.sprite("sorce/menu/Itemshop_card_off.png");
				sprBtnOffs[1].setPosition(528, height-114);
				sprBtnOffs[2] = CCSprite.sprite("sorce/menu/Itemshop_bullet_off.png");
				sprBtnOffs[2].setPosition(694, height-114);
				sprLine = CCSprite.sprite("sorce/menu/Itemshop_line.png");
				sprLine.setPosition(528, height-150);
				
				sprMsgBase = CCSprite.sprite("sorce/menu/Itemshop_mesage.png");
				sprMsgBase.setPosition(528, height-400);
				
				pointMall = new CPointMall();
				pointMall.Init();
				cardMall = new CCardMall();
				cardMall.Init();
				bulletMall = new CBulletMall();
				bulletMall.Init();
				activeMall = cardMall;
				
				spinCard = new CSpinCard();
				
				bInit = true;
		}
		
	   /**
	    * Called from GameStart; drops the malls and sprites and removes tab, line and message
	    * textures from the cache so Init reloads them.
	    */
	   void Release()
	   {
		   if(!bInit)
		   {
			   pointMall.Release();
		   }
			   pointMall = null;
			   
			   cardMall.Release();
			   cardMall = null;
			   
			   bulletMall.Release();
			   bulletMall = null;
			   
			   activeMall = null;
			   
			   mask = null;
				
			   card_mask = null;
			   
			   sprBtnOffs[0] = null;
			   CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/Itemshop_point_off.png");
			   sprBtnOffs[1] = null;
			   CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/Itemshop_card_off.png");
			   sprBtnOffs[2] = null;
			   CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/Itemshop_bullet_off.png");
			   sprLine = null;
			   CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/Itemshop_line.png");
			   
			   CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/Itemshop_mesage.png");
			   
			   bInit = false;
		}
		
		
		CItemShop()
		{
		}
		
		/**
		 * The spin card is ticked here as well; its FrameMove does nothing unless a spin is
		 * active.
		 */
		@Override
		void FrameMove(float fElapsedTime)
		{
			activeMall.FrameMove(fElapsedTime);
			spinCard.FrameMove(fElapsedTime);
		}
		
		/**
		 * Tabs and mall content are clipped to the panel by the stencil mask; the line, message
		 * bar and card caption are drawn unclipped afterwards, and the spin card last so it covers
		 * the rest.
		 */
		@Override
		void visit(GL10 gl)
		{
			gl.glEnable(GL10.GL_STENCIL_TEST);  // 스텐실 버퍼 사용
			gl.glStencilFunc(GL10.GL_NEVER, 0x1, 0x1);
			gl.glStencilOp(GL10.GL_INCR, GL10.GL_INCR, GL10.GL_INCR);
			
			mask.visit(gl);
			
			gl.glStencilFunc(GL10.GL_NOTEQUAL, 0x0, 0x1);
			gl.glStencilOp(GL10.GL_KEEP, GL10.GL_KEEP, GL10.GL_KEEP);
			sprBtnOffs[0].visit(gl);
			sprBtnOffs[1].visit(gl);
			sprBtnOffs[2].visit(gl);
			
			if(activeMall != null)
			    activeMall.visit(gl);
			
			gl.glDisable(GL10.GL_STENCIL_TEST);

			{
			    sprLine.visit(gl);
			    sprMsgBase.visit(gl);
			    
			    if(activeMall != null)
			        activeMall.DrawText(gl);
			}	
			
			spinCard.visit(gl);
			super.visit(gl);
		}
		
		
		/**
		 * An unknown ActiveMall value keeps the current mall before its own restore hook runs.
		 */
		@Override
		void onRestoreInstanceState(Bundle outState)
		{
			switch(outState.getInt("ActiveMall"))
			{
			case nBtnPoint: activeMall = pointMall; break;
			case nBtnCard: activeMall = cardMall; break;
			case nBtnBullet: activeMall = bulletMall; break;
			}
			
			activeMall.onRestoreInstanceState(outState);
		}
		
		void onSaveInstanceState(Bundle outState)
		{
			outState.putInt("ActiveMenu", 2);
			activeMall.onSaveInstanceState(outState);
		}
		
		/**
		 * Clears the selection on the newly active mall's current page, so returning to a tab
		 * shows no card highlighted, then plays the button sound and vibrates.
		 */
		void SetMall(int nMall)
		{
			switch(nMall)
			{
				case nBtnPoint: activeMall = pointMall; break;
				case nBtnCard: activeMall = cardMall; break;
				case nBtnBullet: activeMall = bulletMall; break;
			}
			
			if(activeMall != null && activeMall.activeCardSet != null)
			    activeMall.activeCardSet.selCard = null;
            
			float fVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if(UserInfo.bSoundState)
            {
               sound_pool.play(sound_button, fVolume, fVolume, 0, 0, 1.0f);
            }
            
            CVibratorManager.SetVibe(20);
		}
		
		/**
		 * The mall sees the touch before the tab test, so a tap on a tab reaches the old mall
		 * first and only then switches.
		 */
		@Override
		void SetTouchBegin(MotionEvent event)
	    {
			if(!spinCard.bActived)
			{
			    activeMall.SetTouchBegin(event);
			
				float fEventX = event.getX() * UserInfo.fScreenWidthScale;
		    	float fEventY = height-event.getY() * UserInfo.fScreenHeightScale;
		    	for(int i = 0; i < 3; ++i)
		    	{
			        float fhWidth  = sprBtnOffs[i].getTexture().getWidth()/2;
				    float fhHeight = sprBtnOffs[i].getTexture().getHeight()/2;
				    float fPosX = sprBtnOffs[i].getPosition().x;
				    float fPosY = sprBtnOffs[i].getPosition().y;
				   
				    if( fEventX > fPosX-fhWidth && fEventX < fPosX+fhWidth &&
					    fEventY > fPosY-fhHeight && fEventY < fPosY+fhHeight)
			        {
					    SetMall(i);
			        }
		    	}
			}
	    }
		
		@Override
		void SetTouchMove(MotionEvent event)
		{
			if(!spinCard.bActived)
				activeMall.SetTouchMove(event);
		}
		
		/**
		 * Touch end is forwarded even during a spin, so the mall clears its drag state.
		 */
		@Override
		void SetTouchEnd(MotionEvent event)
		{
			activeMall.SetTouchEnd(event);
		}
		
		/**
		 * Full-screen reveal: two textured quads spin about the vertical axis, slow down and stop,
		 * then the result texture is shown until the timer passes 6 s, when the activity is told
		 * the purchase finished.
		 */
		class CSpinCard
		{
			boolean bActived = false;
			float m_fCardAngle = 0;
		    float m_fTimer = 0;
		    float m_fLoopSpeed = 0;
		    CCTexture2D[] textures = new CCTexture2D[4];
		    /**
		     * transform_ is rebuilt on each draw and converted into transformGL_, a 4×4 matrix for
		     * glMultMatrixf.
		     */
		    float[] transformGL_;
			/** Affine transform */
			CGAffineTransform  transform_;
			
			FloatBuffer texCoords;
			FloatBuffer vertexes;
			FloatBuffer colors;
			
			CCColorLayer filter;
			
			CCLabelAtlas lblaCount = null;
			public CSpinCard()
			{
				lblaCount = CCLabelAtlas.label("",  "sorce/menu/EQ_font_nomal.png", 7, 10, '0');
				lblaCount.setAnchorPoint(0, 0.5f);
				
				transformGL_         = new float[16];
		        transform_           = CGAffineTransform.identity();
		        texCoords   = BufferProvider.createFloatBuffer(4*2);
		        vertexes    = BufferProvider.createFloatBuffer(12);
		        colors      = BufferProvider.createFloatBuffer(4*4);
		        
		        colors.put(1).put(1).put(1).put(1);
		        colors.put(1).put(1).put(1).put(1);
		        colors.put(1).put(1).put(1).put(1);
		        colors.put(1).put(1).put(1).put(1);
		        colors.position(0);
		        
		        // A 120×170 quad centred at the origin, stored as a triangle strip in the order
		        // top-left, bottom-left, top-right, bottom-right, with opaque white vertex colours
		        // so texture colours pass through unchanged.
		        vertexes.position(0);

			    vertexes.put(-60);
			    vertexes.put(85);
                vertexes.put(0);
                
                vertexes.put(-60);
                vertexes.put(-85);
                vertexes.put(0);
                
                vertexes.put(60);
                vertexes.put(85);
                vertexes.put(0);
                
                vertexes.put(60);
                vertexes.put(-85);
                vertexes.put(0);
            
			    // Rewinds for glVertexPointer. The texture coordinates below use absolute-index
			    // puts, which leave the position at 0, and span u 0..240/256 and v 0..170/256 of
			    // the bound texture.
			    vertexes.position(0);
		        
			    //Left Top
			    texCoords.put(0, 0);
			    texCoords.put(1, 0);
			    
			    texCoords.put(2, 0);
			    texCoords.put(3, 170.0f/256.0f);
			    
			    texCoords.put(4, 240/256.0f);
			    texCoords.put(5, 0f);
			    
			    texCoords.put(6, 240/256.0f);
			    texCoords.put(7, 170.0f/256.0f);
			    
			    textures[0] = null;
			    textures[1] = null;
			    textures[2] = null;
			    textures[3] = null;
			    // Dimming layer over the whole 800×480 design area.
			    filter = CCColorLayer.node(ccColor4B.ccc4(0, 0, 0, 128), width, height);
			}
			
			/**
			 * Timeline: 0–2 s accelerates by 720 degrees per second each second up to 720 deg/s,
			 * reached at 1 s; 2–4 s decelerates by 360 deg/s per second to a floor of 90 deg/s,
			 * reached at 3.75 s; 4–6 s changes nothing here while visit shows the result; after 6
			 * s it resets nSelectedRnd, ends the spin and posts m_ItemBuyCompleteHandler.
			 */
			public void FrameMove(float fElapsedTime)
			{
				final float fEndTime = 6.0f;
				final float fCardStopTime = 2.0f;
				final float fMaxSpeed = 720.0f;
				final float fDecelSpeed = fMaxSpeed / fCardStopTime;
				
				final float fCardStartTime = fEndTime - fCardStopTime;
				final float fMinSpeed = fMaxSpeed / 1.0f * 0.125f;
				
				if(bActived)
				{
				    m_fTimer += fElapsedTime;
				    
				    if(m_fTimer < fCardStopTime)
					{
					    //카드를 회전시킨다.
					    m_fLoopSpeed += fElapsedTime * fMaxSpeed;
					    if(m_fLoopSpeed >= fMaxSpeed)
						    m_fLoopSpeed = fMaxSpeed;
					    
					    //각도반복
					    m_fCardAngle += (m_fLoopSpeed * fElapsedTime);
					    if(m_fCardAngle >= 360)
					    {
					    	m_fCardAngle -= 360;
					    }
					}
				    else if(m_fTimer >= fCardStopTime && m_fTimer < fCardStartTime)
				    {
				        //속도감소
				    	m_fLoopSpeed -= fElapsedTime * fDecelSpeed;
				        if(m_fLoopSpeed <= fMinSpeed)
				        	m_fLoopSpeed = fMinSpeed;
				        
				        //각도반복
				        m_fCardAngle += (m_fLoopSpeed * fElapsedTime);
				        if(m_fCardAngle >= 360)
				        {
				        	m_fCardAngle -= 360;
				        }
				        
				        // Just after a wrap the angle is no larger than one frame's step; at 90
				        // deg/s and 60 frames per second that step is 1.5 degrees, and the angle
				        // keeps being reset to 0 while the step stays at least as large as the
				        // angle.
				        if(m_fCardAngle <= (m_fLoopSpeed*fElapsedTime) &&
				          m_fLoopSpeed <= fMinSpeed)
				          {
				        	  m_fCardAngle = 0;
				          }
				    }
					else if(m_fTimer > fEndTime)
					{
						m_itemshopSelect.bulletMall.nSelectedRnd = -1;
					    bActived = false;
					    
					    CoupleBreakerActivity activity = (CoupleBreakerActivity)CCDirector.sharedDirector().getActivity();
				        activity.m_ItemBuyCompleteHandler.sendMessage(activity.m_ItemBuyCompleteHandler.obtainMessage());
					}
				}
			}
			
			/**
			 * Starts a spin from rest and plays the card-spin sound if sound is on; callers set
			 * textures first.
			 */
			public void SetActive()
			{
				bActived = true;
				m_fTimer = 0.0f;
				m_fLoopSpeed = 0.0f;
				m_fCardAngle = 0;
				
				float fVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	            if(UserInfo.bSoundState)
	            {
	               sound_pool.play(sound_cardspin, fVolume, fVolume, 0, 0, 1.0f);
	            }
			}

			/**
			 * Maps arguments to draw slots: 0 front and 1 back during the spin, 2 and 3 for the
			 * result shown after 4 s.
			 */
			public void SetTextures(CCTexture2D tex, CCTexture2D tex2, CCTexture2D texBack, CCTexture2D texFront)
			{
			    textures[0] = texFront;
			    textures[1] = texBack;
			    textures[2] = tex;
			    textures[3] = tex2;
			}
			
			/**
			 * Two passes. Before 4 s pass 0 draws textures[0] at the current angle and pass 1
			 * draws textures[1] turned a further 180 degrees; back-face culling hides whichever
			 * faces away, so the card shows front and back alternately. Each pass draws the 50%
			 * black filter before its quad, so the menu behind ends at 25% brightness.
			 */
			public void visit(GL10 gl)
			{
				if(bActived)
				{
				for(int i = 0; i < 2; ++i)
				{
					filter.visit(gl);
					
					gl.glPushMatrix();
					
					transform_.setToIdentity();
					
				    transform_.translate(width/2, height/2);
			        transform_.scale(1, 1);
			        
			        CGAffineTransform.CGAffineToGL(transform_, transformGL_);
					
			        gl.glMultMatrixf(transformGL_, 0);
				
			        // After 4 s pass 0 shows textures[2]; pass 1 shows textures[3] shifted 20 px
			        // right and scaled in y by its height over 170 when set, otherwise textures[2]
			        // again at the same place. Both callers in this class pass null for the second
			        // texture, so the fallback branch is the one that runs.
			        if(m_fTimer >= 4.0f)
			        {
			        	if(textures[i+2] != null)
			        	{
			                gl.glRotatef(0, 0, 1, 0);
			                if(i == 1)
			                {
			                	gl.glTranslatef(20.f, 0.0f, 0.0f);
			                }
			                
			                gl.glScalef(1.0f, textures[i+2].getHeight()/(float)(170), 1.0f);
			        		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[i+2].name());
			        	}
	        	        else
			        	{
	        	        	gl.glRotatef(0, 0, 1, 0);
	        	        	gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[2].name());
	        	        }
			        }
			        else
			        {
			            gl.glRotatef(m_fCardAngle+i*180, 0, 1, 0);
			            gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[i].name());
			        }
			        
					gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexes);
				    gl.glColorPointer(4, GL10.GL_FLOAT, 0, colors);
				    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
	        	    
	        	    gl.glEnable(GL10.GL_CULL_FACE);
	        	    gl.glCullFace(GL10.GL_BACK);
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
					
					gl.glDisable(GL10.GL_CULL_FACE);
					
					gl.glPopMatrix();
				}
				
				// Prints the bullet count won only while the item shop and its bullet mall are on
				// screen and a count is set; FrameMove resets the count to -1 when the spin ends.
				if(m_fTimer >= 4.0f && m_activeSubMenu == m_itemshopSelect && m_itemshopSelect.activeMall == m_itemshopSelect.bulletMall &&
						m_itemshopSelect.bulletMall.nSelectedRnd != -1)
				{
					lblaCount.setString(m_itemshopSelect.bulletMall.nSelectedRnd+"");
					lblaCount.setPosition(width/2 + 25, height/2 - 25);
					lblaCount.visit(gl);
				}
				}
			}
		}
		
	    /**
	     * One purchasable card: m_nIndex selects the item or bullet type, and the card and bullet
	     * malls compare m_nPrice with UserInfo.nOneKillPoint before buying.
	     */
	    class CCardIcon
		{
	    	int m_nIndex = 0;
	    	int m_nPrice = 0;
	    	
		    CCSprite sprCard = null;
		    
		    public CCardIcon(String strPath, int nIndex, int nPrice)
		    {
		    	m_nIndex = nIndex;
		    	m_nPrice = nPrice;
		    	sprCard = CCSprite.sprite(strPath);
		    }
		    
		    public void SetPosition(float fX, float fY)
		    {
			    sprCard.setPosition(fX, fY);
		    }
		    
		    public void visit(GL10 gl)
		    {
		    	sprCard.visit(gl);
		    }
		}
	    
	    /**
	     * One page of up to three cards with its own page-light sprite; fPosX/fPosY is the page's
	     * base position before scrolling.
	     */
	    class CCardIconSet
	    {
	    	CCardIcon selCard;
	    	List<CCardIcon> listCards = new LinkedList<CCardIcon>();
	    	CCSprite sprLight = null;
	    	float fPosX;
	    	float fPosY;
	    	public CCardIconSet(float fX, float fY)
	    	{
	    		fPosX = fX;
	    		fPosY = fY;
	    		
	    		sprLight = CCSprite.sprite("sorce/menu/menu_page_light.png");
	    	}
	    	
	    	void PushCard(CCardIcon card)
	    	{
	    		listCards.add(card);
	    	}
	    	
	    	int GetCardCount()
	    	{
	    		return listCards.size();
	    	}
	    	
	    	/**
	    	 * Cards are 127 px apart from the page base plus the mall scroll. Example: the first
	    	 * page at x 398 puts its cards at 398, 525 and 652 with no scroll.
	    	 */
	    	void SetPosition(float fX, float fY)
	    	{
	    		int n = listCards.size();
	    		for(int i = 0; i < n; ++i)
	    		{
	    			listCards.get(i).SetPosition(fPosX + fX + i*127, fPosY + fY);
	    		}
	    	}
	    	
	    	void SetLightPosition(float fX, float fY)
	    	{
	    	    sprLight.setPosition(fX, fY);
	    	}
	    	
	    	void visit(GL10 gl)
	    	{
	    		int n = listCards.size();
	    		for(int i = 0; i < n; ++i)
	    		{
	    			CCardIcon obj = listCards.get(i);
	    			obj.visit(gl);
	    			
	    			// darken every card except the selected one
	    			if(obj != selCard)
	    			{
	    				// The colour layer is positioned by its lower-left corner, so it is moved
	    				// to the card centre minus half the texture size to cover the card.
	    				card_mask.setPosition(obj.sprCard.getPosition().x - obj.sprCard.getTexture().getWidth()/2,
	    						              obj.sprCard.getPosition().y - obj.sprCard.getTexture().getHeight()/2);
			    		
	    				card_mask.visit(gl);
	    			}
	    		}
	    	}
	    	
	    	void visitLight(GL10 gl)
	    	{
	    		sprLight.visit(gl);
	    	}
	    }
	    
		/**
		 * Base of the three malls: a horizontally paged list of card pages. Drags move fScrollX
		 * directly; on release SetTouchEnd picks a neighbouring page as TargetSet, and FrameMove
		 * slides fScrollX to it and makes it activeCardSet on arrival.
		 */
		class CMall
		{
		    /**
		     * Page currently shown: its light is drawn, its cards take taps, and its selCard picks
		     * the caption in DrawText.
		     */
		    CCardIconSet activeCardSet;
			
			float fScrollX = 0;
			float fOrgScrollX = 0;
			/**
			 * Holds only the last move's delta; its sign alone decides the page change in
			 * SetTouchEnd.
			 */
			float fScrollOffSet = 0;
			CCardIconSet TargetSet = null;
			boolean m_bTouched = false;
			
			/**
			 * listCard and listText are filled in step by the subclasses, so the caption for card
			 * i is listText.get(i).
			 */
			List<CCardIcon> listCard = new LinkedList<CCardIcon>();
			LinkedList<CCardIconSet> listCardSet = new LinkedList<CCardIconSet>();
			
			List<CCSprite> listPageDark = new LinkedList<CCSprite>();
			LinkedList<CCLabel> listText = new LinkedList<CCLabel>();
			
			public CMall()
			{
			}
			
			/**
			 * Page positions are recomputed from fScrollX before each page is drawn, so the card
			 * positions the touch tests read are those of the last drawn frame.
			 */
			public void visit(GL10 gl)
			{
				sprBtnOn.visit(gl);
				
				int n = listPageDark.size();
				for(int i = 0; i < n; ++i)
					listPageDark.get(i).visit(gl);

				n = listCardSet.size();
				for(int i = 0; i < n; ++i)
		        {
					listCardSet.get(i).SetPosition(fScrollX, 0);
		        	listCardSet.get(i).visit(gl);
		        }
			    activeCardSet.visitLight(gl);
			}
			
			public void ItemBuy()
			{
			}
			
			/**
			 * While a spin runs the target is locked to the current page. When not dragging,
			 * fScrollX moves toward -(TargetSet.fPosX - first page fPosX) at 2000 px/s. Example:
			 * page 1 is at 541 + 385 = 926 and page 0 at 398, so the target is -528; at 60 frames
			 * per second the step is about 33 px.
			 */
			public void FrameMove(float fElapsedTime)
			{
				if(spinCard.bActived)
				{
					TargetSet = activeCardSet;
				}
				
			    if(!m_bTouched)
			    {
			    	float fTargetX = 0;
			    	if(TargetSet != null)
			    	    fTargetX = -(TargetSet.fPosX - listCardSet.getFirst().fPosX);
			    	
			    	float fMoveX = fTargetX-fScrollX;
			    	float fSpeed = 2000.0f * fElapsedTime;
			    	
			    	if(Math.abs(fMoveX) <= fSpeed)
			    	{
			    		fScrollX = fTargetX;
			    		activeCardSet  = TargetSet; 
			    	}
			    	else
			    	{
			            if(fMoveX < 0)
			            	fScrollX -= fSpeed;
			            else
			            	fScrollX += fSpeed;
			    	}
			    }
			}
			
			/**
			 * Draws only the caption of the selected card on the current page; nothing when no
			 * card is selected.
			 */
			public void DrawText(GL10 gl)
			{
				int n = listCard.size();
				for(int i = 0; i < n; ++i)
				{
					CCardIcon obj = listCard.get(i);
					
					if(activeCardSet.selCard == obj)
					    listText.get(i).visit(gl);
				}
			}
			
			/**
			 * Starts a drag and selects the card under the touch on the current page. The
			 * subclasses check for a tap on the already selected card before calling this, so a
			 * first tap selects and a second tap buys.
			 */
			void SetTouchBegin(MotionEvent event)
		    {
				if(isInArea(event.getX() * UserInfo.fScreenWidthScale, event.getY() * UserInfo.fScreenHeightScale))
				{
				    m_bTouched = true;
				    fOrgScrollX = event.getX() * UserInfo.fScreenWidthScale;
				    
					if(activeCardSet != null)
				    {
					    int n = activeCardSet.listCards.size();
					    for(int i = 0; i < n; ++i)
					    {
						    CCardIcon obj = activeCardSet.listCards.get(i);
					        float fX = obj.sprCard.getPosition().x;
						    float fY = obj.sprCard.getPosition().y;
						    float fhWidth  = obj.sprCard.getTexture().getWidth()/2;
						    float fhHeight = obj.sprCard.getTexture().getHeight()/2;
						    float eventY = height-event.getY() * UserInfo.fScreenHeightScale;
						    if( event.getX() * UserInfo.fScreenWidthScale > fX-fhWidth && event.getX() * UserInfo.fScreenWidthScale < fX+fhWidth &&
							    eventY > fY-fhHeight && eventY < fY+fhHeight)
					        {
							    activeCardSet.selCard = obj;
					        }
					    }
				    }
				}
		    }
			void SetTouchMove(MotionEvent event)
			{
				float fMoveX = event.getX() * UserInfo.fScreenWidthScale;
				
				if(m_bTouched)
				{
					fScrollX += (fMoveX - fOrgScrollX);
					fScrollOffSet = fMoveX - fOrgScrollX;
					
					fOrgScrollX = fMoveX;
				}
			}
			/**
			 * A positive last delta (finger moving right) targets the previous page and a negative
			 * one the next, clearing the selection on the page being left; no delta or no
			 * neighbour keeps the current page.
			 */
			void SetTouchEnd(MotionEvent event)
			{
				int n = listCardSet.size();
				for(int i = 0; i < n; ++i)
				{
					if(activeCardSet == listCardSet.get(i))
					{
						if(fScrollOffSet > 0 && i > 0)
						{
							TargetSet = listCardSet.get(i-1);
							activeCardSet.selCard = null;
						}
						else if(fScrollOffSet < 0 && i < listCardSet.size()-1)
						{
							TargetSet = listCardSet.get(i+1);
							activeCardSet.selCard = null;
						}
						else
						{
						    TargetSet = activeCardSet;
						}
					}
				}
				
				fScrollOffSet = 0;
				m_bTouched = false;
			}
			
			void onRestoreInstanceState(Bundle outState)
			{
			}
			
			void onSaveInstanceState(Bundle outState)
			{
			}
			
			/**
			 * Bright tab sprite drawn by visit over the dim tab; set by each subclass's Init,
			 * which must run before visit.
			 */
			CCSprite sprBtnOn;
			
			// groups the cards three to a page, with one page marker per page
			protected void InitCardSet()
			{
				// Example: six cards give two pages at x 398 and 926; eight give three pages
				// holding 3, 3 and 2 cards, the third at 2*541 + 385 = 1467.
				listCardSet.add(new CCardIconSet(398, height-280));
		    	listPageDark.add(CCSprite.sprite("sorce/menu/menu_page_dark.png"));
		    	
		    	CCardIconSet set = listCardSet.getLast();
		    	
		    	int n = listCard.size();
			    for(int i = 0; i < n; ++i)
			    {
			    	if(set.GetCardCount() == 3)
			    	{
			    		listCardSet.add(new CCardIconSet(listCardSet.size()*541+385, height-280));
			    		listPageDark.add(CCSprite.sprite("sorce/menu/menu_page_dark.png"));
			    		
			    		set = listCardSet.getLast();
			    	}
			    	
			    	set.PushCard(listCard.get(i));
			    }
				
				// Markers are 20 px apart and centred on x 528: two pages put them at 508 and 528,
				// three at 498, 518 and 538. Each page's light is placed on its own marker.
				n = listPageDark.size();
				for(int i = 0; i < n; ++i)
				{
					float fCenter = 528;
	            	float fOrg = fCenter - listPageDark.size()*10;
	            	
					listPageDark.get(i).setPosition(fOrg + i*20,
						                            height-170);
					
					listCardSet.get(i).SetLightPosition(listPageDark.get(i).getPosition().x, listPageDark.get(i).getPosition().y);
				}
				
				activeCardSet = listCardSet.getFirst();
				TargetSet     = activeCardSet;
			}
		}
		
		/**
		 * Point packages: a tap on the selected card asks the activity to confirm, and after
		 * confirmation SetPointBuy reaches PointBuy, which posts m_PointBuyHandler.
		 */
		class CPointMall extends CMall
		{
			public CPointMall()
			{
				super();
			}

			void PointBuy()
			{
				CoupleBreakerActivity activity = (CoupleBreakerActivity)CCDirector.sharedDirector().getActivity();
		        activity.m_PointBuyHandler.sendMessage(activity.m_PointBuyHandler.obtainMessage());
			}
			
			void Init()
			{
			    sprBtnOn = CCSprite.sprite("sorce/menu/Itemshop_point_on.png");
			    sprBtnOn.setPosition(362, height-114);
			    
			    listText.add(CCLabel.makeLabel("1000"+ CCDirector.sharedDirector().getActivity().getString(R.string.point_buy), "", 16));
			    listCard.add(new CCardIcon("sorce/menu/POINT_CHARGE_1.png", 0, 1000));
			    listText.add(CCLabel.makeLabel("7000"+ CCDirector.sharedDirector().getActivity().getString(R.string.point_buy), "", 16));
			    listCard.add(new CCardIcon("sorce/menu/POINT_CHARGE_2.png", 1, 5000));
			    listText.add(CCLabel.makeLabel("16000"+ CCDirector.sharedDirector().getActivity().getString(R.string.point_buy), "", 16));
			    listCard.add(new CCardIcon("sorce/menu/POINT_CHARGE_3.png", 2, 10000));
			    listText.add(CCLabel.makeLabel("25000"+ CCDirector.sharedDirector().getActivity().getString(R.string.point_buy), "", 16));
			    listCard.add(new CCardIcon("sorce/menu/POINT_CHARGE_4.png", 3, 15000));
			    listText.add(CCLabel.makeLabel("35000"+ CCDirector.sharedDirector().getActivity().getString(R.string.point_buy), "", 16));
			    listCard.add(new CCardIcon("sorce/menu/POINT_CHARGE_5.png", 4, 20000));
			    listText.add(CCLabel.makeLabel("60000"+ CCDirector.sharedDirector().getActivity().getString(R.string.point_buy), "", 16));
			    listCard.add(new CCardIcon("sorce/menu/POINT_CHARGE_6.png", 5, 30000));
			    
			    InitCardSet();
			    
			    int n = listText.size();
			    for(int i = 0; i < n; ++i)
			    {
			    	listText.get(i).setAnchorPoint(0.5f, 0.5f);
			    	listText.get(i).setPosition(521, height-398);
			    }
			}
			
			void Release()
			{
				sprBtnOn = null;
				CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/Itemshop_point_on.png");
				listCard.clear();
				CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/POINT_CHARGE_1.png");
				CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/POINT_CHARGE_2.png");
				CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/POINT_CHARGE_3.png");
				CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/POINT_CHARGE_4.png");
				CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/POINT_CHARGE_5.png");
				CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/POINT_CHARGE_6.png");
				listCardSet.clear();
				listPageDark.clear();
				CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/menu_page_dark.png");
				CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/menu_page_light.png");
			}	
			
			public void FrameMove(float fElapsedTime)
			{
				super.FrameMove(fElapsedTime);
			}
			public void visit(GL10 gl)
			{
				super.visit(gl);
			}
			@Override
			public void ItemBuy()
			{
				super.ItemBuy();
			}
			
			@Override
			void onRestoreInstanceState(Bundle outState)
			{
			}
			
			@Override
			void onSaveInstanceState(Bundle outState)
			{
				outState.putInt("ActiveMall", 0);
			}
			
			 @Override
			 void SetTouchBegin(MotionEvent event)
			 {
				 float fEventX = event.getX() * UserInfo.fScreenWidthScale;
				 float fEventY = height-event.getY() * UserInfo.fScreenHeightScale;
				 // The tap box is ±60 by ±85 around the card centre, half the card size. A tap on
				 // the selected card stores page*3 + position in UserInfo.nSelectBuyCash; the
				 // third card on the second page gives 1*3 + 2 = 5, matching its index in
				 // listCard.
				 List<CCardIcon> listCards = activeCardSet.listCards;
			     int n = listCards.size();
			     for(int i = 0; i < n; ++i)
				 {
				     CCardIcon obj = listCards.get(i);
				     float fX = obj.sprCard.getPosition().x;
					 float fY = obj.sprCard.getPosition().y;
					 
					 if(Math.abs(fEventX-fX) <= 60 && Math.abs(fEventY-fY) <= 85)
				     {
					     if(obj == activeCardSet.selCard)
					     {
					    	 int m = listCardSet.size();
						     for(int j = 0; j < m; ++j)
						     {
						     	if(activeCardSet == listCardSet.get(j))
						     	{
						     		UserInfo.nSelectBuyCash = j*3+i;
						     		CoupleBreakerActivity activity = (CoupleBreakerActivity)CCDirector.sharedDirector().getActivity();
						     		activity.m_PointBuyConfirmHandler.sendMessage(activity.m_PointBuyConfirmHandler.obtainMessage());
						     		
						     		break;
						     	}
						      }
					     }
				     }
				 }
			     
				 super.SetTouchBegin(event);
			 }
			 @Override
			 void SetTouchMove(MotionEvent event)
			 {
				 super.SetTouchMove(event);
			 }
			 @Override
			 void SetTouchEnd(MotionEvent event)
			 {
			     super.SetTouchEnd(event);
			 }
		}
    	/**
    	 * Bullet packs: a confirmed purchase spends points, adds a random number of bullets of the
    	 * chosen type and plays the spin with that type's card.
    	 */
    	class CBulletMall extends CMall
    	{
    		public CBulletMall()
    		{
    			super();
    		}
    		
    		/**
    		 * Bullets won by the last purchase, shown by CSpinCard during its reveal; -1 means
    		 * none.
    		 */
    		int nSelectedRnd = -1;
    		
    		CCSprite[] texFronts = new CCSprite[6];
    		CCSprite[] texBacks = new CCSprite[6];
    		CCSprite[] texItems = new CCSprite[6];
		    void Init()
			{
		    	sprBtnOn = CCSprite.sprite("sorce/menu/Itemshop_bullet_on.png");
		    	sprBtnOn.setPosition(694, height-114);
		    	
			    listText.add(CCLabel.makeLabel(CCDirector.sharedDirector().getActivity().getString(R.string.metal_bullet), "", 16));
			    listCard.add(new CCardIcon("sorce/menu/CARD_BULLET_1.png", 0, 50));
			    listText.add(CCLabel.makeLabel(CCDirector.sharedDirector().getActivity().getString(R.string.fullmetal_bullet), "", 16));
			    listCard.add(new CCardIcon("sorce/menu/CARD_BULLET_2.png", 1, 100));
			    listText.add(CCLabel.makeLabel(CCDirector.sharedDirector().getActivity().getString(R.string.Duralumin_bullet), "", 16));
			    listCard.add(new CCardIcon("sorce/menu/CARD_BULLET_3.png", 2, 150));
			    listText.add(CCLabel.makeLabel(CCDirector.sharedDirector().getActivity().getString(R.string.Gold_bullet), "", 16));
			    listCard.add(new CCardIcon("sorce/menu/CARD_BULLET_4.png", 3, 200));
			    listText.add(CCLabel.makeLabel(CCDirector.sharedDirector().getActivity().getString(R.string.silver_bullet), "", 16));
			    listCard.add(new CCardIcon("sorce/menu/CARD_BULLET_5.png", 4, 250));
			    listText.add(CCLabel.makeLabel(CCDirector.sharedDirector().getActivity().getString(R.string.mithril_bullet), "", 16));
			    listCard.add(new CCardIcon("sorce/menu/CARD_BULLET_6.png", 5, 300));

			    int n = listText.size();
			    for(int i = 0; i < n; ++i)
			    {
			    	listText.get(i).setAnchorPoint(0.5f, 0.5f);
			    	listText.get(i).setPosition(521, height-398);
			    }
			   
			    //Ready for Card Set
			    for(int i = 0; i < 6; ++i)
			    {
			    	texFronts[i] = CCSprite.sprite("sorce/menu/CARD_OPEN_B_"+(i+1)+".png");
			    	texItems[i] = CCSprite.sprite("sorce/menu/CARD_OPEN_B_"+(i+1)+".png");
			    	texBacks[i] = CCSprite.sprite("sorce/menu/CARD_BULLET_"+(i+1)+".png");
			    }
			    
			    InitCardSet();
			}
		    
		    void Release()
		    {
		    	CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/Itemshop_bullet_on.png");
				
		    	CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/CARD_BULLET_1.png");
		    	CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/CARD_BULLET_2.png");
		    	CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/CARD_BULLET_3.png");
		    	CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/CARD_BULLET_4.png");
		    	CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/CARD_BULLET_5.png");
		    	CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/CARD_BULLET_6.png");
		    	
		   	    for(int i = 0; i < 6; ++i)
		   	    {
		   	    	CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/CARD_OPEN_B_"+(i+1)+".png");
		   	    	CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/CARD_BULLET_"+(i+1)+".png");
		   	    }
		    }
		    
		    @Override
		    void onRestoreInstanceState(Bundle outState)
		    {
		    }
			
			@Override
			void onSaveInstanceState(Bundle outState)
			{
				outState.putInt("ActiveMall", 2);
			}
    		
			/**
			 * Ignored while a purchase is pending. A tap on the selected card starts a purchase
			 * when nOneKillPoint covers its price and otherwise posts m_NotEnoughOPHandler; the
			 * base class then handles drag and selection.
			 */
			@Override
		    void SetTouchBegin(MotionEvent event)
		    {
				if(m_BuyItem == null)
				{
				    float fEventX = event.getX() * UserInfo.fScreenWidthScale;
				    float fEventY = height-event.getY() * UserInfo.fScreenHeightScale;
				    List<CCardIcon> listCards = activeCardSet.listCards;
			        int n = listCards.size();
			        for(int i = 0; i < n; ++i)
				    {
				        CCardIcon obj = listCards.get(i);
				        float fX = obj.sprCard.getPosition().x;
					    float fY = obj.sprCard.getPosition().y;
					    
			            if(Math.abs(fEventX-fX) <= 60 && Math.abs(fEventY-fY) <= 85)
				        {
					        if(obj == activeCardSet.selCard)
					        {
					        	 if(UserInfo.nOneKillPoint >= obj.m_nPrice)
					        	 {
					        		 m_BuyItem = obj;
					        		 CoupleBreakerActivity activity = (CoupleBreakerActivity)CCDirector.sharedDirector().getActivity();
									 activity.m_ItemBuyHandler.sendMessage(activity.m_ItemBuyHandler.obtainMessage());
					        	 }
					        	 else
					        	 {
					        		CoupleBreakerActivity activity = (CoupleBreakerActivity)CCDirector.sharedDirector().getActivity();
								    activity.m_NotEnoughOPHandler.sendMessage(activity.m_NotEnoughOPHandler.obtainMessage());
					        	 }
					        }
				        }
				    }
			    	
			        super.SetTouchBegin(event);
				}
		   }
			void BuyItem(int nIndex)
			{
			}
			
			@Override
		    public void visit(GL10 gl)
		    {
				super.visit(gl);
		    }
			
			/**
			 * Runs when the activity confirms. Math.random()*6 truncated gives 0..5. Points are
			 * subtracted, the bullets added and the data saved before m_BuyItem is cleared, and
			 * the spin alternates the item picture with the card back before showing the item
			 * picture.
			 */
			@Override
			public void ItemBuy()
			{
				if(m_BuyItem != null)
				{
					texFronts[m_BuyItem.m_nIndex].getTexture();
					CCTexture2D texBack = texBacks[m_BuyItem.m_nIndex].getTexture();
					// 5 to 10 bullets
					nSelectedRnd = ((int)(Math.random()*6))+5;
					UserInfo.nOneKillPoint -= m_BuyItem.m_nPrice;
					spinCard.SetTextures(texItems[m_BuyItem.m_nIndex].getTexture(), null, texBack, texItems[m_BuyItem.m_nIndex].getTexture());
					spinCard.SetActive();
					UserInfo.addBullet(m_BuyItem.m_nIndex, nSelectedRnd);
					UserInfo.FileSave();
					m_BuyItem = null;
				}
			}
		}
    	
    	/**
    	 * Equipment cards: rifles of three grades and five kinds of parts. Each card grants a
    	 * random item the player does not own yet, and a card whose whole group is owned is marked
    	 * sold out.
    	 */
    	class CCardMall extends CMall
    	{
    		/**
    		 * Card art indexed by card number 0..7: front and back faces for the spin.
    		 */
    		CCSprite[] texFronts = new CCSprite[8];
    		CCSprite[] texBacks = new CCSprite[8];
    		/**
    		 * Result pictures: slot 0 unused, 1..15 rifles in three groups of five, and 16..45 six
    		 * pictures each for scope, barrel, muzzle, magazine and stock.
    		 */
    		CCSprite[] texItems = new CCSprite[46];
    		
    		public CCardMall()
    		{
    			super();
    		}
    		
		    public int RandItem(List<Integer> listRand)
		    {
		    	return 0;
		    }
    		
		    void Init()
			{
		    	sprBtnOn = CCSprite.sprite("sorce/menu/Itemshop_card_on.png");
		    	sprBtnOn.setPosition(528, height-114);
		    	
		    	listText.add(CCLabel.makeLabel(CCDirector.sharedDirector().getActivity().getString(R.string.fullmetal_rifle_card), "", 16));
			    listCard.add(new CCardIcon("sorce/menu/Fullmetal_back.png", 0, 2500));
			    listText.add(CCLabel.makeLabel(CCDirector.sharedDirector().getActivity().getString(R.string.siver_rifle_card), "", 16));
			    listCard.add(new CCardIcon("sorce/menu/Silver_back.png", 1, 5500));
			    listText.add(CCLabel.makeLabel(CCDirector.sharedDirector().getActivity().getString(R.string.mithril_rifle_card), "", 16));
			    listCard.add(new CCardIcon("sorce/menu/Mithril_back.png", 2, 11000));
			    listText.add(CCLabel.makeLabel(CCDirector.sharedDirector().getActivity().getString(R.string.scope_card), "", 16));
			    listCard.add(new CCardIcon("sorce/menu/Scope_back.png", 3, 2250));
			    listText.add(CCLabel.makeLabel(CCDirector.sharedDirector().getActivity().getString(R.string.gun_barrel_card), "", 16));
			    listCard.add(new CCardIcon("sorce/menu/Gunbarrel_back.png", 4, 1100));
			    listText.add(CCLabel.makeLabel(CCDirector.sharedDirector().getActivity().getString(R.string.Muzzle_Brakes_card), "", 16));
			    listCard.add(new CCardIcon("sorce/menu/Muzzle_back.png", 5, 1100));
			    listText.add(CCLabel.makeLabel(CCDirector.sharedDirector().getActivity().getString(R.string.magazine_card), "", 16));
			    listCard.add(new CCardIcon("sorce/menu/Magazine_back.png", 6, 2150));
			    listText.add(CCLabel.makeLabel(CCDirector.sharedDirector().getActivity().getString(R.string.gun_stock_card), "", 16));
			    listCard.add(new CCardIcon("sorce/menu/Gunstock_back.png", 7, 2200));
			    
			    int n = listText.size();
			    for(int i = 0; i < n; ++i)
			    {
			    	listText.get(i).setAnchorPoint(0.5f, 0.5f);
			    	listText.get(i).setPosition(521, height-398);
			    }
		    	
		    	texFronts[0] = new CCSprite("sorce/menu/Fullmetal_Front.png");
		    	texFronts[1] = new CCSprite("sorce/menu/Silver_Front.png");
		    	texFronts[2] = new CCSprite("sorce/menu/Mithril_Front.png");
		    	texFronts[3] = new CCSprite("sorce/menu/Scope_Front.png");
		    	texFronts[4] = new CCSprite("sorce/menu/Gunbarrel_Front.png");
		    	texFronts[5] = new CCSprite("sorce/menu/Muzzle_Front.png");
                texFronts[6] = new CCSprite("sorce/menu/Magazine_Front.png");
                texFronts[7] = new CCSprite("sorce/menu/Gunstock_Front.png");
		    	
                texBacks[0] = new CCSprite("sorce/menu/Fullmetal_back.png");
                texBacks[1] = new CCSprite("sorce/menu/Silver_back.png");
                texBacks[2] = new CCSprite("sorce/menu/Mithril_back.png");
                texBacks[3] = new CCSprite("sorce/menu/Scope_back.png");
                texBacks[4] = new CCSprite("sorce/menu/Gunbarrel_back.png");
                texBacks[5] = new CCSprite("sorce/menu/Muzzle_back.png");
                texBacks[6] = new CCSprite("sorce/menu/Magazine_back.png");
                texBacks[7] = new CCSprite("sorce/menu/Gunstock_back.png");
                
		    	// SetRifle fills the grade lists GetRandomRifle draws from along with the texItems
		    	// slots, and the sold-out checks read the owned maps; both run here before any
		    	// purchase.
		    	SetRifle(0, listMetalRifle, "sorce/menu/Fullmatal_Rifle_");
		    	SetRifle(1, listSilverRifle, "sorce/menu/Silver_Rifle_");
		    	SetRifle(2, listMithrilRifle, "sorce/menu/Mithril_Rifle_");
		    	SetSoldOutRifle(0, UserInfo.listHaveRifles);
		    	SetSoldOutRifle(1, UserInfo.listHaveRifles);
		    	SetSoldOutRifle(2, UserInfo.listHaveRifles);
		    	
		    	SetShopItem(3, "sorce/menu/SCOPE_");
		    	SetShopItem(4, "sorce/menu/Gunbarrel_");
		    	SetShopItem(5, "sorce/menu/muzzlebakes_");
		    	SetShopItem(6, "sorce/menu/Magazine_");
		    	SetShopItem(7, "sorce/menu/gunstock-");
		    	SetSoldOutItem(3, UserInfo.listHaveScopes);
		    	SetSoldOutItem(4, UserInfo.listHaveGunBarrels);
		    	SetSoldOutItem(5, UserInfo.listHaveMuzzles);
		    	SetSoldOutItem(6, UserInfo.listHaveMagazines);
		    	SetSoldOutItem(7, UserInfo.listHaveGunStocks);
		    	
		    	InitCardSet();
			}
		    
		    void Release()
		    {
		    	sprBtnOn = null;
		    	listText.clear();
			    listCard.clear();
			    
			    for(int i = 0; i < 7; ++i)
			    {
			    	texFronts[i] = null;
			    	texBacks[i] = null;
			    }
		    	
		    	CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/Itemshop_card_on.png");
				
		    	CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/Fullmetal_back.png"); 
		    	CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/Silver_back.png"); 
		    	CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/Mithril_back.png"); 
		    	CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/Scope_back.png"); 
		    	CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/Gunbarrel_back.png"); 
		    	CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/Muzzle_back.png"); 
		    	CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/Magazine_back.png"); 
		    	CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/Gunstock_back.png");
		    	
		    	CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/Fullmetal_Front.png"); 
		    	CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/Silver_Front.png"); 
		    	CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/Mithril_Front.png"); 
		    	CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/Scope_Front.png"); 
		    	CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/Gunbarrel_Front.png"); 
		    	CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/Muzzle_Front.png"); 
		    	CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/Magazine_Front.png"); 
		    	CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/Gunstock_Front.png"); 
		    	
		    	listMetalRifle.clear();
		    	listMithrilRifle.clear();
		    	listSilverRifle.clear();
		    	
		    	for(int i = 0; i < 5; ++i)
				{
		    		CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/Fullmatal_Rifle_"+(i+1)+".png");
		    		CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/Silver_Rifle_"+(i+1)+".png");
		    		CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/Mithril_Rifle_"+(i+1)+".png");
				}
		    	
		    	for(int i = 0; i < 6; ++i)
				{
		    		CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/SCOPE_"+(i+1)+".png");
		    		CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/Gunbarrel_"+(i+1)+".png");
		    		CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/muzzlebakes_"+(i+1)+".png");
		    		CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/Magazine_"+(i+1)+".png");
		    		CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/gunstock-"+(i+1)+".png");			    	   
				}
		    	
		    	CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/Scope_Item.png");
		    	CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/Gunbarrel_Item.png");
		    	CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/Muzzle_Item.png");
		    	CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/Magazine_item.png");
		    	CCTextureCache.sharedTextureCache().removeTexture("sorce/menu/Gunstock_Item.png");
		    }
			
			/**
			 * Per card number, true when nothing in that group is left to win; recomputed after
			 * each purchase.
			 */
			boolean[] bSoldOut = new boolean[8];
			
			// rifle groups of five occupy texItems[1..15]
			void SetRifle(int nFlag, List<Integer> addList, String path)
			{
				// Offset 1, 6 or 11 for grades 0, 1 and 2; each grade list receives the five rifle
				// numbers it covers, e.g. grade 1 gets 6..10.
				int nOffset = nFlag*5+1;
				
				for(int i = 0; i < 5; ++i)
				{
					texItems[nOffset+i] = new CCSprite(path+(i+1)+".png");
					addList.add(Integer.valueOf(nOffset+i));
				}
			}
			
			/**
			 * Sold out when every one of the grade's five rifle numbers is a key in the owned map.
			 */
			void SetSoldOutRifle(int nFlag, LinkedHashMap<Integer, UserInfo.CHaveItemInfo> getList)
			{
				int nOffset = nFlag*5+1;
				bSoldOut[nFlag] = true;
				for(int i = 0; i < 5; ++i)
				{
					if(!IsHaveItem(nOffset+i, getList))
						bSoldOut[nFlag] = false;
				}
			}
			
			// item groups of six follow the rifles, starting at texItems[16]
			void SetShopItem(int nFlag, String path)
			{
				// Offsets come out as scope 16, barrel 22, muzzle 28, magazine 34 and stock 40;
				// ItemBuy adds the same numbers to the drawn item index.
				final int MAX_WEAPON_NUM = 16;
				int nOffset = (nFlag - 3)*6+MAX_WEAPON_NUM;
				
				for(int i = 0; i < 6; ++i)
				{
					texItems[nOffset+i] = new CCSprite(path+(i+1)+".png");
				}
			}
			
			/**
			 * Sold out when keys 0..5 are all present in the part's owned map.
			 */
			void SetSoldOutItem(int nFlag, LinkedHashMap<Integer, UserInfo.CHaveItemInfo> getList)
			{
				bSoldOut[nFlag] = true;
				for(int i = 0; i < 6; ++i)
				{
					if(!IsHaveItem(i, getList))
						bSoldOut[nFlag] = false;
				}
			}
			
			/**
			 * Runs after the activity confirms. For a card not sold out it draws a random unowned
			 * item, adds it to UserInfo, recomputes the sold-out flag, subtracts the price, saves
			 * and starts the spin with the won picture; a sold-out card only clears m_BuyItem.
			 */
			@Override
			public void ItemBuy()
			{
				if(m_BuyItem != null)
				{
					CCTexture2D texFront = texFronts[m_BuyItem.m_nIndex].getTexture();
					CCTexture2D texBack = texBacks[m_BuyItem.m_nIndex].getTexture();
					CCTexture2D texSel  = null;
					
					if(bSoldOut[m_BuyItem.m_nIndex] == false)
					{
					    switch(m_BuyItem.m_nIndex)
					    {
					        case 0:
					        {
					    	    List<Integer> listRandomItem = GetRandomRifle(listMetalRifle, UserInfo.listHaveRifles);
					        	
					    	    // Uniform pick: Math.random() * size truncated gives an index
					    	    // 0..size-1, e.g. three candidates give 0, 1 or 2.
					    	    int nSelItem = listRandomItem.get((int)(Math.random() * listRandomItem.size()));
					    	    texSel = texItems[nSelItem].getTexture();
					    	    UserInfo.addRifle(nSelItem);
					    	    SetSoldOutRifle(0, UserInfo.listHaveRifles);
					        }break;
					        case 1:
					        {
					    	    List<Integer> listRandomItem = GetRandomRifle(listSilverRifle, UserInfo.listHaveRifles);
					        	
					    	    int nSelItem = listRandomItem.get((int)(Math.random() * listRandomItem.size()));
					    	    texSel = texItems[nSelItem].getTexture();
					    	    UserInfo.addRifle(nSelItem);
					    	    SetSoldOutRifle(1, UserInfo.listHaveRifles);
					        }break;
					        case 2:
					        {
					    	    List<Integer> listRandomItem = GetRandomRifle(listMithrilRifle, UserInfo.listHaveRifles);
					        	
					    	    int nSelItem = listRandomItem.get((int)(Math.random() * listRandomItem.size()));
					    	    texSel = texItems[nSelItem].getTexture();
					    	    UserInfo.addRifle(nSelItem);
					    	    SetSoldOutRifle(2, UserInfo.listHaveRifles);
					        }break;
							case 3:
							{
								List<Integer> listRandomItem = GetRandomItem(UserInfo.listScope, UserInfo.listHaveScopes);
								
								int nSelItem = listRandomItem.get((int)(Math.random() * listRandomItem.size()));
								texSel = texItems[nSelItem+16].getTexture();
								UserInfo.addScope(nSelItem);
								SetSoldOutItem(3, UserInfo.listHaveScopes);
							}break;
							case 4:
							{
								List<Integer> listRandomItem = GetRandomItem(UserInfo.listGunBarrel, UserInfo.listHaveGunBarrels);
								
								int nSelItem = listRandomItem.get((int)(Math.random() * listRandomItem.size()));
								texSel = texItems[nSelItem+22].getTexture();
								UserInfo.addGunBarrel(nSelItem);
								SetSoldOutItem(4, UserInfo.listHaveGunBarrels);
							}break;
							case 5:
							{
								List<Integer> listRandomItem = GetRandomItem(UserInfo.listMuzzle, UserInfo.listHaveMuzzles);
								
								int nSelItem = listRandomItem.get((int)(Math.random() * listRandomItem.size()));
								texSel = texItems[nSelItem+28].getTexture();
								UserInfo.addMuzzle(nSelItem);
								SetSoldOutItem(5, UserInfo.listHaveMuzzles);
							}break;
							case 6:
							{
								List<Integer> listRandomItem = GetRandomItem(UserInfo.listMagazine, UserInfo.listHaveMagazines);
								
								int nSelItem = listRandomItem.get((int)(Math.random() * listRandomItem.size()));
								texSel = texItems[nSelItem+34].getTexture();
								UserInfo.addMagazine(nSelItem);
								SetSoldOutItem(6, UserInfo.listHaveMagazines);
							}break;
							case 7:
							{
								List<Integer> listRandomItem = GetRandomItem(UserInfo.listGunStock, UserInfo.listHaveGunStocks);
								
								int nSelItem = listRandomItem.get((int)(Math.random() * listRandomItem.size()));
								texSel = texItems[nSelItem+40].getTexture();
								UserInfo.addGunStock(nSelItem);
								SetSoldOutItem(7, UserInfo.listHaveGunStocks);
							}break;
					    }
					
					    UserInfo.nOneKillPoint -= m_BuyItem.m_nPrice;
					    UserInfo.FileSave();
					    spinCard.SetTextures(texSel, null, texBack, texFront);
					    spinCard.SetActive();
					}
					m_BuyItem = null;
				}
			}
			
			@Override
		    public void visit(GL10 gl)
		    {
				super.visit(gl);
		    }
			
			@Override
			void onRestoreInstanceState(Bundle outState)
			{
			}
			
			@Override
			void onSaveInstanceState(Bundle outState)
			{
				outState.putInt("ActiveMall", 1);
			}
			
			/**
			 * Linear search of the map's keys for nIndex.
			 */
			boolean IsHaveItem(int nIndex, LinkedHashMap<Integer, UserInfo.CHaveItemInfo> listHaveItem)
	    	{
	    		boolean bIs = false;
	    		Set<Integer> set = listHaveItem.keySet();
	    		Iterator<Integer> iter = set.iterator();
	            while (iter.hasNext()) 
	            {
	            	int nIndexItem = iter.next();
	            	if(nIndexItem == nIndex)
	            	{
	            		bIs = true;
	            		break;
	            	}
	            }
	    		
	    		return bIs;
	    	}
	    	
	    	List<Integer> listMetalRifle = new LinkedList<Integer>();
	    	List<Integer> listSilverRifle = new LinkedList<Integer>();
	    	List<Integer> listMithrilRifle = new LinkedList<Integer>();
	    	/**
	    	 * Candidates are the grade's rifle numbers that are not owned yet.
	    	 */
	    	List<Integer> GetRandomRifle(List<Integer> listRifles, LinkedHashMap<Integer, UserInfo.CHaveItemInfo> listHaveItem)
	    	{
	    		List<Integer> listRandomItem = new LinkedList<Integer>();
	    		
	    		int n = listRifles.size();
	    		for(int i = 0; i < n; ++i)
	    		{
	    			int nIndex = listRifles.get(i);
	    			if(!IsHaveItem(nIndex, listHaveItem))
	    			{
	    				listRandomItem.add(nIndex);
	    			}
	    		}
	    		
	    		return listRandomItem;
	    	}
	    	
	    	/**
	    	 * Candidates are list positions whose entry is non-null and not owned; the position is
	    	 * the item number used as the owned-map key.
	    	 */
	    	List<Integer> GetRandomItem(List<UserInfo.CItemInfo> listItem, LinkedHashMap<Integer, UserInfo.CHaveItemInfo> listHaveItem)
	    	{
	    		List<Integer> listRandomItem = new LinkedList<Integer>();
	    		int n = listItem.size();
	    		for(int i = 0; i < n; ++i)
	    		{
	    			if(listItem.get(i) != null)
	    			if(!IsHaveItem(i, listHaveItem))
	    			{
	    				listRandomItem.add(i);
	    			}
	    		}
	    		
	    		return listRandomItem;
	    	}
	    	
	    	/**
	    	 * Ignored while m_BuyItem is pending. A tap on the selected card of a sold-out group
	    	 * stores its number in UserInfo.nSoldOutIndex and posts m_SoldOutHandler; otherwise it
	    	 * starts a purchase if nOneKillPoint covers the price.
	    	 */
	    	@Override
	 	    void SetTouchBegin(MotionEvent event)
	 	    {
	 			if(m_BuyItem == null)
	 			{
	 			    float fEventX = event.getX() * UserInfo.fScreenWidthScale;
	 			    float fEventY = height-event.getY() * UserInfo.fScreenHeightScale;
	 			    List<CCardIcon> listCards = activeCardSet.listCards;
	 		        int n = listCards.size();
	 		        for(int i = 0; i < n; ++i)
	 			    {
	 			        CCardIcon obj = listCards.get(i);
	 			        float fX = obj.sprCard.getPosition().x;
	 				    float fY = obj.sprCard.getPosition().y;
	 				    
	 		            if(Math.abs(fEventX-fX) <= 60 && Math.abs(fEventY-fY) <= 85)
	 			        {
	 				        if(obj == activeCardSet.selCard)
	 				        {
	 				        	if(bSoldOut[obj.m_nIndex])
	 				        	{
	 				        		UserInfo.nSoldOutIndex = obj.m_nIndex;
	 				        		CoupleBreakerActivity activity = (CoupleBreakerActivity)CCDirector.sharedDirector().getActivity();
	 							    activity.m_SoldOutHandler.sendMessage(activity.m_SoldOutHandler.obtainMessage());
	 				        	}
	 				        	else
	 				            {
	 				        		if(obj.m_nPrice <= UserInfo.nOneKillPoint)
	 				        		{
	 				        	        m_BuyItem = obj;
	 				        		    CoupleBreakerActivity activity = (CoupleBreakerActivity)CCDirector.sharedDirector().getActivity();
	 							        activity.m_ItemBuyHandler.sendMessage(activity.m_ItemBuyHandler.obtainMessage());
	 				        		}
		 				        	else
		 				        	{
	 				        		    CoupleBreakerActivity activity = (CoupleBreakerActivity)CCDirector.sharedDirector().getActivity();
	 							        activity.m_NotEnoughOPHandler.sendMessage(activity.m_NotEnoughOPHandler.obtainMessage());
		 				        	}
	 				        	}
	 				        }
	 			        }
	 			    }
	 		    	
	 		        super.SetTouchBegin(event);
	 			}
	 	   }
	    }
	}
	
	/**
	 * Score label at (398, 413), left-anchored, 13×16 glyphs from '0'.
	 */
	class CGoldUI
	{
		int m_nCiphers = 0;
		CCLabelAtlas lblaGold;
		
		public CGoldUI(long nGold)
		{
			m_nCiphers = GetCiphers(nGold);
			lblaGold = CCLabelAtlas.label(""+nGold, "sorce/menu/Font_Score.png", 13, 16, '0');
			lblaGold.setPosition(398, height-67);
			
			lblaGold.setAnchorPoint(0, 0.5f);
		}
		
		/**
		 * Counts decimal digits by dividing by descending powers of ten from 10^15, testing digit
		 * count k against 10^(k-1). Example: 12345 first gives a quotient of at least 1 at 10^4,
		 * so 5; 0 and negative numbers fall through to 1, and values of 10^16 or more report 16.
		 */
		int GetCiphers(long nGold)
		{
			long lMax = 1000000000000000L;
			int nCiphers = 16;
			for(;nCiphers > 0; nCiphers--)
			{
				long lQuotient = (nGold / lMax);
				if(lQuotient >= 1)
					return nCiphers;
				
				lMax /= 10;
			}
			return 1;
		}
		
		void visit(GL10 gl)
		{
			lblaGold.visit(gl);
		}
		
		/**
		 * Updates the label from UserInfo.nScore; m_nCiphers is recomputed, but the left-anchored
		 * label does not use it for placement.
		 */
		void SetScore()
		{
			m_nCiphers =  GetCiphers(UserInfo.nScore);
			lblaGold.setString(""+UserInfo.nScore);
			lblaGold.setPosition(398, height-66);
		}
	}
}

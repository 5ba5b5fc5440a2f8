package qualeren.jun.couple.free;
import android.hardware.SensorEvent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.MotionEvent;
import java.util.LinkedList;
import java.util.List;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;

public class GameLayer extends CJunLayer {

    CCSprite sprPlayButton = null;
	
	void CreateOutMark( float fX, float fY ) {
		// Once every pooled effect is in use, new marks are dropped and the combo keeps its count.
		if ( listOut.size() < dmOut.GetSize() ) {
			CJunFontEffect effect = (CJunFontEffect)dmOut.GetData();
			effect.SetPosition(fX, fY);
			listOut.add(effect);
			
			m_comboCounter.Reset();
		}
	}

	boolean bGameStop = false;
	
	CBreathButton breathButton = null;
	
	/**
	 * 1 is active play and 2 is the result screen; per-frame updates and most touch handling run
	 * only in mode 1.
	 */
	int nSceneMode = 0;
	
	CResult m_result;
	
	CJunImage_2Pieces m_BG;
	
	float m_fOrgWhiteOutAlpha = 0;
	float m_fWhiteOutAlpha = 0;		
	
	SoundPool sound_pool;
	int sound_shoot[] = new int[7];
	int sound_reload;
	/**
	 * Index into the seven loaded shot sounds.
	 */
	int m_nSelectedSound = 3;
	AudioManager m_audioManager;
	
	CMissionTitleEffect m_missionTitle;
	CFailedEffect m_failed;
	SpriteManager.STSpriteData MissionTitleData;
	SpriteManager.STSpriteData BulletSpriteData;
     
	CBreathHold breathhold;
	AimLayer aimLayer;
	CSpang spang;
	CJunLayer.CMagazine magazine;
	CStage stage = null;
	GameLayer layerThis;
	boolean bVisited = false;

	CJunMemoryManager dmHearts = new CJunMemoryManager();
	CJunMemoryManager dmLetters = new CJunMemoryManager();
	CJunMemoryManager dmQues = new CJunMemoryManager();
	CJunMemoryManager dmOut = new CJunMemoryManager();
	LinkedList<CUnit> listUnits = new LinkedList<CUnit>();
	LinkedList<CUnit> listHearts = new LinkedList<CUnit>();
	LinkedList<CQues> listQues = new LinkedList<CQues>();
	LinkedList<CLetter> listLetters = new LinkedList<CLetter>();
	List<CJunAniSprite> listTargetMark = new LinkedList<CJunAniSprite>();
	List<CGameLayerBullet> listBullet = new LinkedList<CGameLayerBullet>();
	List<CJunFontEffect> listOut = new LinkedList<CJunFontEffect>();
	
	ComboCounter m_comboCounter = new ComboCounter();

	CCSprite shootbutton;
	CCSprite scopebutton;
	CCSprite cashbutton;
	CCSprite setupbutton;
	COrgSetup setupOrg = null;
	
	boolean m_bShootButtonTouched = false;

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
	
	boolean bShootDelay = false;

	@Override
	public void ccAccelerometerChanged(SensorEvent event) {
		super.ccAccelerometerChanged(event);
	}

	boolean m_bOriMove = false;
	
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
			switch((int)UserInfo.byOrMode) {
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
		float fX = ((float)eventX / (float)this.width) * 800;  
		float fY = ((float)eventY / (float)this.height) * 480; 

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
}

package qualeren.jun.couple.free;
import android.media.AudioManager;
import android.media.SoundPool;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import org.cocos2d.types.CGAffineTransform;
import org.cocos2d.types.CGPoint;
import org.cocos2d.utils.BufferProvider;

/**
 * Main play layer. Hearts, units and walls are hit-tested by bullets here, and the result picks
 * the marks, sounds and vibration.
 */
public class GameLayer extends CJunLayer {

	
	// 배경
	CJunImage_2Pieces m_BG;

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


	AimLayer aimLayer;
	GameLayer layerThis;
	SpriteManager spm;
	
	
	SpriteManager.STSpriteData JombieMissSpriteData;
	
	
	
	int m_nWindDirection=0;
	
	LinkedList<CUnit> listUnits = new LinkedList<CUnit>();
	LinkedList<CUnit> listHearts = new LinkedList<CUnit>();
	

	List<CJombieMiss> listJombieMiss = new LinkedList<CJombieMiss>();
	
	List<CGameLayerBullet> listBullet = new LinkedList<CGameLayerBullet>();
	
	
	List<CWall> listWall = new LinkedList<CWall>();
	

	int sound_bound;
	int sound_jombihit;
	int sound_jombidead;
	
	SoundPool sound_pool;
	
	AudioManager m_audioManager;


	class CBaseHeart extends CUnit
	{
		float m_fMaxHP = 0.0f;
		float m_fHP = 0.0f;
		protected CUnit m_parent = null;
		boolean m_bFlip = false;

		public CBaseHeart(SpriteManager.STSpriteData data) {
			super(data, null, 0.0f, 0.0f, null);
		}

		void SetFlip(boolean bFlip) {
			m_bFlip = bFlip;
		}

		// 부모 위치에 붙인다
		public void SetParent(CUnit parent) {
			m_parent = parent;
			if (m_parent != null) {
				m_PosXY.x = m_parent.m_PosXY.x;
				// The heart sits 0.1 above its parent's position.
				m_PosXY.y = m_parent.m_PosXY.y + 0.1f;
			}
		}

		public void SetHP(float fMaxHP) {
			m_fMaxHP = fMaxHP;
			m_fHP = fMaxHP;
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
										m_fPosZ, m_fSpeed * (float) (fSecond))) {
										unit.AttackHit(m_fDamage, m_PosXY.x,
												m_PosXY.y);
										// 공격체 히트

										return false;
								}else if (unit.isDmgHit(m_PosXY.x, m_PosXY.y,
										m_fPosZ, m_fSpeed * (float) (fSecond))) {
										unit.HeadHit(m_fDamage, m_PosXY.x,
												m_PosXY.y);

										return false;
								} else if (unit.isObjHit(m_PosXY.x, m_PosXY.y,
										m_fPosZ, m_fSpeed * (float) (fSecond))) {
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

	
}

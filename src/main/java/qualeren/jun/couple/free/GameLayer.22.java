package qualeren.jun.couple.free;
import android.media.AudioManager;
import android.media.SoundPool;
import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import org.cocos2d.types.CGPoint;

public class GameLayer extends CJunLayer {

	CJunImage_2Pieces	m_BG;
	
	int					sound_bound;
	int					sound_jombidead;
	int					sound_jombihit;
	SoundPool			sound_pool;
	
	//存储未命中效果的链表
	List<CJombieMiss>	listJombieMiss = new LinkedList<CJombieMiss>();
	
	CStage				stage = null;
	AudioManager		m_audioManager;
	
	GameLayer			layerThis;
	
	SpriteManager					spm;
	SpriteManager.STSpriteData		JombieMissSpriteData;
	AimLayer						aimLayer;
	
	//存储地图的位置信息,以及可走到的地方,可以走的方向
	class CMapPosition {
		float x;
		float y;
		float z;   			   //层数
		byte dir = 0;		   //停留时的朝向
		
		public CMapPosition(float fX, float fY,float fZ) {
			x = fX;
			y = fY;
			z = fZ;      //层数
			dir = 0;
		}
		public CMapPosition(float fX, float fY,float fZ, byte nDir) {
			x = fX;
			y = fY;
			z = fZ;      //层数
			dir = nDir;
		}
	}
	
	class CMovePathNode {
		byte byMapNum;
		byte[] byPathIndex;		//路径点索引：0 表示折返，99 表示终点
		public CMovePathNode() {
			byPathIndex = new byte[12];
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
			float fX = ((float)m_PosXY.x * fScale - fOffX) + layerThis.m_BG.m_fOrgScrollX * fScale;
			float fY =  ((float)m_PosXY.y * fScale - fOffY) + layerThis.m_BG.m_fOrgScrollY * fScale;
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
	class CBaseHeart extends CUnit {
		float m_fMaxHP = 0;
		float m_fHP = 0;
		protected CUnit m_parent = null;
		
		boolean m_bFlip = false;
		
		public CBaseHeart(SpriteManager.STSpriteData data) {
			super(data, null, 0, 0, null);
		}



		void SetFlip(boolean bFlip) {
			m_bFlip = bFlip;
		}
	
		public void SetParent(CUnit parent) {
			m_parent = parent;
			if(m_parent != null) {
				m_PosXY.x = m_parent.m_PosXY.x;
				m_PosXY.y = m_parent.m_PosXY.y + 0.1f;
			}
		}
	
		public void SetHP(float fMaxHP) {
			m_fMaxHP = fMaxHP;
			m_fHP = fMaxHP;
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
					// it.
					if(nSelectedAni % 2 == 0) {
						nSelectedAni++;
						nFrameCount = 0;
					}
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
			float fX = ((float)m_PosXY.x * fScale - fOffX) + layerThis.m_BG.m_fOrgScrollX * fScale;
			float fY =  ((float)m_PosXY.y * fScale - fOffY) + layerThis.m_BG.m_fOrgScrollY * fScale;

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
				for(int i = 0; i < 3; i++) {
					// Even animations 0, 2 and 4 are idle states, each followed by its hit
					// reaction i*2+1. Animation 6 gets no hit reaction.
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
	
	
	class CTouchMarkEffect extends CJunFontEffect {

		int m_nLimitLoop = 0;
		
		public CTouchMarkEffect(SpriteManager.STSpriteData data, float fX, float fY) {
			super(data, fX, fY);
			nSelectedAni = 1;
			nFrameCount = 0;
		}

		@Override
		public boolean FrameMove(float fElapsedTime) {
			nFrameCount++;
			
			// 动画循环三次后结束
			if(nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount) {
				nFrameCount = 0;
				m_nLimitLoop++;
				if(m_nLimitLoop >= 3) {
					m_nLimitLoop = 0;
					return false;
				}
			}
			
			return true;
		}

		@Override
		void visit(GL10 gl, float fScale) {
			// This is drawn in screen space, with no zoom offset or scroll applied.
			SpriteManager.SharedSPM().visitSprite(gl, m_data, nSelectedAni, nFrameCount, fScale, m_PosXY.x, m_PosXY.y);
		}
		
	}

}

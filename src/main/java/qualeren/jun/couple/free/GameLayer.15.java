package qualeren.jun.couple.free;
import android.media.AudioManager;
import android.media.SoundPool;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGAffineTransform;
import org.cocos2d.types.CGPoint;
import org.cocos2d.utils.BufferProvider;

public class GameLayer extends CJunLayer {
	class CBaseHeart extends CUnit{
		float	m_fMaxHP = 0;
		float	m_fHP = 0;
		
		protected CUnit m_parent = null;
		boolean m_bFlip = false;
		public CBaseHeart(SpriteManager.STSpriteData data) {
			super(data, null, 0, 0, null);
		}
		void SetFlip(boolean bFlip) {
			m_bFlip = bFlip;
		}
		public void SetParent(CUnit parent) {
			// The position is copied once, 0.1 above the parent. It is not updated here when the
			// parent moves.
			m_parent = parent;
			if(m_parent != null) {
				m_PosXY.x = m_parent.m_PosXY.x;
				m_PosXY.y = m_parent.m_PosXY.y+0.1f;
			}
		}
		public void SetHP(float fMaxHP) {
			 // Also refills HP to the new maximum.
			 m_fMaxHP = fMaxHP;
			 m_fHP = m_fMaxHP;
		}
	}
	class CHeart extends CBaseHeart {
		float m_fOrgScale = 0.125f;
		float	m_fDisScale = 0;

		@Override
		void Hit(float fDamge, float fX, float fY) {
			// Damage lands only while an idle animation (0, 2 or 4) is playing. A hit during 1, 3
			// or 5 changes nothing. A surviving hit moves idle 0 to 1 and 2 to 3. From 4 it goes
			// to 5.
			for(int i=0;i<3;i++) {
				if(nSelectedAni == i*2) {
					m_fHP-=fDamge;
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
		public void HeadHit(float fDamge, float fX, float fY) {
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
			float u 		= 1.f*(fHeight/fTileY);
			// This is the horizontal extent of the right tile: (800-512)/512 = 0.5625.
			float v0 		= 1.f*((fWidth-fTileX)/fTileX);
			
			// strip 1
			texCoords.put(0, 0).put(1, 0);
			texCoords.put(2, 0).put(3, u);
			texCoords.put(4, 1).put(5, 0);
			texCoords.put(6, 1).put(7, u);
			
			// strip 2
			texCoords.put(8, 0).put(9, 0);
			texCoords.put(10, 0).put(11, u);
			texCoords.put(12, v0).put(13, 0);
			texCoords.put(14, v0).put(15, u);
			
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

	SpriteManager 	spm;
    SpriteManager.STSpriteData	JombieHitSpriteData;
    

    CJunImage_2Pieces m_BG;
	SoundPool sound_pool;
	AudioManager m_audioManager;
	int sound_jombihit;
	int sound_jombidead;
	
	GameLayer layerThis;
	AimLayer aimLayer;
	
}

package qualeren.jun.couple.free;
import android.opengl.ETC1Util;
import android.opengl.GLES10;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.util.LinkedList;

import javax.microedition.khronos.opengles.GL10;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.types.CGAffineTransform;
import org.cocos2d.types.CGPoint;
import org.cocos2d.utils.BufferProvider;

public class GameLayer extends CJunLayer
{
	CJunImage_2Pieces m_BG;
	CJunMemoryManager dmCar = new CJunMemoryManager();
	LinkedList<CUnit> listUnits = new LinkedList<CUnit>();
	CStage stage = null;
	int m_nStage = 0;
	GameLayer layerThis;
	AimLayer aimLayer;

	class CMovePathNode
	{
		byte byMapNum;
		byte byPathIndex[] = new byte[12];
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
			
				// Mode 3 is AssetManager.ACCESS_BUFFER.
				InputStream is = CCDirector.sharedDirector().getActivity().getAssets().open("sorce/androids2.pkm", 3);
			
				   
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
				gl.glEnable(gl.GL_TEXTURE_2D);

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
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, (Buffer) vertexes);		
				gl.glColorPointer(4, GL10.GL_FLOAT, 0, (Buffer) colors);
				
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, (Buffer) texCoords);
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
			// fHeight equals fTileY, then fPLUSY is (1536 - 1024) / 1024 = 0.5 and fPLUSX is 1.
			float fPLUSX = (float)(fHeight / fTileY) * 1.0f;
			float fPLUSY = (float)((fWidth - fTileX) / fTileX) * 1.0f;
			texCoords.put(0, 0);
			texCoords.put(1, 0);
			texCoords.put(2, 0);
			texCoords.put(3, fPLUSX);
			texCoords.put(4, 1.0f);
			texCoords.put(5, 0);
			texCoords.put(6, 1.0f);
			texCoords.put(7, fPLUSX);
			texCoords.put(8, 0);
			texCoords.put(9, 0);
			texCoords.put(10, 0);
			texCoords.put(11, fPLUSX);
			texCoords.put(12, fPLUSY);
			texCoords.put(13, 0);
			texCoords.put(14, fPLUSY);
			texCoords.put(15, fPLUSX);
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

	class CMapPosition
	{
		float x;
		float y;
		float z;
		byte dir;
		
		public CMapPosition(float x ,  float y , float z )
		{
			this.x = x;
			this.y = y;
			this.z = z;
			dir = 0;
		}
		public CMapPosition(float x ,  float y , float z , byte dir)
		{
			this.x = x;
			this.y = y;
			this.z = z;
			this.dir = dir;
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
			
			// Marks this stage 2 and moves the next one to 1 only if it is still 0, so an already
			// cleared stage is not downgraded. The m_nStage < 56 check keeps m_nStage + 1 at 56 or
			// below.
			UserInfo.MissionStageInfo[m_nStage].nState = 2;
			if(m_nStage < 56 && UserInfo.MissionStageInfo[m_nStage + 1].nState == 0)
			{
				UserInfo.MissionStageInfo[m_nStage + 1].nState = 1;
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
						CMapPosition vPos = stage.listPos.get(t.byPathIndex[0]);
						car.SetPosition(vPos.x, vPos.y);
						car.SetPath(t);
						car.SetLayer((int) vPos.z);
						break;
					}
					case 1:
					{
						CMovePathNode t = stage.MovePath.listMovePath.get(102);
						CMapPosition vPos = stage.listPos.get(t.byPathIndex[0]);
						car.SetPosition(vPos.x, vPos.y);
						car.SetPath(t);
						car.SetLayer((int) vPos.z);
						break;
					}
					case 2:
					{
						CMovePathNode t = stage.MovePath.listMovePath.get(104);
						CMapPosition vPos = stage.listPos.get(t.byPathIndex[0]);
						car.SetPosition(vPos.x, vPos.y);
						car.SetPath(t);
						car.SetLayer((int) vPos.z);
						break;
					}
					case 3:
					{
						CMovePathNode t = stage.MovePath.listMovePath.get(106);
						CMapPosition vPos = stage.listPos.get(t.byPathIndex[0]);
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
}

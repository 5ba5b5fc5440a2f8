package qualeren.jun.couple.free;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import java.util.HashMap;
import java.util.LinkedList;

import javax.microedition.khronos.opengles.GL10;
import org.cocos2d.types.CGPoint;

public class GameLayer extends CJunLayer
{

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
			float fRecoil = 100.0f*(float)rifle.fRecoil*(float)(muzzle.fRecoil*0.01f) / 6.0f;
		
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
	SpriteManager.STSpriteData[] SoloManSpriteData = new SpriteManager.STSpriteData[12];
	SpriteManager.STSpriteData[] SoloWomanSpriteData = new SpriteManager.STSpriteData[12];
	SpriteManager.STSpriteData[] SoloDuckManSpriteData = new SpriteManager.STSpriteData[4];
	SpriteManager.STSpriteData[] SoloDuckWomanSpriteData = new SpriteManager.STSpriteData[4];
	SpriteManager.STSpriteData CarSpriteData;
	SpriteManager.STSpriteData BulletMarkData;
	SpriteManager.STSpriteData[] SuperCouple20SpriteData = new SpriteManager.STSpriteData[4];
	SpriteManager.STSpriteData[] HyperCouple20SpriteData = new SpriteManager.STSpriteData[4];
	
	AimLayer aimLayer;
	
	CJunMemoryManager dmSoloMan = new CJunMemoryManager(); 
	CJunMemoryManager dmSoloWoman = new CJunMemoryManager(); 
	CJunMemoryManager dmSoloDuckMan = new CJunMemoryManager(); 
	CJunMemoryManager dmSoloDuckWoman = new CJunMemoryManager(); 
	LinkedList<CUnit> listUnits = new LinkedList<CUnit>();
	
	GameLayer layerThis;

	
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

	class CMapPosition
	{
		
		
		float x, y, z;
		byte dir;
		public CMapPosition( float fX, float fY, float fZ )
		{
			x = fX; y = fY; z = fZ;
			dir = 0;
		}
		public CMapPosition( float fX, float fY, float fZ, byte nDir )
		{
			x = fX; y = fY; z = fZ;
			dir = nDir;
		}
	}
	
	class CMovePathNode
	{
		byte byPathIndex[] = new byte[12];
		byte byMapNum;
	}

	CMonsterCreater creater;
	
	class CStageAll extends CStage
	{
		int m_nStageNum = 0;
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
	
	
	CStage stage = null;
	int m_nStage = 0;
	
	CJunAniSprite ShieldFilter = null;
	
	AudioManager m_audioManager;
	SoundPool sound_pool;
	

	int sound_solohit; 
	CJunImage_2Pieces m_BG;
	

}

package qualeren.jun.couple.free;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import java.util.HashMap;
import java.util.LinkedList;

import javax.microedition.khronos.opengles.GL10;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCSprite;

public class GameLayer extends CJunLayer
{
	LinkedList<CUnit> listUnits = new LinkedList<>();
	AimLayer	aimLayer;
	SoundPool sound_pool				;
	int 		 sound_grassbreak 		;
	int 		 sound_jombidead 		;
	int 		 sound_jombihit 		;
	CJunImage_2Pieces		m_BG;

	CJunMemoryManager	dmCar = new CJunMemoryManager();
	
	LinkedList<CJunLayer.CBottleCrashEffect>		listBottleCrash = new LinkedList<>();
	
	float	m_fOrgWhiteOutAlpha = 0.0f;
	float	m_fWhiteOutAlpha	= 0.0f;
	
	CStage stage				= null;
	int  m_nStage				= 0;
	
	AudioManager	m_audioManager;
	SpriteManager spm	;

	GameLayer layerThis;
	class CMonsterCreater
	{
		int			nCreateTimeCount;
		/**
		 * Eight slots, one for each entry of UserInfo.strCreateNames.
		 */
		float[]		fCreateTimes			= new float[8];
		public CMonsterCreater()															{}
		public void CreateMonster(int nNum)													{}
		public void Release()																{}
		public boolean isAllKill()															{return false;};
		public CMonsterCreater NextCreater()												{ return null; };
		public void onSaveInstanceState(Bundle outState)									{};
		public void RestoreSavedInstanceState(Bundle inState)								{};
	};
	
	class CMonsterCreater_Stage4_1 extends CMonsterCreater_HEX
	{
		public CMonsterCreater_Stage4_1(UserInfo.CStageState s)		
		{ 
			super(s,0);
			
			// Clears all eight creator timers, so only the three scheduled below stay active. The
			// second argument of schedule is the interval in seconds, and 0 runs that timer every
			// frame.
			for(int x=0;x<8;x++)	
				layerThis.unschedule(UserInfo.strCreateNames[x]);
			
			fCreateTimes[0] = 7.0f;	
			layerThis.schedule( UserInfo.strCreateNames[0], 0.0f);
			fCreateTimes[1] = 7.0f;	
			layerThis.schedule( UserInfo.strCreateNames[1], 3.5f);
			fCreateTimes[2] = 7.0f;	
			layerThis.schedule( UserInfo.strCreateNames[2], 7.0f);
		
		}


		public CMonsterCreater NextCreater()																						
		{
			Release();

			return null; 
		};


		public void CreateMonster(int nNum)
		{
			// The cast gives 0, 1 or 2 about equally, so about one call in three spawns a car.
			double nrand = Math.random() * 3.0;

			int rand = (int)nrand;
			if( rand == 1)
			{
				CCar lpMonster = (CCar)dmCar.GetData();
				// Null means the car pool has nothing to hand out, and this spawn is skipped.
				if( lpMonster != null )
				{
					CMovePathNode lpPath = null;
					CMapPosition pos = null;
					// Paths 100, 102 and 104 exist only when the stage's map is 4, 5 or 6. On any
					// other map get returns null and the next line throws.
					switch(nNum)
					{
					case 0:		
						lpPath = stage.MovePath.listMovePath.get( 100 );
						pos = stage.listPos.get( (int) lpPath.byPathIndex[0]  );

						lpMonster.SetPosition(pos.x, pos.y);
						lpMonster.SetPath(lpPath);

						lpMonster.SetLayer((int) pos.z);
						break;

					case 1:
						lpPath = stage.MovePath.listMovePath.get( 102 );					
						pos = stage.listPos.get( (int) lpPath.byPathIndex[0]  );

						lpMonster.SetPosition(pos.x, pos.y);
						lpMonster.SetPath(lpPath);					
						lpMonster.SetLayer((int) pos.z);
						break;

					case 2:
						lpPath = stage.MovePath.listMovePath.get( 104 );								
						pos = stage.listPos.get( (int) lpPath.byPathIndex[0]  );

						lpMonster.SetPosition(pos.x, pos.y);
						lpMonster.SetPath(lpPath);					
						lpMonster.SetLayer((int) pos.z);

					}

					lpMonster.RandCarType();
					
					listUnits.add(lpMonster);
				}
			}
		}

	};

	class CMonsterCreater_Stage5_1 extends CMonsterCreater_HEX
	{
		public CMonsterCreater_Stage5_1(UserInfo.CStageState s)		{ super(s,0); };



		public CMonsterCreater NextCreater()																						
		{
			Release();

			return null; 
		};
	};

	class CMonsterCreater_Stage6_1 extends CMonsterCreater_HEX
	{
		public CMonsterCreater_Stage6_1(UserInfo.CStageState s)		{ super(s,0); };



		public CMonsterCreater NextCreater()																					
		{
			Release();

			return null; 
		};
	};


	class CMonsterCreater_Stage7_1 extends CMonsterCreater_HEX
	{
		public CMonsterCreater_Stage7_1(UserInfo.CStageState s)		{ super(s,0); };



		public CMonsterCreater NextCreater()																					
		{
			Release();

			return null; 
		};

	};

	class CMonsterCreater_Stage8_1 extends CMonsterCreater_HEX
	{
		public CMonsterCreater_Stage8_1(UserInfo.CStageState s)		
		{ 
			super(s,0); 

			// Same timer setup as the stage 4 creator.
			for(int x=0;x<8;x++)	
				layerThis.unschedule(UserInfo.strCreateNames[x]);

			fCreateTimes[0] = 7.0f;	
			layerThis.schedule( UserInfo.strCreateNames[0], 0.0f);
			fCreateTimes[1] = 7.0f;	
			layerThis.schedule( UserInfo.strCreateNames[1], 3.5f);
			fCreateTimes[2] = 7.0f;	
			layerThis.schedule( UserInfo.strCreateNames[2], 7.0f);

		};

		public CMonsterCreater NextCreater()																					
		{
			Release();

			return null; 
		};

		public void CreateMonster(int nNum)
		{
			double nrand = Math.random() * 3.0;

			int rand = (int)nrand;
			if( rand == 1)
			{
				CCar lpMonster = (CCar)dmCar.GetData();
				if( lpMonster != null )
				{
					CMovePathNode lpPath = null;
					CMapPosition pos = null;
					switch(nNum)
					{
					case 0:		
						lpPath = stage.MovePath.listMovePath.get( 100 );
						pos = stage.listPos.get( (int) lpPath.byPathIndex[0]  );

						lpMonster.SetPosition(pos.x, pos.y);
						lpMonster.SetPath(lpPath);

						lpMonster.SetLayer((int) pos.z);
						break;

					case 1:
						lpPath = stage.MovePath.listMovePath.get( 102 );					
						pos = stage.listPos.get( (int) lpPath.byPathIndex[0]  );

						lpMonster.SetPosition(pos.x, pos.y);
						lpMonster.SetPath(lpPath);					
						lpMonster.SetLayer((int) pos.z);
						break;

					case 2:
						lpPath = stage.MovePath.listMovePath.get( 104 );								
						pos = stage.listPos.get( (int) lpPath.byPathIndex[0]  );

						lpMonster.SetPosition(pos.x, pos.y);
						lpMonster.SetPath(lpPath);					
						lpMonster.SetLayer((int) pos.z);

					}

					lpMonster.RandCarType();
					
					listUnits.add(lpMonster);
				}
			}
		}

	}; 

	
	
	

	class CMapPosition
	{
		float	x;
		float	y;
		float	z;

		byte	dir;

		public CMapPosition(float x, float y, float z )
		{
			this.x = x;
			this.y = y;
			this.z = z;
			this.dir = 0;
		}

		public CMapPosition(float x, float y, float z, byte dir)
		{
			this.x = x;
			this.y = y;
			this.z = z;
			this.dir = dir;
		}
	};
	
	// 움직임 패스 요소
	class CMovePathNode
	{				
		byte	byMapNum;
		byte[]	byPathIndex = new byte[12];		//위치정보.

	};

	class CMovePathManager
	{
		HashMap<Integer, CMovePathNode>	listMovePath = new HashMap<>();

		public CMovePathManager( String strPath)
		{
			byte[] data = Filemanager.getdata(strPath);
			Filemanager.InitOffset();

			final int length = Filemanager.getInt(data);

			// The file holds an int count, then for each node a short map number and twelve shorts
			// of position indexes. Each short is cut to a byte, and a repeated map number replaces
			// the earlier node.
			for(int x = 0; x <length; x++)
			{
				CMovePathNode node = new CMovePathNode();

				node.byMapNum = (byte) Filemanager.getShort(data);

				for(int y = 0; y <12; y++)
					node.byPathIndex[y] = (byte) Filemanager.getShort(data);

				listMovePath.put((int)node.byMapNum, node);
			}

			// The outer stage field and its state must already be set when this runs; the current
			// stage's map number decides which extra paths are added below.
			int nMap = stage.state.listStageNodes.get( m_nStage ).m_nMap;

			// 맵별 추가 경로(100번대) 생성
			switch( nMap )
			{
			case 4:
				// Each extra path has key 100+2x and starts at positions 100+2x and 101+2x, with
				// the other ten slots set to 99. For x=1 that is key 102 with path 102, 103, 99,
				// ... Map 4 gets keys 100 to 104, map 5 gets 100 to 110, and map 6 gets 100 to
				// 106.
				for(int x = 0;x<3;x++)						
				{
					CMovePathNode node = new CMovePathNode();
					node.byMapNum = (byte) (100 +(x*2)) ;
					for(int y = 0; y <12; y++)
						node.byPathIndex[y] = 99;
					node.byPathIndex[0] = (byte) (100 +(x*2));
					node.byPathIndex[1] = (byte) (101 +(x*2));

					listMovePath.put((int)node.byMapNum, node);
				}
				break;

			case 5:
				for(int x = 0;x<6;x++)						
				{
					CMovePathNode node = new CMovePathNode();
					node.byMapNum = (byte) (100 +(x*2)) ;
					for(int y = 0; y <12; y++)
						node.byPathIndex[y] = 99;
					node.byPathIndex[0] = (byte) (100 +(x*2));
					node.byPathIndex[1] = (byte) (101 +(x*2));

					listMovePath.put((int)node.byMapNum, node);
				}

				break;

			case 6:
				for(int x = 0;x<4;x++)						
				{
					CMovePathNode node = new CMovePathNode();
					node.byMapNum = (byte) (100 +(x*2)) ;
					for(int y = 0; y <12; y++)
						node.byPathIndex[y] = 99;
					node.byPathIndex[0] = (byte) (100 +(x*2));
					node.byPathIndex[1] = (byte) (101 +(x*2));

					listMovePath.put((int)node.byMapNum, node);
				}
				break;


			}
		}	

	};
	
	class CBaseHeart extends CUnit
	{
		float m_fMaxHP			= 0.0f;				
		float m_fHP					= 0.0f;
		protected CUnit m_parent	= null;
		boolean m_bFlip				= false;

		public CBaseHeart(SpriteManager.STSpriteData data)
		{
			super(data, null, 0.0f, 0.0f, null);
		}

		void SetFlip(boolean bFlip)
		{
			m_bFlip = bFlip;
		}

		public void SetParent(CUnit parent)	
		{
			m_parent = parent;
			if( m_parent != null )
			{
				m_PosXY.x = m_parent.m_PosXY.x;
				// The heart sits 0.1 above its parent's position.
				m_PosXY.y = m_parent.m_PosXY.y+0.1f;
			}
		}

		public void SetHP(float fMaxHP)	
		{
			m_fMaxHP = fMaxHP;
			m_fHP = fMaxHP;
		}
	};	


	class CMovingHeart extends CBaseHeart
	{
		float				m_fOrgScale = 0.125f;
		float				m_fDisScale = 0.0f;

		public CMovingHeart(SpriteManager.STSpriteData data)
		{
			super(data);

			nSelectedAni = 0;
			m_parent = null;

			// 500 divided by the distance of 500 makes the distance scale 1.0.
			m_fPosZ = -500.0f;
			float fDis = Math.abs(m_fPosZ);
			m_fDisScale = 500.0f / fDis;


		};

		void Hit(float fDamage, float fX, float fY)	
		{			
			for(int x=0;x<3;x++)
			{
				// Only the idle animations 0, 3 and 6 take damage. Hits during a hit or death
				// animation change nothing.
				if( nSelectedAni == (x*3)  )	//0,3,6
				{
					// A hit in frames 1 to 8 plays the first hit animation of the current state,
					// and any other frame plays the second. HP drops either way. Once the
					// animation changes, no later loop pass matches, so only one branch runs.
					if( nFrameCount >=1 && nFrameCount <= 8 )
					{
						SetAni(x*3 + 1);		//1,4,7
						m_fHP -= fDamage;
						// Animations 7 and 8 can only be reached here from idle 6, the lowest-HP
						// state.
						if( nSelectedAni == 7)
							GameLayer.this.CreateGoodMark(fX, fY);
					}else{
						SetAni(x*3+2);			//2,5,8
						m_fHP -= fDamage;
						if( nSelectedAni == 8)
							GameLayer.this.CreateGoodMark(fX, fY);
					}
				} 
			}		
		}

		boolean FrameMove(float fElapsedTime) 		
		{
			nFrameCount++;

			if( nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount)
			{
				// 피격 애니메이션이 끝나면 남은 HP에 따라 다음 애니메이션 결정
				if(nSelectedAni == 1 || nSelectedAni ==4 
						|| nSelectedAni == 2 || nSelectedAni ==5 )
				{
					if( m_fHP <= 0.0f  )
					{
						if( nSelectedAni == 4 )
							nSelectedAni = 7;
						else
							nSelectedAni = 8;
					}else{
						if(m_fHP <= m_fMaxHP*0.34f)
							nSelectedAni = 6;
						else
							if(m_fHP <= m_fMaxHP*0.67f)
								nSelectedAni = 3;
							else
								nSelectedAni = 0;
					}
					nFrameCount = 0;
				}
				else
				if(nSelectedAni == 7 || nSelectedAni ==8)
				{

					// A finished death animation detaches the heart from its parent and ends the
					// unit.
					if(m_parent != null)
					{
						m_parent.Separate();
						m_parent = null;
					}
					return false;
				}else{
					// Idle loops continue only while a parent is attached.
					if( m_parent == null )
						return false;
					nFrameCount = 0;
				}

			}

			return true;
		}

		void visit(GL10 gl, float scale)
		{
			// Nothing is drawn at a zoom of 1 or below.
			if (scale <= 1.0)
				return;
			
			// Zooms about the aim point. With aim x 100 and scale 2 the offset is 100, so world x
			// 150 is drawn at 200 plus twice the scroll.
			float dbPosOffsetX = ((aimLayer.getPosition().x) * (scale-1));
			float dbPosOffsetY = ((aimLayer.getPosition().y) * (scale-1));
			
			float x = m_PosXY.x;
			float y = m_PosXY.y;
			SpriteManager.SharedSPM().visitSprite(gl, m_data, nSelectedAni,nFrameCount,m_fOrgScale*scale*m_fDisScale, x*scale - dbPosOffsetX + layerThis.m_BG.m_fOrgScrollX*scale, y*scale - dbPosOffsetY + layerThis.m_BG.m_fOrgScrollY*scale);
		}

		/**
		 * The damage box is scaled like the sprite. When flipped it extends left of the anchor
		 * instead of right, and y counts down from the top edge. A hit also needs a z gap under
		 * elapsedMove, and a hit raises the heart by half the box height.
		 */
		public boolean isDmgHit(float x, float y, float z, float elapsedMove)
		{
			if(!m_bFlip)
			{
				SpriteManager.AEERECT rect = spm.getDamageArea(m_data, nSelectedAni, nFrameCount, 0);

				if( rect != null )
				{
					float x1 = m_PosXY.x +( (rect.x*m_fOrgScale)  *m_fDisScale);
					float y1 = m_PosXY.y -( (rect.y*m_fOrgScale)*m_fDisScale);

					float dx1 = x1 + ( (rect.dx*m_fOrgScale)*m_fDisScale);
					float dy1 = y1 - (  (rect.dy*m_fOrgScale)*m_fDisScale);

					if(x > x1 && x < dx1 && y < y1 && y > dy1 && Math.abs(this.m_fPosZ - z) < elapsedMove )
					{
						m_PosXY.y = m_PosXY.y + (  (y1-dy1)/2);
						return true;
					}
				}
			}else{
				SpriteManager.AEERECT rect = spm.getDamageArea(m_data, nSelectedAni, nFrameCount, 0);

				if( rect != null )
				{
					float x1 = m_PosXY.x -( (rect.x*m_fOrgScale)  *m_fDisScale);
					float y1 = m_PosXY.y -( (rect.y*m_fOrgScale)*m_fDisScale);

					float dx1 = x1 - ( (rect.dx*m_fOrgScale)*m_fDisScale);
					float dy1 = y1 - (  (rect.dy*m_fOrgScale)*m_fDisScale);

					if(x < x1 && x > dx1 && y < y1 && y > dy1 && Math.abs(this.m_fPosZ - z) < elapsedMove )
					{
						m_PosXY.y = m_PosXY.y + (  (y1-dy1)/2);
						return true;
					}
				}
			}


			return false;
		}

		public void HeadHit(float fDamage, float fX, float fY)
		{
			m_fHP =0.0f;

			float volume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

			if (UserInfo.bSoundState == true)
				sound_pool.play(sound_jombidead, volume*2, volume*2, 0, 0, 1.0f);

			if (UserInfo.bSoundState == true)
				sound_pool.play(sound_jombihit, volume*2, volume*2, 0, 0, 1.0f);

			CVibratorManager.SetVibe(150);

			GameLayer.this.CreateHeartHitMark(fX, fY);
			// The one-kill mark shows only when the heart was still in its undamaged idle
			// animation.
			if( nSelectedAni == 0 )
			{
				GameLayer.this.CreateOneKillMark(fX, fY);
			}else
			{
				GameLayer.this.CreateGoodMark(fX, fY);
			}



			// HP is already zero, so FrameMove turns hit 5 into death 8 and hit 4 into death 7.
			if( fX > m_PosXY.x)		nSelectedAni = 5;
			else					nSelectedAni = 4;
			nFrameCount = 0;
		}
	};

	class COPCrashEffect extends CBottleCrashEffect
	{

		CCLabelAtlas	lblaNum	= null;
		CCSprite	sprOPIcon	= null;
		int		m_nCiphers	= 0;
		float		m_fOffX;
		float		m_fTime = 0.0f;


		public COPCrashEffect(float x, float y)
		{

			lblaNum  = CCLabelAtlas.label("0", "sorce/menu/Font_OnekillPoint.png" ,  13, 16, '0' );
			lblaNum.setAnchorPoint(0.0f,0.5f);
			sprOPIcon = (CCSprite.sprite("sorce/H_Point.png"));
			sprOPIcon.setAnchorPoint(1.0f, 0.5f);
			m_nCiphers = 0;

			m_PosXY.x = x;
			m_PosXY.y = y;

			m_fTime = 1.0f;
		}


		public boolean FrameMove(float fElapsedTime)
		{
			// Fades over one second. With 0.5 s left, opacity is 127.
			m_fTime -= fElapsedTime;
			if( m_fTime <= 0.0f )
			{
				m_fTime = 0.0f;
				return false;
			}else{
				lblaNum.setOpacity( (int) (m_fTime*255.0f) );
				sprOPIcon.setOpacity( (int) (m_fTime*255.0f) );
				return true;
			}

		}

		void visit( GL10 gl, float scale )
		{
			float dbPosOffsetX = ((aimLayer.getPosition().x) * (scale-1));
			float dbPosOffsetY = ((aimLayer.getPosition().y) * (scale-1));

			float x = (m_PosXY.x*scale-dbPosOffsetX + layerThis.m_BG.m_fOrgScrollX*scale);
			float y = (m_PosXY.y*scale-dbPosOffsetY + layerThis.m_BG.m_fOrgScrollY*scale);
			lblaNum.setPosition(x, y+6*scale );

			lblaNum.visit(gl);
			sprOPIcon.setPosition(x-1.375f*scale, y+6.625f*scale );
			sprOPIcon.visit(gl);
		}

		void SetNum(int nNum)
		{
			m_nCiphers = CJunMath.GetCiphers(nNum);
			lblaNum.setString(""+nNum);
			// With m_nCiphers at 3 the width is 149 + 36 + 0.625 = 185.625, so m_fOffX = 92.8125 -
			// 149 = -56.1875.
			float charf_w = 149.0f + ( m_nCiphers*12.f) + (0.625f);

			float harf = charf_w / 2.0f;
			m_fOffX = harf - 149.0f;
		}


	};


	class COPItem extends CBottleItem
	{
		int m_nScore = 0;

		public COPItem(SpriteManager.STSpriteData data, CUnit parent, int nID, int nScore)
		{
			super(data, parent, nID);
			nSelectedAni = 0;
			m_nScore = nScore;
		}

		boolean FrameMove(float fElapsedTime)
		{
			nFrameCount++;

			if( nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount)
			{
				// The item is removed as soon as its parent is gone, or after the break animation
				// 1 plays once.
				if( parent == null )
				{
					return false;		
				}

				if( nSelectedAni == 1 )
				{
					return false;
				}else{
					nFrameCount = 0;
				}

			}

			return true;
		}

		void HeadHit(float fDamage, float fX, float fY)											
		{
			// Only the intact item (animation 0) breaks, so a second hit does nothing. Breaking
			// sets the item's stored state to 3.
			if( nSelectedAni == 0 )
			{			
				CBottleCrashEffect effect = new COPCrashEffect(fX, fY);
				((COPCrashEffect)effect).SetNum(m_nScore);
				listBottleCrash.add( effect );
				nSelectedAni = 1;


				UserInfo.COPItemInfo statitem = (UserInfo.COPItemInfo) UserInfo.listBottleItemInfo.get(m_nID);
				statitem.m_byState = 3;

				float volume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				if (UserInfo.bSoundState == true)
					sound_pool.play(sound_grassbreak, volume, volume, 0, 0, 1.0f);

				nFrameCount = 0;
			}
		}
	};

	class COneKillMarkEffect extends CJunFontEffect
	{
		public COneKillMarkEffect(SpriteManager.STSpriteData data, float posX, float posY )
		{
			super(data, posX, posY);
		}
		
		public boolean FrameMove(float fElapsedTime)
		{
			// Frame 1 starts the white-out, setting both the starting and current alpha to 0.7.
			if( nFrameCount == 1 )
			{
				layerThis.m_fOrgWhiteOutAlpha = 0.7f;
				layerThis.m_fWhiteOutAlpha = 0.7f;
				layerThis.schedule("KillWhiteOut", 0.05f);
				layerThis.schedule("FrameMoveWhiteOut", 0.05f);
			}
			return super.FrameMove(fElapsedTime);
		}
	};

}

package qualeren.jun.couple.free;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import org.cocos2d.nodes.CCTextureCache;

public class GameLayer extends CJunLayer
{

	/**
	 * One stage backdrop drawn from two cached textures. The other stage backdrops follow the same
	 * pattern, each with its own image paths.
	 */
	class CBackGroundStage1 extends CJunImage_2Pieces
	{
		public CBackGroundStage1()
		{
			super();
			textures[0] = CCTextureCache.sharedTextureCache().addImage("sorce/Stage_10004_a.png");
			textures[1] = CCTextureCache.sharedTextureCache().addImage("sorce/Stage_10005_b.png");
			fWidth = 800;
			fHeight = 480;
			fTileX = 512;
			fTileY = 512;
			// Both textures and all four sizes are assigned before CreateMesh, which is called
			// last in the constructor.
			CreateMesh();
		}

		@Override
		public void Release()
		{
			// This removes the entries from the shared texture cache, so anything else holding the
			// same path loses them as well. The slots are nulled afterwards so this object keeps
			// no reference to the removed textures.
			CCTextureCache.sharedTextureCache().removeTexture("sorce/Stage_10004_a.png");
			CCTextureCache.sharedTextureCache().removeTexture("sorce/Stage_10005_b.png");
			textures[0] = null;
			textures[1] = null;
		}
	}

	class CBackGroundStage2 extends CJunImage_2Pieces
	{
		public CBackGroundStage2()
		{
			super();
			textures[0] = CCTextureCache.sharedTextureCache().addImage("sorce/Stage_10006_a.png");
			textures[1] = CCTextureCache.sharedTextureCache().addImage("sorce/Stage_10007_b.png");
			fWidth = 800;
			fHeight = 480;
			fTileX = 512;
			fTileY = 512;
			CreateMesh();
		}

		@Override
		public void Release()
		{
			CCTextureCache.sharedTextureCache().removeTexture("sorce/Stage_10006_a.png");
			CCTextureCache.sharedTextureCache().removeTexture("sorce/Stage_10007_b.png");
			textures[0] = null;
			textures[1] = null;
		}
	}

	class CBackGroundStage3 extends CJunImage_2Pieces
	{
		public CBackGroundStage3()
		{
			super();
			textures[0] = CCTextureCache.sharedTextureCache().addImage("sorce/Training_a_a.png");
			textures[1] = CCTextureCache.sharedTextureCache().addImage("sorce/Training_a_b.png");
			fWidth = 800;
			fHeight = 480;
			fTileX = 512;
			fTileY = 512;
			CreateMesh();
		}

		@Override
		public void Release()
		{
			CCTextureCache.sharedTextureCache().removeTexture("sorce/Training_a_a.png");
			CCTextureCache.sharedTextureCache().removeTexture("sorce/Training_a_b.png");
			textures[0] = null;
			textures[1] = null;
		}
	}

	class CBackGroundStage4 extends CJunImage_2Pieces
	{
		public CBackGroundStage4()
		{
			super();
			textures[0] = CCTextureCache.sharedTextureCache().addImage("sorce/Stage_10008_a.png");
			textures[1] = CCTextureCache.sharedTextureCache().addImage("sorce/Stage_10009_b.png");
			fWidth = 800;
			fHeight = 480;
			fTileX = 512;
			fTileY = 512;
			CreateMesh();
		}

		@Override
		public void Release()
		{
			CCTextureCache.sharedTextureCache().removeTexture("sorce/Stage_10008_a.png");
			CCTextureCache.sharedTextureCache().removeTexture("sorce/Stage_10009_b.png");
			textures[0] = null;
			textures[1] = null;
		}
	}

	class CBackGroundStage5 extends CJunImage_2Pieces
	{
		public CBackGroundStage5()
		{
			super();
			textures[0] = CCTextureCache.sharedTextureCache().addImage("sorce/Stage_10014_a.png");
			textures[1] = CCTextureCache.sharedTextureCache().addImage("sorce/Stage_10015_b.png");
			fWidth = 800;
			fHeight = 480;
			fTileX = 512;
			fTileY = 512;
			CreateMesh();
		}

		@Override
		public void Release()
		{
			CCTextureCache.sharedTextureCache().removeTexture("sorce/Stage_10014_a.png");
			CCTextureCache.sharedTextureCache().removeTexture("sorce/Stage_10015_b.png");
			textures[0] = null;
			textures[1] = null;
		}
	}

	class CMonsterCreater
	{
		int nCreateTimeCount;

		float[] fCreateTimes = new float[2 * 4];

		public CMonsterCreater()
		{
		}

		public void CreateMonster(int nNum)
		{
		}

		public void Release()
		{
		}

		public boolean isAllKill()
		{
			return false;
		}

		public CMonsterCreater NextCreater()
		{
			return null;
		}

		public void onSaveInstanceState(Bundle outState)
		{
		};

		public void RestoreSavedInstanceState(Bundle inState)
		{
		};
	}

	class CStageAll extends CStage
	{
		int m_nStageNum = 0;

		// Loads the wall sprites of the map once; returns true when they were already loaded
		boolean CreateWall(int nMapNum)
		{
			// This stays true both when the sprites were already loaded and when the map number
			// has no case, so true does not prove that walls exist.
			boolean bReturnValue = true;
			switch (nMapNum)
			{
			case 1:
			{
				if (WallSpriteData1 == null)
				{
					bReturnValue = false;
					WallSpriteData1 = UserInfo.getCachedSprite("sprite/1601_Training_Ob_a.app");
					CWall pWall = new CWall(WallSpriteData1, 0, layerThis.height, -500);
					pWall.SetLayer(1);
					listWall.add(pWall);
				}
				break;
			}
			case 2:
			{
				// If any of the three sprites is null, all three are fetched again and three new
				// walls are appended, even when some of them were already present.
				if (WallSpriteData1 == null || WallSpriteData2 == null || WallSpriteData3 == null)
				{
					bReturnValue = false;
					WallSpriteData1 = UserInfo.getCachedSprite("sprite/1602_Stage_B_a.app");
					CWall pWall = new CWall(WallSpriteData1, 0, layerThis.height, -500);
					pWall.SetLayer(1);
					listWall.add(pWall);

					WallSpriteData2 = UserInfo.getCachedSprite("sprite/1603_Stage_B_b.app");
					CWall pWall1 = new CWall(WallSpriteData2, 0, layerThis.height, -500);
					pWall1.SetLayer(3);
					listWall.add(pWall1);

					WallSpriteData3 = UserInfo.getCachedSprite("sprite/1604_Stage_B_c.app");
					CWall pWall2 = new CWall(WallSpriteData3, 0, layerThis.height, -500);
					pWall2.SetLayer(3);
					listWall.add(pWall2);
				}
				break;
			}
			case 3:
			{
				if (WallSpriteData1 == null || WallSpriteData2 == null)
				{
					bReturnValue = false;
					WallSpriteData1 = UserInfo.getCachedSprite("sprite/1608_stage_obj.app");
					CWall pWall = new CWall(WallSpriteData1, 0, layerThis.height, -500);
					pWall.SetLayer(1);
					listWall.add(pWall);

					WallSpriteData2 = UserInfo.getCachedSprite("sprite/1609_stage_d_a.app");
					CWall pWall1 = new CWall(WallSpriteData2, 0, layerThis.height, -500);
					pWall1.SetLayer(1);
					listWall.add(pWall1);

				}
				break;
			}
			case 4:
			{
				if (WallSpriteData1 == null || WallSpriteData2 == null || WallSpriteData3 == null)
				{
					bReturnValue = false;
					WallSpriteData1 = UserInfo.getCachedSprite("sprite/1605_Stage_B_d.app");
					CWall pWall = new CWall(WallSpriteData1, 0, layerThis.height, -500);
					pWall.SetLayer(1);
					listWall.add(pWall);

					WallSpriteData2 = UserInfo.getCachedSprite("sprite/1606_stage_c_a.app");
					CWall pWall1 = new CWall(WallSpriteData2, 0, layerThis.height, -500);
					pWall1.SetLayer(1);
					listWall.add(pWall1);

					WallSpriteData3 = UserInfo.getCachedSprite("sprite/1607_stage_c_c.app");
					CWall pWall2 = new CWall(WallSpriteData3, 0, layerThis.height, -500);
					pWall2.SetLayer(3);
					listWall.add(pWall2);

				}
				break;
			}
			case 5:
			{
				if (WallSpriteData1 == null || WallSpriteData2 == null)
				{
					bReturnValue = false;
					WallSpriteData1 = UserInfo.getCachedSprite("sprite/1610.app");
					CWall pWall = new CWall(WallSpriteData1, 0, layerThis.height, -500);
					pWall.SetLayer(1);
					listWall.add(pWall);

					WallSpriteData2 = UserInfo.getCachedSprite("sprite/1611.app");
					CWall pWall1 = new CWall(WallSpriteData2, 0, layerThis.height, -500);
					pWall1.SetLayer(3);
					listWall.add(pWall1);

				}
				break;
			}
			case 6:
			{
				if (WallSpriteData1 == null || WallSpriteData2 == null)
				{
					bReturnValue = false;
					WallSpriteData1 = UserInfo.getCachedSprite("sprite/1612.app");
					// Map 6 places its walls at -450; every other map uses -500.
					CWall pWall = new CWall(WallSpriteData1, 0, layerThis.height, -450);
					pWall.SetLayer(1);
					listWall.add(pWall);

					WallSpriteData2 = UserInfo.getCachedSprite("sprite/1613.app");
					CWall pWall1 = new CWall(WallSpriteData2, 0, layerThis.height, -450);
					pWall1.SetLayer(3);
					listWall.add(pWall1);

				}
				break;
			}
			case 7:
			{
				if (WallSpriteData1 == null || WallSpriteData2 == null)
				{
					bReturnValue = false;
					WallSpriteData1 = UserInfo.getCachedSprite("sprite/1614.app");
					CWall pWall = new CWall(WallSpriteData1, 0, layerThis.height, -500);
					pWall.SetLayer(1);
					listWall.add(pWall);

					WallSpriteData2 = UserInfo.getCachedSprite("sprite/1615.app");
					CWall pWall1 = new CWall(WallSpriteData2, 0, layerThis.height, -500);
					pWall1.SetLayer(3);
					listWall.add(pWall1);

				}
				break;
			}
			case 8:
			{
				if (WallSpriteData1 == null)
				{
					bReturnValue = false;
					WallSpriteData1 = UserInfo.getCachedSprite("sprite/1617.app");
					CWall pWall = new CWall(WallSpriteData1, 0, layerThis.height, -500);
					pWall.SetLayer(1);
					listWall.add(pWall);

				}
				break;
			}
			}

			return bReturnValue;

		}

		/**
		 * This handles map numbers 1 to 8 only. Any other number leaves m_BG as it was.
		 */
		void CreateBG(int nMapNum)
		{
			switch (nMapNum)
			{
			case 1:
			{
				m_BG = new CBackGroundStage1();
				break;
			}
			case 2:
			{
				m_BG = new CBackGroundStage2();
				break;
			}
			case 3:
			{
				// Map 3 builds CBackGroundStage4 and map 4 builds CBackGroundStage3, so class
				// numbers do not match map numbers here.
				m_BG = new CBackGroundStage4();
				break;
			}
			case 4:
			{
				m_BG = new CBackGroundStage3();
				break;
			}
			case 5:
			{
				m_BG = new CBackGroundStage5();
				break;
			}
			case 6:
			{
				m_BG = new CBackGroundStage6();
				break;
			}
			case 7:
			{
				m_BG = new CBackGroundStage7();
				break;
			}
			case 8:
			{
				m_BG = new CBackGroundStage8();
				break;
			}
			}

		}

		@Override
		public void Create()
		{
			// Unit data is released first so that units from a previous run do not carry into this
			// one.
			ReleaseAllUnitData();
			state = UserInfo.getStageState();
			// The path file is named after the map number of the current stage node. For example,
			// map 3 gives "HEX/MOVE_PATH3.HEX". m_nStageNum must be a valid index into
			// listStageNodes, or get throws.
			MovePath = new CMovePathManager(
					"HEX/MOVE_PATH" + String.valueOf(state.listStageNodes.get(m_nStageNum).m_nMap) + ".HEX");
			CreateBG(state.listStageNodes.get(m_nStageNum).m_nMap);
		}

		@Override
		public void Release()
		{
			ReleaseAllUnitData();
			WallSpriteData1 = null;
			WallSpriteData2 = null;
			WallSpriteData3 = null;
			WallSpriteData4 = null;
			UserInfo.ReleaseCachedSprite("sprite/1601_Training_Ob_a.app");
			UserInfo.ReleaseCachedSprite("sprite/1608_stage_obj.app");
			UserInfo.ReleaseCachedSprite("sprite/1609_stage_d_a.app");
			listWall.clear();
		}

		@Override
		public void PreVisit(GL10 gl)
		{
			super.PreVisit(gl);
		}

		@Override
		public boolean ClearCheck()
		{
			boolean bReturnValue = true;
			if (creater != null && layerThis.nSceneMode == 1 && creater.isAllKill())
			{
				CMonsterCreater temp = creater.NextCreater();
				if (temp == null && IsAllKillEnemy())
				{
					layerThis.nSceneMode = 2;
					// From here on, FrameMoveResult runs every 0.1 seconds.
					layerThis.schedule("FrameMoveResult", 0.1f);
					float fVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					if (UserInfo.bSoundState)
						sound_pool.play(sound_pointup, fVolume, fVolume, 0, 0, 1.0f);
				}
				else if (temp != null)
				{
					creater = null;
					creater = temp;
				}
			}
			else
			{
				bReturnValue = false;
			}

			return bReturnValue;
		}

		@Override
		public void GameOver()
		{
			// Stage resources are released before the base game-over handling runs.
			Release();

			super.GameOver();
		}

		@Override
		public synchronized void onSaveInstanceState(Bundle outState)
		{
		};

		@Override
		public synchronized void RestoreSavedInstanceState(Bundle inState)
		{
		}

	}

	class CStatItem extends CBottleItem
	{
		public CStatItem(SpriteManager.STSpriteData data, CUnit parent, int nID)
		{
			super(data, parent, nID);
			nSelectedAni = 0;
		}

		@Override
		boolean FrameMove(float fElapsedTime)
		{
			nFrameCount++;
			if (nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount)
			{
				if (parent == null)
					return false;
				if (nSelectedAni == 1)
					return false;
				nFrameCount = 0;
			}
			return true;
		}

		@Override
		void HeadHit(float fDamage, float fX, float fY)
		{
			// Only the first hit while animation 0 is playing counts. Later hits fall through and
			// do nothing.
			if (nSelectedAni == 0)
			{
				nSelectedAni = 1;
				// m_nID indexes listBottleItemInfo, and that entry must be a CStatItemInfo or the
				// cast throws.
				UserInfo.CStatItemInfo info = (UserInfo.CStatItemInfo) UserInfo.listBottleItemInfo.get(m_nID);
				info.m_byState = 3;
				float fVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				if (UserInfo.bSoundState)
					sound_pool.play(sound_grassbreak, fVolume, fVolume, 0, 0, 1.0f);
				// The frame count is reset so the break animation starts from its first frame.
				nFrameCount = 0;
			}

		}
	}

	AudioManager m_audioManager;

	CJunImage_2Pieces m_BG;

	List<CWall> listWall = new LinkedList<CWall>();

	GameLayer layerThis;

	CMonsterCreater creater;

	int nSceneMode = 0;

	SpriteManager.STSpriteData WallSpriteData1;

	SpriteManager.STSpriteData WallSpriteData2;

	SpriteManager.STSpriteData WallSpriteData3;

	SpriteManager.STSpriteData WallSpriteData4;

	SoundPool sound_pool;

	int sound_grassbreak;

	int sound_pointup;


}

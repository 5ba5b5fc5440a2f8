package qualeren.jun.couple.free;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;

public class GameLayer extends CJunLayer {

	SoundPool sound_pool;

	boolean m_bShootButtonTouched = false;

	AudioManager m_audioManager;	// 볼륨 컨트롤을 위한 오디오 매니저
	GameLayer layerThis;
	SpriteManager.STSpriteData ReloadSpriteData, ItemBoxOPSpriteData, ItemBoxStatSpriteData, TargetMarkSpriteData ;

	class CTouchMarkEffect extends CJunFontEffect
	{
		int m_nLimitLoop = 0;

		public CTouchMarkEffect(SpriteManager.STSpriteData data, float fX, float fY)
		{
			super( data, fX, fY );
			nSelectedAni = 1;
			nFrameCount = 0;
		}

		/**
		 * Advances one frame per call, whatever the elapsed time. It returns false after three
		 * full loops.
		 */
		@Override
		public boolean FrameMove( float fElapsedTime )
		{
			nFrameCount++;
			if (nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount) {
				nFrameCount = 0;
				m_nLimitLoop++;
				if(m_nLimitLoop >= 3) {
					// Resetting the loop count leaves the object ready to run again if it is
					// reused.
					m_nLimitLoop = 0;
					return false;
				}
			}
			return true;			
		}

		@Override
		void visit(GL10 gl, float fScale)
		{
			SpriteManager.SharedSPM().visitSprite(gl, m_data, nSelectedAni, nFrameCount, fScale, m_PosXY.x, m_PosXY.y);
		}
	}

	class CReloadMarkEffect extends CJunFontEffect
	{
		int m_nLimitLoop = 0;

		public CReloadMarkEffect(SpriteManager.STSpriteData data, float fX, float fY)
		{
			super( data, fX, fY );
		}

		@Override
			public boolean FrameMove( float fElapsedTime )
			{
				nFrameCount++;
				if (nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount) {
					nFrameCount = 0;
					m_nLimitLoop++;
					if(m_nLimitLoop >= 3) {
						m_nLimitLoop = 0;
						return false;
					}
				}

				return true;
			}

		/**
		 * Draws 80 above the aim layer, so the position passed to CreateReloadMark does not move
		 * it.
		 */
		@Override
		void visit(GL10 gl, float fScale)
		{
			float fPosX = aimLayer.getPosition().x;
			float fPosY = aimLayer.getPosition().y + 80;

			SpriteManager.SharedSPM().visitSprite(gl, m_data, nSelectedAni, nFrameCount, fScale, fPosX, fPosY);
		}
	}

	void CreateReloadMark(float fX, float fY) 
	{
		// No reload mark is shown while the shoot button is held.
		if(m_bShootButtonTouched)
		{
			return;
		}
		// Capped at the pool size. When it is full, both the reload mark and its touch mark are
		// dropped.
		if(listReload.size() < dmReload.GetSize()) {
			CReloadMarkEffect obj = (CReloadMarkEffect) dmReload.GetData();
			obj.SetPosition( fX, fY );
			listReload.add( obj );

			CTouchMarkEffect objtouch = new CTouchMarkEffect( ReloadSpriteData, 76, height - 462);
			listTouchMark.add( objtouch );
		}
	}

	CJunMemoryManager dmCouple_20 = new CJunMemoryManager(), dmCouple_40 = new CJunMemoryManager(), dmCouple_50 = new CJunMemoryManager();
	LinkedList<CUnit> listUnits = new LinkedList<CUnit>();
	CJunMemoryManager dmItems = new CJunMemoryManager();

	List<CJunAniSprite> listTargetMark = new LinkedList<CJunAniSprite>();

	public void CreateTargetMark(CUnit unit, float fX, float fY)
	{
		// Target marks appear only before stage 8, and at most one per unit.
		if(m_nStage < 8) {
			if(unit.targetmark == null) {
				unit.targetmark =  new CJunAniSprite( TargetMarkSpriteData, fX, fY);
				listTargetMark.add(unit.targetmark);
			}
		}
	}

	CJunMemoryManager dmOneKill = new CJunMemoryManager();
	List<CJunFontEffect> listOneKill = new LinkedList<CJunFontEffect>();

	CJunMemoryManager dmHeartHit = new CJunMemoryManager();
	List<CJunFontEffect> listHeartHit = new LinkedList<CJunFontEffect>();


	CJunMemoryManager dmGood = new CJunMemoryManager(), dmBad = new CJunMemoryManager(), dmMiss = new CJunMemoryManager(), dmCombo = new CJunMemoryManager(), dmComboB = new CJunMemoryManager();
	List<CJunFontEffect> listGood = new LinkedList<CJunFontEffect>(), listBad = new LinkedList<CJunFontEffect>(), listMiss = new LinkedList<CJunFontEffect>();
	List<CJunFontEffect> listCombo = new LinkedList<CJunFontEffect>();
	List<CComboBMarkEffect> listComboB = new LinkedList<CComboBMarkEffect>();

	CJunMemoryManager dmReload = new CJunMemoryManager();
	List<CReloadMarkEffect> listReload = new LinkedList<CReloadMarkEffect>();
	LinkedList<CTouchMarkEffect> listTouchMark = new LinkedList<CTouchMarkEffect>();

	void CreateGoodMark(float fX, float fY)
	{
		// When the list has reached the pool size, the mark is dropped, but the combo reset below
		// is skipped too.
		if(listGood.size() < dmGood.GetSize()) {
			CJunFontEffect obj = (CJunFontEffect) dmGood.GetData();
			obj.SetPosition( fX, fY );
			listGood.add( obj );
			m_comboCounter.Reset();
		}
	}

	void CreateBadMark(float fX, float fY)
	{
		if(listBad.size() < dmBad.GetSize()) {
			CJunFontEffect obj = (CJunFontEffect) dmBad.GetData();
			obj.SetPosition( fX, fY );
			listBad.add( obj );
			m_comboCounter.Reset();
		}
	}

	void CreateMissMark(float fX, float fY)
	{
		if(listMiss.size() < dmMiss.GetSize()) {
			CJunFontEffect obj = (CJunFontEffect) dmMiss.GetData();
			obj.SetPosition( fX, fY );
			listMiss.add( obj );
			m_comboCounter.Reset();
		}
	}

	void CreateHeartHitMark(float fX, float fY)
	{
		if(listHeartHit.size() < dmHeartHit.GetSize()) {
			CJunFontEffect obj = (CJunFontEffect) dmHeartHit.GetData();
			obj.SetPosition( fX, fY );
			listHeartHit.add( obj );
		}
	}

	void CreateOneKillMark(float fX, float fY)
	{
		// The combo counts even when the kill mark itself is dropped for a full pool.
		m_comboCounter.Add();
		if(listOneKill.size() < dmOneKill.GetSize()) {
			CJunFontEffect obj = (CJunFontEffect) dmOneKill.GetData();
			obj.SetPosition( fX, fY );
			listOneKill.add( obj );
		}
	}

	void CreateComboBMark(float fX, float fY)
	{
		if(listComboB.size() < dmComboB.GetSize()) {
			CComboBMarkEffect obj = (CComboBMarkEffect) dmComboB.GetData();
			obj.SetPosition( fX, fY );
			listComboB.add( obj );
		}
	}

	void CreateComboMark(float fX, float fY)
	{
		if(listCombo.size() < dmCombo.GetSize()) {
			CComboMarkEffect obj = (CComboMarkEffect) dmCombo.GetData();
			obj.SetPosition( fX, fY );
			// Shows the combo count as it stands when the mark is created.
			obj.SetNum(m_comboCounter.Get());
			listCombo.add( obj );
		}
	}

	ComboCounter m_comboCounter = new ComboCounter();

	CStage stage = null;

	int m_nStage = 0;

	public void SetGameOver() {
		// Scene mode 3 guards against repeated calls rescheduling FrameMoveFailed or replaying the
		// sound.
		if (layerThis.nSceneMode != 3) {
			layerThis.nSceneMode = 3;
			layerThis.schedule("FrameMoveFailed", 0.1f);

			float fVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if( UserInfo.bSoundState )
					sound_pool.play( layerThis.sound_gameover, fVolume, fVolume, 0, 0, 1);
		}
	}

	/**
	 * Opening the asset only checks that it exists. A missing file raises IOException and is
	 * skipped.
	 */
	public void PreVisit( GL10 gl, String strPath )
	{
		InputStream is = null;
		try {
			is = CCDirector.sharedDirector().getActivity().getAssets().open(strPath);
			if(is == null) {

				return;
			}
			CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage( strPath );
			CCSprite sprite = CCSprite.sprite( texture );

			// Drawing at scale 0 puts the texture into the cache and through a GL draw without
			// showing anything.
			sprite.setScale(0);
			sprite.visit( gl );

		} catch (IOException e) {
		}
	}

	/**
	 * nEnd is inclusive. Head "a", tail ".png" and range 1 to 3 give a1.png, a2.png and a3.png.
	 */
	public void PreVisitLoop(GL10 gl, String strPathHead, String strPathTail, int nStart, int nEnd )
	{
		for(int i=nStart; i<=nEnd; ++i){
			String strPath;
			strPath = strPathHead + i + strPathTail;

			InputStream is = null;
			try {
				is = CCDirector.sharedDirector().getActivity().getAssets().open(strPath);
				if(is == null) {
					continue;
				}
				CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage( strPath );
				CCSprite sprite = CCSprite.sprite( texture );

				sprite.setScale(0);
				sprite.visit( gl );

			} catch (IOException e) {
			}
		}
	}

	public CBaseHeart CreateHeart(CUnit couple, int nType, float fHP) {
		CBaseHeart heart = null;
		if (nType == 0) {
			heart = (CBaseHeart) dmHearts.GetData();
			heart.SetAni(0);
		} else if (nType == 1) {
			heart = (CBaseHeart) dmMovingHearts.GetData();
			heart.SetAni(0);
		} else if (nType == 2) {
			heart = (CBaseHeart) dmSteelHearts.GetData();
			// Steel hearts start on animation 6, the others on 0.
			heart.SetAni(6);
		}

		heart.SetParent(couple);
		heart.SetLayer(couple.m_nLayer);
		heart.SetHP(fHP);
		listHearts.add(heart);
		couple.m_Heart = heart;
		return heart;
	}

	public void CreateUnit(UserInfo.CStageState_SubStageNode state) {

		HashMap<Integer, CMovePathNode> listCoupleMovePath = new HashMap<Integer, CMovePathNode>();
		HashMap<Integer, CMovePathNode> listCoupleUsedMovePath = new HashMap<Integer, CMovePathNode>();
		LinkedList<CMovePathNode> listNPCMovePath = new LinkedList<CMovePathNode>();
		HashMap<Byte, CMovePathNode> listIgnorPath = new HashMap<Byte, CMovePathNode>();

		// 커플이 지나가는 길목에다가 NPC유닛 안 만들기
		{
			for(int i=0 ; i<listUnits.size() ; ++i) {
				CUnit unit = listUnits.get(i);

				if( unit == null ) continue;

				if( unit.m_path == null ) continue;

				// Collects the paths of units already in play whose first index is 90 or above,
				// keyed by that index.
				if( unit.m_path.byPathIndex[0] >= 90 ) {
					listIgnorPath.put(unit.m_path.byPathIndex[0], unit.m_path);
				}
			}
		}

		Iterator<Integer> iter = stage.MovePath.listMovePath.keySet().iterator();
		while(iter.hasNext()) {
			int nIndex = iter.next();
			CMovePathNode move = stage.MovePath.listMovePath.get(nIndex);

			listCoupleMovePath.put(nIndex, move);
			// Only paths whose first index is below 90 become NPC candidates. Every path stays
			// available to couples through listCoupleMovePath.
			if( move.byPathIndex[0] < 90 && listIgnorPath.get(move.byPathIndex[0]) == null) {
				listNPCMovePath.add(stage.MovePath.listMovePath.get(nIndex));
			}
		}

		{
			for(int i=0 ; i<10 ; ++i ) {
				if(state.m_EncounterNodes[i].nType != 0 ) {
					// NPC 경로가 다 떨어지면 커플이 쓰지 않은 경로로 다시 채운다
					if( listNPCMovePath.size() <= 0 ) {
						// Refills the NPC pool with every path under 90 that no couple has taken
						// in this call. It can therefore hand out paths already given to earlier
						// NPCs.
						iter = stage.MovePath.listMovePath.keySet().iterator();
						while(iter.hasNext()) {
							int nIndex = iter.next();
							if( listCoupleUsedMovePath.get(nIndex) != null ) continue;

							CMovePathNode move = stage.MovePath.listMovePath.get(nIndex);
							if( move.byPathIndex[0] < 90 ) {
								listNPCMovePath.add(move);
							}
						}
					}

					int nType = state.m_EncounterNodes[i].nParten;
					CMovePathNode move = listCoupleMovePath.get(nType);

					int nIndex = move.byPathIndex[0];
					CMapPosition vPos = stage.listPos.get(nIndex);

					// Types 20/22/25/24 get a heart of kind 0, 40/42/45 kind 1 with HP 8, and
					// 50/52/55 kind 2 with HP 16. Types 30/31/32 get no heart. An unknown type
					// creates nothing, but its path is still consumed below.
					switch(state.m_EncounterNodes[i].nType) {
						case 20:
							{
								CCouple_20 couple = (CCouple_20) dmCouple_20.GetData();
								couple.SetPosition(vPos.x, vPos.y);
								couple.SetAni(vPos.dir+1);
								couple.SetPath(move);
								listUnits.add(couple);
								couple.SetLayer( (int)vPos.z );
								CreateHeart(couple, 0, 4);
								CreateTargetMark( couple, vPos.x, vPos.y );
							}
							break;
						case 40:
							{
								CCouple_20 couple = (CCouple_20) dmCouple_40.GetData();
								couple.SetPosition(vPos.x, vPos.y);
								couple.SetAni(vPos.dir+1);
								couple.SetPath(move);
								listUnits.add(couple);
								couple.SetLayer( (int)vPos.z );
								CreateHeart(couple, 1, 8);
							}
							break;
						case 50:
							{
								CCouple_20 couple = (CCouple_20) dmCouple_50.GetData();
								couple.SetPosition(vPos.x, vPos.y);
								couple.SetAni(vPos.dir+1);
								couple.SetPath(move);
								listUnits.add(couple);
								couple.SetLayer( (int)vPos.z );
								CreateHeart( couple, 2, 16 );
							}
							break;

						case 22:
							{
								CCouple_22 couple = (CCouple_22) dmCouple_22.GetData();
								couple.SetPosition(vPos.x, vPos.y);
								couple.SetPath(move);
								// A dir other than 0 to 3 leaves the animation unchanged.
								if( vPos.dir == 0 || vPos.dir == 3) couple.SetAni(4);
								else if( vPos.dir == 1 || vPos.dir == 2) couple.SetAni(5);
								listUnits.add(couple);
								couple.SetLayer( (int)vPos.z );
								CreateHeart(couple, 0, 4);
								CreateTargetMark( couple, vPos.x, vPos.y );
							}
							break;
						case 42:
							{
								CCouple_22 couple = (CCouple_22) dmCouple_42.GetData();
								couple.SetPosition(vPos.x, vPos.y);
								couple.SetPath(move);
								if( vPos.dir == 0 || vPos.dir == 3) couple.SetAni(4);
								else if( vPos.dir == 1 || vPos.dir == 2) couple.SetAni(5);
								listUnits.add(couple);
								couple.SetLayer( (int)vPos.z );
								CreateHeart(couple, 1, 8);
							}
							break;
						case 52:
							{
								CCouple_22 couple = (CCouple_22) dmCouple_52.GetData();
								couple.SetPosition(vPos.x, vPos.y);
								couple.SetPath(move);
								if( vPos.dir == 0 || vPos.dir == 3) couple.SetAni(4);
								else if( vPos.dir == 1 || vPos.dir == 2) couple.SetAni(5);
								listUnits.add(couple);
								couple.SetLayer( (int)vPos.z );
								CreateHeart(couple, 2, 16);
							}
							break;

						// This type never receives a path, yet move is still removed from the NPC
						// pool and marked used.
						case 24:
							{
								CCouple_24 couple = (CCouple_24) dmCouple_24.GetData();
								couple.SetPosition(vPos.x, vPos.y);
								couple.SetAni(vPos.dir);
								listUnits.add(couple);
								couple.SetLayer( (int)vPos.z );
								CreateHeart(couple, 0, 3);
								CreateTargetMark( couple, vPos.x, vPos.y );
							}
							break;

						case 25:
							{
								CCouple_25 couple = (CCouple_25) dmCouple_25.GetData();
								couple.SetPosition(vPos.x, vPos.y);
								couple.SetAni(vPos.dir);
								listUnits.add(couple);
								couple.SetPath(move);
								couple.SetLayer( (int)vPos.z );
								CreateHeart(couple, 0, 4);
								CreateTargetMark( couple, vPos.x, vPos.y );
							}
							break;
						case 45:
							{
								CCouple_25 couple = (CCouple_25) dmCouple_45.GetData();
								couple.SetPosition(vPos.x, vPos.y);
								couple.SetAni(vPos.dir);
								listUnits.add(couple);
								couple.SetPath(move);
								couple.SetLayer( (int)vPos.z );
								CreateHeart(couple, 1, 8);
							}
							break;
						case 55:
							{
								CCouple_25 couple = (CCouple_25) dmCouple_55.GetData();
								couple.SetPosition(vPos.x, vPos.y);
								couple.SetAni(vPos.dir);
								listUnits.add(couple);
								couple.SetPath(move);
								couple.SetLayer( (int)vPos.z );
								CreateHeart(couple, 2, 16 );
							}
							break;

						case 30:
							{
								CCouple_30 couple = (CCouple_30) dmCouple_30.GetData();
								couple.SetPosition(vPos.x, vPos.y);
								couple.SetAni(vPos.dir+1);
								listUnits.add(couple);
								couple.SetPath(move);
								couple.SetLayer( (int)vPos.z );
								CreateTargetMark( couple, vPos.x, vPos.y );
							}
							break;
						case 31:
							{
								CCouple_30 couple = (CCouple_30) dmCouple_31.GetData();
								couple.SetPosition(vPos.x, vPos.y);
								couple.SetAni(vPos.dir+1);
								listUnits.add(couple);
								couple.SetPath(move);
								couple.SetLayer( (int)vPos.z );
								CreateTargetMark( couple, vPos.x, vPos.y );
							}
							break;
						case 32:
							{
								CCouple_32 couple = (CCouple_32) dmCouple_32.GetData();
								couple.SetPosition(vPos.x, vPos.y);
								if( vPos.dir == 0 || vPos.dir == 3) couple.SetAni(1);
								else if( vPos.dir == 1 || vPos.dir == 2) couple.SetAni(2);
								listUnits.add(couple);
								couple.SetPath(move);
								couple.SetLayer( (int)vPos.z );
							}
							break;

					}

					// 커플을 만들었으면 NPC가 만들어질걸 대비해서 하나빼준다.
					listNPCMovePath.remove(move);

					// Recording the path keeps the refills above and below from giving it to an
					// NPC.
					listCoupleUsedMovePath.put(nType, move);
				}
			}
		}

		for(int i=0 ; i<state.m_nNPCRand ; ++i ) {

			if( listNPCMovePath.size() <= 0 ) {
				iter = stage.MovePath.listMovePath.keySet().iterator();
				while(iter.hasNext()) {
					int nIndex = iter.next();
					if( listCoupleUsedMovePath.get(nIndex) != null ) continue;

					CMovePathNode move = stage.MovePath.listMovePath.get(nIndex);
					if( move.byPathIndex[0] < 90 ) {
						listNPCMovePath.add(move);
					}
				}
			}

			// Math.random() is below 1, so the index runs from 0 to size-1. It is held in a byte,
			// so this relies on the pool having at most 128 entries. An empty pool even after the
			// refill makes get(0) throw.
			byte byType = (byte)(int) ( (double)listNPCMovePath.size() * Math.random() );

			CMovePathNode move = listNPCMovePath.get(byType);
			stage.CreateSoloUnit(move);
			// Each NPC takes a distinct path until the pool has to be refilled.
			listNPCMovePath.remove(move);
		}

		listCoupleUsedMovePath.clear();
		listCoupleMovePath.clear();
		listNPCMovePath.clear();
		listIgnorPath.clear();
	}

	/**
	 * Returns the first unit with nType 0 and no item, or null.
	 */
	CUnit getItemEmptyNPC() {
		int n = listUnits.size();
		int i = 0;
		for (i = 0; i < n; i++) {
			CUnit unit = listUnits.get(i);
			if (unit != null && unit.nType == 0 && unit.item == null) {
				return unit;
			}
		}
		return null;
	}

	/**
	 * Tries keys (nStage+1)*100 to +19, so stage 2 uses 300 to 319. It stops early once every
	 * eligible unit holds an item.
	 */
	public void CreateBottleItems(int nStage) {
		for(int i=0 ; i<20 ; ++i) {
			CUnit parent = getItemEmptyNPC();
			if(parent == null) {
				break;
			}
			UserInfo.CBottleItemInfo item = UserInfo.listBottleItemInfo.get((nStage+1)*100+i);
			if ( item != null) {
				if(item.m_byType == 0) {
					UserInfo.CStatItemInfo statitem = (UserInfo.CStatItemInfo) item;
					if(statitem.m_byState == 0) {
						parent.item = new CStatItem( ItemBoxStatSpriteData, parent, (nStage+1)*100+i );
						dmItems.SetData( parent.item );
						listUnits.add( (CBottleItem)dmItems.GetData() );
						// State 2 keeps this item from being placed again on a later call.
						item.m_byState = 2;
					}
				} else if( item.m_byType == 1 ) {
					UserInfo.COPItemInfo opitem = (UserInfo.COPItemInfo) item;
					if(opitem.m_byState == 0) {
						// The score ranges from 50 to 149.
						int nScore = (int)(Math.random()*100d)+50;
						parent.item = new COPItem( ItemBoxOPSpriteData, parent, (nStage+1)*100+i, nScore );
						dmItems.SetData( parent.item );
						listUnits.add( (CBottleItem)dmItems.GetData() );
						item.m_byState = 2;
						opitem.m_nScore = nScore;
					}
				}
			}
		}
	}

	class CComboBMarkEffect extends CJunFontEffect
	{
		public CComboBMarkEffect(SpriteManager.STSpriteData data, float fX, float fY)
		{
			super( data, fX, fY );
		}

		@Override
		void visit(GL10 gl, float fScale)
		{
			// Scales about the aim point and then adds the scaled background scroll. With aim x =
			// 240, scale 2 and zero scroll, x = 240 still draws at 480 - 240 = 240, and x = 100
			// draws at -40.
			float fOffX = aimLayer.getPosition().x * (fScale-1);
			float fOffY = aimLayer.getPosition().y * (fScale-1);
			float fX = m_PosXY.x*fScale-fOffX+layerThis.m_BG.m_fOrgScrollX*fScale;
			float fY = m_PosXY.y*fScale-fOffY+layerThis.m_BG.m_fOrgScrollY*fScale;

			SpriteManager.SharedSPM().visitSprite(gl, m_data, nSelectedAni, nFrameCount, fScale, fX, fY);
		}
	}
}

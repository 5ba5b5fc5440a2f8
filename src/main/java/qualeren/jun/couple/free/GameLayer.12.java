package qualeren.jun.couple.free;
import android.media.AudioManager;
import android.media.SoundPool;
import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import org.cocos2d.types.CGPoint;

public class GameLayer extends CJunLayer {
	SoundPool sound_pool;
	int sound_couplethit;
	int sound_bound;
	int sound_seperate;
	
	//공통 및 개별 스프라이트 선언
	SpriteManager.STSpriteData[] SoloManSpriteData = new SpriteManager.STSpriteData[12];
	SpriteManager.STSpriteData[] SoloWomanSpriteData = new SpriteManager.STSpriteData[12];
	
	SpriteManager.STSpriteData[] Couple32LetterSpriteData = new SpriteManager.STSpriteData[4];
	SpriteManager.STSpriteData[] Couple32FlowerSpriteData = new SpriteManager.STSpriteData[4];

	SpriteManager.STSpriteData CoupleShieldData;
	SpriteManager.STSpriteData Event1SteelHeartSpriteData;

	//총알 맞았을때 스프라이트
	SpriteManager.STSpriteData JombieMissSpriteData;
	
	//객체 메모리 풀 선언
	CJunMemoryManager dmCouple_20_SepMan = new CJunMemoryManager();
	CJunMemoryManager dmCouple_20_SepWoman = new CJunMemoryManager();
	CJunMemoryManager dmQues = new CJunMemoryManager();
	
	//객체 리스트 선언
	LinkedList<CUnit> listUnits = new LinkedList<CUnit>();
	
	LinkedList<CUnit> listHearts = new LinkedList<CUnit>();

	LinkedList<CQues> listQues = new LinkedList<CQues>();
	
	List<CJombieMiss> listJombieMiss = new LinkedList<CJombieMiss>();
	
	CCoupleCounter m_coupleCounter = null;
	
	CJunImage_2Pieces m_BG;
	
	GameLayer layerThis;
	
	AudioManager m_audioManager;
	
	CStage stage = null;
	
	AimLayer aimLayer;
	
	class CBaseHeart extends CUnit {
		float m_fMaxHP = 0.0f;
		float m_fHP = 0.0f;
		protected CUnit m_parent = null;
		boolean m_bFlip = false;

		void SetFlip(boolean bFlip) {
			m_bFlip = bFlip;
		}

		public CBaseHeart(SpriteManager.STSpriteData data)
		{
			super(data, null, 0.0f, 0.0f, null);
		}

		/**
		 * Passing null detaches without moving. A parent snaps the heart to its position, 0.1
		 * higher in y.
		 */
		public void SetParent(CUnit parent) {
			m_parent = parent;
			if(m_parent!=null)
			{
				m_PosXY.x = m_parent.m_PosXY.x;
				m_PosXY.y = m_parent.m_PosXY.y + 0.1f; 
			}
		}

		/**
		 * Sets both maximum and current HP, so the heart starts full.
		 */
		public void SetHP(float fMaxHP) {
			m_fMaxHP = fMaxHP;
			m_fHP = fMaxHP;
		}
	}
	
	class CMapPosition {
		float x;
		float y;
		float z;
		byte dir;
		public CMapPosition(float fX, float fY, float fZ) {
			x = fX;
			y = fY;
			z = fZ;
			dir = 0; 
		}
		
		public CMapPosition(float fX, float fY, float fZ, byte nDir) {
			x = fX;
			y = fY;
			z = fZ;
			dir = nDir; 
		}
	}
	
	/**
	 * Holds up to 12 map-point indices. Entries 0 and 99 are never looked up as positions.
	 */
	class CMovePathNode {
		byte[]byPathIndex = new byte[12];
		byte byMapNum;
	}
	
	class CCouple_32 extends CUnit {
		boolean  bProposed = false;
		CUnit m_patner = null;
		
		@Override
		void HeadHit(float fDamage, float fX, float fY)
		{
			Separate();
		}
		
		@Override
		void Hit(float fDamage, float fX, float fY)
		{
			if( bProposed == false ){
				float fVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				if (UserInfo.bSoundState) {
					sound_pool.play(sound_couplethit, fVolume, fVolume,	0, 0, 1.0f);
				}		
				shield = new CShield(GameLayer.this.CoupleShieldData,m_PosXY.x,m_PosXY.y);
				((CShield)shield).m_fOrgScale = ((CShield)shield).m_fOrgScale * 1.5f; 
				shield.SetLayer(m_nLayer+1);
				shield.SetBulletMark(fX,fY);
			}else{
				// When proposed, hits go to the heart. With no heart, a hit has no effect.
				if(m_Heart != null)
				{
					m_Heart.Hit(fDamage, fX, fY);
					
					float fVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					if (UserInfo.bSoundState) {
						sound_pool.play(sound_couplethit, fVolume,fVolume, 0,0, 1.0f);
					}	
					
					// The partner's shield goes at the first point on this unit's path, not at the
					// partner's position.
					CMapPosition vTarget = stage.listPos.get((int) m_path.byPathIndex[0]);
					m_patner.shield = new CShield(GameLayer.this.CoupleShieldData,vTarget.x,vTarget.y);
					((CShield)m_patner.shield).m_fOrgScale = ((CShield)m_patner.shield).m_fOrgScale * 1.5f; 
					m_patner.shield.SetLayer(m_nLayer + 1);
					m_patner.shield.SetBulletMark(fX,fY);
					
				}
			}
		}

		@Override
		public void Separate() {
			// Separation spreads to the partner, so both halves split together.
			super.Separate();
			
			if(m_patner != null)
			{
				m_patner.Separate();
			}		
		}


		public CCouple_32(SpriteManager.STSpriteData data, CJunMemoryManager dm,
				float fPosX, float fPosY, CMovePathNode path) {
			super(data, dm, fPosX, fPosY, path);
			nType = 32;
		}
		
		@Override
		void visit(GL10 gl,float fScale)
		{
			if(m_fReadyTime<=0.0f)
			{
				// Scaling is about the aim layer's position. For example, aim x 100, scale 1.5 and
				// position 200 give an offset of 50 and a drawn x of 300 - 50 + scroll * 1.5.
				float fOffX = aimLayer.getPosition().x*(fScale-1.0f);
				float fOffY = aimLayer.getPosition().y*(fScale-1.0f);
				float fX = m_PosXY.x * fScale - fOffX + layerThis.m_BG.m_fOrgScrollX *fScale;
				float fY = m_PosXY.y * fScale - fOffY + layerThis.m_BG.m_fOrgScrollY *fScale;
				SpriteManager.SharedSPM().visitSprite(gl, m_data, nSelectedAni, nFrameCount, m_fOrgScale*fScale*m_fDisScale,fX,fY, nAvata);
				if(m_Heart != null)
				{
					m_Heart.visit(gl,fScale);
				}			
				if(shield != null && bProposed == false)
				{
					shield.SetPosition(m_PosXY.x, m_PosXY.y);
					shield.visit(gl, fScale);
				}
			}
		}
		

		public void CreateSaparate(int _nSelectedAni) {
					
				//분리
				CCouple_20_Separated sepWoman = (CCouple_20_Separated) dmCouple_20_SepWoman
						.GetData();
				
				sepWoman.nAvata = nAvata;
				sepWoman.m_data = SoloWomanSpriteData[nAvata];
				sepWoman.SetDir(_nSelectedAni, false);
				sepWoman.SetPath(m_path, nPathIndex, false);
				sepWoman.nAvata = nAvata;
				CQues quesWoman = (CQues) dmQues.GetData();
				
				int nIndex = m_path.byPathIndex[nPathIndex];
				int nLayer;
				// Entries 0 and 99 have no map position, so the pieces keep this unit's layer;
				// otherwise the layer comes from that point's z.
				if( nIndex == 0 || nIndex == 99){
					nLayer = m_nLayer;
				}
				else {
					CMapPosition vPos = stage.listPos.get(nIndex);
					nLayer = (int)vPos.z; 
				}
				
				// Facing pairs 1/5, 2/6, 3/7 and 4/8 share one offset, which is only applied when
				// proposed. For any other animation the new pieces get no position or layer here.
				if( _nSelectedAni == 1 || _nSelectedAni == 5 ) 
				{
					if( bProposed == true ){
						sepWoman.SetPosition(m_PosXY.x + 5.0f, m_PosXY.y - 2.0f);
						sepWoman.SetLayer(nLayer);
						quesWoman.SetPosition(m_PosXY.x + 5.0f, m_PosXY.y - 2.0f);
						quesWoman.SetLayer(nLayer);						
					}
					else {
						sepWoman.SetPosition(m_PosXY.x, m_PosXY.y);
						sepWoman.SetLayer(nLayer);
						quesWoman.SetPosition(m_PosXY.x, m_PosXY.y);
						quesWoman.SetLayer(nLayer);
					}
				}
				else if( _nSelectedAni == 2 || _nSelectedAni == 6 )
				{
					if( bProposed == true ){
						sepWoman.SetPosition(m_PosXY.x - 5.0f, m_PosXY.y - 2.0f);
						sepWoman.SetLayer(nLayer);
						quesWoman.SetPosition(m_PosXY.x - 5.0f, m_PosXY.y - 2.0f);
						quesWoman.SetLayer(nLayer);						
					}
					else {
						sepWoman.SetPosition(m_PosXY.x, m_PosXY.y);
						sepWoman.SetLayer(nLayer);
						quesWoman.SetPosition(m_PosXY.x, m_PosXY.y);
						quesWoman.SetLayer(nLayer);
					}
				}
				else if( _nSelectedAni == 3 || _nSelectedAni == 7 )
				{
					if( bProposed == true ){
						sepWoman.SetPosition(m_PosXY.x - 5.0f, m_PosXY.y + 2.0f);
						sepWoman.SetLayer(nLayer);
						quesWoman.SetPosition(m_PosXY.x - 5.0f, m_PosXY.y + 2.0f);
						quesWoman.SetLayer(nLayer);
					}
					else {
						sepWoman.SetPosition(m_PosXY.x, m_PosXY.y);
						sepWoman.SetLayer(nLayer);
						quesWoman.SetPosition(m_PosXY.x, m_PosXY.y);
						quesWoman.SetLayer(nLayer);
					}
				}
				else if( _nSelectedAni == 4 || _nSelectedAni == 8 )
				{
					if( bProposed == true ){
						sepWoman.SetPosition(m_PosXY.x + 5.0f, m_PosXY.y + 2.0f);
						sepWoman.SetLayer(nLayer);
						quesWoman.SetPosition(m_PosXY.x + 5.0f, m_PosXY.y + 2.0f);
						quesWoman.SetLayer(nLayer);						
					}
					else {
						sepWoman.SetPosition(m_PosXY.x, m_PosXY.y);
						sepWoman.SetLayer(nLayer);
						quesWoman.SetPosition(m_PosXY.x, m_PosXY.y);
						quesWoman.SetLayer(nLayer);
					}
				}

				
				listUnits.add(sepWoman);
				listQues.add(quesWoman);
		}
		
		@Override
		boolean FrameMove(float fElapsedTime)
		{
			boolean bRet = true;
			
			// The target mark follows 12 units above the couple.
			if(targetmark != null) // targetmark가 있다는것은 타겟으로 선택되었다는 소리
			{
				targetmark.m_PosXY.x = m_PosXY.x;
				targetmark.m_PosXY.y = m_PosXY.y + 12; //타겟마크의 위치도 조절
			}		
			
			//분리 애니메이션
			if(m_bSeparate)
			{				
				CreateSaparate(nSelectedAni);
				bRet = false;
			}
			else if(m_fReadyTime>0.0f)
			{
				m_fReadyTime-=fElapsedTime;
			}
			else if( bProposed == false ){
				nFrameCount++;
				if( nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount )
				{
					// If not proposed, finishing animation 7 or 8 adds 5000 to m_attain's time
					// count before the unit ends.
					if(nSelectedAni == 7 || nSelectedAni == 8 )
					{
						m_attain.AddTimeCount(5000.0f);
						return false;
					}
					
					if( nSelectedAni == 0 )
						nSelectedAni = 1;

					nFrameCount = 0; //애니메이션이 끝났으면 초기화
				}
				
				if(shield!=null)
				{
					if(!shield.FrameMove(fElapsedTime))
					{
						shield = null;
					}
				}
			}
			else {
				//프로포즈 된 상태
				if( m_patner != null )
				{
					nFrameCount++;
					if( nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount )
					{
						// Finishing the end animations 7 or 8 detaches the heart and ends the unit
						// by returning false.
						if(nSelectedAni == 7 || nSelectedAni == 8)
						{
							if(m_Heart != null)
							{
								m_Heart.SetParent(null);
								m_Heart = null;
							}
							return false;
						}
						
						// The proposal chain 1→3→5 or 2→4→6 only advances while the partner plays
						// animation 9 or 10. Reaching 5 or 6 creates a heart and gives it to the
						// partner, shifted 5 toward it.
						if( m_patner.nSelectedAni == 9 || m_patner.nSelectedAni == 10 )
						{
							if( nSelectedAni == 1 ){
								nSelectedAni = 3;
							}
							else if(nSelectedAni == 2){
								nSelectedAni = 4;
							}
							else if( nSelectedAni == 3 ){
								nSelectedAni = 5;
								CBaseHeart heart = CreateHeart(this, 0, 16.0f);
								heart.m_PosXY.x -= 5.0f;
								m_patner.m_Heart = heart;
							}
							else if(nSelectedAni == 4){
								nSelectedAni = 6;
								CBaseHeart heart = CreateHeart(this, 0, 16.0f);
								heart.m_PosXY.x += 5.0f;
								m_patner.m_Heart = heart;
							}
						}
						nFrameCount = 0; //이 애니메이션이 끝났으면 초기화
					}
				}
			}
			return bRet;
		}

		void SetPropose(CUnit patner) {
			m_patner = patner;
			bProposed = true;
			
			// Partner type 30 selects the letter sprites and type 31 the flower sprites, indexed
			// by the partner's avatar.
			if( patner.nType == 30 ){
				m_data = Couple32LetterSpriteData[patner.nAvata];
			}
			
			if( patner.nType == 31 ){
				m_data = Couple32FlowerSpriteData[patner.nAvata];
			}
			
			// The unit moves 5 to the side opposite the partner's facing, turns toward it and
			// restarts its animation.
			if( patner.nSelectedAni == 1 ){
				m_PosXY.x -= 5.0f;
				m_PosXY.y = patner.m_PosXY.y + 0.1f;
				nSelectedAni = 2;
				nFrameCount = 0;
			}
			
			if( patner.nSelectedAni == 2){
				m_PosXY.x += 5.0f;
				m_PosXY.y = patner.m_PosXY.y + 0.1f;
				nSelectedAni = 1;
				nFrameCount = 0;
			}

			// Proposed couples never draw or advance a shield, so any current one is dropped.
			if(shield!=null)
			{
				shield = null;
			}
		}
	}
	
	class CCouple_Event1 extends CUnit {
		
		float m_fWeekTime = 0.0f;
		
		public CCouple_Event1(SpriteManager.STSpriteData data, float fX, float fY) {
			super(data, null, fX, fY, null);
			
			CMovePathNode path = new  CMovePathNode();
			for(int i=0;i<12;i++)
			{
				path.byPathIndex[i]=99;
			}
			// The path visits points 51, 52 and 53. All other slots hold the 99 end marker.
			path.byPathIndex[0] = 51;
			path.byPathIndex[1] = 52;
			path.byPathIndex[2] = 53;
			SetPath(path);
			
			nType = 100;
			m_fSpeed = 10.0f;
			
			// The sprite is loaded once and then reused by every later event couple.
			if(Event1SteelHeartSpriteData==null)
				Event1SteelHeartSpriteData =  UserInfo.getCachedSprite("sprite/1010.app");
			m_Heart = new CEvent1_SteelHeart(Event1SteelHeartSpriteData);
			m_Heart.SetHP(1.0f);
			m_Heart.SetAni(7);
			listHearts.add(m_Heart);
			m_Heart.SetParent(this);
		}		
		
		@Override
		void Hit(float fDamage, float fX, float fY)
		{
			// Hits only raise a shield, a miss effect and the sound while the heart exists.
			if( m_Heart != null ){
				shield = new CShield(GameLayer.this.CoupleShieldData,m_PosXY.x,m_PosXY.y);
				((CShield)shield).m_fOrgScale = ((CShield)shield).m_fOrgScale * 1.5f; // 디폴트의 1.5
				
				listJombieMiss.add(new CJombieMiss(JombieMissSpriteData, fX, fY));
				float fVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				if (UserInfo.bSoundState) {
					sound_pool.play(sound_bound, fVolume*2.0f, fVolume*2.0f, 0, 0, 1.0f);
				}		
			}
		}
		
		@Override
		void Relese()
		{
			super.Relese();
			
			if(m_Heart != null)
			{
				m_Heart.SetParent(null);
				GameLayer.this.layerThis.m_coupleCounter.DelHeart();
				m_Heart = null;
			}
		}
		
		@Override
		boolean FrameMove(float fElapsedTime)
		{
			boolean bRet = true;
			
			if(targetmark != null) // targetmark가 있다는것은 타겟으로 선택되었다는 소리
			{
				targetmark.m_PosXY.x = m_PosXY.x;
				targetmark.m_PosXY.y = m_PosXY.y + 12; //타겟마크의 위치도 조절
			}			
			
			//분리 애니메이션
			if(m_bSeparate)
			{
				CreateSaparateCouple(nSelectedAni, m_bFlip);
				float fVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				if (UserInfo.bSoundState) {
					sound_pool.play(sound_seperate, fVolume, fVolume,
							0, 0, 1.0f);
				}				
				// The heart is nulled right after the counter is decremented, so the null check in
				// Relese keeps the same unit from decrementing it twice.
				m_coupleCounter.DelHeart();
				if(m_Heart != null)
				{
					m_Heart.SetParent(null);
					m_Heart = null;
				}
				
				return false;
			}

			nFrameCount++;	
			if(m_fWeekTime>0.0f)
			{
				m_fWeekTime-=fElapsedTime;
			}
			
			if(nFrameCount>=m_data.pAni[nSelectedAni].frameLinkCount) //패턴이 끝났다면
			{
				if(nSelectedAni==0)
				{
					nSelectedAni = 1;
				}
				else if(nSelectedAni==5)
				{
					nSelectedAni = 6;
					m_fWeekTime = 2.0f;
				}
				else if(nSelectedAni==6&&m_fWeekTime<=0.0f)
				{
					//이동
					nSelectedAni = 1;
					//하트 애니메이션 변경
					m_Heart.SetAni(6);
				}
				nFrameCount = 0; // 프레임 카운트 초기화
			}
		
			
			//목적지가 없다면
			if(m_path == null)
				return true;
						
			
			// While staying, animation still advances but movement and shield updates are skipped.
			if(m_fStay>0.0f)
			{
				m_fStay-=fElapsedTime;
				return true;
			}
			
			//가야할 곳이 정해졌다면 이동한다
			int nTargetIndex = m_path.byPathIndex[nPathIndex];
			// Path entries 0 and 99 mean no target, so no movement or layer change happens for
			// them.
			if( nTargetIndex != 0 && nTargetIndex != 99  )
			{
				CMapPosition vTarget = stage.listPos.get(nTargetIndex);
				
				//가야할 곳까지의 거리
				CGPoint ptLength = new CGPoint();
				ptLength.set(vTarget.x-m_PosXY.x,vTarget.y-m_PosXY.y);
				float fLength = CJunMath.getJunVec2Length(ptLength);
				
				// Snap to the target once this frame's step would reach or pass it, so the unit
				// never overshoots. For example, speed 10 and a 0.05 s frame give a 0.5 step, so
				// any remaining distance of 0.5 or less snaps.
				if( fLength <= m_fSpeed*fElapsedTime )
				{
					m_PosXY.x = vTarget.x;
					m_PosXY.y = vTarget.y;
					
					// When m_bBackDir is set the unit still snaps to the target but never advances
					// nPathIndex, so it stays on that point.
					if( m_bBackDir == false )
					{
						// Entry 99 marks the end of the path; the constructor fills every unused
						// slot with it, so the lookahead stays inside the 12-byte array. On
						// reaching the last real point the unit returns false instead of
						// advancing.
						if( m_path.byPathIndex[nPathIndex+1] == 99)
						{
							return false;
						}
						nSelectedAni = 5;
						m_Heart.SetAni(8);

						nPathIndex++;
					}

				}
				else {
					CJunMath.JunVec2Normalize(ptLength);
					m_PosXY.x+= ptLength.x*fElapsedTime*m_fSpeed;
					m_PosXY.y+= ptLength.y*fElapsedTime*m_fSpeed;
				}
				// The draw layer is the integer part of the current target's z, and the heart is
				// kept on the same layer.
				if( m_nLayer != (int)stage.listPos.get((int)m_path.byPathIndex[nPathIndex]).z )
				{
					m_nLayer = (int)stage.listPos.get((int)m_path.byPathIndex[nPathIndex]).z;

					if(m_Heart!=null)
					{
						m_Heart.m_nLayer = m_nLayer;
					}
				}
			}
			if(m_Heart!=null)
			{
				//하트의 방향을 맞춰줌
				if(m_bFlip)
				{
					m_Heart.SetFlip(true);
				}
				else {
					m_Heart.SetFlip(false);
				}
			}
			
			if(shield!=null)
			{
				if(!shield.FrameMove(fElapsedTime))
				{
					shield = null;
				}
			}
			return bRet;
		}
		
		private void CreateSaparateCouple(int _nSelectedAni,boolean m_bFlip) {
			
			//분리
			CCouple_20_Separated sepMan = (CCouple_20_Separated) dmCouple_20_SepMan
					.GetData();	
			
			sepMan.SetPath(m_path, nPathIndex, true);
			
			sepMan.nAvata = 7;
			sepMan.m_data = SoloManSpriteData[7];
			CQues quesMan = (CQues) dmQues.GetData();
			
			CCouple_20_Separated sepWoman = (CCouple_20_Separated) dmCouple_20_SepWoman
					.GetData();
			// The woman uses sprite set 7, but her nAvata ends as this unit's avatar because the
			// last assignment wins.
			sepWoman.nAvata = nAvata;
			sepWoman.nAvata = 7;
			sepWoman.m_data = SoloWomanSpriteData[7];
			sepMan.SetDir(4, m_bFlip);
			sepWoman.SetDir(4, m_bFlip);
			sepWoman.SetPath(m_path, nPathIndex, false);
			sepWoman.nAvata = nAvata;
			CQues quesWoman = (CQues) dmQues.GetData();
			
			int nIndex = m_path.byPathIndex[nPathIndex];
			int nLayer;
			if( nIndex == 0 || nIndex == 99){
				nLayer = m_nLayer;
			}
			else {
				CMapPosition vPos = stage.listPos.get(nIndex);
				nLayer = (int)vPos.z; 
			}
			
			
			{
				// The man is placed 5 left and 2 below the couple, the woman 5 right and 2 above.
				// Each question mark shares its piece's spot.
				sepMan.SetPosition(m_PosXY.x + -5.0f, m_PosXY.y - 2.0f);
				sepMan.SetLayer(nLayer);
				
				quesMan.SetPosition(m_PosXY.x + -5.0f, m_PosXY.y - 2.0f);
				quesMan.SetLayer(nLayer);
				sepWoman.SetPosition(m_PosXY.x + 5.0f, m_PosXY.y + 2.0f);
				sepWoman.SetLayer(nLayer);
				quesWoman.SetPosition(m_PosXY.x + 5.0f, m_PosXY.y + 2.0f);
				quesWoman.SetLayer(nLayer);						
			}
			
			listUnits.add(sepMan);
			listQues.add(quesMan);
			listUnits.add(sepWoman);
			listQues.add(quesWoman);
		}
	}
}

package qualeren.jun.couple.free;
import android.media.AudioManager;
import android.media.SoundPool;
import java.util.LinkedList;

import javax.microedition.khronos.opengles.GL10;
import org.cocos2d.types.CGPoint;

public class GameLayer extends CJunLayer{

	CJunImage_2Pieces m_BG;
	int sound_couplethit;
	int sound_letterhit;
	SoundPool sound_pool;
	int sound_seperate;
	SpriteManager.STSpriteData[] SoloManSpriteData = new SpriteManager.STSpriteData[12];
	CJunMemoryManager dmCouple_20_SepMan = new CJunMemoryManager();
	CJunMemoryManager dmLetters = new CJunMemoryManager();
	CJunMemoryManager dmQues = new CJunMemoryManager();
	LinkedList<CUnit> listUnits = new LinkedList<>();
	LinkedList<CQues> listQues = new LinkedList<>();
	LinkedList<CLetter> listLetters = new LinkedList<>();
	CCoupleCounter m_coupleCounter = null;
	CStage stage = null;
	AudioManager m_audioManager;
	GameLayer layerThis;
	SpriteManager spm;
	SpriteManager.STSpriteData CoupleShieldData;
	AimLayer aimLayer;

	class CMapPosition {
		float x, y, z;
		/**
		 * dir picks the pause animation as dir+1, and z serves as the draw layer.
		 */
		byte dir;
		
		public CMapPosition(float fX, float fY, float fZ){
			
			x = fX;
			y = fY;
			z = fZ;
			dir = 0;
		}
		
		public CMapPosition(float fX, float fY, float fZ, byte nDir){
			
			x = fX;
			y = fY;
			z = fZ;
			dir = nDir;
		}
	}
	
	class CMovePathNode {
		
		byte	byMapNum;
		/**
		 * Path entries are indexes into stage.listPos. 0 marks the end of the path, where the unit
		 * turns back, and 99 marks an exit, where the unit is removed.
		 */
		byte[]	byPathIndex;
		
		CMovePathNode(){
			byPathIndex = new byte[12];
		}
	}
	
	class CCouple_25 extends CUnit {
		
		public CCouple_25(SpriteManager.STSpriteData data, CJunMemoryManager dm,
				float fPosX, float fPosY, CMovePathNode path) {
			super(data, dm, fPosX, fPosY, path);
			nType = 25;
		}
		@Override
		void visit(GL10 gl, float fScale) {
			float fOffX = aimLayer.getPosition().x * (fScale - 1);
			float fOffY = aimLayer.getPosition().y * (fScale - 1);
			
			// Zoom is about the aim layer's position. With the aim at x=100 and fScale=2, a unit
			// at x=100 draws at 200-100=100, so the point under the aim stays put.
			final float fX = (m_PosXY.x * fScale) - fOffX + (layerThis.m_BG.m_fOrgScrollX * fScale);
			final float fY = (m_PosXY.y * fScale) - fOffY + (layerThis.m_BG.m_fOrgScrollY * fScale);
			
			SpriteManager.SharedSPM().visitSprite(gl, m_data, nSelectedAni, nFrameCount, 
					m_fOrgScale * fScale * m_fDisScale, 
					fX, 
					fY, 	
					nAvata);
			
			if(m_Heart != null){
	
				m_Heart.m_PosXY.x = m_PosXY.x;
				// The heart floats 5 units above the unit, and the target mark floats 12 units
				// above.
				m_Heart.m_PosXY.y = m_PosXY.y + 5;
				
				m_Heart.visit(gl, fScale);
			}
	
			if(shield != null){
				shield.SetPosition(m_PosXY.x, m_PosXY.y);
				shield.visit(gl, fScale);
			}
		}
		
		@Override
		void Hit(float fDamage, float fX, float fY){
			if(m_Heart != null){
				m_Heart.Hit(fDamage, fX, fY);
				
				float fVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				if(UserInfo.bSoundState)
					sound_pool.play(sound_couplethit,fVolume, fVolume, 0, 0, 1.0f);
				
				
				// Each hit replaces the previous shield. The 1.5 factor enlarges the shared shield
				// sprite for couples.
				shield = new CShield(CoupleShieldData, m_PosXY.x, m_PosXY.y);

				((CShield)shield).m_fOrgScale *= 1.5f;
				shield.SetBulletMark(fX, fY);
			}
		}
		
		@Override
		public void Separate(){
			super.Separate();
			nFrameCount = 0;
			// This switches to the separated variant of the same facing (0..3 become 4..7).
			// FrameMove removes the unit when any animation of 4 or above finishes.
			nSelectedAni += 4;
		}
		
		@Override
		void Relese(){
			super.Relese();
			if(m_Heart != null){
				m_Heart.SetParent(null);
				// The heart is detached and counted off here, so a released unit no longer holds
				// it.
				layerThis.m_coupleCounter.DelHeart();
				m_Heart = null;
			}
		}
		
		@Override
		boolean FrameMove(float fElapsedTime) {
			boolean bContinue = true;
			
			if(targetmark != null){
				targetmark.m_PosXY.x = m_PosXY.x;
				targetmark.m_PosXY.y = m_PosXY.y + 12;
			}

			
			if(item != null){
				item.m_PosXY.x = m_PosXY.x;
				item.m_PosXY.y = m_PosXY.y;
			}
			
			nFrameCount++;
			if(nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount){
				if(nSelectedAni>=4)
				{
					m_coupleCounter.DelHeart();
					return false;
				}
				
				nFrameCount = 0;
			}
			
			
			
			if(m_path == null)
				return bContinue;

			if(m_bSeparate){
				return bContinue;
			}else{
				
				if(shield != null && shield.FrameMove(fElapsedTime) == false){
					shield = null;
				}

				int nTargetIndex = m_path.byPathIndex[nPathIndex];
				if(nTargetIndex != 0 && nTargetIndex != 99){
					
					CMapPosition vTarget = stage.listPos.get(nTargetIndex);
					
					// Facing comes from the target's side: lower x and lower y give 0, lower x and
					// higher y give 3, higher x and lower y give 1, otherwise 2.
					if(vTarget.x < m_PosXY.x){
						if(vTarget.y < m_PosXY.y){
							nFrameCount = 0;
							nSelectedAni = 0;
							m_bFlip = false;
						}else{
							nFrameCount = 0;
							nSelectedAni = 3;
							m_bFlip = false;
						} 
					}else{
						if(vTarget.y < m_PosXY.y){
							nFrameCount = 0;
							nSelectedAni = 1;
							m_bFlip = false;
						}else{
							nFrameCount = 0;
							nSelectedAni = 2;
							m_bFlip = false;
						} 
					}
			
					CGPoint ptLength = new CGPoint();
					ptLength.set(vTarget.x - m_PosXY.x, vTarget.y - m_PosXY.y);
					float fLength = CJunMath.getJunVec2Length(ptLength);
					if(fLength <= m_fSpeed * fElapsedTime){
						m_PosXY.x = vTarget.x;
						m_PosXY.y = vTarget.y;
						
						if(m_bBackDir == false){
							
							if(nPathIndex >= 15){
								return bContinue;
							}
							
							nPathIndex++;
							if(m_path.byPathIndex[nPathIndex] == 0){
								m_bBackDir = true;
								// The ++ above plus this -2 nets -1, so the walk back starts at
								// the node before the one just reached.
								nPathIndex-=2;
							}else if(m_path.byPathIndex[nPathIndex] == 99){
								return false;
							}
							
						}else{
							
							if(m_bBackDir == true){
								// Walking back past index 0 flips direction again, so units
								// ping-pong along their path.
								if(nPathIndex > 0)
									nPathIndex--;
								else{
									nPathIndex++;
									m_bBackDir = false;
								}
							}
						}
					}else{
						CJunMath.JunVec2Normalize(ptLength);	
						
						m_PosXY.x += ptLength.x * fElapsedTime * m_fSpeed;
						m_PosXY.y += ptLength.y * fElapsedTime * m_fSpeed;
					}
				}
				

			}
			
			return bContinue;
		}
	}
	

	class CCouple_30 extends CUnit{
		
		boolean bProposed = false;
		
		
		
		@Override
		void Hit(float fDamage, float fX, float fY){

				
				if(bProposed == false)
				{
					if(m_bSeparate == false){
						float fVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
						if(UserInfo.bSoundState)
							sound_pool.play(sound_couplethit,fVolume, fVolume, 0, 0, 1.0f);
						
						shield = new CShield(CoupleShieldData, m_PosXY.x, m_PosXY.y);
						((CShield)shield).m_fOrgScale *= 1.5f;
						shield.SetLayer(m_nLayer);
						shield.SetBulletMark(fX, fY);
					}

				}else{

					if(m_Heart != null){
						m_Heart.Hit(fDamage, fX, fY);
						float fVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
						if(UserInfo.bSoundState)
							sound_pool.play(sound_couplethit,fVolume, fVolume, 0, 0, 1.0f);
					
						
						// Once proposed, the shield centres on the meeting node between the pair
						// rather than on this unit.
						CMapPosition vTarget = stage.listPos.get((int)m_path.byPathIndex[nPathIndex]);
						
						shield = new CShield(CoupleShieldData, vTarget.x, vTarget.y);

						((CShield)shield).m_fOrgScale *= 1.5f;
						shield.SetLayer(m_nLayer);
						shield.SetBulletMark(fX, fY);
					}
				}

		}
		
		public CCouple_30(SpriteManager.STSpriteData data, CJunMemoryManager dm,
				float fPosX, float fPosY, CMovePathNode path) {
			super(data, dm, fPosX, fPosY, path);
			nType = 30;
		}

		@Override
		void visit(GL10 gl, float fScale) {
			
			// A unit still in its ready time is neither drawn nor moved.
			if(m_fReadyTime > 0)
				return;
			
			
			float fOffX = aimLayer.getPosition().x * (fScale - 1);
			float fOffY = aimLayer.getPosition().y * (fScale - 1);
			
			final float fX = (m_PosXY.x * fScale) - fOffX + (layerThis.m_BG.m_fOrgScrollX * fScale);
			final float fY = (m_PosXY.y * fScale) - fOffY + (layerThis.m_BG.m_fOrgScrollY * fScale);
			
			SpriteManager.SharedSPM().visitSprite(gl, m_data, nSelectedAni, nFrameCount, 
					m_fOrgScale * fScale * m_fDisScale, 
					fX, 
					fY, 	
					nAvata);
			
			if(shield != null){
				
				if(bProposed == false)
				{
					shield.SetPosition(m_PosXY.x, m_PosXY.y);
					shield.visit(gl, fScale);
				}else{
					CMapPosition vTarget = stage.listPos.get((int)m_path.byPathIndex[nPathIndex]);
					
					shield.SetPosition(vTarget.x, vTarget.y);
					shield.visit(gl, fScale);
					
				}
			}
		}
		
		boolean CreateLetterCouple(int nPosIndex)	{

			int n = listUnits.size();
			
			for(int i=0; i<n; i++)
			{
				CUnit obj = listUnits.get(i);
				if(obj != null && obj.nType == 32){
					// The partner's previous node is the one it last reached. obj.nPathIndex must
					// be at least 1 here.
					int nTargetIndex = obj.m_path.byPathIndex[obj.nPathIndex-1];
					if(nTargetIndex == nPosIndex){
						
						CMapPosition vPos = stage.listPos.get(nTargetIndex);

						bProposed = true;

						{
							// Any incoming facing collapses to 1 or 2, and the pair stands 5 units
							// either side of the meeting node.
							if(nSelectedAni == 1 || nSelectedAni == 4 || nSelectedAni == 5|| nSelectedAni == 8)
							{
								nSelectedAni = 1;
								nFrameCount = 0;
								m_PosXY.x = vPos.x + 5;
								m_PosXY.y = vPos.y;
							}else if(nSelectedAni == 2 || nSelectedAni == 3 || nSelectedAni == 6|| nSelectedAni == 7){
								nSelectedAni = 2;
								nFrameCount = 0;
								m_PosXY.x = vPos.x - 5;
								m_PosXY.y = vPos.y;
							}
						}
						
						// Every unit with nType 32 must be a CCouple_32, or this cast throws.
						CCouple_32 patner = (CCouple_32)obj;
						patner.SetPropose(this);
						return true;
					}
				}
			}
			
			return false;
		}
		
		public void CreateSaparate(int nSelectedAni) {
			
			CCouple_20_Separated sepMan = (CCouple_20_Separated)dmCouple_20_SepMan.GetData();
			sepMan.SetPath(m_path, nPathIndex, true);
			sepMan.nAvata = nAvata;
			// nAvata indexes the 12-entry solo sprite table, so it must lie in 0..11.
			sepMan.m_data = SoloManSpriteData[nAvata];
			CQues quesMan = (CQues)dmQues.GetData();
			
			sepMan.SetDir(nSelectedAni, false);
			
			
			int nIndex = m_path.byPathIndex[nPathIndex];
			
			int nLayer = 0;
			
			// Path markers 0 and 99 have no map position, so the unit keeps its own layer.
			// Otherwise the node's z is the layer.
			if(nIndex == 0 || nIndex == 99)
				nLayer = m_nLayer;
			else{
				CMapPosition vPos = stage.listPos.get(nIndex);
				nLayer = (int)vPos.z;
			}
			
			
			// The parameter shadows the field. For animation 0 or 11 and up, neither spawned
			// object gets a position or layer here.
			if(nSelectedAni == 1 || nSelectedAni == 5 || nSelectedAni == 9)
			{
				if(bProposed){
					// When proposed, the solo man takes the spot shifted 5 units toward the node,
					// where this unit stood beside its partner.
					sepMan.SetPosition(m_PosXY.x - 5, m_PosXY.y + 2);
					sepMan.SetLayer(nLayer);
					quesMan.SetPosition(m_PosXY.x - 5, m_PosXY.y + 2);
					quesMan.SetLayer(nLayer);
					sepMan.SetDir(1, false);
				}else{
					sepMan.SetPosition(m_PosXY.x , m_PosXY.y);
					sepMan.SetLayer(nLayer);
					quesMan.SetPosition(m_PosXY.x , m_PosXY.y);
					quesMan.SetLayer(nLayer);
				}
			}else if(nSelectedAni == 2 || nSelectedAni == 6 || nSelectedAni == 10)
			{

				if(bProposed){
					sepMan.SetPosition(m_PosXY.x + 5, m_PosXY.y + 2);
					sepMan.SetLayer(nLayer);
					quesMan.SetPosition(m_PosXY.x + 5, m_PosXY.y + 2);
					quesMan.SetLayer(nLayer);
					sepMan.SetDir(2, false);
				}else{
					sepMan.SetPosition(m_PosXY.x, m_PosXY.y);
					sepMan.SetLayer(nLayer);
					quesMan.SetPosition(m_PosXY.x , m_PosXY.y);
					quesMan.SetLayer(nLayer);
				}
					
				
			}else if(nSelectedAni == 3 || nSelectedAni == 7){
				
				if(bProposed){
					sepMan.SetPosition(m_PosXY.x + 5, m_PosXY.y - 2);
					sepMan.SetLayer(nLayer);
					quesMan.SetPosition(m_PosXY.x + 5, m_PosXY.y - 2);
					quesMan.SetLayer(nLayer);
				}else{
					sepMan.SetPosition(m_PosXY.x , m_PosXY.y);
					sepMan.SetLayer(nLayer);
					quesMan.SetPosition(m_PosXY.x, m_PosXY.y);
					quesMan.SetLayer(nLayer);
				}
				
			}else if(nSelectedAni == 4 || nSelectedAni == 8){
				
				if(bProposed){
					sepMan.SetPosition(m_PosXY.x - 5, m_PosXY.y - 2);
					sepMan.SetLayer(nLayer);
					quesMan.SetPosition(m_PosXY.x - 5, m_PosXY.y - 2);
					quesMan.SetLayer(nLayer);
				}else{
					sepMan.SetPosition(m_PosXY.x, m_PosXY.y);
					sepMan.SetLayer(nLayer);
					quesMan.SetPosition(m_PosXY.x, m_PosXY.y);
					quesMan.SetLayer(nLayer);
				}
				
			}
			
			

			listUnits.add(sepMan);
			listQues.add(quesMan);
			
		}
			
		@Override
		boolean FrameMove(float fElapsedTime) {
			boolean bContinue = true;

			if(targetmark != null){
				targetmark.m_PosXY.x = m_PosXY.x;
				targetmark.m_PosXY.y = m_PosXY.y + 12;
			}
			
			// Separation is handled before the ready-time countdown. It spawns the solo man and
			// question mark, drops one heart and removes this unit.
			if(m_bSeparate)
			{
				CreateSaparate(nSelectedAni);
				
				float fVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				if(UserInfo.bSoundState)
					sound_pool.play(sound_seperate,fVolume, fVolume, 0, 0, 1.0f);

				
				m_coupleCounter.DelHeart();
				
				return false;
			}
			
			if(m_fReadyTime > 0){
				m_fReadyTime -= fElapsedTime;
				return bContinue;
			}

			nFrameCount++;
			if(nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount){
				// Animation 0 plays once, then leads into 1. After a proposal, 1 and 2 lead into 9
				// and 10. Finishing 11 or above removes the unit.
				if(nSelectedAni==0){
					nSelectedAni = 1;
				}else if(nSelectedAni>=11)
				{
					m_coupleCounter.DelHeart();
					
					// The time bonus is granted only when no proposal took place.
					if(bProposed == false)
						m_attain.AddTimeCount(5000);
					
					return false;
				}else if(nSelectedAni == 1 && bProposed){
					nSelectedAni = 9;
				}else if(nSelectedAni == 2 && bProposed){
					nSelectedAni = 10;
				}
				nFrameCount = 0;
			}
			
			
			if(shield != null && shield.FrameMove(fElapsedTime) == false){
				shield = null;
			}
			
			
			if(nSelectedAni>=11)
				return bContinue;
			if(m_path == null)
				return bContinue;

			
			if(bProposed)
				return bContinue;
			
			
			if(m_fStay > 0){
				
				m_fStay -= fElapsedTime;
				
				
				return bContinue;
			}
			
			
			int nTargetIndex = m_path.byPathIndex[nPathIndex];
			if(nTargetIndex != 0 && nTargetIndex != 99){
				
				CMapPosition vTarget = stage.listPos.get(nTargetIndex);
				
				if(vTarget.x < m_PosXY.x){
					if(vTarget.y < m_PosXY.y){
						// The frame count resets only when facing changes, so a walk cycle keeps
						// playing across frames.
						if(nSelectedAni!=5)
							nFrameCount = 0;
						nSelectedAni = 5;
						m_bFlip = false;
					}else{
						if(nSelectedAni!=8)
							nFrameCount = 0;
						nSelectedAni = 8;
						m_bFlip = false;
					} 
				}else{
					if(vTarget.y < m_PosXY.y){
						if(nSelectedAni!=6)
							nFrameCount = 0;
						nSelectedAni = 6;
						m_bFlip = false;
					}else{
						if(nSelectedAni!=7)
							nFrameCount = 0;
						nSelectedAni = 7;
						m_bFlip = false;
					} 
				}
				
				CGPoint ptLength = new CGPoint();
				ptLength.set(vTarget.x - m_PosXY.x, vTarget.y - m_PosXY.y);
				float fLength = CJunMath.getJunVec2Length(ptLength);
				if(fLength <= m_fSpeed * fElapsedTime ){
					m_PosXY.x = vTarget.x;
					m_PosXY.y = vTarget.y;
					
					if(m_bBackDir == false){
						
						if(nPathIndex >= 12){
							return bContinue;
						}
						
						if(m_path.byPathIndex[nPathIndex+1] == 0){
							
							// A partner waiting at this end node turns the walk into a proposal,
							// and the unit stays put instead of turning back.
							if(CreateLetterCouple(m_path.byPathIndex[nPathIndex])){
								
								return bContinue;
							}
							
							m_bBackDir = true;
							// This -1 and the ++ below cancel. The unit targets the node it
							// already stands on, and from the next frame it steps back along the
							// path.
							nPathIndex-=1;
						}
						else
						 if(m_path.byPathIndex[nPathIndex+1] == 99){
							return false;
						}else{
							// the same node twice in a row means a pause there
							if(m_path.byPathIndex[nPathIndex] ==
									m_path.byPathIndex[nPathIndex+1])
							{
								m_fStay = 1.0f;
								// The pause animation is the node's dir plus one, so dir 0 gives
								// animation 1.
								nSelectedAni = vTarget.dir + 1;
							}
						}
						
						nPathIndex++;
					}else{
						if(m_bBackDir == true){
							if(nPathIndex > 0)
								nPathIndex--;
							else{
								nPathIndex++;
								m_bBackDir = false;
							}
						}
					}
					
				}else{
					CJunMath.JunVec2Normalize(ptLength);	
					

					
					m_PosXY.x += ptLength.x * fElapsedTime * m_fSpeed;
					m_PosXY.y += ptLength.y * fElapsedTime * m_fSpeed;
				}
			}

			return bContinue;
		}
		
		@Override
		void HeadHit(float fDamage, float fX, float fY)
		{
			// Once separated, head hits neither play the sound nor separate again.
			if(m_bSeparate == false)
			{
				float fVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				if(UserInfo.bSoundState)
					sound_pool.play(sound_letterhit,fVolume, fVolume, 0, 0, 1.0f);
				
				Separate();

			}
		}

		
		@Override
		boolean isDmgHit(final float fX, final float fY, final float fZ, final float fElapsedMove){
			
			boolean bResult = false;
			
			for(int i=0; i<spm.getDamageCount(m_data, nSelectedAni, nFrameCount); i++){
				SpriteManager.AEERECT rect = spm.getDamageArea(m_data, nSelectedAni, nFrameCount, i);
				// A missing rect ends the test as a miss, even if an earlier rect was checked.
				if(rect==null)	return false;
			

				// Damage rects are in sprite units scaled by both scales. Their y grows downward,
				// so it is subtracted from the unit's position.
				float fRectX = m_PosXY.x + rect.x * m_fOrgScale * m_fDisScale;
				float fRectY = m_PosXY.y - rect.y * m_fOrgScale * m_fDisScale;
				

				float fRectDX = fRectX + rect.dx * m_fOrgScale * m_fDisScale;
				float fRectDY = fRectY - rect.dy * m_fOrgScale * m_fDisScale;
				
				if(fX > fRectX && fX < fRectDX &&
					fY < fRectY && fY > fRectDY){
					// The depth test uses the distance moved this frame, so a fast shot still hits
					// between frames.
					if(Math.abs(m_fPosZ - fZ) < fElapsedMove){
						float fPosX = m_PosXY.x + ((fRectDX - fRectX)/2);
						float fPosY = m_PosXY.y + ((fRectY - fRectDY)/2);
						
						
						CLetter letter = (CLetter)dmLetters.GetData();
						letter.SetPosition(fPosX , fPosY );
						letter.SetLayer(m_nLayer);
						letter.Init();
						
						if(nType == 31)
							letter.SetAni(1);
						
						listLetters.add(letter);

						
						bResult = true;
						// Only the first rect hit spawns a letter.
						break;
					}
				}
			}

			
			return bResult;
		}
		

		@Override
		public void Separate(){
			
			super.Separate();
			
		}
	}

}

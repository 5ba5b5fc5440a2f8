package qualeren.jun.couple.free;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.MotionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCNode;

public class GameLayer extends CJunLayer{
    CJunImage_2Pieces m_BG;
    MediaPlayer m_mp;			//Media Player
    AudioManager m_audioManager;//오디오 매니저
    SoundPool sound_pool; // 사운드 재생 변수
    int sound_success;//성공시의 사운드 변수

    int 					nOneKillCount		= 0;
    int						nMaxCombo			= 0;
    int 					m_nStage			= 0;
    GameLayer				layerThis;
    
    SpriteManager.STSpriteData ResultNumSpriteData;			// 결과 숫자 표시
    CJunLayer.CBreathButton 	breathButton 	= null; 		// 설정 완료시 모드 변경
    AimLayer				aimLayer;						// Aim 레이어
    
    /**
     * Mode picker overlay. nSelectedAni holds the chosen mode and starts from the saved
     * UserInfo.byOrMode.
     */
    class COrgSetup extends CJunAniSprite
    {
    	boolean m_bActive = false;
		public COrgSetup(SpriteManager.STSpriteData obj, float fX, float fY) {
			super(obj, fX, fY);
			nSelectedAni = UserInfo.byOrMode;
		}
		
		// UI 설정창의 오브젝트
		void visit(GL10 gl, float fScale)
		{
			if (m_bActive)
			{
				super.visit(gl , fScale);
			}
		}

		/**
		 * The touch is mapped to layer space with y flipped so the origin is bottom-left. This
		 * matches the hit boxes written as height minus an offset from the top.
		 */
		void SetToucheBegin(MotionEvent event)
		 {
			if (m_bActive)
			{
				float fX = event.getX()* UserInfo.fScreenWidthScale;
				float fY = GameLayer.this.height - event.getY()* UserInfo.fScreenHeightScale;

				// 모드 선택 영역
				if (fY > GameLayer.this.height- 298 && fY < GameLayer.this.height- 159)
				{
					if (fX > 217 && fX < 294)
					{
						nSelectedAni = 0;
					} else if (fX > 311 && fX < 391)
					{
						nSelectedAni = 1;
					} else if (fX > 408 && fX < 486)
					{
						nSelectedAni = 2;
					} else if (fX > 503 && fX < 581)
					{
						nSelectedAni = 3;
					}

				}

				// 확인 버튼
				if (fX > 360 && fX < 445)
				{
					if (fY > GameLayer.this.height- 350 && fY < GameLayer.this.height-310)
					{
						switch (nSelectedAni)
						{
							case 0:
								UserInfo.byOrMode = 0;
								break;
							case 1:
								UserInfo.byOrMode = 1;
								break;
							case 2:
								UserInfo.byOrMode = 2;
								break;
							case 3:
								UserInfo.byOrMode = 3;
								break;
						}
        	        	m_bActive = false;
        	        	breathButton.ChangeMode();
					}
				}
			}
		}
		void SetActive()
		{
			if (m_bActive)
			{
				m_bActive = false;
			}
			else
			{
				m_bActive = true;
			}
		}
    }
    
    class CScopeDelay extends CJunAniSprite
    {
    	float m_fScale = 1.0f;
    					// 에임이미지 조절 속도값
    	float m_fSpeed = 0.0f;
    	float m_fFrameCount = 0.0f;

    	public CScopeDelay(SpriteManager.STSpriteData obj, float fScale, float fPosX, float fPosY) {
			super(obj, fPosX, fPosY);
			m_fScale = fScale;
		}
    	
    	/**
    	 * Frame progress advances at 31 frames per second of elapsed time, scaled by m_fSpeed. For
    	 * example, speed 0.5 over 0.1 s adds 1.55 frames. Past frame 31 the speed is forced to 1.
    	 * Animation 0 plays once and then hides itself by zeroing the speed, because visit draws
    	 * only while the speed is above 0. Other animations loop.
    	 */
    	boolean FrameMove(float fElapsedTime)
    	{
    		m_fFrameCount += m_fSpeed * fElapsedTime * 31;
			nFrameCount = (int)m_fFrameCount;
    		if (nFrameCount >= 31)
    			m_fSpeed = 1.0f;
    		
    		if (nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount)
    		{
    			if (nSelectedAni == 0)
    			{
    				m_fSpeed = 0.0f;
    			}

    			nFrameCount = 0; 
    			m_fFrameCount = 0.0f;
    		}
    		return true;
    	}
    	
    	/**
    	 * A speed of 0 keeps it hidden.
    	 */
    	public void SetDelay(float fSpeed)	// 지연 애니메이션을 처음부터 시작
    	{
    		m_fSpeed = fSpeed;
    		nFrameCount = 0;
    		m_fFrameCount = 0.0f;
    	}
    	
    	public void visit(GL10 gl, float fScale)
    	{
    		if (m_fSpeed > 0.0f)
    			super.visit(gl , fScale);
    	}
    }

	class CScopeASprite extends CJunAniSprite
    {
		float m_fScale = 1.0f;
		
		public CScopeASprite(SpriteManager.STSpriteData obj, float fScale, float fPosX, float fPosY) {
			super(obj, fPosX, fPosY);
			m_fScale = fScale;
		}
    	/**
    	 * Advances one frame per call regardless of elapsed time. Animation 1 plays once and then
    	 * falls back to the looping animation 0.
    	 */
    	boolean FrameMove(float fElapsedTime)
    	{
    		nFrameCount ++;
    		if (nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount)
    		{
    			if (nSelectedAni == 1)
    			{
    				nSelectedAni = 0;
    			}
    			nFrameCount = 0;
    		}
    		return true;
    	}
    	
    	public void visit(GL10 gl, float fScale)
    	{
    		SpriteManager.SharedSPM().visitSprite(gl , m_data, nSelectedAni, nFrameCount, fScale, m_PosXY.x, m_PosXY.y);
    	}
    }
    
    class CQues extends CJunAniSprite
    {
    	float m_fOrgScale = 0.125f;
    	float m_fDisScale = 0.0f;
    	/**
    	 * Depth is fixed at -500, so m_fDisScale is 500/500 = 1 and the draw scale is 0.125 *
    	 * fScale.
    	 */
    	public CQues(SpriteManager.STSpriteData obj, float fX, float fY) {
			super(obj, fX, fY);
			m_fPosZ = -500.0f;
			float fDis = Math.abs(m_fPosZ);
			m_fDisScale = 500.0f / fDis;
		}
    	

		/**
		 * Returns false after the last frame so the owner can drop it.
		 */
		boolean FrameMove(float fElapsedTime)
    	{
    		nFrameCount ++;
    		if (nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount)
    			return false;
    		return true;
    	}
    	
    	
    	/**
    	 * Zooms around the aim layer position. The offset pos*(fScale-1) keeps the aim point fixed
    	 * while the scene scales, and the background scroll is added so the mark stays attached to
    	 * the scrolled scene. For example, with aim x 400 and fScale 2 the offset is 400, so a
    	 * mark at x 300 draws at 600-400 = 200, plus twice the scroll.
    	 */
    	void visit(GL10 gl , float fScale)
    	{
    		float fOffX = aimLayer.getPosition().x * (fScale - 1);
    		float fOffY = aimLayer.getPosition().y * (fScale - 1);
    		
    		float fX = m_PosXY.x * fScale - fOffX + layerThis.m_BG.m_fOrgScrollX * fScale;
    		float fY = m_PosXY.y * fScale - fOffY + layerThis.m_BG.m_fOrgScrollY * fScale;
    		
    		SpriteManager.SharedSPM().visitSprite(gl , m_data, nSelectedAni, nFrameCount, m_fOrgScale * fScale * m_fDisScale, fX, fY);
    	}
    }
    
    class CReloadMarkEffect extends CJunFontEffect
    {
    	int m_nLimitLoop = 0;
		public CReloadMarkEffect(SpriteManager.STSpriteData obj, float fX, float fY) {
			super(obj, fX, fY);
		}
    	
		
    	/**
    	 * Plays the animation three times and then returns false. The loop counter is reset so a
    	 * reused effect starts fresh.
    	 */
    	public boolean FrameMove(float fElapsedTime)
    	{
    		nFrameCount ++;
    		if (nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount)
    		{
    			nFrameCount = 0;
    			m_nLimitLoop ++;
    			if (m_nLimitLoop >= 3)
    			{
    				m_nLimitLoop = 0;
    				return false;
    			}
    		}
    		return true;
    	}

    	/**
    	 * Drawn 80 units above the aim position, regardless of its own position.
    	 */
    	void visit(GL10 gl, float fScale)
    	{
    		float fPosX = aimLayer.getPosition().x;
    		float fPosY = aimLayer.getPosition().y + 80.0f;
    		SpriteManager.SharedSPM().visitSprite(gl , m_data, nSelectedAni, nFrameCount, fScale, fPosX, fPosY);
    	}
    	
    }
    
    class COutMarkEffect extends CJunFontEffect
    {
		public COutMarkEffect(SpriteManager.STSpriteData obj, float fX, float fY) {
			super(obj, fX, fY);
		}
    }
    
    class CResultNumNode extends CJunFontEffect
    {
		public CResultNumNode(SpriteManager.STSpriteData obj, float fX, float fY) {
			super(obj, fX, fY);
		}
    	
    	void visit(GL10 gl, float fScale)
    	{
    		SpriteManager.SharedSPM().visitSprite(gl , m_data, nSelectedAni, nFrameCount, fScale, m_PosXY.x, m_PosXY.y);
    	}
    	/**
    	 * Loops forever, because the result panel clears these nodes itself.
    	 */
    	public boolean FrameMove(float fElapsedTime)
    	{
    		nFrameCount ++;
    		if (nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount)
    		{
    			nFrameCount = 0;
    			
    		}
    		return true;
    	}
    }
    
    /**
     * Result panel. nSelectedAni 0 is the intro, 1 counts the rows through nStep 1..6, 2 is the
     * closing animation, and 3 holds for one second, saves and finishes.
     */
    class CResult extends CJunAniSprite
	{
		float fTime = 0;
		int nOneKillPoint = 0;
		int nStatPoint = 0;
		int nStep = 0;
		float fStepCount = 0.0f;
		int m_nMedalCount = 0;
		int m_nScore = 0;
		public CResult(SpriteManager.STSpriteData obj, float fX, float fY)
		{
			super(obj , fX , fY);
		}
		
		List<CResultNumNode> listResultNum = new LinkedList<GameLayer.CResultNumNode>();
		List<CCLabelAtlas> listResultNum2 = new LinkedList<CCLabelAtlas>();
		ArrayList<HashMap<Integer, CCNode>> numNodeAniSet = null;
		
		/**
		 * For animations 2 and 3 the first frame of animation 1 is drawn underneath so the panel
		 * stays behind the numbers. The closing animation is then drawn on top.
		 */
		void visit(GL10 gl , float fScale)
		{
			if (nSelectedAni > 1)
    		    SpriteManager.SharedSPM().visitSprite(gl , m_data, 1, 0, fScale, m_PosXY.x, m_PosXY.y);
			
			if (nSelectedAni <= 1)
				super.visit(gl, fScale);

			if (nStep > 0)
			{
				for (int i = 0, n = listResultNum.size(); i < n; i++)
				{
					listResultNum.get(i).visit(gl , 1.0f);
				}
				
				for (int i = 0, n = listResultNum2.size(); i < n; i++)
				{
					listResultNum2.get(i).visit(gl);
				}
			}
			
			if (nSelectedAni > 1)
			{
				SpriteManager.SharedSPM().visitSprite(gl , m_data, nSelectedAni, nFrameCount, fScale, m_PosXY.x, m_PosXY.y);
			}
			
		}
		
		/**
		 * Resets the panel and collects this stage's bottle items under keys (stage+1)*100 +
		 * 0..19, so stage 2 reads 300..319. An item in state 3 counts once and is set to state 1,
		 * so a later pass does not count it again.
		 */
		void Init()
		{
			nSelectedAni		= 0;
			nFrameCount			= 0;
			fTime				= 0;
			nOneKillPoint		= 0;
			nStatPoint			= 0;
			nStep 				= 0;
			fStepCount 			= 0;
			m_nMedalCount		= 0;
			m_nScore			= 0;
			listResultNum.clear();
			listResultNum2.clear();
			
			for (int i = 0; i < 20; i++)
			{
				UserInfo.CBottleItemInfo info = UserInfo.listBottleItemInfo.get((layerThis.m_nStage + 1) * 100 + i);
				if (info != null)
				{
					if (info.m_byType == 0)
					{
						UserInfo.CStatItemInfo pInfo = (UserInfo.CStatItemInfo)info;
						if (pInfo.m_byState == 3)
						{
							nStatPoint ++;
							pInfo.m_byState = 1;
						}
					}
					else if (info.m_byType == 1)
					{
						UserInfo.COPItemInfo pInfo = (UserInfo.COPItemInfo)info;
						if (pInfo.m_byState == 3)
						{
							nOneKillPoint += pInfo.m_nScore;
							pInfo.m_byState = 1;
						}
					}
				}
			}
			
		}
		boolean FrameMove(float fElapsedTime)
		{
			nFrameCount ++;
			if (nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount)
			{
				if (nSelectedAni == 0)
				{

					// Background music stops when the intro ends.
					m_mp.stop();
					
					nSelectedAni = 1;
					nStep = 1;

					// Placeholder digit nodes, one per cipher from CJunMath.GetCiphers, spaced 12
					// units leftward.
					for (int i = 0; i < CJunMath.GetCiphers(layerThis.nOneKillCount); i++)
					{
						CResultNumNode node = new CResultNumNode(ResultNumSpriteData , m_PosXY.x + 163 - i * 12 - 30, m_PosXY.y + 235 - 97 + 9);
						listResultNum.add(node);
					}
					
					// Counts are rebuilt from scratch here. Items already moved to state 1 by Init
					// are skipped.
					nOneKillPoint = 0;
					nStatPoint = 0;
					for (int i = 0; i < 20; i++)
					{
						UserInfo.CBottleItemInfo info = UserInfo.listBottleItemInfo.get((layerThis.m_nStage + 1) * 100 + i);
						if (info != null)
						{
							if (info.m_byType == 0)
							{
								UserInfo.CStatItemInfo pInfo = (UserInfo.CStatItemInfo)info;
								if (pInfo.m_byState == 3)
								{
									nStatPoint ++;
									pInfo.m_byState = 1;
								}
							}
							else if (info.m_byType == 1)
							{
								UserInfo.COPItemInfo pInfo = (UserInfo.COPItemInfo)info;
								if (pInfo.m_byState == 3)
								{
									nOneKillPoint += pInfo.m_nScore;
									pInfo.m_byState = 1;
								}
							}
						}
					}
				}
				else if(nSelectedAni == 2)
				{
					nSelectedAni = 3;
				}
				
				nFrameCount = 0;
			}
			
			if (nSelectedAni == 3)
			{
				fTime += fElapsedTime;
				if (fTime >= 1.0f)
				{
					UserInfo.FileSave();
					UserInfo.FileSaveBottleState();
					return false;
				}
			}
			if (nSelectedAni == 1)
			{
				fStepCount += fElapsedTime;
				
				if (nStep == 1)
				{
					
					for (int i = 0, n = listResultNum.size(); i < n; i++)
					{
						listResultNum.get(i).FrameMove(fElapsedTime);
					}
					
					// After one second the placeholders give way to the real label, right-aligned
					// by anchor x 1. The next row's placeholders are then set 27 units lower.
					if (fStepCount >= 1.0f)
					{

						CCLabelAtlas label = CCLabelAtlas.label(layerThis.nOneKillCount + "", "sorce/result_font.png", 12, 16, '0');

						label.setAnchorPoint(1.0f, 1.0f);
						label.setPosition(m_PosXY.x + 163 - (CJunMath.GetCiphers(layerThis.nOneKillCount) * 12 -1) - 22, m_PosXY.y + 235 - 97 + 9);
						
						listResultNum2.add(label);
						listResultNum.clear();
						
						for (int i = 0; i < CJunMath.GetCiphers(layerThis.nMaxCombo); i++)
						{
							CResultNumNode node = new CResultNumNode(ResultNumSpriteData , m_PosXY.x + 163 - i * 12 - 40, m_PosXY.y + 235 - 97 -27 + 9);
							listResultNum.add(node);
						}
						
						nStep = 2;
						fStepCount = 0.0f;
					}
					
				}
				else if (nStep == 2)
				{
					fStepCount += fElapsedTime;
					for (int i = 0, n = listResultNum.size(); i < n; i++)
					{
						listResultNum.get(i).FrameMove(fElapsedTime);
					}
					
					if (fStepCount >= 1.0f)
					{

						CCLabelAtlas label = CCLabelAtlas.label(layerThis.nMaxCombo + "", "sorce/result_font.png", 12, 16, '0');

						label.setAnchorPoint(1.0f, 1.0f);
						label.setPosition(m_PosXY.x + 163 + 6 - (CJunMath.GetCiphers(layerThis.nMaxCombo) * 12 -1) - 40, m_PosXY.y + 235 - 97 -27+ 9);
						listResultNum2.add(label);
						listResultNum.clear();
						
						// Integer division, so 60000 minus a time count of 12345 gives 47655 /
						// 1000 = 47. It is added to the running total only once, because step 3 is
						// entered once.
						m_nScore = (m_attain.m_nLimitCount - (int)m_attain.m_fTimeCount) / 1000;
						UserInfo.nScore += m_nScore;
						
						for (int i = 0; i < CJunMath.GetCiphers(m_nScore); i++)
						{
							CResultNumNode node = new CResultNumNode(ResultNumSpriteData , m_PosXY.x + 163 - i * 12 - 42, m_PosXY.y + 235 - 97 -54 + 11);
							listResultNum.add(node);
						}
						
						nStep = 3;
						fStepCount = 0.0f;
					}
				}
				else if (nStep == 3)
				{
					fStepCount += fElapsedTime;
					for (int i = 0, n = listResultNum.size(); i < n; i++)
					{
						listResultNum.get(i).FrameMove(fElapsedTime);
					}
					
					if (fStepCount >= 1.0f)
					{

						CCLabelAtlas label = CCLabelAtlas.label(m_nScore + "", "sorce/result_font.png", 12, 16, '0');

						label.setAnchorPoint(1.0f, 0.0f);
						label.setPosition(m_PosXY.x + 163 + 6 - (CJunMath.GetCiphers(m_nScore) * 12 -1) - 42, m_PosXY.y + 235 - 97 -54 + 11);
						listResultNum2.add(label);
						listResultNum.clear();
						
						for (int i = 0; i < CJunMath.GetCiphers(nOneKillPoint); i++)
						{
							CResultNumNode node = new CResultNumNode(ResultNumSpriteData , m_PosXY.x + 163 - i * 12, m_PosXY.y + 235 - 97 -81 + 8);
							listResultNum.add(node);
						}
						
						nStep = 4;
						fStepCount = 0.0f;
					}
					
				}
				else if (nStep == 4)
				{
					fStepCount += fElapsedTime;
					for (int i = 0, n = listResultNum.size(); i < n; i++)
					{
						listResultNum.get(i).FrameMove(fElapsedTime);
					}
					
					if (fStepCount >= 1.0f)
					{

						CCLabelAtlas label = CCLabelAtlas.label(nOneKillPoint + "", "sorce/result_font.png", 12, 16, '0');

						label.setAnchorPoint(1.0f, 0.0f);
						label.setPosition(m_PosXY.x + 163 + 6 - (CJunMath.GetCiphers(nOneKillPoint) * 12 -1), m_PosXY.y + 235 - 97 -81 + 8);
						listResultNum2.add(label);
						listResultNum.clear();
						
						for (int i = 0; i < CJunMath.GetCiphers(nStatPoint); i++)
						{
							CResultNumNode node = new CResultNumNode(ResultNumSpriteData , m_PosXY.x + 163 - i * 12, m_PosXY.y + 235 - 97 -108 + 8);
							listResultNum.add(node);
						}
						
						nStep = 5;
						fStepCount = 0.0f;
					}
					
				}
				else if (nStep == 5)
				{
					fStepCount += fElapsedTime;
					for (int i = 0, n = listResultNum.size(); i < n; i++)
					{
						listResultNum.get(i).FrameMove(fElapsedTime);
					}
					
					if (fStepCount >= 1.0f)
					{
						CCLabelAtlas label = CCLabelAtlas.label(nStatPoint + "", "sorce/result_font.png", 12, 16, '0');

						label.setAnchorPoint(1.0f, 0.0f);
						label.setPosition(m_PosXY.x + 163 + 6 - (CJunMath.GetCiphers(nStatPoint) * 12 -1), m_PosXY.y + 235 - 97 -108 + 8);
						listResultNum2.add(label);
						listResultNum.clear();
						
						nStep = 6;
						fStepCount = 0.0f;
					}
				}
				else if (nStep == 6)
				{
					fStepCount += fElapsedTime;
					// Three-second pause before the points are committed and the closing animation
					// starts.
					if (fStepCount >= 3)
					{
						// Points are committed either here or in SetTouchEvent, never both. Both
						// paths switch nSelectedAni to 2, which ends the step processing.
						UserInfo.nStatPoint += nStatPoint;
						UserInfo.nOneKillPoint += nOneKillPoint;
						
						nSelectedAni = 2;

 						float nVolmn = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
						if (UserInfo.bSoundState == true)
 							sound_pool.play(sound_success, nVolmn, nVolmn, 0, 0, 1.0f);
					}
				}
			}
			return true;
		}
		
		/**
		 * A tap commits the points and jumps to the closing animation. It needs step 4 or later
		 * with at least a second elapsed in that step, so in practice it cuts short the
		 * three-second wait of step 6.
		 */
		void SetTouchEvent(MotionEvent event)
		{
			if (nSelectedAni == 1)
			{
				if (nStep >= 4 && fStepCount >= 1.0f)
				{
					UserInfo.nStatPoint += nStatPoint;
					UserInfo.nOneKillPoint += nOneKillPoint;
 					
					nSelectedAni = 2;
 					
 					float nVolmn = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
 					if (UserInfo.bSoundState == true)
 						sound_pool.play(sound_success, nVolmn, nVolmn, 0, 0, 1.0f);
				}
			}
		}
    }
    
}

package qualeren.jun.couple.free;

import javax.microedition.khronos.opengles.GL10;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;

public class GameLayer
	extends CJunLayer
{
	CJunImage_2Pieces m_BG;

	// ---- 以下Item関係の変数など ----
	CJunMemoryManager		dmItems = new CJunMemoryManager();

	float	m_fOrgWhiteOutAlpha = 0.0f;
	float	m_fWhiteOutAlpha    = 0.0f;

	CStage				stage = null;

	// =========================================================================
	// ---- 仮想のレイヤー ----
	// =========================================================================
	GameLayer	layerThis;

	AimLayer aimLayer;

	// =========================================================================
	// ---- 移動ルーチンクラスなど ----
	// =========================================================================
	class CMapPosition
	{
		float	x,y,z;
		byte	dir;

		public CMapPosition(float fX, float fY, float fZ)
		{
			x = fX;			y = fY;			z = fZ;
			dir = 0;
		}

		public CMapPosition(float fX, float fY, float fZ, byte nDir)
		{
			x = fX;			y = fY;			z = fZ;
			dir = nDir;
		}
	}

	class CMovePathNode
	{
		byte	byMapNum;
		byte	byPathIndex[] = new byte[12];
	}

	// =========================================================================
	// ---- ボトル(空間上のアイテム)クラスなど ----
	// =========================================================================
	class CBottleItem
		extends CUnit
	{
		CUnit	parent = null;
		float	m_fOrgScale = 0.125f;
		float	m_fDisScale = 0;
		int		m_nID;

		public CBottleItem(SpriteManager.STSpriteData data, CUnit parent, int nID)
		{
			super(data, dmItems,parent.m_PosXY.x,parent.m_PosXY.y,  null);

			m_fPosZ = -500f;
			m_nLayer = parent.m_nLayer;
			float fDis = Math.abs(m_fPosZ);
			// Scale follows distance: at z = -500 this is 500/500 = 1.
			m_fDisScale = 500f/fDis;

			m_nID = nID;

			this.parent = parent;
		}

		@Override void visit(GL10 gl, float fScale)
		{
			// 拡大時のみ描画
			if(fScale <= 1f) {
				return;
			}
			// Zooms around the aim layer's position: screen x = pos·scale − aim·(scale−1) +
			// scroll·scale. At scale 2, aim x 100, pos 50 and scroll 0, this gives 0.
			float fx = aimLayer.getPosition().x*(fScale-1f);
			float fy = aimLayer.getPosition().y*(fScale-1f);

			SpriteManager.SharedSPM().visitSprite(gl, m_data, nSelectedAni, nFrameCount,
				m_fDisScale*(m_fOrgScale*fScale),
				m_PosXY.x*fScale-fx+layerThis.m_BG.m_fOrgScrollX*fScale,
				m_PosXY.y*fScale-fy+layerThis.m_BG.m_fOrgScrollY*fScale);
		}

		@Override boolean	isObjHit(float fX, float fY, float fZ, float fElapsedMove)
		{
			boolean bHit = false;

			// The hit box is ±2.5 wide and ±3.75 tall at the default scales, centred 2 above the
			// item's y.
			if(	Math.abs(m_PosXY.x  - fX) < 20f*m_fOrgScale*m_fDisScale
			  && Math.abs((m_PosXY.y+2) - fY) < 30f*m_fOrgScale*m_fDisScale)
			{
				return true;
			}

			return bHit;
		}
	}

	// ---- ブレスホールド・クラス ----
	class CBreathHold
	{
		float		fBarLength = 0;

		/**
		 * Fixed at construction from the focus level, so later level changes do not affect this
		 * bar.
		 */
		final float	fBarMax	   = UserInfo.listStatus.get(UserInfo.nFocusLV).fFocus*0.1f;
		boolean		bHold      = false;
		CCSprite	sprBar;

		public CBreathHold()
		{
			fBarLength = fBarMax;

			sprBar = CCSprite.sprite("sorce/BattleUI_BreathBar.png");
			layerThis.addChild(sprBar, 3);
			sprBar.setPosition(0.3675f*width, 0.039583333f*height);
			sprBar.setAnchorPoint(0, 0.5f);
			sprBar.setTextureRect(0, 0, fBarLength*242f, 17f, false);
			// Sized against an 800×480 layout.
			sprBar.setScaleX(width / 800f);
			sprBar.setScaleY(height/ 480f);
		}

		public boolean BreathDown(float fElapsedTime)
		{
			fBarLength -= UserInfo.listStatus.get(UserInfo.nRelexLV).fRelex*(0.3f*fElapsedTime)*0.1f;
			// Returns false once the breath is empty.
			if(fBarLength <= 0f) {
				// ---- ゼロになった ----
				fBarLength  = 0f;

				return false;
			}
			sprBar.setTextureRect(0, 0, 242f*fBarLength/fBarMax, 17f, false);

			return true;
		}

		public void BreathUp(float fElapsedTime)
		{
			float	fMaxBreath = fBarMax;

			fBarLength +=  UserInfo.listStatus.get(UserInfo.nRecoveryLV).fRecover*(0.1f*fElapsedTime);

			if(fBarLength >= fMaxBreath) {
				fBarLength  = fMaxBreath;
			}
			sprBar.setTextureRect(0, 0, 242f*fBarLength/fMaxBreath, 17f, false);
		}
	}

	// =========================================================================
	// ---- 車クラスなど ----
	// =========================================================================

	/** 車
	 * 経路に沿って移動する
	 */
	class CCar
		extends	CUnit
	{
		int		nCarType;
		CUnit	Smoke;

		@Override void visit(GL10 gl, float fScale)
		{
			// For directions 0 and 1 (target below) the smoke is drawn first so the car covers it;
			// otherwise the smoke is drawn over the car.
			if(this.nSelectedAni%4 != 0 && this.nSelectedAni%4 != 1){
				super.visit(gl, fScale);
				Smoke.visit(gl, fScale);
			} else {
				Smoke.visit(gl, fScale);
				super.visit(gl, fScale);
			}
		}

		public CCar(SpriteManager.STSpriteData data, CJunMemoryManager dm, float fPosX, float fPosY, CMovePathNode path)
		{
			super(data, dm, fPosX, fPosY,  path);

			m_fSpeed = 30f;

			Smoke = new CCarSmoke(data, fPosX, fPosY);
		}

		void RandCarType()
		{
			// Each car type owns four direction animations at nCarType*4+0..3, and smoke uses
			// 16..19 for the same directions, so the sprite data needs at least 20 animations.
			nCarType = (int)((Math.random()*4));
		}

		@Override boolean FrameMove(float fElapsedTime)
		{
			Smoke.SetPosition(m_PosXY.x, m_PosXY.y);
			Smoke.FrameMove(fElapsedTime);
			nFrameCount++;
			if(nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount)	{
				if(nSelectedAni == 0) {
					nSelectedAni = 1;
				}
				nFrameCount = 0;
			}


			if(m_path == null)
				return true;

			int nTargetIndex = m_path.byPathIndex[nPathIndex];
			// 0 marks where the forward path ends and 99 marks where the car leaves; while either
			// is the current target, the car stays put.
			if(nTargetIndex == 0 || nTargetIndex == 99) {
				// とりあえずスルー
			}
			else {

				// NodeからmapPosに変換
				CMapPosition vTarget = stage.listPos.get(nTargetIndex);

				if(vTarget.x < m_PosXY.x) {
					if(vTarget.y < m_PosXY.y) {
						// The frame count resets only when the direction changes, so a car keeping
						// its heading animates without restarting.
						if(nSelectedAni != nCarType*4+0) { nFrameCount = 0; }
						nSelectedAni = nCarType*4+0;
						Smoke.nSelectedAni = 16;

						m_bFlip = false;
					}
					else {
						if(nSelectedAni != nCarType*4+3) { nFrameCount = 0; }
						nSelectedAni = nCarType*4+3;
						Smoke.nSelectedAni = 19;

						m_bFlip = false;
					}
				}
				else {
					if(vTarget.y < m_PosXY.y) {
						if(nSelectedAni != nCarType*4+1) { nFrameCount = 0; }
						nSelectedAni = nCarType*4+1;
						Smoke.nSelectedAni = 17;

						m_bFlip = false;
					}
					else {
						if(nSelectedAni != nCarType*4+2) { nFrameCount = 0; }
						nSelectedAni = nCarType*4+2;
						Smoke.nSelectedAni = 18;

						m_bFlip = false;
					}
				}

				CGPoint ptLength = new CGPoint();
				ptLength.set(vTarget.x - m_PosXY.x, vTarget.y - m_PosXY.y);
				float fLength = CJunMath.getJunVec2Length(ptLength);

				// Snapping to the node when it is within one step's distance keeps the car from
				// overshooting.
				if(fLength <= m_fSpeed*fElapsedTime)
				{
					/* 次の動作へ */
					m_PosXY.x = vTarget.x;
					m_PosXY.y = vTarget.y;

					if(!m_bBackDir) {
						if(nPathIndex < 15) {
							nPathIndex++;

							if(m_path.byPathIndex[nPathIndex] == 0)
							{
								m_bBackDir = true;
								// Stepping onto a 0 marker reverses the car toward the node before
								// the one just reached; with path 3,5,7,0 it reaches 7 at index 2,
								// sees 0 at index 3 and drops back to index 1, heading for 5.
								nPathIndex -= 2;
							}
							else if(m_path.byPathIndex[nPathIndex] == 99)
							{
								// Returning false tells the caller this car has reached a 99
								// marker.
								return false;
							}
						}
					}
					else if(m_bBackDir) {
						if(nPathIndex > 0) {
							nPathIndex--;
						}
						else
						{
							// At index 0 going back, the car turns forward again and aims at index
							// 1.
							nPathIndex++;
							m_bBackDir = false;
						}
					}
				}
				else
				{
					/* 移動処理 */
					CJunMath.JunVec2Normalize(ptLength);
					m_PosXY.x += ptLength.x*fElapsedTime*m_fSpeed;
					m_PosXY.y += ptLength.y*fElapsedTime*m_fSpeed;
				}
			}
			if(m_Heart != null)
			{
				if(m_bFlip) {
					m_Heart.SetFlip(true);
				}
				else
				{
					m_Heart.SetFlip(false);
				}
			}

			return true;
		}
	}

	class CCarSmoke
		extends	CUnit
	{
		public CCarSmoke(SpriteManager.STSpriteData data, float fPosX, float fPosY)
		{
			super(data, null, fPosX, fPosY,  null);
		}

		@Override boolean FrameMove(float fElapsedTime)
		{
			nFrameCount++;
			if(nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount)	{
				nFrameCount = 0;
			}
			return true;
		}
	}

	// =========================================================================
	// ---- コンボ用マークエフェクト ----
	// =========================================================================
	class CComboBMarkEffect
		extends CJunFontEffect
	{
		public CComboBMarkEffect(SpriteManager.STSpriteData data, float fX, float fY)
		{
			super(data, fX,fY);
		}

		@Override void visit(GL10 gl, float fScale)
		{
			float fx = aimLayer.getPosition().x*(fScale-1f);
			float fy = aimLayer.getPosition().y*(fScale-1f);
			SpriteManager.SharedSPM().visitSprite(gl, m_data, nSelectedAni, nFrameCount, fScale,
				m_PosXY.x*fScale-fx+layerThis.m_BG.m_fOrgScrollX*fScale,
				m_PosXY.y*fScale-fy+layerThis.m_BG.m_fOrgScrollY*fScale);
		}
	}

	class CComboMarkEffect
		extends CJunFontEffect
	{
		float	m_fOffX = 0;
		float	m_fOffY = 0;
		float	m_fAlpha = 1;
		int		m_nCiphers = 0; // 桁数

		CCLabelAtlas		lblaNum = CCLabelAtlas.label("0", "sorce/553_FontEffect_combo.png", 23, 29, '0');
		CCSprite		sprComboMark = CCSprite.sprite("sorce/554_FontEffect_combo.png");

		public CComboMarkEffect(SpriteManager.STSpriteData data, float fX, float fY)
		{
			super(data, fX,fY);

			sprComboMark.setAnchorPoint(0,0);

			m_nCiphers = 0;
		}

		@Override void Relese()
		{
			// Restores the fade state so the next run starts opaque and unshifted.
			m_fAlpha      = 1;
			m_fOffY       = 0;
			sprComboMark.setOpacity(255);
			lblaNum.setOpacity(255);

			super.Relese();
		}

		@Override public boolean FrameMove(float fElapsedTime)
		{
			nFrameCount++;

			// Frame 1 spawns the B mark; frame 2 starts a 0.7 white-out.
			if(nFrameCount == 1) {
				GameLayer.this.CreateComboBMark(m_PosXY.x, m_PosXY.y);
			}
			// ホワイトアウト開始
			if(nFrameCount == 2) {
				layerThis.m_fOrgWhiteOutAlpha = 0.7f;
				layerThis.m_fWhiteOutAlpha = 0.7f;
				layerThis.schedule("KillWhiteOut", 0.05f);
				layerThis.schedule("FrameMoveWhiteOut", 0.05f);
			}

			// After its animation ends, the mark rises and fades for 6 more frames; at 0.1 s per
			// frame alpha drops by 1/6 each frame.
			if(nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount+6)	{
				return false;
			}
			else if(nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount)	{
				m_fOffY += fElapsedTime*10f;
				m_fAlpha -= fElapsedTime*10f/(float)6;

				sprComboMark.setOpacity((int)(m_fAlpha*255f));
				lblaNum.setOpacity((int)(m_fAlpha*255f));
			}

			return true;
		}

		@Override void visit(GL10 gl, float fScale)
		{
			if(nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount)	{
				float fx = aimLayer.getPosition().x*(fScale-1f);
				float fy = aimLayer.getPosition().y*(fScale-1f);
				float dX = m_PosXY.x*fScale-fx+layerThis.m_BG.m_fOrgScrollX*fScale;
				float dY = m_PosXY.y*fScale-fy+layerThis.m_BG.m_fOrgScrollY*fScale;

				lblaNum.setPosition(m_fOffX+dX-m_nCiphers*23-2.5f, m_fOffY+dY);
				lblaNum.visit(gl);

				sprComboMark.setPosition(m_fOffX+dX+2.5f, m_fOffY+dY);
				sprComboMark.visit(gl);
			}
			else
			{
				super.visit(gl, fScale);
			}
		}

		/**
		 * Digit count for 1..9999; 0 and negatives give 1, and 10000 or more still gives 4.
		 */
		int	GetCiphers(int nNum)
		{
			int nMax = 1000;
			int	nCiphers = 4;
			while(nCiphers > 0) {
				if(nNum/nMax >= 1) {
					return nCiphers;
				}
				nMax /= 10;
				nCiphers--;
			}
			return 1;
		}

		void SetNum(int nNum)
		{
			m_nCiphers = GetCiphers(nNum);

			lblaNum.setString(""+nNum);

			// Centres the digits plus the 149-wide mark. With 3 digits: (149+69+0.625)/2 =
			// 109.3125, so m_fOffX = -39.6875.
			float fHarf = 149+m_nCiphers*23+0.625f;
			fHarf /= 2f;
			m_fOffX = fHarf-149f;
		}
	}

	class CCoupleCounter
	{
		private int			nCoupleCount = 0;
		private CCSprite	sprHeartIcon = CCSprite.sprite("sorce/gamemenu_heart.png");

		public CCoupleCounter()
		{
			nCoupleCount = 0;
		}

		void visit(GL10 gl)
		{
			// Hearts sit 25 apart from x = 18; a zero or negative count draws none.
			for(int i = 0;i<nCoupleCount;i++)	{
				sprHeartIcon.setPosition(18+i*25, height-12f);
				sprHeartIcon.visit(gl);
			}
		}

		void AddHeart()
		{
			nCoupleCount++;
		}

		void DelHeart()
		{
			nCoupleCount--;
		}

		void clear()
		{
			nCoupleCount = 0;
		}
	}

}

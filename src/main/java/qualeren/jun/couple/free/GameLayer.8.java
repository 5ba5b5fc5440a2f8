package qualeren.jun.couple.free;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.types.ccColor4B;

public class GameLayer extends CJunLayer {
	CJunImage_2Pieces m_BG;
	LinkedList<CUnit> listUnits = new LinkedList<CUnit>();
	LinkedList<CQues> listQues = new LinkedList<CQues>();

	LinkedList<CLetter> listLetters = new LinkedList<CLetter>();

	List<CJombieHit> listJombieHit = new LinkedList<CJombieHit>();
	List<CJombieMiss> listJombieMiss = new LinkedList<CJombieMiss>();
	List<CGameLayerBullet> listBullet = new LinkedList<CGameLayerBullet>();
	LinkedList<CJunLayer.CBottleCrashEffect> listBottleCrash = new LinkedList<CJunLayer.CBottleCrashEffect>();
	List<CJunFontEffect> listOneKill = new LinkedList<CJunFontEffect>();
	List<CJunFontEffect> listHeartHit = new LinkedList<CJunFontEffect>();
	List<CJunFontEffect> listGood = new LinkedList<CJunFontEffect>();
	List<CJunFontEffect> listBad = new LinkedList<CJunFontEffect>();
	List<CJunFontEffect> listOut = new LinkedList<CJunFontEffect>();
	List<CJunFontEffect> listMiss = new LinkedList<CJunFontEffect>();
	List<CJunFontEffect> listCombo = new LinkedList<CJunFontEffect>();
	List<CComboBMarkEffect> listComboB = new LinkedList<CComboBMarkEffect>();
	List<CWall> listWall = new LinkedList<CWall>();
	float fNightOpacity = 0.0f;
	CCColorLayer m_NightFillter;

	class AimLayer extends CCLayer {

		float m_fWhiteOutAlpha = 0;
		CCSprite sprAimStencil = null;

		CCSprite[] sprTargets;

		CCSprite sprAimCircle = null;
		CScopeASprite sprAimCrossA = null;
		CJunAniSprite sprAimCrossB = null;

		boolean bZoomIn = false;
		float fScopeZoomScale = 8.0f;
		float fScopeScale = 1.2f;
		CCColorLayer m_NightFillter;
		float fSpeed = 1.0f;
		CScopeDelay sprDelay = null;
		float fScopeSize,fhScopeSize;

		public AimLayer() {

			UserInfo.CScopeInfo scope = (UserInfo.CScopeInfo) UserInfo.listScope.get(UserInfo.nEquipedScope) ;
			fScopeScale = 1.2f * scope.fScale*0.01f;
			sprAimStencil = CCSprite
					.sprite("sorce/scope_white256.png");
			sprAimStencil.setPosition(width / 2, height / 2);
			sprAimStencil.setAnchorPoint(0.5f, 0.5f);
			fScopeSize = sprAimStencil.getTexture().getWidth();
			fhScopeSize = sprAimStencil.getTexture().getWidth() / 2.0f;
			fScopeZoomScale = 8.0f * scope.fScale*0.01f;
			// Sizes are relative to a 480-high screen. The 1.03 makes the stencil slightly larger
			// than the scope circle. At height 480 and fScale 100 this is 1.236.
			sprAimStencil.setScale(fScopeScale * 1.03f / 480 * height);

			sprAimCrossA = new CScopeASprite(ScopeASpriteData, fScopeScale, width / 2, height / 2);
			sprDelay = new CScopeDelay(ScopeDelayData, fScopeScale,
					width / 2, height / 2);
			
			
			sprAimCircle = CCSprite.sprite("sorce/Scope_a.png");
			sprAimCircle.setPosition(width / 2, height / 2);
			sprAimCircle.setScale(fScopeScale / 480 * height);
			sprAimCrossB = new CJunAniSprite(ScopeBSpriteData,
					width / 2, height / 2);

			// A green tint with alpha 76 over the 800x480 area. Its opacity is reset before each
			// use.
			m_NightFillter = CCColorLayer.node(ccColor4B.ccc4(0, 255, 0, 76),
					800, 480);
			// Frames advance once per 0.1 s tick.
			schedule("AimCrossAnimation", 0.1f);

		}

		/**
		 * The shake offset is applied only for this one draw and the stored position is put back,
		 * so offsets never pile up. It reads the shake tables at m_nShakeCount.
		 */
		public void visit_width_Shake(GL10 gl, CCNode node) {
			if (layerThis.m_BG.m_bShake) {
				float fPosX = node.getPosition().x;
				float fPosY = node.getPosition().y;
				float fShakeX = layerThis.m_BG.fShakeXs[layerThis.m_BG.m_nShakeCount];
				float fShakeY = layerThis.m_BG.fShakeYs[layerThis.m_BG.m_nShakeCount];
				node.setPosition(fPosX + fShakeX, fPosY + fShakeY);
				node.visit(gl);
				node.setPosition(fPosX, fPosY);
			} else {
				node.visit(gl);
			}
		}

		@Override
		public void visit(GL10 gl) {

			if (bZoomIn == true) {
				{
					gl.glEnable(GL10.GL_STENCIL_TEST);
					gl.glEnable(GL10.GL_ALPHA_TEST);
					gl.glAlphaFunc(GL10.GL_GREATER, 0.0f);

					// mark the scope area in the stencil buffer
					gl.glClearStencil(0);
					// GL_NEVER keeps the stencil sprite out of the colour buffer, while GL_INCR
					// still marks every pixel it covers. With the alpha test above, only its
					// non-transparent pixels set the stencil.
					gl.glStencilFunc(GL10.GL_NEVER, 1, 1);
					gl.glStencilOp(GL10.GL_INCR, GL10.GL_INCR,
							GL10.GL_INCR);
					visit_width_Shake(gl, sprAimStencil);
					// From here on, drawing lands only where bit 1 of the stencil is set, which is
					// the shape just drawn.
					gl.glStencilFunc(GL10.GL_NOTEQUAL, 0, 1);
					gl.glStencilOp(GL10.GL_KEEP, GL10.GL_KEEP, GL10.GL_KEEP);

					gl.glEnable(GL10.GL_SCISSOR_TEST);
					// The box is twice the texture width times fScopeScale. It is only a coarse
					// clip and cull; the stencil gives the exact shape.
					float fScissorSize = fScopeSize * 2;
					float fScissorX = getPosition().x - fScopeScale
							* fScissorSize * 0.5f;
					float fScissorY = getPosition().y - (int) (fScopeScale
							* fScissorSize * 0.5f);
					float fScissorWidth = fScissorSize * fScopeScale;
					float fScissorHeight = fScissorSize * fScopeScale;
					float fScissorDX = fScissorX + fScissorWidth;
					float fScissorDY = fScissorY + fScissorHeight;
					// 나 자신의 넓이만큼 따오자.
					gl.glScissor(
							(int) (getPosition().x / UserInfo.fScreenWidthScale - fScopeScale
									* fScissorSize * 0.5f),
							(int) (getPosition().y / UserInfo.fScreenHeightScale - (int) (fScopeScale
									* fScissorSize * 0.5f)),
							(int) fScissorWidth,
							(int) fScissorHeight);
					layerThis.m_BG.visit(gl, 1.0f, fScopeZoomScale);

					ArrayList<CJunObject> arraySortedObjects = new ArrayList<CJunObject>();
					CJunObject obj = null;

					// Walls skip the bounds test and are always drawn. The other lists below only
					// count objects strictly inside the scissor box, so edges are excluded.
					for (int i = 0, n = listWall.size(); i < n; i++) {
						obj = listWall.get(i);
						if (obj != null)
							arraySortedObjects.add(obj);
					}
					
					for (int i = 0, n = listBullet.size(); i < n; i++) {
						obj = listBullet.get(i);
						if (obj != null)
							if (obj.m_PosXY.x > fScissorX
									&& obj.m_PosXY.y > fScissorY
									&& obj.m_PosXY.x < fScissorDX
									&& obj.m_PosXY.y < fScissorDY) {
								arraySortedObjects.add(obj);
							}
					}

					for (int i = 0, n = listJombieMiss.size(); i < n; i++) {
						obj = listJombieMiss.get(i);
						if (obj != null)
							if (obj.m_PosXY.x > fScissorX
									&& obj.m_PosXY.y > fScissorY
									&& obj.m_PosXY.x < fScissorDX
									&& obj.m_PosXY.y < fScissorDY) {
								arraySortedObjects.add(obj);
							}
					}

					for (int i = 0, n = listJombieHit.size(); i < n; i++) {
						obj = listJombieHit.get(i);
						if (obj != null)
							if (obj.m_PosXY.x > fScissorX
									&& obj.m_PosXY.y > fScissorY
									&& obj.m_PosXY.x < fScissorDX
									&& obj.m_PosXY.y < fScissorDY) {
								arraySortedObjects.add(obj);
							}
					}

					for (int i = 0, n = listUnits.size(); i < n; i++) {
						obj = listUnits.get(i);
						if (obj != null)
							if (obj.m_PosXY.x > fScissorX
									&& obj.m_PosXY.y > fScissorY
									&& obj.m_PosXY.x < fScissorDX
									&& obj.m_PosXY.y < fScissorDY) {
								arraySortedObjects.add(obj);
							}
					}

					for (int i = 0, n = listLetters.size(); i < n; i++) {
						obj = listLetters.get(i);
						if (obj != null)
							if (obj.m_PosXY.x > fScissorX
									&& obj.m_PosXY.y > fScissorY
									&& obj.m_PosXY.x < fScissorDX
									&& obj.m_PosXY.y < fScissorDY) {
								arraySortedObjects.add(obj);
							}
					}

					for (int i = 0, n = listQues.size(); i < n; i++) {
						obj = listQues.get(i);
						if (obj != null)
							if (obj.m_PosXY.x > fScissorX
									&& obj.m_PosXY.y > fScissorY
									&& obj.m_PosXY.x < fScissorDX
									&& obj.m_PosXY.y < fScissorDY) {
								arraySortedObjects.add(obj);
							}
					}

					// order by y, farthest first
					if (arraySortedObjects.size() > 1) {
						CJunObject obj1, obj2;
						for (int j = 1, m = arraySortedObjects.size(); j < m; j++) {
							for (int i = 0, n = arraySortedObjects.size() - 1; i < n; i++) {
								obj1 = arraySortedObjects.get(i);
								obj2 = arraySortedObjects.get(j);
								if (obj1.m_PosXY.y < obj2.m_PosXY.y) {
									arraySortedObjects.set(i, obj2);
									arraySortedObjects.set(j, obj1);
								}
							}
						}
					}

					// Five passes draw layers 0 to 4 in turn. Within a layer, the y order above
					// decides overlap. An object whose m_nLayer is outside 0..4 is never drawn in
					// the scope.
					for (int j = 0; j < 5; j++) {
						for (int i = 0, n = arraySortedObjects.size(); i < n; i++) {
							obj = arraySortedObjects.get(i);
							if (obj != null) {
								if (obj.m_nLayer == j) {
									arraySortedObjects.get(i).visit(gl,
											fScopeZoomScale);

								}
							}
						}

					}

					if (layerThis.fNightOpacity > 0) {
						
						// Scopes 2 and 4 use the outer layer's filter at full night strength. The
						// others use this layer's green filter at 40%. For fNightOpacity 0.5 that
						// is opacity 127 versus 51.
						if (UserInfo.nEquipedScope == 2
								|| UserInfo.nEquipedScope == 4) {
							layerThis.m_NightFillter
									.setOpacity((int) (255 * fNightOpacity));
							layerThis.m_NightFillter.visit(gl);
						} else {
							m_NightFillter.setOpacity((int) (255
									* layerThis.fNightOpacity * 0.4f));
							m_NightFillter.visit(gl);
						}
					}
					// These effects are drawn after the night filter, so it doesn't tint them.
					for (int i = 0, n = layerThis.listBottleCrash.size(); i < n; i++) {
						CJunLayer.CBottleCrashEffect crash = listBottleCrash
								.get(i);
						crash.visit(gl, fScopeZoomScale);
					}

					for (int i = 0, n = listHeartHit.size(); i < n; i++) {
						CJunFontEffect effect = listHeartHit.get(i);
						effect.visit(gl, fScopeZoomScale);
					}
					for (int i = 0, n = listOneKill.size(); i < n; i++) {
						CJunFontEffect effect = listOneKill.get(i);
						effect.visit(gl, fScopeZoomScale);
					}

					for (int i = 0, n = listGood.size(); i < n; i++) {
						CJunFontEffect effect = listGood.get(i);
						effect.visit(gl, fScopeZoomScale);
					}
					for (int i = 0, n = listBad.size(); i < n; i++) {
						CJunFontEffect effect = listBad.get(i);
						effect.visit(gl, fScopeZoomScale);
					}
					for (int i = 0, n = listMiss.size(); i < n; i++) {
						CJunFontEffect miss = listMiss.get(i);
						miss.visit(gl, fScopeZoomScale);
					}
					for (int i = 0, n = listCombo.size(); i < n; i++) {
						CJunFontEffect effect = listCombo.get(i);
						effect.visit(gl, fScopeZoomScale);
					}
					for (int i = 0, n = listComboB.size(); i < n; i++) {
						CComboBMarkEffect effect = listComboB.get(i);
						effect.visit(gl, fScopeZoomScale);
					}

					for (int i = 0, n = listOut.size(); i < n; i++) {
						CJunFontEffect effect = listOut.get(i);
						effect.visit(gl, fScopeZoomScale);
					}

					// These are turned off before the cross-hair parts so those draw unclipped
					// over the whole screen.
					gl.glDisable(GL10.GL_SCISSOR_TEST);
					gl.glDisable(GL10.GL_STENCIL_TEST);
					gl.glDisable(GL10.GL_ALPHA_TEST);
				}

				// This draws the stencil sprite visibly at this opacity. The stencil test is
				// already off here, so it covers the scope area.
				if (m_fWhiteOutAlpha > 0) {
					sprAimStencil.setOpacity((int) (255 * m_fWhiteOutAlpha));
					visit_width_Shake(gl, sprAimStencil);
				}
				sprAimCrossA.visit(gl, height * (1.0f / 480.0f));
				visit_width_Shake(gl, sprAimCircle);
				sprDelay.visit(gl, height * (1.0f / 480.0f));
			} else {
				sprAimCrossB.visit(gl, height * (1.0f / 480.0f));
			}
		}

		@Override
		public void draw(GL10 gl) {
			super.draw(gl);
		}

		/**
		 * Zoomed in, visit draws the stencilled scope view. Zoomed out, it draws only cross-hair
		 * B.
		 */
		public void ZoomInOut() {
			if (bZoomIn == true) {
				bZoomIn = false;

			} else
				bZoomIn = true;
		}

		/**
		 * x is clamped to [0, width] and y to [50, height]. Every scope sprite moves with the
		 * layer, and the delay marker is offset by (-80, -5).
		 */
		@Override
		public void setPosition(float x, float y) {
			if (x < 0)
				x = 0;
			if (x > width)
				x = width;
			if (y < 50)
				y = 50;
			if (y > height)
				y = height;

			super.setPosition(x, y);
			sprAimStencil.setPosition(x, y);

			sprAimCircle.setPosition(x, y);
			sprAimCrossB.SetPosition(x, y);
			sprDelay.SetPosition(x - 80, y - 5);
			sprAimCrossA.SetPosition(x, y);
		}

		@Override
		public void onEnter() {

			super.onEnter();
		}

		/**
		 * Switches cross-hair A to its shot animation; FrameMove returns it to idle when it ends.
		 */
		public void SetShoot() {

			sprAimCrossA.SetAni(1);
		}

		public void AimCrossAnimation(float fElapsedTime) {
			sprAimCrossA.FrameMove(fElapsedTime);
			sprAimCrossB.FrameMove(fElapsedTime);
		}

	}

	class CScopeASprite extends CJunAniSprite {
		float m_fScale = 1.0f;

		public CScopeASprite(SpriteManager.STSpriteData data, float fScale, float fPosX,
				float fPosY) {
			super(data, fPosX, fPosY);
			m_fScale = fScale;
		}

		@Override
		boolean FrameMove(float fElapsedTime) {
			nFrameCount++;
			if (nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount) {
				if (nSelectedAni == 1) {
					// shot animation finished, back to idle
					nSelectedAni = 0;
				}
				nFrameCount = 0;
			}
			return true;
		}

		@Override
		public void visit(GL10 gl, float fScale) {
			SpriteManager.SharedSPM().visitSprite(gl, m_data, nSelectedAni,
					nFrameCount, fScale, m_PosXY.x, m_PosXY.y);
		}
	}

	/**
	 * An 800x480 background is built from two 512x512 textures. Release must remove the same paths
	 * that are added here. The other stage classes follow the same rule.
	 */
	class CBackGroundStage1 extends CJunImage_2Pieces {
		public CBackGroundStage1() {
			super();
			textures[0] = CCTextureCache.sharedTextureCache().addImage("sorce/Stage_10004_a.png");
			textures[1] = CCTextureCache.sharedTextureCache().addImage("sorce/Stage_10005_b.png");
			fWidth = 800;
			fHeight = 480;
			fTileX = 512;
			fTileY = 512;
			CreateMesh();
		}

		@Override
		public void Release() {
			CCTextureCache.sharedTextureCache().removeTexture("sorce/Stage_10004_a.png");
			CCTextureCache.sharedTextureCache().removeTexture("sorce/Stage_10005_b.png");
			textures[0] = null;
			textures[1] = null;
		}
	}

	class CBackGroundStage2 extends CJunImage_2Pieces {
		public CBackGroundStage2() {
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
		public void Release() {
			CCTextureCache.sharedTextureCache().removeTexture("sorce/Stage_10006_a.png");
			CCTextureCache.sharedTextureCache().removeTexture("sorce/Stage_10007_b.png");
			textures[0] = null;
			textures[1] = null;
		}
	}

	class CBackGroundStage3 extends CJunImage_2Pieces {
		public CBackGroundStage3() {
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
		public void Release() {
			CCTextureCache.sharedTextureCache().removeTexture("sorce/Training_a_a.png");
			CCTextureCache.sharedTextureCache().removeTexture("sorce/Training_a_b.png");
			textures[0] = null;
			textures[1] = null;
		}
	}

	class CBackGroundStage4 extends CJunImage_2Pieces {
		public CBackGroundStage4() {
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
		public void Release() {
			CCTextureCache.sharedTextureCache().removeTexture("sorce/Stage_10008_a.png");
			CCTextureCache.sharedTextureCache().removeTexture("sorce/Stage_10009_b.png");
			textures[0] = null;
			textures[1] = null;
		}
	}

	class CBackGroundStage5 extends CJunImage_2Pieces {
		public CBackGroundStage5() {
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
		public void Release() {
			CCTextureCache.sharedTextureCache().removeTexture("sorce/Stage_10014_a.png");
			CCTextureCache.sharedTextureCache().removeTexture("sorce/Stage_10015_b.png");
			textures[0] = null;
			textures[1] = null;
		}
	}

	class CBackGroundStage6 extends CJunImage_2Pieces {
		public CBackGroundStage6() {
			super();
			textures[0] = CCTextureCache.sharedTextureCache().addImage("sorce/stage_10016_a.png");
			textures[1] = CCTextureCache.sharedTextureCache().addImage("sorce/stage_10016_b.png");
			fWidth = 800;
			fHeight = 480;
			fTileX = 512;
			fTileY = 512;
			CreateMesh();
		}

		@Override
		public void Release() {
			CCTextureCache.sharedTextureCache().removeTexture("sorce/stage_10016_a.png");
			CCTextureCache.sharedTextureCache().removeTexture("sorce/stage_10016_b.png");
			textures[0] = null;
			textures[1] = null;
		}
	}

	class CBackGroundStage7 extends CJunImage_2Pieces {
		public CBackGroundStage7() {
			super();
			textures[0] = CCTextureCache.sharedTextureCache().addImage("sorce/stage_10017_a.png");
			textures[1] = CCTextureCache.sharedTextureCache().addImage("sorce/stage_10017_b.png");
			fWidth = 800;
			fHeight = 480;
			fTileX = 512;
			fTileY = 512;
			CreateMesh();
		}

		@Override
		public void Release() {
			CCTextureCache.sharedTextureCache().removeTexture("sorce/stage_10017_a.png");
			CCTextureCache.sharedTextureCache().removeTexture("sorce/stage_10017_b.png");
			textures[0] = null;
			textures[1] = null;
		}
	}

	class CBackGroundStage8 extends CJunImage_2Pieces {
		public CBackGroundStage8() {
			super();
			textures[0] = CCTextureCache.sharedTextureCache().addImage("sorce/stage10019_a.png");
			textures[1] = CCTextureCache.sharedTextureCache().addImage("sorce/stage_10019_b.png");
			fWidth = 800;
			fHeight = 480;
			fTileX = 512;
			fTileY = 512;
			CreateMesh();
		}

		@Override
		public void Release() {
			CCTextureCache.sharedTextureCache().removeTexture("sorce/stage10019_a.png");
			CCTextureCache.sharedTextureCache().removeTexture("sorce/stage_10019_b.png");
			textures[0] = null;
			textures[1] = null;
		}
	}

	class CBaseHeart extends CUnit {
		float m_fMaxHP = 0;
		float m_fHP = 0;
		protected CUnit m_parent = null;
		boolean m_bFlip = false;

		public CBaseHeart(SpriteManager.STSpriteData data) {
			super(data, null, 0, 0, null);
		}

		void SetFlip(boolean bFlip) {
			m_bFlip = bFlip;
		}

		/**
		 * The parent's position is copied once and not followed afterwards. A null parent leaves
		 * the position as it is.
		 */
		public void SetParent(CUnit parent) {
			m_parent = parent;
			if (m_parent != null) {

				m_PosXY.x = m_parent.m_PosXY.x;
				// A 0.1 offset keeps the y from matching the parent's exactly, which the y order
				// in the scope uses.
				m_PosXY.y = m_parent.m_PosXY.y + 0.1f;
			}
		}

		/**
		 * Sets both the maximum and the current HP, so the unit starts full.
		 */
		public void SetHP(float fMaxHP) {
			m_fMaxHP = fMaxHP;
			m_fHP = fMaxHP;
		}
	}

	GameLayer layerThis;
	SpriteManager.STSpriteData ScopeASpriteData, ScopeBSpriteData, ScopeDelayData;

}

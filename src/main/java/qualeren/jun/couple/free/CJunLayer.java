/*
 * Holds the battle HUD pieces as inner classes: a time bar, a joystick pad, a magazine row of
 * bullet icons, and a breath button. All of them lay themselves out from the layer's width and
 * height fields, with 800x480 as the base resolution. Each piece has its own visit method that
 * draws its sprites, and the touch handlers take screen coordinates, scale them by UserInfo's
 * screen factors and flip Y to match cocos2d's bottom-left origin. The constructor only fills a
 * table that maps rifle indices to grades.
 */
package qualeren.jun.couple.free;

import android.view.MotionEvent;

import java.util.LinkedList;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccBlendFunc;

public class CJunLayer extends CCLayer 
{	
	/**
	 * Time bar that shrinks as elapsed time approaches a limit set through SetLimitCount.
	 */
	class CAttainMent
	{
		final float fMaxLength = 240;
		int m_nLimitCount;		
		float m_fTimeCount = 0;
		CCSprite sprAttainGraph;
		
		public CAttainMent()
		{			
			sprAttainGraph = CCSprite.sprite("sorce/gamemenu_timebar.png");
			sprAttainGraph.setAnchorPoint(0.0f, 0.5f);
		}
		
		public void SetLimitCount(int nLimitCount)
		{
			m_nLimitCount = nLimitCount;
		}
		
		/**
		 * Adds the elapsed time to the running total and returns true once the total reaches the
		 * limit, and on every later call too.
		 */
		public boolean AddTimeCount(float fCount)
		{
			m_fTimeCount += fCount;
			if(m_fTimeCount >= m_nLimitCount)
				return true;
			
			return false;
		}
		
		public void visit(GL10 gl)
		{				
			sprAttainGraph.setPosition(297, 31);
			float fTimeCount = m_fTimeCount;			
			float fLimitCount = (float)m_nLimitCount;					

			// The scale is 240/texWidth and the crop is texWidth*(1-ratio), so the drawn width is
			// 240*(1-ratio) pixels. At a ratio of 0.25 that is 180 px, and because the anchor is
			// on the left edge at x=297, the bar shrinks toward the left.
			float fTexWidth = sprAttainGraph.getTexture().getWidth() / fMaxLength;
			sprAttainGraph.setScaleX(fMaxLength / sprAttainGraph.getTexture().getWidth());
			sprAttainGraph.setTextureRect(0, 0, (fMaxLength - ((fTimeCount / fLimitCount) * fMaxLength)) * fTexWidth, sprAttainGraph.getTexture().getHeight(), false);			
			sprAttainGraph.visit(gl);
		}
	}
	
	/**
	 * Virtual joystick: a fixed pad and a stick sprite that follows a touch near the pad's centre,
	 * (70, 96) at 800x480.
	 */
	class CKeyPad
	{
		CGPoint m_vDir  = new CGPoint();
		CCSprite sprPad = CCSprite.sprite("sorce/Keypad_joystic.png");
		CCSprite sprStick;
		
		public CKeyPad()
		{			
			//right-left
			sprPad.setPosition(width * 0.0875f, height * 0.2f);
			
			sprStick = CCSprite.sprite("sorce/Keypad_touch.png");
			sprStick.setPosition(width * 0.0875f, height * 0.2f);
			
			// Sets the source factor to GL_SRC_ALPHA and the destination to GL_ONE, which gives
			// additive blending.
			ccBlendFunc blend = sprStick.getBlendFunc();
			blend.setSrc(GL10.GL_SRC_ALPHA);
			blend.setDst(GL10.GL_ONE);
		}
		
		public CGPoint TouchBegin(MotionEvent event)
		{			
			// The Y axis is flipped below because Android's origin is at the top-left while
			// cocos2d's is at the bottom-left.
			float fEventX = event.getX() * UserInfo.fScreenWidthScale;
			float fEventY = event.getY() * UserInfo.fScreenHeightScale;
			
			m_vDir.x = fEventX - sprPad.getPosition().x;
			m_vDir.y = (height - fEventY) - sprPad.getPosition().y;
			
			// Touches more than 50 units from the pad centre are ignored; the direction is zeroed
			// and null is returned.
			if(CJunMath.getJunVec2Length(m_vDir) <= 50)
			{
				sprStick.setPosition(fEventX, height - fEventY);
				// Returns the shared m_vDir object, so later calls and Reset change the vector
				// that callers already hold.
				return m_vDir;
			}
			else
			{
				m_vDir.x = 0;
				m_vDir.y = 0;
				return null;
			}
		}
		
		public void Reset()
		{
			m_vDir.x = 0;
			m_vDir.y = 0;	
			//right-left
			sprStick.setPosition(width * 0.0875f, height * 0.2f);
		}
		
		public void visit(GL10 gl)
		{						
			sprPad.visit(gl);
			sprStick.visit(gl);		
		}
	}
	
	/**
	 * Shows a row of bullet sprites: "hole" sprites mark every slot and "icon" sprites mark the
	 * loaded rounds. fPosX and fPosY offset the whole row while it slides.
	 */
	class CMagazine
	{
		float fPosX = 0.0f;
		float fPosY = 0.0f;
		
		int m_nMaxBullet=0;
		
		boolean m_bIsReload = false;
						
		LinkedList<CCSprite> listBulletHole = new LinkedList<CCSprite>();
		LinkedList<CCSprite> listBulletIcon = new LinkedList<CCSprite>();
		
		public CMagazine()
		{
			UserInfo.CMagazineInfo magazine = (UserInfo.CMagazineInfo)UserInfo.listMagazine.get(UserInfo.nEquipedMagazine);
			
			m_nMaxBullet = magazine.nMaxBullet;
					
			for(int i=0;i<m_nMaxBullet; i++)
			{
				// Slot i sits at x=(9i+7)/800*w plus one extra 9-unit gap per full group of five.
				// At w=800, slot 0 is at x=7, slot 4 at 43 and slot 5 at 61; y is 10/960*h, which
				// is 5 at h=480.
				float z = (float)i / 5;
				z = (float) Math.floor(z);					
				
				float fSpaceX = (z * 9 / 800.0f) * width;
				
				CCSprite sprite = CCSprite.sprite("sorce/Hide_Bullet_" + (UserInfo.nEquipedBullet + 1) +".png");
				listBulletHole.add(sprite);
				sprite.setPosition((i * 9 + 7) / 800.0f * width + fSpaceX, 10.0f / 960.0f * height);
				sprite.setAnchorPoint(0.5f, 0.0f);
				// Both scales are 1 at 800x480, so the sprites keep their pixel size at the base
				// resolution.
				sprite.setScaleX(width / 800);
				sprite.setScaleY(height / 480);
				sprite = CCSprite.sprite("sorce/BattleUI_Bullet_" + (UserInfo.nEquipedBullet + 1) +".png");
				
				listBulletIcon.add(sprite);
				sprite.setPosition((i * 9 + 7) / 800.0f * width + fSpaceX, 10.0f / 960.0f * height);
				sprite.setAnchorPoint(0.5f, 0.0f);
				sprite.setScaleX(width / 800);
				sprite.setScaleY(height / 480);
			}			
		}
		
		/**
		 * Holes are drawn first so the icons cover them, leaving only empty slots showing their
		 * hole sprite.
		 */
		void visit(GL10 gl)
		{
			for(int i=0, n=listBulletHole.size(); i<n; i++)					
				listBulletHole.get(i).visit(gl);
			
			for(int i=0, n=listBulletIcon.size(); i<n; i++)					
				listBulletIcon.get(i).visit(gl);
		}
		
		/**
		 * Same as the constructor, but it empties both lists first and re-reads the equipped
		 * magazine, so capacity or bullet type changes take effect.
		 */
		void Init()		
		{	
			m_bIsReload = false;		
					
			listBulletHole.clear();
			listBulletIcon.clear();
				
			UserInfo.CMagazineInfo magazine = (UserInfo.CMagazineInfo)UserInfo.listMagazine.get(UserInfo.nEquipedMagazine);
			
			m_nMaxBullet = magazine.nMaxBullet;
					
			for(int i=0;i<m_nMaxBullet; i++)
			{
				float z = (float)i / 5;
				z = (float) Math.floor(z);					
				
				float fSpaceX = (z * 9 / 800.0f) * width;
				
				CCSprite sprite = CCSprite.sprite("sorce/Hide_Bullet_" + (UserInfo.nEquipedBullet + 1) +".png");
				listBulletHole.add(sprite);
				sprite.setPosition((i * 9 + 7) / 800.0f * width + fSpaceX, 10.0f / 960.0f * height);
				sprite.setAnchorPoint(0.5f, 0.0f);
				sprite.setScaleX(width / 800);
				sprite.setScaleY(height / 480);
				sprite = CCSprite.sprite("sorce/BattleUI_Bullet_" + (UserInfo.nEquipedBullet + 1) +".png");
				
				listBulletIcon.add(sprite);
				sprite.setPosition((i * 9 + 7) / 800.0f * width + fSpaceX, 10.0f / 960.0f * height);
				sprite.setAnchorPoint(0.5f, 0.0f);
				sprite.setScaleX(width / 800);
				sprite.setScaleY(height / 480);
			}
		}
		
		/**
		 * Slides the row down at 400 units/s and stops at -50, reached after 0.125 s from rest. It
		 * returns false once clamped there and true while still moving.
		 */
		public boolean MoveDown(float fElapsedTime)
		{
			fPosY -= 400.0f * fElapsedTime;
			if(fPosY <= -50.0f)
				fPosY = -50.0f;
			for(int i=0, n=listBulletIcon.size(); i<n; i++)
			{
				float z = (float)i / 5;
				z = (float) Math.floor(z);							
				float fSpaceX = (z * 9 / 800.0f) * width;							
				listBulletIcon.get(i).setPosition((i * 9 + 7) / 800.0f * width + fPosX + fSpaceX, 10.0f / 960.0f * height + fPosY);
			}						
			
			for(int i=0, n=listBulletHole.size(); i<n; i++)		
			{
				float z = (float)i / 5;
				z = (float) Math.floor(z);					
				
				float fSpaceX = (z * 9 / 800.0f) * width;							
				listBulletHole.get(i).setPosition((i * 9 + 7) / 800.0f * width + fPosX + fSpaceX, 10.0f / 960.0f * height + fPosY);
			}
											
			
			if(fPosY <= -50.0f)
				return false;
						
			return true;
		}	
		
		/**
		 * Mirror of MoveDown: slides back up to 0 and returns false once it arrives.
		 */
		public boolean MoveUp(float fElapsedTime)
		{
			fPosY += 400.0f * fElapsedTime;			
			if(fPosY >= 0.0f)
				fPosY = 0.0f;
			for(int i=0, n=listBulletIcon.size(); i<n; i++)
			{
				float z = (float)i / 5;
				z = (float) Math.floor(z);					
				
				float fSpaceX = (z * 9 / 800.0f) * width;							
				listBulletIcon.get(i).setPosition((i * 9 + 7) / 800.0f * width + fPosX + fSpaceX, 10.0f / 960.0f * height + fPosY);
			}						
			
			for(int i=0, n=listBulletHole.size(); i<n; i++)					
			{
				float z = (float)i / 5;
				z = (float) Math.floor(z);					
				
				float fSpaceX = (z * 9 / 800.0f) * width;							
				listBulletHole.get(i).setPosition((i * 9 + 7) / 800.0f * width + fPosX + fSpaceX, 10.0f / 960.0f * height + fPosY);
			}				
			
			if(fPosY >= 0.0f)
				return false;
						
			return true;
		}
		
		/**
		 * Removes the rightmost icon; returns false when the row is already empty.
		 */
		public boolean BulletMinus()
		{
			if(listBulletIcon.isEmpty())
				return false;
			
			CCSprite sprite = listBulletIcon.getLast();
			listBulletIcon.remove(sprite);
			
			return true;
		}
		
		/**
		 * Adds an icon in the next free slot, using the current slide offsets so it lines up with
		 * the row. It returns false once the count reaches m_nMaxBullet.
		 */
		public boolean BulletPlus()
		{				
			if(listBulletIcon.size() >= m_nMaxBullet)
				return false;
								
			float z = (float)listBulletIcon.size() / 5;
			z = (float) Math.floor(z);
			
			float fSpaceX = (z * 9 / 800.0f) * width;						
			CCSprite sprite = CCSprite.sprite("sorce/BattleUI_Bullet_" + (UserInfo.nEquipedBullet + 1) +".png");
			sprite.setPosition((listBulletIcon.size() * 9 + 7) / 800.0f * width + fSpaceX + fPosX, 10.0f / 960.0f * height + fPosY);
			sprite.setAnchorPoint(0.5f, 0.0f);
			sprite.setScaleX(width / 800);
			sprite.setScaleY(height / 480);
			listBulletIcon.add(sprite);			
			
			return true;
		}
		
		/**
		 * These two methods are the hole-list counterparts of BulletMinus and BulletPlus, with the
		 * same bounds.
		 */
		public boolean BuletHoleMinus()
		{
			if(listBulletHole.isEmpty())
				return false;
			
			CCSprite sprite = listBulletHole.getLast();
			listBulletHole.remove(sprite);
			
			return true;
		}
		
		public boolean BuletHolePlus()
		{				
			if(listBulletHole.size() >= m_nMaxBullet)
				return false;
					
			float z = (float)listBulletHole.size() / 5;
			z = (float) Math.floor(z);
			
			float fSpaceX = (z * 9 / 800.0f) * width;
			CCSprite sprite = CCSprite.sprite("sorce/Hide_Bullet_" + (UserInfo.nEquipedBullet + 1) +".png");
			sprite.setPosition((listBulletHole.size() * 9 + 7) / 800.0f * width + fSpaceX + fPosX, 10.0f / 960.0f * height + fPosY);
			sprite.setAnchorPoint(0.5f, 0.0f);
			sprite.setScaleX(width / 800);
			sprite.setScaleY(height / 480);
			listBulletHole.add(sprite);					
			
			return true;
		}
		
		public boolean isMax()
		{
			return (listBulletIcon.size() >= m_nMaxBullet);
		}		
				
		/**
		 * Removes every icon, then adds nBulletCount icons back one at a time; BulletPlus caps the
		 * result at m_nMaxBullet.
		 */
		public void Reset(int nBulletCount)
		{
			for(int i=0, n=listBulletIcon.size(); i<n; i++)
				BulletMinus();
			
			for(int i=0, n=nBulletCount; i<n; i++)
				BulletPlus();
		}
	}
	
	/**
	 * SetNum has no effect and FrameMove always returns true.
	 */
	class CBottleCrashEffect extends CJunObject
	{
		void SetNum(int nNum)
		{
			
		}
		
		public boolean FrameMove(float fElapsedTime)
		{
			return true;
		}
	}
	
	/**
	 * Breath button with a large and a small variant, each with an off and an on sprite. byOrMode
	 * 3 selects the small one at (150, 75) at 800x480; other modes use the large one, placed where
	 * the keypad is.
	 */
	class CBreathButton
	{
		CCSprite sprActive = null;
		
		CCSprite sprLOff = CCSprite.sprite("sorce/Keypad_Breath_L.png");
		CCSprite sprLOn;		
		
		CCSprite sprSOff;
		CCSprite sprSOn;
		
		public CBreathButton()
		{
			//오른쪽 왼쪽 기준			
			sprLOff.setPosition(width * 0.0875f, height * 0.2f);
			sprLOn = CCSprite.sprite("sorce/Keypad_Breath_L_b.png");
			sprLOn.setPosition(width * 0.0875f, height * 0.2f);
			
			sprSOff = CCSprite.sprite("sorce/Keypad_Breath_s.png");
			sprSOff.setPosition(width * 0.18750f, height * 0.15625f);			
			sprSOn = CCSprite.sprite("sorce/Keypad_Breath_s_b.png");
			sprSOn.setPosition(width * 0.18750f, height * 0.15625f);
			
			// ChangeMode repeats this choice, and TouchEnd calls it to return to the off sprite.
			if(UserInfo.byOrMode == 3)
				sprActive = sprSOff;
			else
				sprActive = sprLOff;
		}
		
		public void ChangeMode()
		{
			if(UserInfo.byOrMode == 3)
				sprActive = sprSOff;
			else
				sprActive = sprLOff;
		}
		
		public void TouchEnd()
		{
			ChangeMode();			
		}
		
		public void TouchBegin(MotionEvent event)
		{
			// Scales and flips the event coordinates as CKeyPad does.
			TouchBegin(event.getX() * UserInfo.fScreenWidthScale, height - event.getY() * UserInfo.fScreenHeightScale);			
		}
			
		/**
		 * Measures from the active sprite; the on and off sprites share a position, so the hit
		 * test holds in both states.
		 */
		public boolean TouchBegin(float fEventX, float fEventY)
		{			
			CGPoint ptLength = new CGPoint();
			ptLength.x = sprActive.getPosition().x - fEventX;
			ptLength.y = sprActive.getPosition().y - fEventY;
			
			// The small button takes hits within 30 units and the large one within 50. A hit
			// switches to the on sprite and returns true; a miss switches to off.
			if(UserInfo.byOrMode == 3)
			{
				if(CJunMath.getJunVec2Length(ptLength) < 30)
				{
					sprActive = sprSOn;
					return true;
				}
				else
				{
					sprActive = sprSOff;
					return false;
				}
			}
			else
			{
				if(CJunMath.getJunVec2Length(ptLength) < 50)
				{
					sprActive = sprLOn;
					return true;
				}
				else
				{
					sprActive = sprLOff;
					return false;
				}
			}					
		}
		
		public void visit(GL10 gl)
		{			
			sprActive.visit(gl);
		}
	}	
	
	/**
	 * Base resolution used by every layout formula in the inner classes.
	 */
	float width = 800;
	float height = 480;	
	
	CKeyPad keyPad = null;
	
	/**
	 * Grade per rifle index: 0 for index 0, 1 for 1–5, 2 for 6–10, 3 for 11–14 and 4 for 15.
	 */
	int[] nRifleGrade = new int[16];
	
	CAttainMent m_attain = null;	
	
	boolean m_bSavedInstanceState = false;	

	public CJunLayer() 
	{		
		nRifleGrade[0] = 0;
		nRifleGrade[1] = 1;
		nRifleGrade[2] = 1;
		nRifleGrade[3] = 1;
		nRifleGrade[4] = 1;
		nRifleGrade[5] = 1;
		nRifleGrade[6] = 2;
		nRifleGrade[7] = 2;
		nRifleGrade[8] = 2;
		nRifleGrade[9] = 2;
		nRifleGrade[10] = 2;
		nRifleGrade[11] = 3;
		nRifleGrade[12] = 3;
		nRifleGrade[13] = 3;
		nRifleGrade[14] = 3;
		nRifleGrade[15] = 4;
	}
}

/*
 * Represents a fired bullet as a point that moves away along negative Z, with its speed and range
 * the products of the equipped rifle's and gun barrel's values. The constructor sets the start
 * position, FrameMove advances the bullet each frame and reports whether it is still in range, and
 * visit draws the fire sprite.
 */
package qualeren.jun.couple.free;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;

public class CBullet extends CJunObject  
{
	float m_fScale = 0.0f;
	
	float m_fSpeed = 0.0f;
	float m_fLimitDis = 0.0f;	
		
	CGPoint vecHead = new CGPoint();

	float m_fOrgScale = 0.125f;	
	
	CCSprite sprite;
	
	public CBullet(float fPosX, float fPosY) 
	{		
		// speed and range come from the equipped rifle and gun barrel
		UserInfo.CRifleInfo rifle = (UserInfo.CRifleInfo)UserInfo.listRifle.get(UserInfo.nEquipedRifle);
		UserInfo.CGunBarrelInfo gunBarrel = (UserInfo.CGunBarrelInfo)UserInfo.listGunBarrel.get(UserInfo.nEquipedGunBarrel);
		
		m_fSpeed = rifle.fBulletSpeed * gunBarrel.fBulletSpeed;
		m_fLimitDis = rifle.fRange * gunBarrel.fRange;
		m_fScale = 1.0f;
		
		sprite = CCSprite.sprite("sorce/fire.png");
		
		m_PosXY.x = fPosX;
		m_PosXY.y = fPosY;
		
		// Starting at -speed*0.4 lets FrameMove subtract that same offset to get the distance
		// travelled since the shot.
		m_fPosZ = -m_fSpeed * 0.4f;
	}
	
	@Override	
	public void visit(GL10 gl, float fScale) 
	{		
		sprite.visit(gl);
	}
	
	public boolean FrameMove(float fElapsedTime) 
	{
		// With speed 10 and range 100, Z starts at -4; after 0.5 s Z is -9, the distance is 5 and
		// the scale is 40. FrameMove returns false once Z drops below -100.
		m_fPosZ -= (m_fSpeed * fElapsedTime);
		float fDis = Math.abs(m_fPosZ) - (m_fSpeed * 0.4f);		
		m_fScale =  fDis * 8;
		if(m_fPosZ < -m_fLimitDis)
			return false;
		
		return true;
	}	
}

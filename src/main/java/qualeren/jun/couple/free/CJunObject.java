/*
 * Base for pooled game objects, holding their pool flag and slot, an XY position, a Z depth and a
 * layer.
 */
package qualeren.jun.couple.free;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.types.CGPoint;

public class CJunObject
{			
	public CJunObject() 
	{		
		m_bUse = false;		
		m_nIndex = 0;		
		
		m_PosXY = new CGPoint();
		m_fPosZ = 0;
		m_nLayer = 0;
	}
	
	// pool state used by CJunMemoryManager
	boolean m_bUse;
	int m_nIndex;	
	
	CGPoint m_PosXY;
	float m_fPosZ;
	int m_nLayer;
	
	void SetLayer(int nLayer)
	{
		m_nLayer = nLayer;
	}
	/**
	 * No-op here; subclasses override it to draw.
	 */
	void visit(GL10 gl, float fScale){}	
		
	void Relese()
	{		
		m_bUse = false;
	}	
}

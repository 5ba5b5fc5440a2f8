/*
 * Static math helpers: a decimal digit count, a four-byte little-endian decode, and 2D vector
 * length and normalisation on CGPoint.
 */
package qualeren.jun.couple.free;

import org.cocos2d.types.CGPoint;

public class CJunMath
{
	public static class Vector3
	{
		float x;
		float y;
		float z;
		
		public Vector3(){}
		
		public Vector3(float fx, float fy, float fz)
		{
			x = fx;
			y = fy;
			z = fz;
		}
	};
	
	/**
	 * Returns the decimal digit count, capped at 16. For 12345 the test first passes at lMax=10^4,
	 * returning 5; values of 0 or below return 1.
	 */
	static int GetCiphers(long nGold)
	{
		long lMax = 1000000000000000L;
		
		int nCiphers = 16;
		
		for(; nCiphers > 0; nCiphers--)
		{				 
			if(nGold / lMax >= 1)
			{
				return nCiphers;
			}  
			 
			lMax = lMax / 10;
		}
		
		return 1;
	}
	
	static int byteArrayToInt(byte[] buf, int nOffset) 
	{
        // Reads four bytes from nOffset with the lowest byte first, and the masks drop sign
        // extension. The bytes 0x01,0x02,0x00,0x00 give 513.
        int nValue = buf[nOffset+3] << 24 & 0xff000000
        		| buf[nOffset+2] << 16 & 0xff0000
      			| buf[nOffset+1] << 8 & 0xff00
      			| buf[nOffset] & 0xff;
        
		return nValue;		
    }
	
	/**
	 * Divides both components by the vector's length, changing the point in place.
	 */
	public static void JunVec2Normalize(CGPoint in_ptInVector)
	{		
		float fLength = getJunVec2Length(in_ptInVector);
		in_ptInVector.x /= fLength;
		in_ptInVector.y /= fLength;
	}
	
	public static float getJunVec2Length(CGPoint in_ptVector)
	{
		return (float) Math.sqrt(in_ptVector.x * in_ptVector.x + in_ptVector.y * in_ptVector.y);
	}
}

package qualeren.jun.couple.free;

import java.io.IOException;
import java.io.InputStream;

import org.cocos2d.nodes.CCDirector;

/**
 * Reads asset files whole, then their fields one by one at a shared cursor. Values are
 * little-endian, as in CJunMath.byteArrayToInt.
 */
public class Filemanager
{
	static int offset = 0;

	public Filemanager()
	{
	}

	/**
	 * The whole asset at strPath, or null when it is missing.
	 */
	static byte[] getdata(String strPath)
	{
		try
		{
			InputStream is = CCDirector.sharedDirector().getActivity().getAssets().open(strPath);
			byte[] data = new byte[is.available()];
			int nRead = 0;
			while( nRead < data.length )
				nRead += is.read(data, nRead, data.length - nRead);
			is.close();
			return data;
		}
		catch (IOException e)
		{
			return null;
		}
	}

	static void InitOffset()
	{
		offset = 0;
	}

	static int getInt(byte[] data)
	{
		int nValue = CJunMath.byteArrayToInt(data, offset);
		offset += 4;
		return nValue;
	}

	static short getShort(byte[] data)
	{
		short sValue = (short)(data[offset] & 0xff | data[offset+1] << 8);
		offset += 2;
		return sValue;
	}

	static byte getByte(byte[] data)
	{
		return data[offset++];
	}

	/**
	 * One byte, sign-extended: the byte 0xA4 gives 0xFFA4.
	 */
	static char getChar(byte[] data)
	{
		return (char)data[offset++];
	}
}

/*
 * Wraps the Android vibrator service in a lazily created singleton behind a global on/off flag
 * that every vibrate call checks first.
 */
package qualeren.jun.couple.free;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

import org.cocos2d.nodes.CCDirector;

public class CVibratorManager
{
	private static CVibratorManager m_vibrator = null;
	
	static boolean bIsVibeOn = true;
		
	Activity m_activity = null;
	Vibrator m_vibe = null;
	
	private CVibratorManager()
	{
		m_activity = CCDirector.sharedDirector().getActivity();
		m_vibe = (Vibrator) m_activity.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	/**
	 * The first call must come after the director has an activity, because the constructor fetches
	 * the service through it.
	 */
	static CVibratorManager getInstance()
	{
		if( m_vibrator == null ) m_vibrator = new CVibratorManager();
		return m_vibrator;
	}		
	
	static void SetVibe(long dwMilisecond)
	{
		if(bIsVibeOn == true)
		{
			if(m_vibrator == null ) m_vibrator = getInstance();
				
			m_vibrator.m_vibe.vibrate(dwMilisecond);
		}
	}
	
	/**
	 * Follows Android's Vibrator pattern semantics: nRepeat is the index to repeat from, and -1
	 * plays the pattern once.
	 */
	static void SetVibe(long[] aPattern, int nRepeat)
	{
		if(bIsVibeOn == true)
		{
			if(m_vibrator == null ) m_vibrator = getInstance(); 
			
			m_vibrator.m_vibe.vibrate(aPattern, nRepeat);
		}
	}
	
	/**
	 * Flips the flag, so each call reverses the previous setting.
	 */
	static void SetVibeSwitch()
	{
		if(bIsVibeOn == true)
			bIsVibeOn = false;
		else
			bIsVibeOn = true;
	}
	
	static boolean GetIsVibeOn()
	{
		return bIsVibeOn;
	}
}

/*
 * Lazily creates one SoundPool, holding up to 5 music-stream sounds, and plays sounds at the
 * device's current music volume.
 */
package qualeren.jun.couple.free;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import org.cocos2d.nodes.CCDirector;

public class CSoundManager 
{   	
   	static SoundPool sound_pool;
   	
   	static AudioManager m_audioManager;   	
   	
   	static boolean bSoundState = true;
   	
	private static CSoundManager m_sound = null;
	
	static Activity m_activity = null;	
    
	private CSoundManager(){
		   // Caches the director's activity; LoadSound needs it as the context.
		   m_activity = CCDirector.sharedDirector().getActivity();   	
		   sound_pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 1);
		   m_audioManager = (AudioManager)m_activity.getSystemService(Context.AUDIO_SERVICE);
	   }
    
   static CSoundManager getInstance(){ 
      if( m_sound == null ) m_sound = new CSoundManager(); 
      return m_sound; 
   } 

   static void LoadSound(int numSound){  
	   // Ensures the constructor has run so m_activity is set before loading.
	   if(m_sound == null ) m_sound = getInstance();
	   if(sound_pool == null )sound_pool = new SoundPool (5,AudioManager.STREAM_MUSIC, 1);	  
	   
	   // numSound is a resource ID; the sample ID that load returns is not kept here.
	   sound_pool.load( m_activity, numSound, 0);
   }	
   
   static void PlaySound(int playID)
   { 
	   if(bSoundState)
	   {
	   	if(m_sound == null ) m_sound = getInstance(); 
	   	if(sound_pool == null )sound_pool = new SoundPool (5,AudioManager.STREAM_MUSIC, 1);
	   	float currentVolumeIndex = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); 
	   	// Playback needs both this class's flag and UserInfo's sound flag to be true; it plays
	   	// once, with no loop, at normal rate.
	   	if(UserInfo.bSoundState)
	   		sound_pool.play(playID, currentVolumeIndex,currentVolumeIndex, 0, 0, 1.0f);
	   }	   
   }
}

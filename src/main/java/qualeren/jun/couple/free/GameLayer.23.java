package qualeren.jun.couple.free;
import android.media.AudioManager;
import android.media.SoundPool;
import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class GameLayer extends CJunLayer	{
	//-------------------------------------
	//------ Lib  :  [GAME_Lib  Class ] --------
	//-------------------------------------
	class ComboCounter
	{
		int nCombo = 0;
		public ComboCounter(){
			nCombo = 0;
		}
		
		public void Add()
		{
			nCombo++;
			// Every combo step also counts toward the layer's totals. nMaxCombo keeps the longest
			// run, and Reset never lowers it.
			layerThis.nOneKillCount++;
			if( nCombo > layerThis.nMaxCombo) layerThis.nMaxCombo = nCombo;
		}
		
		public void Reset()
		{
			nCombo = 0;
		}
		
		public int Get()
		{
			return nCombo;
		}
	};
	
	class CWall extends CUnit
	{
		@Override
		boolean FrameMove(float fElapsedTime){
			nFrameCount ++;
			
			// Frame index stays within 0 to frameLinkCount - 1.
			if(nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount){
				// loop the animation
				nFrameCount = 0;
			}
			return true;
		}	
		
		@Override
		void Hit(float fDamage, float fX, float fY) {
			// The miss marker is always added. Only the sound depends on the user setting.
			listJombieMiss.add(new CJombieMiss(JombieMissSpriteData, fX, fY));
			float streamVolumeCurrent = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if(UserInfo.bSoundState){
				sound_pool.play(sound_bound, streamVolumeCurrent*2, streamVolumeCurrent*2, 0, 0, 1);
			}
		}
		@Override
		void visit(GL10 gl, float fScale) {
			// Scaling about the aim position. The offset pos * (scale - 1) keeps the point under
			// the aim fixed. For example, aim x 100 at scale 1.5 shifts everything left by 50.
			float fSpcScrollX = aimLayer.getPosition().x * (fScale - 1.0f);
			float fSpcScrollY = aimLayer.getPosition().y * (fScale - 1.0f);
			float fX = m_PosXY.x * fScale - fSpcScrollX + layerThis.m_BG.m_fOrgScrollX * fScale;
			float fY = m_PosXY.y * fScale - fSpcScrollY + layerThis.m_BG.m_fOrgScrollY * fScale;
			float fOrgShakeX = 0, fOrgShakeY = 0;
			if(layerThis.m_BG.m_bShake){
				// follow the background's current shake offset
				fOrgShakeX = layerThis.m_BG.fShakeXs[layerThis.m_BG.m_nShakeCount];
				fOrgShakeY = layerThis.m_BG.fShakeYs[layerThis.m_BG.m_nShakeCount];
			}
			SpriteManager.SharedSPM().visitSprite(gl, m_data, nSelectedAni, nFrameCount, fScale, fX + fOrgShakeX, fY + fOrgShakeY);
		}

		public CWall(SpriteManager.STSpriteData data, float fX, float fY, float fZ) {
			super(data, null, fX, fY, null);
			m_fPosZ = fZ;
		}

		@Override
		boolean isObjHit(float fX, float fY, float fZ, float fElapsedSpeed) {
			int nObjCount = spm.getObjectCount(m_data, nSelectedAni, nFrameCount);
			for (int i = 0; i < nObjCount; i++) {
				SpriteManager.AEERECT rect = spm.getObejctArea(m_data, nSelectedAni, nFrameCount, i);
				float left = m_PosXY.x + rect.x;
				float top = m_PosXY.y - rect.y;
				float right = left + rect.dx;
				float bottom = top - rect.dy;
				// Uses y-up coordinates, so bottom = top - dy. Edges are strict, so a point
				// exactly on a border misses. Any one object area is enough for a hit.
				if ((fX > left) && (fX < right) && (fY < top) && (fY > bottom)) {
					// X,Y point has been hit
					if (Math.abs(m_fPosZ - fZ) <= fElapsedSpeed) {
						return true;
					}
				}
			}
			return false;
		}
	}
	//-------------------------------------
	//------ end  :  [GAME_Lib  Class ]  --------
	//-------------------------------------

	//-------------------------------------
	//------ Game  :  [GAME_Self   Class] --------
	//-------------------------------------
	GameLayer layerThis;
	CJunImage_2Pieces m_BG;
	SpriteManager spm;

	AimLayer aimLayer;
	int nOneKillCount = 0;
	int nMaxCombo = 0;
	
	List<CJombieMiss> listJombieMiss = new LinkedList<CJombieMiss>();
	SpriteManager.STSpriteData JombieMissSpriteData;
	SoundPool sound_pool;
	AudioManager m_audioManager;
	int sound_bound;
	//-------------------------------------
	//------ end  :  [GAME_Self   Class] --------
	//-------------------------------------
}

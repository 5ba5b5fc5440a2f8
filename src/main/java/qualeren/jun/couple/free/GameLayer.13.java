package qualeren.jun.couple.free;

import android.media.AudioManager;
import android.media.SoundPool;
import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;

public class GameLayer extends CJunLayer {
    CJunImage_2Pieces m_BG;
    int sound_bound;
    int sound_jombihit;
    SoundPool sound_pool;
    int sound_solohit;
    SpriteManager.STSpriteData []SoloManSpriteData=new SpriteManager.STSpriteData[12];
    SpriteManager.STSpriteData []SoloWomanSpriteData=new SpriteManager.STSpriteData[12];
    SpriteManager.STSpriteData EventCouple2SpriteData=null;
    CJunMemoryManager dmCouple_20_SepMan=new CJunMemoryManager();
    CJunMemoryManager dmCouple_20_SepWoman=new CJunMemoryManager();
    CJunMemoryManager dmQues=new CJunMemoryManager();
    LinkedList<CUnit> listUnits=new LinkedList<>();
    LinkedList<CQues> listQues=new LinkedList<>();
    List<CJombieMiss> listJombieMiss=new LinkedList<>();
    List<CJunAniSprite> listTargetMark=new LinkedList<>();
    CCoupleCounter m_coupleCounter=null;
    CStage stage=null;
    AudioManager m_audioManager;
    GameLayer layerThis;
    SpriteManager.STSpriteData JombieMissSpriteData;
    SpriteManager.STSpriteData CoupleShieldData;
    AimLayer aimLayer;

    class CMapPosition{
        float x,y,z;
        byte dir;
        public CMapPosition(float fX,float fY,float fZ)
        {
            x=fX; y=fY; z=fZ;
            dir=0;
        }
        public CMapPosition(float fX,float fY,float fZ,byte nDir)
        {
            x=fX; y=fY; z=fZ;
            dir=nDir;
        }
    }
    class CMovePathNode
    {
        byte []byPathIndex=new byte[12];
        byte byMapNum;
    }

    class CCouple_Event1_Trap extends CUnit {
        CCSprite sprTrap=null;
        float m_fWeekTime=0;
        public CCouple_Event1_Trap(SpriteManager.STSpriteData data, float fX, float fY) {
            super(data, null,fX, fY,null);

            CMovePathNode path=new CMovePathNode();
            // All 12 slots are filled with the end marker first, so the path runs 54, 55, 56 and
            // then stops.
            for (int i=0;i<12;i++)
                path.byPathIndex[i]=99;
            path.byPathIndex[0]=54;
            path.byPathIndex[1]=55;
            path.byPathIndex[2]=56;
            SetPath(path);


            m_fSpeed=10;

            sprTrap=CCSprite.sprite("sprite/62.png");
            sprTrap.setPosition(454,GameLayer.this.height -270);
        }
        /**
         * The heart is cleared after it is detached, so a second call does not decrement the
         * couple counter again.
         */
        void Relese() {
            super.Relese();
            if (m_Heart!=null)
            {
                m_Heart.SetParent(null);
                layerThis.m_coupleCounter.DelHeart();
                m_Heart=null;
            }
        }
        void visit(GL10 gl,float fScale) {
            // Scale 2 gives (2/8) * 1.5 = 0.375.
            sprTrap.setScale((fScale/8f)*1.5f);
            float fOffX=aimLayer.getPosition().x*(fScale-1);
            float fOffY=aimLayer.getPosition().y*(fScale-1);
            // The trap is fixed at map point (454, height-270), scaled, shifted by the aim layer's
            // zoom offset and scrolled with the background. For example, scale 2 with aim x 100
            // gives 908 - 100 + 2 * scrollX.
            float fX=454*fScale-fOffX+layerThis.m_BG.m_fOrgScrollX*fScale;
            float fY=(GameLayer.this.height -270)*fScale-fOffY+layerThis.m_BG.m_fOrgScrollY*fScale;

            sprTrap.setPosition(fX, fY);
            sprTrap.visit(gl);
            super.visit(gl, fScale);
        }
        @Override
        boolean FrameMove(float fElapsedTime) {
            nFrameCount++;
            // The weak timer counts down every frame, before the path checks, so it also runs out
            // while the unit stays or has no path.
            if (m_fWeekTime >0) m_fWeekTime-=fElapsedTime;
            if (nFrameCount>=m_data.pAni[nSelectedAni].frameLinkCount)
            {
                // Animation 1 loops until the weak time has run out. Only then does the unit go
                // back to animation 0, at the end of a loop.
                if (nSelectedAni==1 && m_fWeekTime <= 0) nSelectedAni=0;
                nFrameCount=0;
            }

            if (m_path == null) return true;

            if (m_fStay > 0)
            {
                m_fStay -= fElapsedTime;
                return true;
            }

            int nTargetIndex = m_path.byPathIndex[nPathIndex];
            // Waypoint 99 marks the end of the path and 0 means no target. Neither one moves the
            // unit.
            if (nTargetIndex != 0 && nTargetIndex != 99)
            {
                CMapPosition vTarget = stage.listPos.get((int)nTargetIndex);
                CGPoint ptLength=new CGPoint();
                ptLength.set(vTarget.x - m_PosXY.x, vTarget.y - m_PosXY.y);

                float fLength = CJunMath.getJunVec2Length(ptLength);
                // The unit snaps to the waypoint once it is within one frame's step. For example,
                // speed 10 and 0.1 s elapsed gives a step of 1 unit.
                if (fLength <= m_fSpeed * fElapsedTime)
                {
                    m_PosXY.x = vTarget.x;
                    m_PosXY.y = vTarget.y;

                    // When moving backwards the index never advances, so the unit stays on this
                    // waypoint.
                    if (!m_bBackDir)
                    {
                        // This reads one slot past the current one, so the 12-slot path must
                        // contain a 99 after the last real waypoint.
                        if (m_path.byPathIndex[nPathIndex + 1] == 99)
                            return false;

                        // the trap point weakens the couple for a while
                        if (m_path.byPathIndex[nPathIndex+1]==56)
                        {
                            nSelectedAni=1;
                            m_fWeekTime=4;
                        }

                        nPathIndex++;
                    }
                }
                else
                {
                    // While weakened the unit stays where it is. It can still reach a waypoint
                    // that is already within one step.
                    if (m_fWeekTime <= 0) {
                        CJunMath.JunVec2Normalize(ptLength);
                        m_PosXY.x += ptLength.x * fElapsedTime * m_fSpeed;
                        m_PosXY.y += ptLength.y * fElapsedTime * m_fSpeed;
                    }
                }

                // The draw layer follows the z of the current target waypoint, and the heart is
                // kept on the same layer.
                if (m_nLayer != (int)stage.listPos.get((int)m_path.byPathIndex[nPathIndex]).z)
                {
                    m_nLayer = (int)stage.listPos.get((int)m_path.byPathIndex[nPathIndex]).z;
                    if (m_Heart!=null) m_Heart.m_nLayer= m_nLayer;
                }
            }

            if (m_Heart!=null)
            {
                if (m_bFlip)  m_Heart.SetFlip(true);
                else m_Heart.SetFlip(false);

            }
            if (shield!=null)
                if (!shield.FrameMove(fElapsedTime)) shield=null;
            return true;
        }
    }

    class CCouple_Event2 extends CUnit {
        @Override
        void Hit(float fDamage, float fX,float fY) {
            // Only animations 0 and 1 react to hits. After the split the unit is in animation 2
            // and a hit does nothing.
            if (nSelectedAni < 2)
            {
                shield=null;
                // Each hit replaces the shield, which restarts its effect at the current position.
                shield = new CShield(CoupleShieldData, m_PosXY.x,m_PosXY.y);
                ((CShield)shield).m_fOrgScale*=1.5f;

                listJombieMiss.add(new CJombieMiss(JombieMissSpriteData,fX, fY));

                float volume=(float)m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (UserInfo.bSoundState) sound_pool.play(sound_bound,volume*2,volume*2,0,0,1f);
            }
        }
        public CCouple_Event2(SpriteManager.STSpriteData data, float fX,float fY) {
            super(data, null, fX, fY,null);

            // Type 100 is kept until the split sets it back to 0.
            nType=100;
        }
        void Relese() {
            super.Relese();
        }
        @Override
        boolean FrameMove(float fElapsedTime) {
            if (targetmark!=null) {
                targetmark.m_PosXY.x = m_PosXY.x;
                targetmark.m_PosXY.y = m_PosXY.y + 12;
            }
            if (shield!=null)
                if (!shield.FrameMove(fElapsedTime)) shield=null;

            nFrameCount++;
            if (nFrameCount>=m_data.pAni[nSelectedAni].frameLinkCount)
            {
                // When the hit animation finishes, the couple splits once. The mark and shield are
                // dropped, an Event2_2 unit is spawned in the same place, and nType goes back to
                // 0.
                if (nSelectedAni==1)  {
                    if (targetmark!=null) {
                        listTargetMark.remove(targetmark);
                        targetmark=null;
                    }
                    if (shield!=null) shield=null;


                    CCouple_Event2_2 couple = new CCouple_Event2_2(EventCouple2SpriteData, m_PosXY.x, m_PosXY.y);
                    listUnits.add(couple);

                    nSelectedAni=2;
                    nType=0;
                    m_coupleCounter.DelHeart();
                    float volume=(float)m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    if (UserInfo.bSoundState) sound_pool.play(sound_solohit,volume,volume,0,0,1f);
                }
                nFrameCount=0;
            }


            if (m_path == null) return true;

            if (m_fStay > 0)
            {
                m_fStay -= fElapsedTime;
                return true;
            }

            int nTargetIndex = m_path.byPathIndex[nPathIndex];
            if (nTargetIndex != 0 && nTargetIndex != 99)
            {
                CMapPosition vTarget = stage.listPos.get((int)nTargetIndex);
                CGPoint ptLength=new CGPoint();
                ptLength.set(vTarget.x - m_PosXY.x, vTarget.y - m_PosXY.y);

                float fLength = CJunMath.getJunVec2Length(ptLength);
                if (fLength <= m_fSpeed * fElapsedTime)
                {
                    m_PosXY.x = vTarget.x;
                    m_PosXY.y = vTarget.y;

                    if (!m_bBackDir)
                    {
                        if (m_path.byPathIndex[nPathIndex + 1] == 99)
                            return false;


                        nSelectedAni=5;
                        m_Heart.SetAni(8);
                        nPathIndex++;
                    }
                }
                else
                {
                    CJunMath.JunVec2Normalize(ptLength);
                    m_PosXY.x += ptLength.x * fElapsedTime * m_fSpeed;
                    m_PosXY.y += ptLength.y * fElapsedTime * m_fSpeed;
                }

                if (m_nLayer != (int)stage.listPos.get((int)m_path.byPathIndex[nPathIndex]).z)
                {
                    m_nLayer = (int)stage.listPos.get((int)m_path.byPathIndex[nPathIndex]).z;
                    if (m_Heart!=null) m_Heart.m_nLayer= m_nLayer;
                }
            }

            if (m_Heart!=null)
            {
                if (m_bFlip)  m_Heart.SetFlip(true);
                else m_Heart.SetFlip(false);

            }
            if (shield!=null)
                if (!shield.FrameMove(fElapsedTime)) shield=null;
            return true;
        }
        /**
         * The m_bFlip parameter hides the field, so the caller's value sets both directions.
         */
        private void CreateSaparateCouple(int nSelectedAni, boolean m_bFlip) {

            CCouple_20_Separated sepMan = (CCouple_20_Separated)dmCouple_20_SepMan.GetData();
            sepMan.SetPath(m_path,nPathIndex,true);
            sepMan.nAvata =7;
            sepMan.m_data=SoloManSpriteData[7];

            CQues quesMan= (CQues)dmQues.GetData();

            CCouple_20_Separated sepWoman= (CCouple_20_Separated)dmCouple_20_SepWoman.GetData();
            sepWoman.nAvata =nAvata;
            sepWoman.nAvata=7;
            sepWoman.m_data=SoloWomanSpriteData[7];

            sepMan.SetDir((byte)4,m_bFlip);
            sepWoman.SetDir((byte)4,m_bFlip);
            sepWoman.SetPath(m_path,nPathIndex,false);
            sepWoman.nAvata =nAvata;

            CQues quesWoman= (CQues)dmQues.GetData();


            int nLayer=m_nLayer;
            // The layer comes from the current waypoint's z. It falls back to the unit's own layer
            // when the index is 0 or 99.
            int nIndex=m_path.byPathIndex[nPathIndex];
            if (nIndex != 0 && nIndex != 99)
            {
                CMapPosition vPos = stage.listPos.get(nIndex);
                nLayer=(int)vPos.z;
            }

            // Man and woman are placed 10 apart horizontally and 4 apart vertically around the
            // couple, each with a marker at the same spot.
            sepMan.SetPosition(m_PosXY.x-5,m_PosXY.y-2);
            sepMan.SetLayer(nLayer);
            quesMan.SetPosition(m_PosXY.x-5,m_PosXY.y-2);
            quesMan.SetLayer(nLayer);

            sepWoman.SetPosition(m_PosXY.x+5,m_PosXY.y+2);
            sepWoman.SetLayer(nLayer);
            quesWoman.SetPosition(m_PosXY.x+5,m_PosXY.y+2);
            quesWoman.SetLayer(nLayer);

            listUnits.add(sepMan);
            listQues.add(quesMan);
            listUnits.add(sepWoman);
            listQues.add(quesWoman);
        }
    }
    class CCouple_Event2_2 extends CUnit {
        float fKillTime=0;
        public CCouple_Event2_2(SpriteManager.STSpriteData data, float fX,float fY) {
            super(data, null, fX, fY,null);

            CMovePathNode path=new CMovePathNode();
            for (int i=0;i<12;i++) path.byPathIndex[i]=99;
            // The path is 90 and then 91, followed by the 99 end marker.
            path.byPathIndex[0]=90;
            path.byPathIndex[1]=91;
            SetPath(path);
            nType=100;
            nSelectedAni=3;
            m_fSpeed=20;
            // The unit ends after 3 seconds even if it has not finished its path.
            fKillTime=3;
        }
        void Relese() {
            super.Relese();
            if (m_Heart!=null) {
                m_Heart.SetParent(null);
                layerThis.m_coupleCounter.DelHeart();

                m_Heart=null;
            }
        }
        @Override
        boolean FrameMove(float fElapsedTime) {
            // The timer is checked first, so an expired unit returns false before it moves or
            // animates.
            fKillTime-=fElapsedTime;
            if (fKillTime<=0) return false;

            if (targetmark!=null) {
                targetmark.m_PosXY.x = m_PosXY.x;
                targetmark.m_PosXY.y = m_PosXY.y + 12;
            }
            nFrameCount++;
            if (nFrameCount>=m_data.pAni[nSelectedAni].frameLinkCount)
            {
                nFrameCount=0;
            }

            if (m_path == null) return true;

            int nTargetIndex = m_path.byPathIndex[nPathIndex];
            // With no valid target the unit just waits for the kill timer.
            if (nTargetIndex == 0 || nTargetIndex == 99) return true;

            CMapPosition vTarget = stage.listPos.get((int)nTargetIndex);
            CGPoint ptLength=new CGPoint();
            ptLength.set(vTarget.x - m_PosXY.x, vTarget.y - m_PosXY.y);

            float fLength = CJunMath.getJunVec2Length(ptLength);
            if (fLength <= m_fSpeed * fElapsedTime)
            {
                m_PosXY.x = vTarget.x;
                m_PosXY.y = vTarget.y;

                // This returns false only when the following slot is the end marker.
                if (m_path.byPathIndex[nPathIndex + 1] == 99)
                    return false;

            }
            else
            {

                CJunMath.JunVec2Normalize(ptLength);
                m_PosXY.x += ptLength.x * fElapsedTime * m_fSpeed;
                m_PosXY.y += ptLength.y * fElapsedTime * m_fSpeed;
            }

            return true;
        }
    }
    class CCouple_Event2_Trap extends CUnit {
        CUnit m_target=null;
        public CCouple_Event2_Trap(SpriteManager.STSpriteData data, float fX, float fY) {
            super(data, null, fX, fY,null);
        }
        /**
         * This must be called before the hit animation ends, because FrameMove uses m_target then.
         */
        void SetTarget(CUnit target)
        {
            m_target=target;
            // The trap sits one layer above its target.
            SetLayer(target.m_nLayer+1);
        }
        void HeadHit(float fDamage, float fX,float fY) {
            // Only the idle animation starts a hit, so repeated hits do not restart it or replay
            // the sound.
            if (nSelectedAni==0)
            {
                nSelectedAni=1;
                nFrameCount=0;
                float volume=(float)m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (UserInfo.bSoundState)
                    sound_pool.play(sound_jombihit,volume*2,volume*2,0,0,1f);
            }
        }
        void visit(GL10 gl,float fScale) {
            super.visit(gl, fScale);
        }
        void Relese() {
            super.Relese();
        }
        @Override
        boolean FrameMove(float fElapsedTime) {
            nFrameCount++;
            if (nFrameCount>=m_data.pAni[nSelectedAni].frameLinkCount)
            {
                // When the hit animation finishes, the target is switched to animation 1 and the
                // trap reports false.
                if (nSelectedAni==1)
                {
                    m_target.SetAni(1);
                    return false;
                }
                nFrameCount=0;
            }
            return true;
        }

    }
}

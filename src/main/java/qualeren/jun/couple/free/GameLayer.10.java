package qualeren.jun.couple.free;
import android.media.AudioManager;
import android.media.SoundPool;
import java.util.LinkedList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Layer that owns the units, question marks, sounds and sprite data for one stage. Its inner unit
 * classes read these fields directly.
 */
public class GameLayer extends CJunLayer {
    CJunImage_2Pieces m_BG;
    GameLayer layerThis;
    CStage stage = null;
    SpriteManager.STSpriteData SnowBulletMarkData;
    SpriteManager.STSpriteData CoupleShieldData;
    /**
     * Read at nAvata, nAvata+4 or nAvata+8, chosen by the couple's nType. The sum must stay below
     * 12: nType 40 with nAvata 2 reads slot 6.
     */
    SpriteManager.STSpriteData[] SoloManSpriteData = new SpriteManager.STSpriteData[12];
    SpriteManager.STSpriteData[] SoloWomanSpriteData = new SpriteManager.STSpriteData[12];
    CJunMemoryManager dmCouple_20_SepMan = new CJunMemoryManager();
    CJunMemoryManager dmCouple_20_SepWoman = new CJunMemoryManager();
    CJunMemoryManager dmQues = new CJunMemoryManager();
    LinkedList<CUnit> listUnits = new LinkedList<>();
    LinkedList<CQues> listQues = new LinkedList<>();
    CCoupleCounter m_coupleCounter = null;
    AimLayer aimLayer;
    SoundPool sound_pool;
    int sound_couplethit;
    int sound_solohit;
    int sound_seperate;
    AudioManager m_audioManager;

    /**
     * z is read as the draw layer when a couple splits at this position.
     */
    class CMapPosition {
        float x, y, z;
        byte  dir;

        public CMapPosition(float fX, float fY, float fZ) {
            x = fX; y = fY; z = fZ;
            dir = 0;
        }
        public CMapPosition(float fX, float fY, float fZ, byte nDir) {
            x = fX; y = fY; z = fZ;
            dir = nDir;
        }
    }

    /**
     * byPathIndex entries index stage.listPos. 0 and 99 are never looked up and count as "no
     * position".
     */
    class CMovePathNode {
        byte byMapNum;
        byte [] byPathIndex = new byte[12];
    }

    /**
     * Couple that walks a path. A hit only strikes its heart; once m_bSeparate is set it turns
     * into two separated units.
     */
    class CCouple_20 extends CUnit  {
        @Override
        void Hit(float fDamage, float fX, float fY) {
            // After separation m_Heart is null, so later hits do nothing.
            if(m_Heart != null) {
                m_Heart.Hit(fDamage, fX, fY);
                float fVolume = (float) m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if(UserInfo.bSoundState)
                    sound_pool.play(sound_couplethit, fVolume, fVolume, 0, 0, 1);
                // A new shield replaces the old one on each hit. Its scale is raised 1.5 times
                // over the default.
                shield = new CShield(GameLayer.this.CoupleShieldData, m_PosXY.x, m_PosXY.y);
                ((CShield) shield).m_fOrgScale *= 1.5f;
                shield.SetBulletMark(fX, fY);
            }
        }

        @Override
        void Relese() {
            super.Relese();
            if(m_Heart != null) {
                m_Heart.SetParent(null);
                GameLayer.this.layerThis.m_coupleCounter.DelHeart();
                m_Heart = null;
            }
        }

        @Override
        boolean FrameMove(float fElapsedTime) {

            if (targetmark != null) {
                targetmark.m_PosXY.x = m_PosXY.x;
                targetmark.m_PosXY.y = m_PosXY.y + 12;
            }
            // The pair and their question marks are spawned before this unit is dropped. The false
            // return removes it from the unit list.
            if(m_bSeparate) {
                CreateSaparateCouple(nSelectedAni, m_bFlip);
                float fVolume = (float) m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if(UserInfo.bSoundState)
                    sound_pool.play(sound_seperate, fVolume, fVolume, 0, 0, 1);
                m_coupleCounter.DelHeart(); //Heart Lose
                if(m_Heart != null) {
                    m_Heart.SetParent(null);
                    // Nulling after detaching keeps Relese from calling DelHeart for the same
                    // heart again.
                    m_Heart = null;
                }
                return false; //remove myself;
            }
            else
                return super.FrameMove(fElapsedTime);
        }

        public CCouple_20(SpriteManager.STSpriteData data, CJunMemoryManager dm, float fPosX, float fPosY, CMovePathNode path) {
            super(data, dm, fPosX, fPosY, path);
            nType = 20;
        }

        /**
         * Takes one man, one woman and two question marks from the pools and places them in this
         * couple's layer. The man walks the path backwards and the woman forwards.
         */
        private void CreateSaparateCouple(int nSelectedAni, boolean m_bFlip) {
            CCouple_20_Separated sepMan = (CCouple_20_Separated)GameLayer.this.dmCouple_20_SepMan.GetData();
            sepMan.SetPath(m_path, nPathIndex, true);
            // nType 20/40/50 picks sprite group 0/4/8. Any other type leaves m_data as it came
            // from the pool.
            if(this.nType == 20) {
                sepMan.nAvata = this.nAvata;
                sepMan.m_data = GameLayer.this.SoloManSpriteData[this.nAvata];
            } else if(this.nType == 40) {
                sepMan.nAvata = this.nAvata+4;
                sepMan.m_data = GameLayer.this.SoloManSpriteData[this.nAvata+4];
            } else if(this.nType == 50) {
                sepMan.nAvata = this.nAvata+8;
                sepMan.m_data = GameLayer.this.SoloManSpriteData[this.nAvata+8];
            }
            CQues quesMan = (CQues)GameLayer.this.dmQues.GetData();

            CCouple_20_Separated sepWoman = (CCouple_20_Separated)GameLayer.this.dmCouple_20_SepWoman.GetData();
            sepWoman.nAvata = this.nAvata;

            if(this.nType == 20) {
                sepWoman.nAvata = this.nAvata;
                sepWoman.m_data = GameLayer.this.SoloWomanSpriteData[this.nAvata];
            } else if(this.nType == 40) {
                sepWoman.nAvata = this.nAvata+4;
                sepWoman.m_data = GameLayer.this.SoloWomanSpriteData[this.nAvata+4];
            } else if(this.nType == 50) {
                sepWoman.nAvata = this.nAvata+8;
                sepWoman.m_data = GameLayer.this.SoloWomanSpriteData[this.nAvata+8];
            }

            // Must run while nSelectedAni is still the couple's walking pose 1..8. It becomes the
            // stay pose 9..12.
            sepMan.SetDir(nSelectedAni, m_bFlip);
            sepWoman.SetDir(nSelectedAni, m_bFlip);
            sepWoman.SetPath(m_path, nPathIndex, false);
            sepWoman.nAvata = this.nAvata;
            CQues quesWoman = (CQues)GameLayer.this.dmQues.GetData();
            int nLayer;
            int nPosIndex = m_path.byPathIndex[nPathIndex];
            // At a sentinel node the current layer is kept. Otherwise the layer is the z of that
            // map position.
            if(nPosIndex==0||nPosIndex==99){nLayer=m_nLayer;}
            else{CMapPosition vPos = (CMapPosition)GameLayer.this.stage.listPos.get(nPosIndex);nLayer=(int)vPos.z;}
            //Set according to selectedAni
            if(nSelectedAni == 1 || nSelectedAni == 5) {
                sepMan.SetPosition(m_PosXY.x - 5, m_PosXY.y + 2);
                sepMan.SetLayer(nLayer);
                quesMan.SetPosition(m_PosXY.x - 5, m_PosXY.y + 2);
                quesMan.SetLayer(nLayer);
                sepWoman.SetPosition(m_PosXY.x + 5, m_PosXY.y - 2);
                sepWoman.SetLayer(nLayer);
                quesWoman.SetPosition(m_PosXY.x + 5, m_PosXY.y - 2);
                quesWoman.SetLayer(nLayer);
            } else if(nSelectedAni == 2 || nSelectedAni == 6) {
                sepMan.SetPosition(m_PosXY.x + 5, m_PosXY.y + 2);
                sepMan.SetLayer(nLayer);
                quesMan.SetPosition(m_PosXY.x + 5, m_PosXY.y + 2);
                quesMan.SetLayer(nLayer);
                sepWoman.SetPosition(m_PosXY.x - 5, m_PosXY.y - 2);
                sepWoman.SetLayer(nLayer);
                quesWoman.SetPosition(m_PosXY.x - 5, m_PosXY.y - 2);
                quesWoman.SetLayer(nLayer);
            } else if(nSelectedAni == 3 || nSelectedAni == 7) {
                sepMan.SetPosition(m_PosXY.x + 5, m_PosXY.y - 2);
                sepMan.SetLayer(nLayer);
                quesMan.SetPosition(m_PosXY.x + 5, m_PosXY.y - 2);
                quesMan.SetLayer(nLayer);
                sepWoman.SetPosition(m_PosXY.x - 5, m_PosXY.y + 2);
                sepWoman.SetLayer(nLayer);
                quesWoman.SetPosition(m_PosXY.x - 5, m_PosXY.y + 2);
                quesWoman.SetLayer(nLayer);
            } else if(nSelectedAni == 4 || nSelectedAni == 8) {
                sepMan.SetPosition(m_PosXY.x - 5, m_PosXY.y - 2);
                sepMan.SetLayer(nLayer);
                quesMan.SetPosition(m_PosXY.x - 5, m_PosXY.y - 2);
                quesMan.SetLayer(nLayer);
                sepWoman.SetPosition(m_PosXY.x + 5, m_PosXY.y + 2);
                sepWoman.SetLayer(nLayer);
                quesWoman.SetPosition(m_PosXY.x + 5, m_PosXY.y + 2);
                quesWoman.SetLayer(nLayer);
            }
            GameLayer.this.listUnits.add(sepMan);
            GameLayer.this.listQues.add(quesMan);
            GameLayer.this.listUnits.add(sepWoman);
            GameLayer.this.listQues.add(quesWoman);

        }

    }
    /**
     * One half of a split couple. It plays a stay pose first, then walks the path, and when hit
     * plays a reaction and leaves.
     */
    class CCouple_20_Separated extends CUnit {
        boolean bStay = true;

        public CCouple_20_Separated(SpriteManager.STSpriteData data, CJunMemoryManager dm, float fPosX, float fPosY) {
            super(data, dm, fPosX, fPosY, null);
            nType = 0; //mark that I'm separated

        }
        @Override
        void Relese() {
            // A pooled unit taken again must start with the stay pose.
            bStay = true;
            super.Relese();
        }

        /**
         * Maps walking poses 1..8 onto stay poses 9..12. bFlip is not used.
         */
        public void SetDir(int nDir, boolean bFlip) {
            if(nDir == 1 || nDir == 5)
                nSelectedAni = 9;
            else if(nDir == 2 || nDir == 6)
                nSelectedAni = 10;
            else if(nDir == 3 || nDir == 7)
                nSelectedAni = 11;
            else if(nDir == 4 || nDir == 8)
                nSelectedAni = 12;
        }

        /**
         * When byPathIndex[1] is a sentinel, both halves keep nIndex and m_bBackDir is left as it
         * was. Otherwise the backward walker starts one node earlier, never below 0: nIndex 3
         * gives 2 for the man and 3 for the woman.
         */
        public void SetPath(CMovePathNode path, int nIndex, boolean bBack) {
            m_path = path;
            if(path.byPathIndex[1] == 0 || path.byPathIndex[1] == 99)
                nPathIndex = nIndex;
            else {
                m_bBackDir = bBack;
                if(bBack == false)
                    nPathIndex = nIndex;
                else {
                    if(nIndex > 0)
                        nPathIndex = nIndex - 1;
                    else
                        nPathIndex = 0;
                }
            }
        }
        @Override
        boolean FrameMove(float fElapsedTime){
            // The stay pose plays once. Subtracting 8 turns it into a walking pose, 9 into 1 and
            // 12 into 4.
            if(bStay)
            {
                nFrameCount++;
                if(nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount){
                    nFrameCount = 0;
                    nSelectedAni -= 8;
                    bStay = false;
                    nType=0;
                }
                return true;
            }
            else if(nSelectedAni >= 13)
            {
                nFrameCount++;
                if(nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount){
                    nFrameCount = 0;
                    GameLayer.this.m_attain.AddTimeCount(10000.f);
                    return false;
                }
                return true;
            }
            else {
                return super.FrameMove(fElapsedTime);
            }
        }
        @Override
        void Hit(float fDamage, float fX, float fY) {
            float fVolume = (float) m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if(UserInfo.bSoundState)
                sound_pool.play(sound_solohit, fVolume, fVolume, 0, 0, 1);
            GameLayer.this.CreateBadMark(fX, fY);
            // A hit during the stay pose (9..12) makes the sound and the bad mark but changes no
            // pose.
            if(nSelectedAni == 1 || nSelectedAni == 5)
                nSelectedAni = 13;
            else if(nSelectedAni == 2 || nSelectedAni == 6)
                nSelectedAni = 14;
            else if(nSelectedAni == 3 || nSelectedAni == 7)
                nSelectedAni = 15;
            else if(nSelectedAni == 4 || nSelectedAni == 8)
                nSelectedAni = 16;
        }
    }

    /**
     * Couple whose animation moves through a fixed chain. A head hit splits it. Reaching the end
     * pose 6 or 7 costs a heart and removes it.
     */
    class CCouple_22 extends CUnit {

        public CCouple_22(SpriteManager.STSpriteData data, CJunMemoryManager dm, float fPosX, float fPosY, CMovePathNode path) {
            super(data, dm, fPosX, fPosY, path);
            nType = 22;
        }

        @Override
        void Hit(float fDamage, float fX, float fY) {
            if(m_Heart != null) {
                m_Heart.Hit(fDamage, fX, fY);
                float fVolume = (float) m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if(UserInfo.bSoundState)
                    sound_pool.play(sound_couplethit, fVolume, fVolume, 0, 0, 1);

                shield = new CShield(GameLayer.this.CoupleShieldData, m_PosXY.x, m_PosXY.y);
                ((CShield) shield).m_fOrgScale *= 2.0f;
                shield.SetBulletMark(fX, fY);
            }
        }
        @Override
        void HeadHit(float fDamage, float fX, float fY) {
            // A head hit skips the heart and splits the couple.
            Separate();
        }

        @Override
        boolean FrameMove(float fElapsedTime){

            if (targetmark != null) {
                targetmark.m_PosXY.x = m_PosXY.x;
                targetmark.m_PosXY.y = m_PosXY.y + 12;
            }
            if(m_bSeparate) {
                CreateSaparateCouple(nSelectedAni, m_bFlip);
                float fVolume = (float) m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if(UserInfo.bSoundState)
                    sound_pool.play(sound_seperate, fVolume, fVolume, 0, 0, 1);
                m_coupleCounter.DelHeart(); //Heart Lose
                if(m_Heart != null) {
                    m_Heart.SetParent(null);
                    m_Heart = null;
                }
                return false; //remove myself;
            }
            else {
                nFrameCount++;
                if (nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount) {
                    // End poses. The unit leaves without splitting, but the heart is still counted
                    // off.
                    if(nSelectedAni == 6||nSelectedAni == 7)
                    {
                        m_coupleCounter.DelHeart(); //Heart Lose
                        return false;
                    }
                    // Chains 0 -> 2 -> 4 and 1 -> 3 -> 5. Poses 4 and 5 have no successor here and
                    // loop.
                    if (nSelectedAni == 0)
                        nSelectedAni = 2;
                    else if (nSelectedAni == 1)
                        nSelectedAni = 3;
                    else if (nSelectedAni == 2)
                        nSelectedAni = 4;
                    else if (nSelectedAni == 3)
                        nSelectedAni = 5;
                    // Every finished loop restarts at frame 0, whether or not the pose changed.
                    nFrameCount = 0;
                }
                if (shield != null) {
                    if (shield.FrameMove(fElapsedTime) == false) {
                        shield = null;
                    }
                }
                return true;
            }
        }

        /**
         * Same split as CCouple_20, but the pair is laid out only for the looping poses 4 and 5.
         * In other poses their position and direction are not set here.
         */
        private void CreateSaparateCouple(int nSelectedAni, boolean m_bFlip) {
            CCouple_20_Separated sepMan = (CCouple_20_Separated)GameLayer.this.dmCouple_20_SepMan.GetData();
            sepMan.SetPath(m_path, nPathIndex, true);
            sepMan.nAvata = this.nAvata;
            if(this.nType == 22) {
                sepMan.nAvata = this.nAvata;
                sepMan.m_data = GameLayer.this.SoloManSpriteData[this.nAvata];
            } else if(this.nType == 42) {
                sepMan.nAvata = this.nAvata+4;
                sepMan.m_data = GameLayer.this.SoloManSpriteData[this.nAvata+4];
            } else if(this.nType == 52) {
                sepMan.nAvata = this.nAvata+8;
                sepMan.m_data = GameLayer.this.SoloManSpriteData[this.nAvata+8];
            }

            CQues quesMan = (CQues)GameLayer.this.dmQues.GetData();

            CCouple_20_Separated sepWoman = (CCouple_20_Separated)GameLayer.this.dmCouple_20_SepWoman.GetData();
            sepWoman.nAvata = this.nAvata;

            if(this.nType == 22) {
                sepWoman.nAvata = this.nAvata;
                sepWoman.m_data = GameLayer.this.SoloWomanSpriteData[this.nAvata];
            } else if(this.nType == 42) {
                sepWoman.nAvata = this.nAvata+4;
                sepWoman.m_data = GameLayer.this.SoloWomanSpriteData[this.nAvata+4];
            } else if(this.nType == 52) {
                sepWoman.nAvata = this.nAvata+8;
                sepWoman.m_data = GameLayer.this.SoloWomanSpriteData[this.nAvata+8];
            }

            sepWoman.SetPath(m_path, nPathIndex, false);
            sepWoman.nAvata = this.nAvata;
            CQues quesWoman = (CQues)GameLayer.this.dmQues.GetData();
            int nLayer;
            int nPosIndex = m_path.byPathIndex[nPathIndex];
            if(nPosIndex==0||nPosIndex==99){nLayer=m_nLayer;}
            else{CMapPosition vPos = (CMapPosition)GameLayer.this.stage.listPos.get(nPosIndex);nLayer=(int)vPos.z;}
            //Set according to selectedAni
            if(nSelectedAni == 4) {
                sepMan.SetPosition(m_PosXY.x - 5, m_PosXY.y + 2);
                sepMan.SetLayer(nLayer);
                // Direction 1 gives the halves stay pose 9 and later walking pose 1.
                sepMan.SetDir(1, false);
                quesMan.SetPosition(m_PosXY.x - 5, m_PosXY.y + 2);
                quesMan.SetLayer(nLayer);
                sepWoman.SetPosition(m_PosXY.x + 5, m_PosXY.y - 2);
                sepWoman.SetLayer(nLayer);
                sepWoman.SetDir(1, false);
                quesWoman.SetPosition(m_PosXY.x + 5, m_PosXY.y - 2);
                quesWoman.SetLayer(nLayer);
            } else if(nSelectedAni == 5) {
                sepMan.SetPosition(m_PosXY.x + 5, m_PosXY.y + 2);
                sepMan.SetLayer(nLayer);
                sepMan.SetDir(2, false);
                quesMan.SetPosition(m_PosXY.x + 5, m_PosXY.y + 2);
                quesMan.SetLayer(nLayer);
                sepWoman.SetPosition(m_PosXY.x - 5, m_PosXY.y - 2);
                sepWoman.SetLayer(nLayer);
                sepWoman.SetDir(2, false);
                quesWoman.SetPosition(m_PosXY.x - 5, m_PosXY.y - 2);
                quesWoman.SetLayer(nLayer);
            }
            GameLayer.this.listUnits.add(sepMan);
            GameLayer.this.listQues.add(quesMan);
            GameLayer.this.listUnits.add(sepWoman);
            GameLayer.this.listQues.add(quesWoman);

        }
        @Override
        void visit(GL10 gl, float fScale) {
            // Zooms about the aim point. With aim x 100, scale 2 and scroll 0, a unit at x 150
            // draws at 300 - 100 = 200. A unit at x 100 stays at 100.
            float fOffX = GameLayer.this.aimLayer.getPosition().x*(fScale - 1);
            float fOffY = GameLayer.this.aimLayer.getPosition().y*(fScale - 1);
            float fX = m_PosXY.x*fScale-fOffX+GameLayer.this.layerThis.m_BG.m_fOrgScrollX*fScale;
            float fY = m_PosXY.y*fScale-fOffY+GameLayer.this.layerThis.m_BG.m_fOrgScrollY*fScale;
            SpriteManager.SharedSPM().visitSprite(gl, m_data, nSelectedAni, nFrameCount, m_fDisScale*(m_fOrgScale*fScale),
            		  fX, fY, 
            		  nAvata);
            
            if(m_Heart != null) {
                m_Heart.m_PosXY.x = m_PosXY.x;

                // In heart pose 5 the heart keeps its own y and follows the body only in x.
                if(m_Heart.nSelectedAni!=5) m_Heart.m_PosXY.y = m_PosXY.y;
                m_Heart.visit(gl, fScale);
            }
            if(shield != null) {
                shield.SetPosition(m_PosXY.x, m_PosXY.y - 5);
                shield.visit(gl, fScale);
            }
        }
    }

    /**
     * Stationary couple with no path. Separating plays a parting pose instead of spawning halves.
     */
    class CCouple_24 extends CUnit {
        CTargetBulletMark m_bulletmark;
        public CCouple_24(SpriteManager.STSpriteData data, CJunMemoryManager dm, float fPosX, float fPosY) {
            super(data, dm, fPosX, fPosY, null);
            m_bulletmark = null;
            nType = 24;
        }

        @Override
        void Hit(float fDamage, float fX, float fY) {
            if(m_Heart != null) {
                m_Heart.Hit(fDamage, fX, fY);
                float fVolume = (float) m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if(UserInfo.bSoundState)
                    sound_pool.play(sound_couplethit, fVolume, fVolume, 0, 0, 1);

                // The mark stores the hit point relative to the body, so it moves with the unit.
                // Only the latest hit's mark is kept.
                m_bulletmark = new CTargetBulletMark(GameLayer.this.SnowBulletMarkData, fX-m_PosXY.x, fY-m_PosXY.y, -500.0f);
            }
        }
        @Override
        void HeadHit(float fDamage, float fX, float fY) {
            Separate();
        }
        @Override
        public void Separate() {
            super.Separate();
            if(nSelectedAni == 0)
                nSelectedAni = 2;
            else if(nSelectedAni == 1)
                nSelectedAni = 3;
            nFrameCount = 0;
        }
        @Override
        boolean FrameMove(float fElapsedTime) {
            nFrameCount++;

            if (targetmark != null) {
                targetmark.m_PosXY.x = m_PosXY.x;
                targetmark.m_PosXY.y = m_PosXY.y + 12;
            }
            if (nFrameCount >= m_data.pAni[nSelectedAni].frameLinkCount) {
                // Parting poses play once. The heart is then lost and the unit removed. Other
                // poses loop.
                if(nSelectedAni == 2||nSelectedAni == 3)
                {
                    m_coupleCounter.DelHeart(); //Heart Lose
                    return false;
                }
                nFrameCount = 0;
            }
            if(m_bulletmark != null) {
                if(m_bulletmark.FrameMove(fElapsedTime) == false)
                    m_bulletmark = null;
            }

            return true;
        }

        @Override
        void visit(GL10 gl, float fScale) {
            float fOffX = GameLayer.this.aimLayer.getPosition().x*(fScale - 1);
            float fOffY = GameLayer.this.aimLayer.getPosition().y*(fScale - 1);
            float fX = m_PosXY.x*fScale-fOffX+GameLayer.this.layerThis.m_BG.m_fOrgScrollX*fScale;
            float fY = m_PosXY.y*fScale-fOffY+GameLayer.this.layerThis.m_BG.m_fOrgScrollY*fScale;
            SpriteManager.SharedSPM().visitSprite(gl, m_data, nSelectedAni, nFrameCount, m_fDisScale*(m_fOrgScale*fScale),
                    fX, fY,
                    nAvata);
            if(m_Heart != null) {
                m_Heart.visit(gl, fScale);
            }
            if(m_bulletmark != null) {
                // Anchored to the current body position each frame, with the stored offset from
                // the hit.
                m_bulletmark.SetPosition(m_PosXY.x, m_PosXY.y);
                m_bulletmark.visit(gl, fScale);
            }
        }

    }
}

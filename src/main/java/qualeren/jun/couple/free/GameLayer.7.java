package qualeren.jun.couple.free;

import java.util.LinkedList;

public class GameLayer extends CJunLayer{
	SpriteManager.STSpriteData Couple1SpriteData = null;
	/**
	 * The solo arrays have 12 slots and the couple arrays have 4. The loops that fill and clear
	 * them use the same bounds.
	 */
	SpriteManager.STSpriteData [] SoloManSpriteData = new SpriteManager.STSpriteData [12] ;	
	SpriteManager.STSpriteData [] SoloWomanSpriteData = new SpriteManager.STSpriteData [12] ;	
	SpriteManager.STSpriteData [] SoloDuckManSpriteData = new SpriteManager.STSpriteData [4] ;	
	SpriteManager.STSpriteData [] SoloDuckWomanSpriteData = new SpriteManager.STSpriteData [4] ;		
	SpriteManager.STSpriteData [] Couple20SpriteData = new SpriteManager.STSpriteData [4] ;
	
	SpriteManager.STSpriteData [] SuperCouple20SpriteData = new SpriteManager.STSpriteData [4] ;
	SpriteManager.STSpriteData [] HyperCouple20SpriteData = new SpriteManager.STSpriteData [4] ;	
	
	SpriteManager.STSpriteData [] Couple25SpriteData = new SpriteManager.STSpriteData [4] ;	
	SpriteManager.STSpriteData [] SuperCouple25SpriteData = new SpriteManager.STSpriteData [4] ;
	SpriteManager.STSpriteData [] HyperCouple25SpriteData = new SpriteManager.STSpriteData [4] ;	

	SpriteManager.STSpriteData [] Couple22SpriteData = new SpriteManager.STSpriteData [4] ;	
	SpriteManager.STSpriteData [] SuperCouple22SpriteData = new SpriteManager.STSpriteData [4] ;
	SpriteManager.STSpriteData [] HyperCouple22SpriteData = new SpriteManager.STSpriteData [4] ;	
	
	SpriteManager.STSpriteData [] Couple30SpriteData = new SpriteManager.STSpriteData [4] ;
	SpriteManager.STSpriteData [] Couple31SpriteData = new SpriteManager.STSpriteData [4] ;	
	SpriteManager.STSpriteData [] Couple32LetterSpriteData = new SpriteManager.STSpriteData [4] ;
	SpriteManager.STSpriteData [] Couple32FlowerSpriteData = new SpriteManager.STSpriteData [4] ;
	SpriteManager.STSpriteData Couple24SpriteData = null;
	
	SpriteManager.STSpriteData EventCouple1SpriteData = null;
	SpriteManager.STSpriteData EventCouple2SpriteData = null;
	/**
	 * This target-mark sprite is shared by types 20, 22, 24, 25 and 32, so it is loaded once,
	 * whichever type asks first.
	 */
	SpriteManager.STSpriteData HeartSpriteData = null;//目标标识
	SpriteManager.STSpriteData MovingHeartSpriteData = null;
	SpriteManager.STSpriteData SteelHeartSpriteData = null;	
	/**
	 * This question-mark sprite is shared by several couple types and by the stage 7 event, and it
	 * is loaded only while null.
	 */
	SpriteManager.STSpriteData QuesSpriteData = null;//目标标识
	SpriteManager.STSpriteData LetterSpriteData = null;//信纸
	
	CJunMemoryManager dmCouple_1 = new CJunMemoryManager();
	
	
	CJunMemoryManager dmCouple_20 = new CJunMemoryManager();
	CJunMemoryManager dmCouple_40 = new CJunMemoryManager();
	CJunMemoryManager dmCouple_50 = new CJunMemoryManager();
	
	CJunMemoryManager dmCouple_20_SepMan = new CJunMemoryManager();
	CJunMemoryManager dmCouple_20_SepWoman = new CJunMemoryManager();
	
	CJunMemoryManager dmCouple_25 = new CJunMemoryManager();
	CJunMemoryManager dmCouple_45 = new CJunMemoryManager();
	CJunMemoryManager dmCouple_55 = new CJunMemoryManager();
	
	CJunMemoryManager dmCouple_22 = new CJunMemoryManager();
	CJunMemoryManager dmCouple_42 = new CJunMemoryManager();
	CJunMemoryManager dmCouple_52 = new CJunMemoryManager();

	CJunMemoryManager dmCouple_24 = new CJunMemoryManager();

	CJunMemoryManager dmCouple_30 = new CJunMemoryManager();
	CJunMemoryManager dmCouple_31 = new CJunMemoryManager();
	CJunMemoryManager dmCouple_32 = new CJunMemoryManager();	
	
	CJunMemoryManager dmSoloMan = new CJunMemoryManager();
	CJunMemoryManager dmSoloWoman = new CJunMemoryManager();

	CJunMemoryManager dmSoloDuckMan = new CJunMemoryManager();
	CJunMemoryManager dmSoloDuckWoman = new CJunMemoryManager();	
	
	
	CJunMemoryManager dmQues = new CJunMemoryManager();
	
	LinkedList<CUnit> listUnits = new LinkedList<CUnit>();
	LinkedList<CUnit> listHearts = new LinkedList<CUnit>();
	LinkedList<CQues> listQues = new LinkedList<CQues>();//Q标识
	LinkedList<CLetter> listLetters = new LinkedList<CLetter>();//信纸
	
	CCoupleCounter m_coupleCounter = null;

	CStage stage = null;
	
	int	m_nStage = 0;

	/**
	 * A map point with a facing byte. The three-argument constructor leaves dir at 0.
	 */
	class CMapPosition
	{
		float x,y,z;
		byte dir;
		public CMapPosition(float x1,float y1,float z1)
		{
			x = x1;
			y = y1;
			z = z1;
			dir = 0;
		}
		public CMapPosition(float x1,float y1,float z1,byte dir1)
		{
			x = x1;
			y = y1;
			z = z1;
			dir = dir1;
		}		
	}
	
	/**
	 * Only stages 0 and 7 create an event couple, and every other stage does nothing. Both cases
	 * need stage and m_coupleCounter set, and each adds exactly one heart to the counter.
	 */
	public void  CreateEventCouple()	
	{
		switch(m_nStage)
		{
			case 0:
			{
				EventCouple1SpriteData = UserInfo.getCachedSprite("sprite/2003.app");
				EventCouple2SpriteData = UserInfo.getCachedSprite("sprite/2004.app");		

				// Stage 0 takes its spot from entry 90 of stage.listPos, so the list must hold at
				// least 91 positions or get throws IndexOutOfBoundsException.
				CMapPosition pos = stage.listPos.get(90);
				CUnit couple = new CCouple_Event2(EventCouple2SpriteData,pos.x,pos.y);
				listUnits.add(couple);
				// The trap sits 0.1 below the couple in y and is bound to it through SetTarget
				// before both go into listUnits.
				CCouple_Event2_Trap trap = new  CCouple_Event2_Trap(EventCouple1SpriteData,pos.x,pos.y + 1.000f/10.000f);
				trap.SetTarget(couple);
				listUnits.add(trap);	
	    		// The target mark uses the couple's own stored position, so it follows the
	    		// constructor's placement.
	    		CreateTargetMark(couple,couple.m_PosXY.x,couple.m_PosXY.y);
	    		m_coupleCounter.AddHeart();
			}
			break;
			case 7:
			{	
				EventCouple1SpriteData = UserInfo.getCachedSprite("sprite/2001.app");
				EventCouple2SpriteData = UserInfo.getCachedSprite("sprite/2002.app");		
				
				// Stage 7 positions are measured up from height. For example, a height of 480 puts
				// the couple at y 174 and the trap at y 274.
				CUnit couple = new CCouple_Event1(EventCouple1SpriteData,603.00000f,height - 306.0000f);
				listUnits.add(couple);
				CCouple_Event1_Trap trap = new  CCouple_Event1_Trap(EventCouple2SpriteData,351.00000f,height - 206.0000f);
				listUnits.add(trap);
								
				//初始化怪物精灵资源				
				SoloManSpriteData[7] = UserInfo.getCachedSprite("sprite/1308.app");//哥的精灵数据				
				SoloWomanSpriteData[7] = UserInfo.getCachedSprite("sprite/1318.app");//美眉精灵数据
				
				//增加目标数据
				if(QuesSpriteData == null)
		    		QuesSpriteData = UserInfo.getCachedSprite("sprite/1451_ev_a.app");//目标图片精灵
				
		    	dmCouple_20_SepMan.SetData(new CCouple_20_Separated(SoloManSpriteData[0],dmCouple_20_SepMan,0.0f , 0.0f));
				dmCouple_20_SepWoman.SetData(new CCouple_20_Separated(SoloWomanSpriteData[0],dmCouple_20_SepWoman,0.0f , 0.0f));	

				// Two question-mark entries are registered for this stage.
				dmQues.SetData(new CQues(QuesSpriteData,0.0f , 0.0f));
				dmQues.SetData(new CQues(QuesSpriteData,0.0f , 0.0f));
				m_coupleCounter.AddHeart();
				CreateTargetMark(couple,couple.m_PosXY.x,couple.m_PosXY.y);
			}
			break;			
			default:
			{
	
			}
			break;			
		}
	}
	/**
	 * The int parameter stage hides the CStage field of the same name inside this method.
	 */
	public void   CreateCoupleSpriteData(UserInfo.CStageState info,int stage,int step)//创建情侣的精灵
	{		
		// The encounter at index step of stage node stage picks the sprite set to load, and a type
		// not listed here loads nothing. Out-of-range indices throw from the list get or the array
		// access.
		int nType = info.listStageNodes.get(stage).m_EncounterNodes[step].nType;
		switch(nType)			
    	{
	    	case 1:
	    	{
	    		if(Couple1SpriteData == null)
	    			Couple1SpriteData = UserInfo.getCachedSprite("sprite/1305_zombie_E.app");
	    	}
	    	break;
	
	    	case 30:
	    	{
				for(int i = 0;i < 4;i ++)
				{
					// Each slot is fetched only while it is null, so repeat calls for the same
					// type reuse the cached data. For example, type 30 with i = 0..3 loads 1831
					// through 1834.
					if(Couple30SpriteData[i] == null)
						Couple30SpriteData[i] = UserInfo.getCachedSprite("sprite/" + (1831 + i) + ".app");
				}
				
				if(LetterSpriteData == null)
		    		LetterSpriteData = UserInfo.getCachedSprite("sprite/1002.app");//信纸图片精灵	
				
				//增加目标数据
				if(QuesSpriteData == null)
		    		QuesSpriteData = UserInfo.getCachedSprite("sprite/1451_ev_a.app");//目标图片精灵
	    	}
	    	break;

	    	case 20:
	    	{		
				for(int i = 0;i < 4;i ++)
				{
					if(Couple20SpriteData[i] == null)
						Couple20SpriteData[i] = UserInfo.getCachedSprite("sprite/" + (1801 + i) + ".app");
				}				
				//增加目标数据
				if(QuesSpriteData == null)
		    		QuesSpriteData = UserInfo.getCachedSprite("sprite/1451_ev_a.app");//目标图片精灵
				if(HeartSpriteData == null)
		    		HeartSpriteData = UserInfo.getCachedSprite("sprite/1001_target_a_exp.app");//目标图片精灵	
	    	}
	    	break;	    	

	    	case 22:
	    	{
				for(int i = 0;i < 4;i ++)
				{
					if(Couple22SpriteData[i] == null)
						Couple22SpriteData[i] = UserInfo.getCachedSprite("sprite/" + (1821 + i) + ".app");
				}
				
				//增加目标数据
				if(QuesSpriteData == null)
		    		QuesSpriteData = UserInfo.getCachedSprite("sprite/1451_ev_a.app");//目标图片精灵
				if(HeartSpriteData == null)
		    		HeartSpriteData = UserInfo.getCachedSprite("sprite/1001_target_a_exp.app");//目标图片精灵
	    	}
	    	break;

	    	case 24:
	    	{		
				if(Couple24SpriteData == null)
					Couple24SpriteData = UserInfo.getCachedSprite("sprite/1871.app");
				
				//增加目标数据
				if(HeartSpriteData == null)
		    		HeartSpriteData = UserInfo.getCachedSprite("sprite/1001_target_a_exp.app");//目标图片精灵
	    	}
	    	break;	    	
	    	
	    	case 25:
	    	{	    		
				for(int i = 0;i < 4;i ++)
				{
					if(Couple25SpriteData[i] == null)
						Couple25SpriteData[i] = UserInfo.getCachedSprite("sprite/" + (1811 + i) + ".app");
				}
				//增加目标数据
				if(HeartSpriteData == null)
		    		HeartSpriteData = UserInfo.getCachedSprite("sprite/1001_target_a_exp.app");//目标图片精灵
	    	}
	    	break;	
	    	
	    	case 31:
	    	{	    		
				for(int i = 0;i < 4;i ++)
				{
					if(Couple31SpriteData[i] == null)
						Couple31SpriteData[i] = UserInfo.getCachedSprite("sprite/" + (1841 + i) + ".app");
				}
				//增加信纸数据
				if(LetterSpriteData == null)
		    		LetterSpriteData = UserInfo.getCachedSprite("sprite/1002.app");//信纸图片精灵
			
				//增加目标数据
				if(QuesSpriteData == null)
		    		QuesSpriteData = UserInfo.getCachedSprite("sprite/1451_ev_a.app");//目标图片精灵
	    	}
	    	break;	    	
	
	    	case 32:
	    	{	    		
				for(int i = 0;i < 4;i ++)
				{
					if(Couple32LetterSpriteData[i] == null)
						Couple32LetterSpriteData[i] = UserInfo.getCachedSprite("sprite/" + (1851 + i) + ".app");
					// Type 32 fills two parallel sets in one loop: 1851 to 1854 and 1861 to 1864,
					// both indexed by i.
					if(Couple32FlowerSpriteData[i] == null)
						Couple32FlowerSpriteData[i] = UserInfo.getCachedSprite("sprite/" + (1861 + i) + ".app");
				}
				//增加目标数据
				if(HeartSpriteData == null)
		    		HeartSpriteData = UserInfo.getCachedSprite("sprite/1001_target_a_exp.app");//目标图片精灵				
	    	}
	    	break;	
	    	
	    	case 40:
	    	{	    		
				for(int i = 0;i < 4;i ++)
				{
					if(SuperCouple20SpriteData[i] == null)
						SuperCouple20SpriteData[i] = UserInfo.getCachedSprite("sprite/" + (1901 + i) + ".app");
				}
				//增加目标数据
				if(QuesSpriteData == null)
		    		QuesSpriteData = UserInfo.getCachedSprite("sprite/1451_ev_a.app");//目标图片精灵
				if(MovingHeartSpriteData == null)
					MovingHeartSpriteData = UserInfo.getCachedSprite("sprite/1009.app");
	    	}
	    	break;	    		    	

	    	case 55:
	    	{	    		
				for(int i = 0;i < 4;i ++)
				{
					if(HyperCouple25SpriteData[i] == null)
						HyperCouple25SpriteData[i] = UserInfo.getCachedSprite("sprite/" + (1961 + i) + ".app");
				}				
				if(SteelHeartSpriteData == null)
					SteelHeartSpriteData = UserInfo.getCachedSprite("sprite/1011.app");
			}
	    	break;	
	    	
	    	case 45:
	    	{	    		
				for(int i = 0;i < 4;i ++)
				{
					if(SuperCouple25SpriteData[i] == null)
						SuperCouple25SpriteData[i] = UserInfo.getCachedSprite("sprite/" + (1911 + i) + ".app");
				}			
				if(MovingHeartSpriteData == null)
					MovingHeartSpriteData = UserInfo.getCachedSprite("sprite/1009.app");	
			}
	    	break;
	    	
	    	case 52:
	    	{	    		
				for(int i = 0;i < 4;i ++)
				{
					if(HyperCouple22SpriteData[i] == null)
						HyperCouple22SpriteData[i] = UserInfo.getCachedSprite("sprite/" + (1971 + i) + ".app");
				}			
				//增加目标数据
				if(QuesSpriteData == null)
		    		QuesSpriteData = UserInfo.getCachedSprite("sprite/1451_ev_a.app");//目标图片精灵
				if(SteelHeartSpriteData == null)
					SteelHeartSpriteData = UserInfo.getCachedSprite("sprite/1011.app");
	    	}
	    	break;	    	

	    	case 42:
	    	{	    		
				for(int i = 0;i < 4;i ++)
				{
					if(SuperCouple22SpriteData[i] == null)
						SuperCouple22SpriteData[i] = UserInfo.getCachedSprite("sprite/" + (1921 + i) + ".app");
				}
				//增加目标数据
				if(QuesSpriteData == null)
		    		QuesSpriteData = UserInfo.getCachedSprite("sprite/1451_ev_a.app");//目标图片精灵				
				if(MovingHeartSpriteData == null)
					MovingHeartSpriteData = UserInfo.getCachedSprite("sprite/1009.app");	
	    	}
	    	break;
	    	
	    	case 50:
	    	{	    		
				for(int i = 0;i < 4;i ++)
				{
					if(HyperCouple20SpriteData[i] == null)
						HyperCouple20SpriteData[i] = UserInfo.getCachedSprite("sprite/" + (1951 + i) + ".app");
				}
				//增加目标数据
				if(QuesSpriteData == null)
		    		QuesSpriteData = UserInfo.getCachedSprite("sprite/1451_ev_a.app");//目标图片精灵				
				if(SteelHeartSpriteData == null)
					SteelHeartSpriteData = UserInfo.getCachedSprite("sprite/1011.app");	
			}
	    	break;
	    	
    	}    	
    }    
	
	/**
	 * Only the live unit lists are emptied. Memory managers and sprite references stay, so the
	 * next spawn can reuse them.
	 */
	public void ReleaseAllUnitInstance()
	{
		listUnits.clear();
		listHearts.clear();
		listLetters.clear();
		listQues.clear();
	}	
	
	/**
	 * Unit instances are dropped first, then each manager's data. The sprite fields are nulled
	 * next, so the null checks in CreateCoupleSpriteData fetch fresh data instead of keeping
	 * references to released cache entries. Cache keys are released last.
	 */
	public void ReleaseAllUnitData()
	{
		ReleaseAllUnitInstance();
		
		dmCouple_1.ReleaseAllData();
		dmCouple_20.ReleaseAllData();
		dmCouple_40.ReleaseAllData();
		dmCouple_50.ReleaseAllData();
		dmCouple_20_SepMan.ReleaseAllData();
		dmCouple_20_SepWoman.ReleaseAllData();
		dmCouple_24.ReleaseAllData();

		dmCouple_22.ReleaseAllData();
		dmCouple_42.ReleaseAllData();
		dmCouple_52.ReleaseAllData();		
		
		dmCouple_25.ReleaseAllData();
		dmCouple_45.ReleaseAllData();
		dmCouple_55.ReleaseAllData();

		dmCouple_30.ReleaseAllData();
		dmCouple_31.ReleaseAllData();
		dmCouple_32.ReleaseAllData();		
		dmSoloMan.ReleaseAllData();
		dmSoloWoman.ReleaseAllData();		
		dmSoloDuckMan.ReleaseAllData();
		dmSoloDuckWoman.ReleaseAllData();
		dmHearts.ReleaseAllData();
		dmLetters.ReleaseAllData();
		dmQues.ReleaseAllData();
		
		// Loop bounds must match the array sizes declared above: 12 for the solo arrays and 4 for
		// the rest.
		for(int i = 0;i < 12;i ++)
		{
			SoloManSpriteData[i] = null;
		}	
		for(int i = 0;i < 12;i ++)
		{
			SoloWomanSpriteData[i] = null;
		}

		for(int i = 0;i < 4;i ++)
		{
			SoloDuckManSpriteData[i] = null;
		}	
		for(int i = 0;i < 4;i ++)
		{
			SoloDuckWomanSpriteData[i] = null;
		}		
		for(int i = 0;i < 4;i ++)
		{
			Couple25SpriteData[i] = null;
		}
		
		for(int i = 0;i < 4;i ++)
		{
			SuperCouple25SpriteData[i] = null;
		}
		
		for(int i = 0;i < 4;i ++)
		{
			HyperCouple25SpriteData[i] = null;
		}
		
		for(int i = 0;i < 4;i ++)
		{
			Couple20SpriteData[i] = null;
		}		
		for(int i = 0;i < 4;i ++)
		{
			SuperCouple20SpriteData[i] = null;
		}
		for(int i = 0;i < 4;i ++)
		{
			HyperCouple20SpriteData[i] = null;
		}		
		
		for(int i = 0;i < 4;i ++)
		{
			Couple22SpriteData[i] = null;
		}	
		for(int i = 0;i < 4;i ++)
		{
			SuperCouple22SpriteData[i] = null;
		}
		for(int i = 0;i < 4;i ++)
		{
			HyperCouple22SpriteData[i] = null;
		}
		
		for(int i = 0;i < 4;i ++)
		{
			Couple30SpriteData[i] = null;
		}
		for(int i = 0;i < 4;i ++)
		{
			Couple31SpriteData[i] = null;
		}		
		for(int i = 0;i < 4;i ++)
		{
			Couple32LetterSpriteData[i] = null;
		}
		for(int i = 0;i < 4;i ++)
		{
			Couple32FlowerSpriteData[i] = null;
		}
		
		Couple24SpriteData = null;
		Couple1SpriteData = null;
		HeartSpriteData = null;
		QuesSpriteData = null;
		EventCouple1SpriteData = null;
		EventCouple2SpriteData = null;

		// This releases 24 consecutive keys, 1301 through 1324, which include 1308 and 1318 loaded
		// for stage 7.
		for(int i = 0;i < 24;i ++)
		{
			UserInfo.ReleaseCachedSprite("sprite/" + (1301 + i) + ".app");		
		}
		
		for(int i = 0;i < 4;i ++)
		{
			UserInfo.ReleaseCachedSprite("sprite/" + (1331 + i) + ".app");		
		}
		
		for(int i = 0;i < 4;i ++)
		{
			UserInfo.ReleaseCachedSprite("sprite/" + (1341 + i) + ".app");		
		}
		
		for(int i = 0;i < 4;i ++)
		{
			UserInfo.ReleaseCachedSprite("sprite/" + (1351 + i) + ".app");		
		}	
		
		for(int i = 0;i < 4;i ++)
		{
			UserInfo.ReleaseCachedSprite("sprite/" + (1801 + i) + ".app");		
		}
		
		for(int i = 0;i < 4;i ++)
		{
			UserInfo.ReleaseCachedSprite("sprite/" + (1811 + i) + ".app");		
		}
		
		for(int i = 0;i < 4;i ++)
		{
			UserInfo.ReleaseCachedSprite("sprite/" + (1821 + i) + ".app");		
		}			

		for(int i = 0;i < 4;i ++)
		{
			UserInfo.ReleaseCachedSprite("sprite/" + (1831 + i) + ".app");		
		}
		
		for(int i = 0;i < 4;i ++)
		{
			UserInfo.ReleaseCachedSprite("sprite/" + (1841 + i) + ".app");		
		}
		
		for(int i = 0;i < 4;i ++)
		{
			UserInfo.ReleaseCachedSprite("sprite/" + (1851 + i) + ".app");		
		}
		
		for(int i = 0;i < 4;i ++)
		{
			UserInfo.ReleaseCachedSprite("sprite/" + (1861 + i) + ".app");		
		}
		
		// 1871 is the single sprite used by type 24.
		UserInfo.ReleaseCachedSprite("sprite/1871.app");
		
		for(int i = 0;i < 4;i ++)
		{
			UserInfo.ReleaseCachedSprite("sprite/" + (1901 + i) + ".app");		
		}

		for(int i = 0;i < 4;i ++)
		{
			UserInfo.ReleaseCachedSprite("sprite/" + (1911 + i) + ".app");		
		}
		for(int i = 0;i < 4;i ++)
		{
			UserInfo.ReleaseCachedSprite("sprite/" + (1921 + i) + ".app");		
		}
		for(int i = 0;i < 4;i ++)
		{
			UserInfo.ReleaseCachedSprite("sprite/" + (1951 + i) + ".app");		
		}
		for(int i = 0;i < 4;i ++)
		{
			UserInfo.ReleaseCachedSprite("sprite/" + (1961 + i) + ".app");		
		}
		for(int i = 0;i < 4;i ++)
		{
			UserInfo.ReleaseCachedSprite("sprite/" + (1971 + i) + ".app");		
		}
		// These ranges hold two keys each: 1981 and 1982, then 1991 and 1992.
		for(int i = 0;i < 2;i ++)
		{
			UserInfo.ReleaseCachedSprite("sprite/" + (1981 + i) + ".app");		
		}
		for(int i = 0;i < 2;i ++)
		{
			UserInfo.ReleaseCachedSprite("sprite/" + (1991 + i) + ".app");		
		}
		// 2001 through 2004 cover every sprite that CreateEventCouple may load, for either stage.
		for(int i = 0;i < 4;i ++)
		{
			UserInfo.ReleaseCachedSprite("sprite/" + (2001 + i) + ".app");		
		}				
		// The shared heart and question sprites are released once, after every type that may have
		// requested them.
		UserInfo.ReleaseCachedSprite("sprite/1001_target_a_exp.app");	
		UserInfo.ReleaseCachedSprite("sprite/1451_ev_a.app");			
	}

	/**
	 * The result is true when every unit left has nType 0 or 32, and an empty list also counts as
	 * all killed. The scan stops at the first unit of any other type.
	 */
	public boolean IsAllKillEnemy()
	{
    	boolean bAllKill = true;
    	
		// only units of type 0 and 32 may remain
		for(int i = 0;i < listUnits.size();i ++)
		{
			CUnit unit = listUnits.get(i);
			if(unit.nType != 0 && unit.nType != 32)
			{
				bAllKill = false;
				break;
			}
		}

    	return bAllKill;
	}
}

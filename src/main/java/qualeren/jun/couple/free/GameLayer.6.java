package qualeren.jun.couple.free;

/**
 * Builds the objects for one sub-stage. Each CJunMemoryManager holds objects of one kind, and
 * every object is handed the manager it is stored in.
 */
public class GameLayer extends CJunLayer{
	
	SpriteManager.STSpriteData Couple24SpriteData;

	SpriteManager.STSpriteData[] SoloManSpriteData = new SpriteManager.STSpriteData[12];			// Sprite of SoloMan
	SpriteManager.STSpriteData[] SoloWomanSpriteData = new SpriteManager.STSpriteData[12];			// Sprite of SoloWoman

	SpriteManager.STSpriteData HeartSpriteData;			// 하트 Sprite
	SpriteManager.STSpriteData MovingHeartSpriteData;	// 움직이는 하트 Sprite	
	SpriteManager.STSpriteData SteelHeartSpriteData;	// 철하트 Sprite
	SpriteManager.STSpriteData QuesSpriteData;			// ? Sprite
	SpriteManager.STSpriteData CarSpriteData;			// Car Sprite
	SpriteManager.STSpriteData LetterSpriteData;		// Letter Sprite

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
	
	CJunMemoryManager dmHearts = new CJunMemoryManager();
	CJunMemoryManager dmMovingHearts = new CJunMemoryManager();
	CJunMemoryManager dmSteelHearts = new CJunMemoryManager();
	CJunMemoryManager dmLetters = new CJunMemoryManager();	

	CJunMemoryManager dmQues = new CJunMemoryManager();
	
	CJunMemoryManager dmCar = new CJunMemoryManager();
	
	/**
	 * Fills the managers from the node at nStage. That node must exist and have at least 10
	 * encounter slots. The sprite arrays used here must already be loaded, and m_coupleCounter
	 * must be set once any slot is non-empty.
	 */
	public void CreateInstanceData(UserInfo.CStageState state, int nStage) {
		int nNPCCount = 0;
		
		UserInfo.CStageState_SubStageNode stage_node = state.listStageNodes.get(nStage);

		nNPCCount += stage_node.m_nNPCRand;		

		for (int j = 0; j < 10; ++j) {
			// Type 0 marks an empty slot. A type with no case below also creates nothing.
			if (stage_node.m_EncounterNodes[j].nType == 0) continue;			
			
			switch(stage_node.m_EncounterNodes[j].nType) {
			case 20:
				{
					// Math.random() is in [0,1), so nRand is always 0 to 3. For example, 0.99 * 4
					// = 3.96 truncates to 3, which fits every 4-entry couple array.
					int nRand = (int)(Math.random() * 4);
					
					CCouple_20 couple = new CCouple_20 (Couple20SpriteData[nRand], dmCouple_20, 0.0f, 0.0f, null);
					couple.nAvata = nRand;
										
					// This loads the solo sprites for this avatar band before any separated figure
					// indexes SoloManSpriteData. Array slots start as null until loaded.
					CheckSoloManData(couple.nAvata);	
					CheckSoloWomanData(couple.nAvata);
					
					dmCouple_20.SetData(couple);
										
					dmCouple_20_SepMan.SetData(new CCouple_20_Separated (SoloManSpriteData[0], dmCouple_20_SepMan, 0.0f, 0.0f));
					dmCouple_20_SepWoman.SetData(new CCouple_20_Separated (SoloWomanSpriteData[0], dmCouple_20_SepWoman, 0.0f, 0.0f));
					
					// Every case that adds a separated man and woman also adds two CQues. So
					// dmQues always holds twice as many entries as dmCouple_20_SepMan.
					dmQues.SetData(new CQues (QuesSpriteData, 0.0f, 0.0f));
					dmQues.SetData(new CQues (QuesSpriteData, 0.0f, 0.0f));
					
					dmHearts.SetData(new CHeart (HeartSpriteData));
					
					// Every non-empty case calls AddHeart exactly once. The counter therefore
					// matches the number of encounters created.
					m_coupleCounter.AddHeart();
				}
				break;
				
			case 22:
				{
					int nRand = (int)(Math.random() * 4);
					CCouple_22 couple = new CCouple_22 (Couple22SpriteData[nRand], dmCouple_22, 0.0f, 0.0f, null);
					
					// nType is set after construction, so the stored value is the encounter type.
					// CCouple_22 is reused for types 22, 42 and 52.
					couple.nType = 22;
					couple.nAvata = nRand;
										
					CheckSoloManData(couple.nAvata);	
					CheckSoloWomanData(couple.nAvata);
					
					dmCouple_22.SetData(couple);
										
					CheckSoloManData(couple.nAvata);
					dmCouple_20_SepMan.SetData(new CCouple_20_Separated (SoloManSpriteData[nRand], dmCouple_20_SepMan, 0.0f, 0.0f));
					dmCouple_20_SepWoman.SetData(new CCouple_20_Separated (SoloWomanSpriteData[nRand], dmCouple_20_SepWoman, 0.0f, 0.0f));
					
					dmQues.SetData(new CQues (QuesSpriteData, 0.0f, 0.0f));
					dmQues.SetData(new CQues (QuesSpriteData, 0.0f, 0.0f));
					
					dmHearts.SetData(new CHeart (HeartSpriteData));
					
					m_coupleCounter.AddHeart();
				}
				break;
				
			case 24:
				{					
					// There is no random avatar here, so Couple24SpriteData must hold a single
					// loaded sprite.
					dmCouple_24.SetData(new CCouple_24 (Couple24SpriteData, dmCouple_24, 0.0f, 0.0f));
					
					dmHearts.SetData(new CHeart (HeartSpriteData));
					
					m_coupleCounter.AddHeart();
				}
				break;

			case 25:
				{
					int nRand = (int)(Math.random() * 4);

					dmCouple_25.SetData(new CCouple_25 (Couple25SpriteData[nRand], dmCouple_25, 0.0f, 0.0f, null));

					dmHearts.SetData(new CHeart (HeartSpriteData));
					
					m_coupleCounter.AddHeart();
				}
				break;
				
			case 30:
				{
					int nRand = (int)(Math.random() * 4);
					
					CCouple_30 couple = new CCouple_30 (Couple30SpriteData[nRand], dmCouple_30, 0.0f, 0.0f, null);
					couple.nAvata = nRand;
					couple.nType = 30;	
					
					dmCouple_30.SetData(couple);

					// Types 30 and 31 add both a heart and a letter for one AddHeart call.
					dmHearts.SetData(new CHeart (HeartSpriteData));
					dmLetters.SetData(new CLetter (LetterSpriteData, 0.0f, 0.0f));
					m_coupleCounter.AddHeart();
					
					// A CCouple_32 is built with the same nRand as its partner. dmCouple_32 ends
					// up with one entry per type 30 or 31 encounter.
					CCouple_32 couple2 = new CCouple_32 (Couple32FlowerSpriteData[nRand], dmCouple_32, 0.0f, 0.0f, null);
					couple2.nAvata = nRand;	
					couple2.nType = 32;
					dmCouple_32.SetData(couple2);			
					
					dmCouple_20_SepMan.SetData(new CCouple_20_Separated (SoloManSpriteData[0], dmCouple_20_SepMan, 0.0f, 0.0f));
					dmCouple_20_SepWoman.SetData(new CCouple_20_Separated (SoloWomanSpriteData[0], dmCouple_20_SepWoman, 0.0f, 0.0f));
					
					dmQues.SetData(new CQues (QuesSpriteData, 0.0f, 0.0f));
					dmQues.SetData(new CQues (QuesSpriteData, 0.0f, 0.0f));						
				}
				break;
				
			case 31:
				{
					int nRand = (int)(Math.random() * 4);
										
					// Type 31 reuses CCouple_30, telling the two apart only by nType and by the
					// manager it is stored in.
					CCouple_30 couple = new CCouple_30 (Couple31SpriteData[nRand], dmCouple_31, 0.0f, 0.0f, null);
					couple.nAvata = nRand;	
					couple.nType = 31;
					dmCouple_31.SetData(couple);	

					dmHearts.SetData(new CHeart (HeartSpriteData));
					dmLetters.SetData(new CLetter (LetterSpriteData, 0.0f, 0.0f));
					m_coupleCounter.AddHeart();
					
					CCouple_32 couple2 = new CCouple_32 (Couple32FlowerSpriteData[nRand], dmCouple_32, 0.0f, 0.0f, null);
					couple2.nAvata = nRand;	
					couple2.nType = 32;
					dmCouple_32.SetData(couple2);			
					
					dmCouple_20_SepMan.SetData(new CCouple_20_Separated (SoloManSpriteData[0], dmCouple_20_SepMan, 0.0f, 0.0f));
					dmCouple_20_SepWoman.SetData(new CCouple_20_Separated (SoloWomanSpriteData[0], dmCouple_20_SepWoman, 0.0f, 0.0f));
					
					dmQues.SetData(new CQues (QuesSpriteData, 0.0f, 0.0f));
					dmQues.SetData(new CQues (QuesSpriteData, 0.0f, 0.0f));			
				}
				break;

			case 40:
				{
					int nRand = (int)(Math.random() * 4);
					
					CCouple_20 couple = new CCouple_20 (SuperCouple20SpriteData[nRand], dmCouple_40, 0.0f, 0.0f, null);

					couple.nType = 40;
					couple.nAvata = nRand;
					
					// Type 40 uses solo band 4 to 7. For example, nRand 2 loads and uses index 6.
					CheckSoloManData(couple.nAvata + 4);
					CheckSoloWomanData(couple.nAvata + 4);
										
					dmCouple_40.SetData(couple);
										
					dmCouple_20_SepMan.SetData(new CCouple_20_Separated (SoloManSpriteData[nRand + 4], dmCouple_20_SepMan, 0.0f, 0.0f));
					dmCouple_20_SepWoman.SetData(new CCouple_20_Separated (SoloWomanSpriteData[nRand + 4], dmCouple_20_SepWoman, 0.0f, 0.0f));
					
					dmQues.SetData(new CQues (QuesSpriteData, 0.0f, 0.0f));
					dmQues.SetData(new CQues (QuesSpriteData, 0.0f, 0.0f));
					
					// The heart kind follows the tier: 2x types use CHeart, 4x use CMovingHeart
					// and 5x use CSteelHeart.
					dmMovingHearts.SetData(new CMovingHeart (MovingHeartSpriteData));						

					m_coupleCounter.AddHeart();
				}
				break;				

			case 42:
				{
					int nRand = (int)(Math.random() * 4);
					CCouple_22 couple = new CCouple_22 (SuperCouple22SpriteData[nRand], dmCouple_42, 0.0f, 0.0f, null);
					
					couple.nType = 42;
					couple.nAvata = nRand;
					
					CheckSoloManData(couple.nAvata + 4);
					CheckSoloWomanData(couple.nAvata + 4);					
					
					dmCouple_42.SetData(couple);
					
					dmCouple_20_SepMan.SetData(new CCouple_20_Separated (SoloManSpriteData[0], dmCouple_20_SepMan, 0.0f, 0.0f));
					dmCouple_20_SepWoman.SetData(new CCouple_20_Separated (SoloWomanSpriteData[0], dmCouple_20_SepWoman, 0.0f, 0.0f));
					
					dmQues.SetData(new CQues (QuesSpriteData, 0.0f, 0.0f));
					dmQues.SetData(new CQues (QuesSpriteData, 0.0f, 0.0f));
					
					dmMovingHearts.SetData(new CMovingHeart (MovingHeartSpriteData));	
					
					m_coupleCounter.AddHeart();
				}					
				break;

			case 45:
				{
					int nRand = (int)(Math.random() * 4);

					dmCouple_45.SetData(new CCouple_25 (SuperCouple25SpriteData[nRand], dmCouple_45, 0.0f, 0.0f, null));

					dmMovingHearts.SetData(new CMovingHeart (MovingHeartSpriteData));
					
					m_coupleCounter.AddHeart();
				}
				break;
				
			case 50:
				{
					int nRand = (int)(Math.random() * 4);
					
					CCouple_20 couple = new CCouple_20 (HyperCouple20SpriteData[nRand], dmCouple_50, 0.0f, 0.0f, null);
					couple.nType = 50;
					couple.nAvata = nRand;
					
					// Type 50 uses solo band 8 to 11. For example, nRand 3 gives index 11, the
					// last slot of the 12-entry arrays.
					CheckSoloManData(couple.nAvata + 8);
					CheckSoloWomanData(couple.nAvata + 8);
										
					dmCouple_50.SetData(couple);
					
					dmCouple_20_SepMan.SetData(new CCouple_20_Separated (SoloManSpriteData[nRand + 8], dmCouple_20_SepMan, 0.0f, 0.0f));
					dmCouple_20_SepWoman.SetData(new CCouple_20_Separated (SoloWomanSpriteData[nRand + 8], dmCouple_20_SepWoman, 0.0f, 0.0f));
					
					dmQues.SetData(new CQues (QuesSpriteData, 0.0f, 0.0f));
					dmQues.SetData(new CQues (QuesSpriteData, 0.0f, 0.0f));

					dmSteelHearts.SetData(new CSteelHeart (SteelHeartSpriteData));	
					
					m_coupleCounter.AddHeart();
				}
				break;	

			case 52:
				{
					int nRand = (int)(Math.random() * 4);
					CCouple_22 couple = new CCouple_22 (HyperCouple22SpriteData[nRand], dmCouple_52, 0.0f, 0.0f, null);
					
					couple.nType = 52;
					couple.nAvata = nRand;
					
					CheckSoloManData(couple.nAvata + 8);
					CheckSoloWomanData(couple.nAvata + 8);	
					
					dmCouple_52.SetData(couple);				
					
					dmCouple_20_SepMan.SetData(new CCouple_20_Separated (SoloManSpriteData[0], dmCouple_20_SepMan, 0.0f, 0.0f));
					dmCouple_20_SepWoman.SetData(new CCouple_20_Separated (SoloWomanSpriteData[0], dmCouple_20_SepWoman, 0.0f, 0.0f));
					
					dmQues.SetData(new CQues (QuesSpriteData, 0.0f, 0.0f));
					dmQues.SetData(new CQues (QuesSpriteData, 0.0f, 0.0f));
					
					dmSteelHearts.SetData(new CSteelHeart (SteelHeartSpriteData));	
					
					m_coupleCounter.AddHeart();
				}					
				break;
			
			case 55:
				{
					int nRand = (int)(Math.random() * 4);
					
					dmCouple_55.SetData(new CCouple_25 (HyperCouple25SpriteData[nRand], dmCouple_55, 0.0f, 0.0f, null));
					
					dmSteelHearts.SetData(new CSteelHeart (SteelHeartSpriteData));	
					
					m_coupleCounter.AddHeart();
				}
				break;				
			}
		}

		// 비정상 남자 생성		
		for (int i = 0; i < nNPCCount; ++i) {
			// Each pass creates one solo man and one solo woman, plus an extra that depends on the
			// map. If m_nNPCRand is zero or negative, none are created.
			int nRand = (int)(Math.random() * 4);
			CSoloPeople people = new CSoloPeople (SoloManSpriteData[nRand], dmSoloMan, 0.0f, 0.0f, null);
			// nAvata stays 0 here whatever sprite index was picked.
			people.nAvata = 0;
			dmSoloMan.SetData(people);
			
			// 비정상 여성 생성			
			nRand = (int)(Math.random() * 4);
			CSoloPeople people1 = new CSoloPeople (SoloWomanSpriteData[nRand], dmSoloWoman, 0.0f, 0.0f, null);
			people1.nAvata = 0;
			dmSoloWoman.SetData(people1); 
			
			// Maps 2 and 7 need the duck sprites, and maps 4 to 6 need the car sprite.
			// CreateSoloSpriteData loads these only for the same map types, so it must run first.
			int nMapType = state.listStageNodes.get(m_nStage).m_nMap;
			
			switch(nMapType) {
			case 2:
			case 7:
				{
					// 솔로오리남자
					nRand = (int)(Math.random() * 4);
					
					// The duck man and woman share one nRand, so they draw matching indexes.
					CCouple_25 couple = new CCouple_25 (SoloDuckManSpriteData[nRand], dmSoloDuckMan, 0.0f, 0.0f, null);
					couple.nType = 0;
					dmSoloDuckMan.SetData(couple);

					CCouple_25 couple1 = new CCouple_25 (SoloDuckWomanSpriteData[nRand], dmSoloDuckWoman, 0.0f, 0.0f, null);
					couple1.nType = 0;
					dmSoloDuckWoman.SetData(couple1);
				}
				break;				
			case 4:
			case 5:
			case 6:			
				{
					dmCar.SetData(new CCar (CarSpriteData, dmCar, 0.0f, 0.0f, null));
				}
				break;
			// These maps, and any map type not listed, add no extra object.
			case 0:
			case 1:
			case 3:				
				break;				
			}			
		}
	}

	/**
	 * Loads solo woman sprites for one avatar band. Values below 4, including negatives, load all
	 * of 0 to 3. Values 4 to 7 load only their own slot. Values 8 to 11 load all of 8 to 11.
	 * Values of 12 or more load nothing.
	 */
	public void CheckSoloWomanData(int nAvata) {		
		
		if (nAvata < 4) {
			for (int i = 0; i < 4; ++i) {
				// For i = 0 to 3 this loads sprite/1311.app through sprite/1314.app.
				SoloWomanSpriteData[i] = UserInfo.getCachedSprite("sprite/" + (1311 + i) + ".app");
			}
			
		}
		else if (nAvata < 8) {
			if (nAvata == 4) {
				SoloWomanSpriteData[4] = UserInfo.getCachedSprite("sprite/1315.app");
			}
			else if (nAvata == 5) {
				SoloWomanSpriteData[5] = UserInfo.getCachedSprite("sprite/1320.app");
			}
			else if (nAvata == 6) {
				SoloWomanSpriteData[6] = UserInfo.getCachedSprite("sprite/1991.app");
			}
			else if (nAvata == 7) {
				SoloWomanSpriteData[7] = UserInfo.getCachedSprite("sprite/1992.app");
			}
		}
		else if (nAvata < 12){
			for (int i = 0; i < 4; ++i) {
				SoloWomanSpriteData[i + 8] = UserInfo.getCachedSprite("sprite/" + (1316 + i) + ".app");
			}
		}
	}	
	
	/**
	 * Same band rules as CheckSoloWomanData, applied to the man array.
	 */
	public void CheckSoloManData(int nAvata) {		
		if (nAvata < 4) {
			for (int i = 0; i < 4; ++i) {
				SoloManSpriteData[i] = UserInfo.getCachedSprite("sprite/" + (1301 + i) + ".app");
			}			
		}
		else if (nAvata < 8) {
			if (nAvata == 4) {
				SoloManSpriteData[4] = UserInfo.getCachedSprite("sprite/1305.app");
			}
			else if (nAvata == 5) {
				SoloManSpriteData[5] = UserInfo.getCachedSprite("sprite/1310.app");
			}
			else if (nAvata == 6) {
				SoloManSpriteData[6] = UserInfo.getCachedSprite("sprite/1981.app");
			}
			else if (nAvata == 7) {
				SoloManSpriteData[7] = UserInfo.getCachedSprite("sprite/1982.app");
			}
		}	
		else if (nAvata < 12){
			// For i = 0 to 3 this fills slots 8 to 11 from sprite/1306.app through
			// sprite/1309.app.
			for (int i = 0; i < 4; ++i) {
				SoloManSpriteData[i + 8] = UserInfo.getCachedSprite("sprite/" + (1306 + i) + ".app");
			}		
		}
	}
	
	/**
	 * This is null until assigned, and CreateInstanceData calls it for every non-empty slot.
	 */
	CCoupleCounter m_coupleCounter = null;
	CStage stage = null;
	int m_nStage = 0;
	
	/**
	 * Loads only solo band 0 to 3 plus the extras the current map needs. stage must be set before
	 * this runs. Bands 4 to 11 are loaded later by the Check methods.
	 */
	public void CreateSoloSpriteData() {
		// 비정상 남자 SpriteData 생성		
		for (int i = 0; i < 4; ++i) {
			SoloManSpriteData[i] = UserInfo.getCachedSprite("sprite/" + (1301 + i) + ".app");
		}			
		
		// 비정상 여자 SpriteData 생성
		for (int i = 0; i < 4; ++i) {
			SoloWomanSpriteData[i] = UserInfo.getCachedSprite("sprite/" + (1311 + i) + ".app");
		}	
		
		int nMapType = stage.state.listStageNodes.get(m_nStage).m_nMap;
		
		switch(nMapType) {
		case 2:
		case 7:
			{
				// 솔로오리남자
				for (int i = 0; i < 4; ++i) {
					SoloDuckManSpriteData[i] = UserInfo.getCachedSprite("sprite/" + (1321 + i) + ".app");
				}	

				// 솔로오리여자
				for (int i = 0; i < 4; ++i) {
					SoloDuckWomanSpriteData[i] = UserInfo.getCachedSprite("sprite/" + (1331 + i) + ".app");
				}
			}
			break;
		case 4:
		case 5:
		case 6:
			{
				CarSpriteData = UserInfo.getCachedSprite("sprite/1700_person_a.app");
			}
			break;
		case 0:
		case 1:
		case 3:
			break;
		}
	}

	/**
	 * These arrays have 4 entries, matching the 0 to 3 range of nRand.
	 */
	SpriteManager.STSpriteData[] SoloDuckManSpriteData = new SpriteManager.STSpriteData[4];		
	SpriteManager.STSpriteData[] SoloDuckWomanSpriteData = new SpriteManager.STSpriteData[4];
	SpriteManager.STSpriteData[] Couple20SpriteData = new SpriteManager.STSpriteData[4];	
	SpriteManager.STSpriteData[] SuperCouple20SpriteData = new SpriteManager.STSpriteData[4];	
	SpriteManager.STSpriteData[] HyperCouple20SpriteData = new SpriteManager.STSpriteData[4];	
	
	SpriteManager.STSpriteData[] Couple25SpriteData = new SpriteManager.STSpriteData[4];
	SpriteManager.STSpriteData[] SuperCouple25SpriteData = new SpriteManager.STSpriteData[4];
	SpriteManager.STSpriteData[] HyperCouple25SpriteData = new SpriteManager.STSpriteData[4];

	SpriteManager.STSpriteData[] Couple22SpriteData = new SpriteManager.STSpriteData[4];
	SpriteManager.STSpriteData[] SuperCouple22SpriteData = new SpriteManager.STSpriteData[4];
	SpriteManager.STSpriteData[] HyperCouple22SpriteData = new SpriteManager.STSpriteData[4];
	
	SpriteManager.STSpriteData[] Couple30SpriteData = new SpriteManager.STSpriteData[4];		// 치마
	SpriteManager.STSpriteData[] Couple31SpriteData = new SpriteManager.STSpriteData[4];		// 개구리
	SpriteManager.STSpriteData[] Couple32FlowerSpriteData = new SpriteManager.STSpriteData[4];	
}

/*
 * Holds the player's game state and the weapon and stage tables as static fields of one class,
 * created once through CreateUserInfo. The private constructor loads the read-only tables from the
 * HEX asset files through Filemanager and prepares the 57 stage slots. It then restores progress
 * with FileLoad and FileLoadBottleState, and writes fresh defaults with FileSave and
 * FileSaveBottleState when a load fails. The add methods fill the owned-item maps that FileSave
 * writes and FileLoad reads back in one fixed field order, so those two methods must change
 * together. The sprite cache and the lazily parsed mission script also keep their state here.
 */
package qualeren.jun.couple.free;

import android.app.Activity;
import android.content.Context;
import android.os.Debug;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;

public class UserInfo
{
	/**
	 * Only marks that the constructor has run. All data lives in static fields, so CreateUserInfo
	 * must be called before the tables, the saved state or the sprite cache are used.
	 */
	private static UserInfo m_UserInfo;

	static final float BaseDistance = 500.0f;

	// 무기 성능관련 값
	static float Damage;
	static float Range;
	static float Accuracy;
	static float Delay;
	static int Reload;
	static int Recoil;
	static float BulletSpeed;
	static int BulletCount;
	static int MaxBullet;
	
	/**
	 * The item info classes below are inner classes, not static nested ones, so each needs an
	 * enclosing UserInfo instance; the private constructor is where they are built from the HEX
	 * tables.
	 */
	class CItemInfo
	{};
	
	class CRifleInfo extends CItemInfo
	{
		float fDamage;
		float fRange;
		float fAccuracy; 
		float fBulletSpeed;
		float fRecoil;
		float fDelay;
	}
	/**
	 * Holds CRifleInfo objects behind the common CItemInfo type, one per record, in the order of
	 * the file.
	 */
	static List<CItemInfo> listRifle; 
	
	class CScopeInfo extends CItemInfo
	{
		float fSize;
		float fScale;
		int nNightMode;		
	}
	static List<CItemInfo> listScope;
	
	class CGunBarrelInfo extends CItemInfo
	{
		float fRange;
		float fBulletSpeed;
	}
	static List<CItemInfo> listGunBarrel;
	
	class CMuzzleInfo extends CItemInfo
	{
		float fRecoil;
	}
	static List<CItemInfo> listMuzzle;
	
	class CMagazineInfo extends CItemInfo
	{
		int nMaxBullet;
	}
	static List<CItemInfo> listMagazine;
	
	class CGunStockInfo extends CItemInfo
	{
		float fDelay; 
	}
	static List<CItemInfo> listGunStock;
	
	class CBulletInfo extends CItemInfo
	{
		float fDamage; 
	}
	static List<CItemInfo> listBullet;
	
	/**
	 * One record of HEX/TRANING.HEX: five values read as shorts, in field order.
	 */
	class CTutorialInfo
	{
		int n_5;
		int n6_10;
		int n11_20;
		int n21_30;
		int n31_;
	}
	static List<CTutorialInfo> listTutorial;
	
	/**
	 * One level of the status table; the constructor always creates exactly ten and fills them
	 * column by column.
	 */
	class CStatusInfo
	{
		float fDelay;
		float fFocus;
		float fRelex;
		float fRecover;
		float fWind;
	}
	static List<CStatusInfo> listStatus;
	
	// 유저정보
	static float fScreenWidthScale;
	static float fScreenHeightScale;
	static int nOneKillPoint;
	static int nStatPoint;
	static int nDelayLV;
	static int nFocusLV;
	static int nRecoveryLV;
	static int nWindLV;
	static int nRelexLV;
	static int nScaleLV;
	static byte byOrMode;
	static boolean bSoundState = true;	
	static int nScore;
	
	static String strRifleName;	
	static int nRifle;
	
	/**
	 * Filled by the constructor with CreateJombie1 to CreateJombie8.
	 */
	static String[] strCreateNames = new String[8];
	
	static int nSelectBuyCash = 0;
	static int nSoldOutIndex = 0;
	static int nMaxKillCount = 0;
	
	/**
	 * Built during class initialization, so the label exists as soon as UserInfo is first touched,
	 * before CreateUserInfo runs.
	 */
	static CCLabel lblLoading = CCLabel.makeLabel("Loading...","",24.0f);
	
	/**
	 * Per-slot record kept in listBottleItemInfo. m_byType is 0 for CStatItemInfo and 1 for
	 * COPItemInfo, the only two types FileLoadBottleState rebuilds, and the state starts at
	 * BOTTLEITEMSTATE_NONE.
	 */
	public static class CBottleItemInfo
	{
    	static final byte BOTTLEITEMSTATE_NONE = 0;
    	static final byte BOTTLEITEMSTATE_GET = 1;
    	static final byte BOTTLEITEMSTATE_VIEW = 2;
    	static final byte BOTTLEITEMSTATE_RESERV = 3;
    	byte m_byType;
    	byte m_byState;
    	
    	public CBottleItemInfo( int nType )
    	{
    		m_byType = (byte)nType;
    		m_byState = BOTTLEITEMSTATE_NONE;
    	}
   	}
	
	public static class COPItemInfo extends CBottleItemInfo
	{
		int m_nScore;
		public COPItemInfo()
		{
			super(1);
			m_nScore = 0;
		}    	
	}
	
	public static class CStatItemInfo extends CBottleItemInfo
	{
		public CStatItemInfo()
		{
			super(0);
		}    	
	}
	
    /**
     * Keyed by stage*100 + slot: the defaults give stage 1 the keys 101 to 105 and stage 56 the
     * keys 5601 to 5605.
     */
    static HashMap<Integer, CBottleItemInfo> listBottleItemInfo;
    static
    {
    	listBottleItemInfo = new HashMap<Integer, CBottleItemInfo>();
    }

	/**
	 * Equipped item index per category, each saved right after that category's owned list; none is
	 * checked against the owned maps.
	 */
	static int nEquipedRifle;
	static int nEquipedScope;
	static int nEquipedGunBarrel;
	static int nEquipedMuzzle;
	static int nEquipedMagazine;
	static int nEquipedGunStock;
	static int nEquipedBullet;
	
	/**
	 * Progress of one stage, starting Locked. Only nState is written by FileSave; nMaxScore is not
	 * saved here.
	 */
	public static class CStageInfo
	{
		static public final int StageState_Locked	= 0;
		static public final int StageState_UnLocked = 1;
		static public final int StageState_Cleared	= 2;
		
		int nState = StageState_Locked;		
		int nMaxScore;
		
		public CStageInfo()
		{
			
		}
	}
	/**
	 * 57 slots: 56 stages and the bonus stage, all saved and loaded.
	 */
	static CStageInfo[] MissionStageInfo = new CStageInfo[57];
	
	/**
	 * Builds the instance on the first call only; later calls return without reloading tables or
	 * save files.
	 */
	public static void CreateUserInfo()
	{
		if(m_UserInfo == null)
		{
			m_UserInfo = new UserInfo();
		}
	}

	public static void BeforeTitle()
	{
		
	}
	
	public static void AfterTitle()
	{
	}
	
	/**
	 * Created at the end of the constructor, so the cache methods below throw NullPointerException
	 * if called before CreateUserInfo.
	 */
	static HashMap<String, SpriteManager.STSpriteData> listCachedSprites; 
	
	/**
	 * On a miss, loads through SpriteManager with the extra true flag, then returns the cached
	 * entry. It shares the map with getCachedSprite, so whichever of the two loads a name first
	 * decides which variant stays cached.
	 */
	public static SpriteManager.STSpriteData getCachedSpriteAvata( String strSpriteName )
	{
		if( listCachedSprites.get(strSpriteName) == null )
		{
			SpriteManager.STSpriteData spr = SpriteManager.SharedSPM().loadSpriteData(strSpriteName,true);
			listCachedSprites.put( strSpriteName, spr );			
		}
		return listCachedSprites.get(strSpriteName);
	}
	
	/**
	 * Same get-or-load as getCachedSpriteAvata but without the flag. A load that returns null is
	 * stored as null, so the next call tries again.
	 */
	public static SpriteManager.STSpriteData getCachedSprite( String strSpriteName )
	{
		if( listCachedSprites.get(strSpriteName) == null )
		{
			SpriteManager.STSpriteData spr = SpriteManager.SharedSPM().loadSpriteData(strSpriteName);
			listCachedSprites.put( strSpriteName, spr );			
		}
		return listCachedSprites.get(strSpriteName);
	}
	
	/**
	 * Asks SpriteManager to drop every cached name before emptying the map, so the two stay in
	 * step.
	 */
	public static void ReleaseAllCachedSprites()
	{
		Iterator<String> iter = listCachedSprites.keySet().iterator();
		while(iter.hasNext())
		{
			String strName = iter.next();
			SpriteManager.SharedSPM().RemoveSpriteData(strName);			
	    }
		listCachedSprites.clear();
	}
	
	/**
	 * Does nothing for names not in the cache, so sprite data loaded outside the cache is left
	 * alone.
	 */
	public static void ReleaseCachedSprite( String strSpriteName )
	{
		if( listCachedSprites.get(strSpriteName) != null )
		{
			SpriteManager.SharedSPM().RemoveSpriteData(strSpriteName);		
			listCachedSprites.remove(strSpriteName);
		}
	}
	
	/**
	 * Owned items per category, keyed by item index. LinkedHashMap keeps insertion order, which
	 * FileSave writes out and FileLoad restores.
	 */
	static LinkedHashMap<Integer,CHaveItemInfo> listHaveRifles;
	static LinkedHashMap<Integer,CHaveItemInfo> listHaveScopes;
	static LinkedHashMap<Integer,CHaveItemInfo> listHaveGunBarrels;
	static LinkedHashMap<Integer,CHaveItemInfo> listHaveMuzzles;
	static LinkedHashMap<Integer,CHaveItemInfo> listHaveMagazines;
	static LinkedHashMap<Integer,CHaveItemInfo> listHaveGunStocks;
	static LinkedHashMap<Integer,CHaveItemInfo> listHaveBullets;
	
	public static class CHaveItemInfo
	{
		int nIndex;
		int nQuntity;		
		
		public CHaveItemInfo()
		{
			nIndex = 0;
			nQuntity = 0;
		}
	}
	
	static
	{
		listHaveRifles = new LinkedHashMap<Integer,CHaveItemInfo>();
		listHaveScopes = new LinkedHashMap<Integer,CHaveItemInfo>();
		listHaveGunBarrels = new LinkedHashMap<Integer,CHaveItemInfo>();
		listHaveMuzzles = new LinkedHashMap<Integer,CHaveItemInfo>();
		listHaveMagazines = new LinkedHashMap<Integer,CHaveItemInfo>();
		listHaveGunStocks = new LinkedHashMap<Integer,CHaveItemInfo>();
		listHaveBullets = new LinkedHashMap<Integer,CHaveItemInfo>();
	}
	
	/**
	 * Equipment is either owned or not: the quantity is set to 1, so adding the same rifle twice
	 * still leaves 1. addScope through addGunStock follow the same rule.
	 */
	static public void addRifle( int nIndex )
	{
		if(listHaveRifles.get(nIndex) == null)
		{
			CHaveItemInfo item = new CHaveItemInfo();
			item.nIndex = nIndex;
			listHaveRifles.put( nIndex, item );
		}
		listHaveRifles.get(nIndex).nQuntity = 1;
	}
	
	static public void addScope( int nIndex )
	{
		if(listHaveScopes.get(nIndex) == null)
		{
			CHaveItemInfo item = new CHaveItemInfo();
			item.nIndex = nIndex;
			listHaveScopes.put( nIndex, item );			
		}		
		listHaveScopes.get(nIndex).nQuntity = 1;
	}
	
	static public void addGunBarrel( int nIndex )
	{
		if(listHaveGunBarrels.get(nIndex) == null)
		{
			CHaveItemInfo item = new CHaveItemInfo();
			item.nIndex = nIndex;
			listHaveGunBarrels.put( nIndex, item );	
		}		
		listHaveGunBarrels.get(nIndex).nQuntity = 1;
	}
	
	static public void addMuzzle( int nIndex )
	{
		if(listHaveMuzzles.get(nIndex) == null)
		{
			CHaveItemInfo item = new CHaveItemInfo();
			item.nIndex = nIndex;
			listHaveMuzzles.put( nIndex, item );
		}		
		listHaveMuzzles.get(nIndex).nQuntity = 1;
	}
	
	static public void addMagazine( int nIndex )
	{
		if(listHaveMagazines.get(nIndex) == null)
		{
			CHaveItemInfo item = new CHaveItemInfo();
			item.nIndex = nIndex;
			listHaveMagazines.put( nIndex, item );
		}		
		listHaveMagazines.get(nIndex).nQuntity = 1;
	}
	
	static public void addGunStock( int nIndex )
	{
		if(listHaveGunStocks.get(nIndex) == null)
		{
			CHaveItemInfo item = new CHaveItemInfo();
			item.nIndex = nIndex;
			listHaveGunStocks.put( nIndex, item );			
		}
		listHaveGunStocks.get(nIndex).nQuntity = 1;
	}
	
	/**
	 * Bullets are the one stackable item: the quantity adds up, so addBullet(0,50) called twice
	 * gives 100. A negative amount lowers it with no floor.
	 */
	static public void addBullet( int nIndex, int nQuntity  )
	{
		if(listHaveBullets.get(nIndex) == null)
		{
			CHaveItemInfo item = new CHaveItemInfo();
			item.nIndex = nIndex;
			listHaveBullets.put( nIndex, item );		
		}		
		listHaveBullets.get(nIndex).nQuntity += nQuntity;
	}

	/**
	 * Writes bottle_info.sav as an int count followed by one record per entry: type byte, key int,
	 * state byte. If the file cannot be opened, it returns without saving.
	 */
	public static void FileSaveBottleState()
	{
		Activity activity = CCDirector.sharedDirector().getActivity();
		
		FileOutputStream output = null;
		
		try	{
			output = activity.openFileOutput("bottle_info.sav", Context.MODE_PRIVATE);
		} catch (FileNotFoundException e) {
			return;
		}
		
		DataOutputStream os = new DataOutputStream(output);
		
		try	{
			os.writeInt(listBottleItemInfo.size());
			Iterator<Integer> iter = listBottleItemInfo.keySet().iterator();
	        while(iter.hasNext())
	        {
	        	int nIndex = iter.next();
	        	CBottleItemInfo info = listBottleItemInfo.get(nIndex);
	        	os.writeByte(info.m_byType);
	        	os.writeInt(nIndex);
	        	os.writeByte(info.m_byState);
            }
	        os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Reads the layout written by FileSaveBottleState into listBottleItemInfo without clearing it
	 * first, so keys from the file replace existing entries. Returns false when the file is
	 * missing or ends early.
	 */
	public static boolean FileLoadBottleState()
	{
		Activity activity = CCDirector.sharedDirector().getActivity();
		
		FileInputStream input = null;
		
		try	{
			input = activity.openFileInput("bottle_info.sav");
		} catch (FileNotFoundException e) {
			return false;
		}
		
		DataInputStream is = new DataInputStream(input);

		try	{
			int nSize = is.readInt();
			
			for(int i = 0; i < nSize; ++i )
			{
				byte byType = is.readByte();
				int nIndex = is.readInt();
				byte byState = is.readByte();
				// Each record is read in full before the type check, so a record of an unknown
				// type is skipped without shifting the records after it.
				if( byType == 0 )
				{
					CStatItemInfo info = new CStatItemInfo();
					info.m_byState = byState;
					info.m_byType = byType;
					listBottleItemInfo.put(nIndex, info);
				}
				else if( byType == 1 )
				{
					COPItemInfo info = new COPItemInfo();
					info.m_byType = byType;
					info.m_byState = byState;
					listBottleItemInfo.put(nIndex, info);
				}
			}
		}
		catch (IOException e)
		{ 
			return false;
		} 
		finally
		{
			try { is.close(); } catch (IOException e) { }
		}
		
		return true;
	}
	
	/**
	 * Writes user_info.sav in this order: eight ints, the mode byte and the score. Then, for
	 * rifles, scopes, gun barrels, gun stocks, muzzles, magazines and bullets, it writes a count,
	 * index and quantity pairs, and the equipped index. Last come the stage count, the stage
	 * states and nMaxKillCount. This sequence is the file format, and FileLoad must read exactly
	 * the same one.
	 */
	public static void FileSave()
	{
		Activity activity = CCDirector.sharedDirector().getActivity();
		
		FileOutputStream output = null;
		
		try	{
			output = activity.openFileOutput("user_info.sav", Context.MODE_PRIVATE);
		} catch (FileNotFoundException e) {
			return;
		}
		
		DataOutputStream os = new DataOutputStream(output);
		
		try	{
			os.writeInt(nOneKillPoint);
			os.writeInt(nStatPoint);
			os.writeInt(nDelayLV);
			os.writeInt(nFocusLV);
			os.writeInt(nRecoveryLV);
			os.writeInt(nWindLV);
			os.writeInt(nRelexLV);
			os.writeInt(nScaleLV);
			os.writeByte(byOrMode);
			os.writeInt(nScore);
			os.writeInt(listHaveRifles.size());
			Iterator<Integer> iter = listHaveRifles.keySet().iterator();
	        while(iter.hasNext()) 
	        {
	        	int nIndex = iter.next();
            	// Writes the stored nIndex, not the map key; the add methods and FileLoad keep the
            	// two equal.
            	os.writeInt(listHaveRifles.get(nIndex).nIndex);
            	os.writeInt(listHaveRifles.get(nIndex).nQuntity);	        	
	        }			
	        
	        os.writeInt(nEquipedRifle);
	        iter = listHaveScopes.keySet().iterator();
	        os.writeInt(listHaveScopes.size());
	        while(iter.hasNext())
	        {
	        	int nIndex = iter.next();
            	os.writeInt(listHaveScopes.get(nIndex).nIndex);
            	os.writeInt(listHaveScopes.get(nIndex).nQuntity);	        	
	        }
	        
	        os.writeInt(nEquipedScope);
	        iter = listHaveGunBarrels.keySet().iterator();
	        os.writeInt(listHaveGunBarrels.size());
	        while(iter.hasNext())
	        {
	        	int nIndex = iter.next();
            	os.writeInt(listHaveGunBarrels.get(nIndex).nIndex);
            	os.writeInt(listHaveGunBarrels.get(nIndex).nQuntity);	        	
	        }		
	        
	        os.writeInt(nEquipedGunBarrel);
	        iter = listHaveGunStocks.keySet().iterator();
	        os.writeInt(listHaveGunStocks.size());
	        while(iter.hasNext())
	        {
	        	int nIndex = iter.next();
            	os.writeInt(listHaveGunStocks.get(nIndex).nIndex);
            	os.writeInt(listHaveGunStocks.get(nIndex).nQuntity);	        	
	        }		
	        
	        os.writeInt(nEquipedGunStock);
	        iter = listHaveMuzzles.keySet().iterator();
	        os.writeInt(listHaveMuzzles.size());
	        while(iter.hasNext())
	        {
	        	int nIndex = iter.next();
            	os.writeInt(listHaveMuzzles.get(nIndex).nIndex);
            	os.writeInt(listHaveMuzzles.get(nIndex).nQuntity);	        	
	        }		
	        
	        os.writeInt(nEquipedMuzzle);
	        iter = listHaveMagazines.keySet().iterator();			
	        os.writeInt(listHaveMagazines.size());
	        while(iter.hasNext())
	        {
	        	int nIndex = iter.next();
            	os.writeInt(listHaveMagazines.get(nIndex).nIndex);
            	os.writeInt(listHaveMagazines.get(nIndex).nQuntity);	        	
	        }		
	        
	        os.writeInt(nEquipedMagazine);
	        iter = listHaveBullets.keySet().iterator();
	        os.writeInt(listHaveBullets.size());
	        while(iter.hasNext())
	        {
	        	int nIndex = iter.next();
            	os.writeInt(listHaveBullets.get(nIndex).nIndex);
            	os.writeInt(listHaveBullets.get(nIndex).nQuntity);	        	
	        }
	        
	        os.writeInt(nEquipedBullet);
	        
	        // Every stage state is stored, the bonus stage's too; FileLoad takes the count from the
	        // file.
	        int nCount = MissionStageInfo.length;
	        os.writeInt(nCount);
	        for( int i = 0; i < nCount; ++i )
	        {
	        	// Needs every slot filled, which the constructor does before its first FileLoad or
	        	// FileSave.
	        	os.writeInt(MissionStageInfo[i].nState);	        	
	        }
	        
	        os.writeInt(nMaxKillCount);
	        os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Reads user_info.sav back in FileSave's order, assigning the static fields as it goes. Owned
	 * items are added to the existing maps, so entries already present under other indexes remain.
	 * Returns false when the file is missing or any read fails, including a file shorter than
	 * expected; values read before the failure stay assigned.
	 */
	public static boolean FileLoad()
	{
		Activity activity = CCDirector.sharedDirector().getActivity();
		
		FileInputStream input = null;
		
		try	{
			input = activity.openFileInput("user_info.sav");
		} catch (FileNotFoundException e) {
			return false;
		}
		
		DataInputStream is = new DataInputStream(input);

		try	{
			nOneKillPoint = is.readInt();
			nStatPoint = is.readInt();
			nDelayLV = is.readInt();
			nFocusLV = is.readInt();
			nRecoveryLV = is.readInt();
			nWindLV = is.readInt();
			nRelexLV = is.readInt();
			nScaleLV = is.readInt();
			byOrMode = is.readByte();
			nScore = is.readInt();
			int nSize = is.readInt();
			
			for(int i = 0; i < nSize; ++i )
			{
				CHaveItemInfo item = new CHaveItemInfo();
				item.nIndex = is.readInt();
				item.nQuntity= is.readInt();
				listHaveRifles.put(item.nIndex, item);
			}
			
			nEquipedRifle = is.readInt();
			nSize = is.readInt();
			
			for(int i = 0; i < nSize; ++i )
			{
				CHaveItemInfo item = new CHaveItemInfo();
				item.nIndex = is.readInt();;
				item.nQuntity = is.readInt();
				listHaveScopes.put(item.nIndex, item);
			}			
			
			nEquipedScope= is.readInt();
			nSize = is.readInt();

			for(int i = 0; i < nSize; ++i )
			{
				CHaveItemInfo item = new CHaveItemInfo();
				item.nIndex = is.readInt();;
				item.nQuntity = is.readInt();
				listHaveGunBarrels.put(item.nIndex, item);
			}			
			nEquipedGunBarrel= is.readInt();
			nSize = is.readInt();
			
			for( int i = 0; i < nSize; ++i )
			{
				CHaveItemInfo item = new CHaveItemInfo();
				item.nIndex = is.readInt();;
				item.nQuntity = is.readInt();
				listHaveGunStocks.put(item.nIndex, item);
			}			
			
			nEquipedGunStock= is.readInt();
			nSize = is.readInt();
			for( int i = 0; i < nSize; ++i )
			{
				CHaveItemInfo item = new CHaveItemInfo();
				item.nIndex = is.readInt();;
				item.nQuntity = is.readInt();
				listHaveMuzzles.put(item.nIndex, item);
			}		
			
			nEquipedMuzzle= is.readInt();
			nSize = is.readInt();
			for( int i = 0; i < nSize; ++i )
			{
				CHaveItemInfo item = new CHaveItemInfo();
				item.nIndex = is.readInt();;
				item.nQuntity = is.readInt();
				listHaveMagazines.put(item.nIndex, item);
			}					
			nEquipedMagazine= is.readInt();
			nSize = is.readInt();
			
			for( int i = 0; i < nSize; ++i )
			{
				CHaveItemInfo item = new CHaveItemInfo();
				item.nIndex = is.readInt();;
				item.nQuntity = is.readInt();
				listHaveBullets.put(item.nIndex, item);
			}		
			
			nEquipedBullet= is.readInt();
			// Stage states are read using the count stored in the file and written into the
			// existing CStageInfo objects, so the array must already be filled.
			nSize = is.readInt();
			for( int i = 0; i < nSize; ++i )
			{
				MissionStageInfo[i].nState = is.readInt();
			}
			nMaxKillCount = is.readInt();
		}
		catch (IOException e)
		{ 
			return false;
		} 
		finally
		{
			try { is.close(); } catch (IOException e) { }
		}
		
		return true;
	}

	/**
	 * Requests a garbage collection first, then logs the native heap size, free bytes and
	 * allocated bytes under the tag MemCheck.
	 */
	public static void LogMemoryInfo()
	{
		System.gc();
		long lHeap = Debug.getNativeHeapSize();
		long lFree = Debug.getNativeHeapFreeSize();
		long lAlloc = Debug.getNativeHeapAllocatedSize();
		android.util.Log.i("MemCheck", "heap=" + lHeap + ",free=" + lFree +",alloc=" + lAlloc);		
	}
	
	/**
	 * Built lazily by getStageState from HEX/MISSION.HEX and kept from then on.
	 */
	private static CStageState m_StageState;
	
	/**
	 * One sub-stage of the mission script: six header values and ten encounter slots.
	 */
	static class CStageState_SubStageNode
	{
		int m_nSubStage;
		int m_nMap;
		int m_nWind;
		int m_nLimitTime;
		int	m_nNPCRand;
		int m_nTimeMode;
		CStageState_EncounterNode[] m_EncounterNodes;
		
		/**
		 * The parameter order puts nNPCRand before nLimitTime, matching the order in which
		 * CStageState reads them from the file.
		 */
		private CStageState_SubStageNode( int nSubStage, int nMap, int nWind, 
				int nNPCRand, int nLimitTime, int nTimeMode, CStageState_EncounterNode[] EncounterNodes )
		{
			m_nSubStage = nSubStage;
			m_nMap = nMap;
			m_nWind = nWind;
			m_nLimitTime = nLimitTime;
			m_nNPCRand = nNPCRand;
			m_nTimeMode = nTimeMode;
			m_EncounterNodes = EncounterNodes;
		}
	}
	
	static class CStageState_EncounterNode
	{
		int nParten;
		int nType;
		int nDelay;
		
		/**
		 * Unpacks one decimal-packed int: for 30512, nParten = 3, nType = 30512 % 10000 / 100 = 5
		 * and nDelay = 12. Zero means an empty slot and leaves all three at 0.
		 */
		private CStageState_EncounterNode( int nEncounter )
		{
			if( nEncounter != 0 )
			{
				nParten = nEncounter / 10000;
				nType = nEncounter % 10000 / 100;
				nDelay = nEncounter % 100;
			}
		}
	}
	
	/**
	 * Parses the mission file: an int count, then for each sub-stage six ints followed by ten
	 * encounter ints, appended to listStageNodes in file order. lLimitTime ends as the sum of all
	 * sub-stage limit times, so limits of 60 and 90 give 150.
	 */
	static class CStageState 
	{
		long lLimitTime;
		long lStartTime;		
		LinkedList<CStageState_SubStageNode> listStageNodes = new LinkedList<CStageState_SubStageNode>();
		public CStageState( String strPath ) 
		{
			lLimitTime = 0;
			lStartTime = 0;
			
			byte[] byData = Filemanager.getdata(strPath); 
			// The getInt and getShort calls take no position argument, so the read position lives
			// in Filemanager and is reset before each new buffer; every table in the constructor
			// follows the same pattern.
			Filemanager.InitOffset();
			int nLength = Filemanager.getInt(byData);
			
			for(int i = 0; i < nLength; ++i )
			{
				int nSubStage = Filemanager.getInt(byData);
				int nMap = Filemanager.getInt(byData);
				int nWind = Filemanager.getInt(byData);
				int nNPCRand = Filemanager.getInt(byData);
				int nLimitTime = Filemanager.getInt(byData);
				int nTimeMode = Filemanager.getInt(byData);
				
				// Exactly ten encounter ints are consumed per sub-stage, empty ones included, so
				// the next sub-stage starts at the right place.
				CStageState_EncounterNode[] EncounterNodes = new CStageState_EncounterNode[10];
				for(int j = 0; j < 10; ++j )
				{
					int nEncounter = Filemanager.getInt(byData);
					EncounterNodes[j] = new CStageState_EncounterNode( nEncounter );
				}
				
				listStageNodes.add(new CStageState_SubStageNode(nSubStage,nMap,nWind,nNPCRand,nLimitTime,nTimeMode,EncounterNodes));
				lLimitTime += nLimitTime;
			}
		}
	}
    
	/**
	 * Loads once; later calls return the same object, with whatever lStartTime it holds.
	 */
	public static CStageState getStageState()
	{
		if( m_StageState == null )
		{
			m_StageState = new CStageState("HEX/MISSION.HEX"); 
		}
		
		return m_StageState;
	}
	
	/**
	 * The order matters here: static tables first, then the 57 stage objects that FileLoad and
	 * FileSave index, then the saved state, and the sprite cache last.
	 */
	private UserInfo()
	{
		// Scale factors from the current window to an 800x480 layout; a 1600-wide window gives
		// 0.5.
		fScreenWidthScale = 800.0f / CCDirector.sharedDirector().winSize().width;
		fScreenHeightScale = 480.0f / CCDirector.sharedDirector().winSize().height;
		
		for( int i = 0; i < 8; ++i )
		{
			strCreateNames[i] = new String("CreateJombie" + (i+1));
		}
		
		int i;
		listTutorial = new LinkedList<CTutorialInfo>();
		byte[] byData = Filemanager.getdata("HEX/TRANING.HEX"); 
		Filemanager.InitOffset();
		int nLength = Filemanager.getInt(byData);
		for(i = 0; i < nLength; ++i )
		{			
			CTutorialInfo info = new CTutorialInfo();
			info.n_5 = Filemanager.getShort(byData);
			info.n6_10 = Filemanager.getShort(byData);
			info.n11_20 = Filemanager.getShort(byData);
			info.n21_30 = Filemanager.getShort(byData);
			info.n31_ = Filemanager.getShort(byData);
			listTutorial.add(info);
		}	
		
		listStatus = new LinkedList<CStatusInfo>();
		byData = Filemanager.getdata("HEX/STATUS.HEX");
		Filemanager.InitOffset();
		nLength = Filemanager.getInt(byData);
		// The count read from the file is not used, because the table always has ten levels stored
		// column by column: all ten delays come first, then the ten focus values, and so on.
		for( i = 0; i < 10; ++i )
		{			
			CStatusInfo info = new CStatusInfo();
			listStatus.add(info);
		}
		for( i = 0; i < 10; ++i )
		{
			listStatus.get(i).fDelay = Filemanager.getShort(byData);
		}
		for( i = 0; i < 10; ++i )
		{
			listStatus.get(i).fFocus = Filemanager.getShort(byData);
		}
		
		for( i = 0; i < 10; ++i )
		{
			listStatus.get(i).fRelex = Filemanager.getShort(byData);
		}
		
		for( i = 0; i < 10; ++i )
		{
			listStatus.get(i).fRecover = Filemanager.getShort(byData);
		}
		
		for( i = 0; i < 10; ++i )
		{
			listStatus.get(i).fWind = Filemanager.getShort(byData);
		}
		
		listRifle = new LinkedList<CItemInfo>(); 
		byData = Filemanager.getdata("HEX/RIFLE.HEX");
		Filemanager.InitOffset();
		nLength = Filemanager.getInt(byData);	
		for( i = 0; i < nLength; ++i )
		{			
			CRifleInfo info = new CRifleInfo();
			info.fDamage = Filemanager.getShort(byData);
			info.fRange = Filemanager.getShort(byData);
			info.fAccuracy = Filemanager.getShort(byData);
			info.fBulletSpeed = Filemanager.getShort(byData);
			info.fRecoil = Filemanager.getShort(byData);
			// The stored value is a rate in hundredths, turned into a time: 200 gives 1 / 2.0 =
			// 0.5 and 50 gives 2.0. A stored 0 gives float infinity rather than an exception.
			info.fDelay = 1.0f / (0.01f * Filemanager.getShort(byData));
			listRifle.add(info);
		}	
		
		listScope = new LinkedList<CItemInfo>(); 
		byData = Filemanager.getdata("HEX/SCOPE.HEX");
		Filemanager.InitOffset();
		nLength = Filemanager.getInt(byData);
		for( i = 0; i < nLength; ++i )
		{			
			CScopeInfo info = new CScopeInfo();
			// fScale is read before fSize; this order must match the file.
			info.fScale = Filemanager.getShort(byData);
			info.fSize = Filemanager.getShort(byData);
			info.nNightMode = Filemanager.getShort(byData);
			listScope.add(info);
		}	
		
		listGunBarrel = new LinkedList<CItemInfo>();
		byData = Filemanager.getdata("HEX/GUNBARREL.HEX");
		Filemanager.InitOffset();
		nLength = Filemanager.getInt(byData);
		for( i = 0; i < nLength; ++i )
		{			
			CGunBarrelInfo info = new CGunBarrelInfo();
			info.fRange = Filemanager.getShort(byData);
			info.fBulletSpeed = Filemanager.getShort(byData);
			listGunBarrel.add(info);
		}		
		
		listGunStock = new LinkedList<CItemInfo>(); 
		byData = Filemanager.getdata("HEX/GUNSTOCK.HEX");
		Filemanager.InitOffset();
		nLength = Filemanager.getInt(byData);
		for( i = 0; i < nLength; ++i )
		{			
			CGunStockInfo info = new CGunStockInfo();
			// Stored in hundredths, so 150 gives 1.5.
			info.fDelay = Filemanager.getShort(byData) * 0.01f;
			listGunStock.add(info);
		}	
		
		listMuzzle = new LinkedList<CItemInfo>();
		byData = Filemanager.getdata("HEX/MUZZLE.HEX");
		Filemanager.InitOffset();
		nLength = Filemanager.getInt(byData);
		for( i = 0; i < nLength; ++i )
		{			
			CMuzzleInfo info = new CMuzzleInfo();
			info.fRecoil = Filemanager.getShort(byData);
			listMuzzle.add(info);
		}		
		
		listMagazine = new LinkedList<CItemInfo>();
		byData = Filemanager.getdata("HEX/MAGAZINE.HEX");
		Filemanager.InitOffset();
		nLength = Filemanager.getInt(byData);
		for( i = 0; i < nLength; ++i )
		{			
			CMagazineInfo info = new CMagazineInfo();
			info.nMaxBullet = Filemanager.getShort(byData);
			listMagazine.add(info);
		}	
		
		listBullet = new LinkedList<CItemInfo>();
		byData = Filemanager.getdata("HEX/BULLET.HEX");
		Filemanager.InitOffset();
		nLength = Filemanager.getInt(byData);
		for( i = 0; i < nLength; ++i )
		{			
			CBulletInfo info = new CBulletInfo();
			info.fDamage = Filemanager.getShort(byData);
			listBullet.add(info);
		}			
		
		// All 57 slots must exist before FileLoad, which writes their states in place.
		for( i = 0; i < 57; ++i )
		{			
			MissionStageInfo[i] = new CStageInfo();
		}
		
		// On a first run or an unreadable save, starts with 1000 points, all levels at 0, item 0
		// in every category with 50 bullets, byOrMode 1 and only stage 0 unlocked. It then writes
		// the file so the next start loads it.
		if( !FileLoad() )
		{
			nOneKillPoint = 1000;
			nStatPoint = 0;
			nDelayLV = 0;
			nFocusLV = 0;
			nRecoveryLV = 0;
			nWindLV = 0;
			nRelexLV = 0;
			nScaleLV = 0;
			
			addRifle(0);
			nEquipedRifle = 0;
			
			addScope(0);
			nEquipedScope = 0;
			
			addGunBarrel(0);
			nEquipedGunBarrel = 0;
			
			addGunStock(0);
			nEquipedGunStock = 0;
			
			addMuzzle(0);
			nEquipedMuzzle = 0;
			
			addMagazine(0);
			nEquipedMagazine = 0;
			
			addBullet(0,50);
			nEquipedBullet = 0;
			
			byOrMode = 1;
			
			MissionStageInfo[0].nState = CStageInfo.StageState_UnLocked;
			FileSave();
		}
				
		if( !FileLoadBottleState() )
		{
			// Default bottle slots for 56 stages: slot 1 of each is a stat item and slots 2 to 5
			// are OP items, 280 entries in all.
			for( i = 0; i < 56; ++i )
			{
				listBottleItemInfo.put((i+1)*100+1,new CStatItemInfo());
				listBottleItemInfo.put((i+1)*100+2,new COPItemInfo());
				listBottleItemInfo.put((i+1)*100+3,new COPItemInfo());
				listBottleItemInfo.put((i+1)*100+4,new COPItemInfo());
				listBottleItemInfo.put((i+1)*100+5,new COPItemInfo());
			}
			FileSaveBottleState();
		}
		
		listCachedSprites = new HashMap<String, SpriteManager.STSpriteData>();
	}
	
}

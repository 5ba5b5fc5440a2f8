/*
 * Pools CJunObject instances in a list and uses each object's m_bUse flag to track which are
 * handed out. The manager remembers the lowest index that may be free to shorten searches.
 */
package qualeren.jun.couple.free;

import java.util.ArrayList;

public class CJunMemoryManager
{			
	ArrayList<CJunObject> list;
	
	int nLastGetIndex = 0;
	
	public CJunMemoryManager() 
	{
		list = new ArrayList<CJunObject>(10);
	}
	
	void SetData(CJunObject node)
	{
		list.add(node);
	}
	
	/**
	 * Scans from the hint for the first unused object, marks it used and stores its slot. It
	 * returns null if nothing from the hint onward is free.
	 */
	CJunObject GetData()
	{	
		CJunObject node;
		
		for(int i=nLastGetIndex, n=list.size(); i<n; i++)
		{
			node = list.get(i);
			
			if(!node.m_bUse)
			{				
				nLastGetIndex = i;
				node.m_bUse = true;
				node.m_nIndex = i;
				return node;
			}
		}
		
		return null;
	}
	
	int GetSize()
	{
		return list.size();
	}
	
	
	/**
	 * Clears the object's flag but keeps it in the list, and lowers the hint so GetData can reach
	 * the freed slot.
	 */
	void ReleaseData(CJunObject node)
	{		
		node.Relese();
		if(node.m_nIndex < nLastGetIndex)
			nLastGetIndex = node.m_nIndex;
	}	
	
	void ReleaseAllData()
	{
		nLastGetIndex = 0;
        
		for(int i=0; i<list.size(); i++)
		{
			list.get(i).Relese();
		}
		// After this the pool is empty; SetData must refill it before GetData can return anything.
		list.clear();
	}
}

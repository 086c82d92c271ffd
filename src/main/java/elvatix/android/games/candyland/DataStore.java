/*
 * A lazily created singleton holding two stores: a map of runtime objects shared between scenes,
 * such as sprite sheets and sound ids, and a bundle of data. The bundle survives activity
 * recreation through saveState and loadState under the Data key. releaseInstance discards both, so
 * the next getInstance starts empty.
 */
package elvatix.android.games.candyland;

import android.os.Bundle;

import java.util.HashMap;

/**
 * This class is used to persist data, even as a different state loads.
 */

public class DataStore {
	private static DataStore dataStore = null;
	
	private Bundle data;
	private Bundle saveData;
	private HashMap<String, Object> objectStore;
	
	public DataStore()
	{
		data = new Bundle();
		objectStore = new HashMap<String, Object>();		
	}
	
	public static DataStore getInstance()
	{
		if (dataStore == null) {
			dataStore = new DataStore();
		}
		
		return dataStore;
	}
	
	public static void releaseInstance()
	{
		dataStore = null;
	}
		
	public void addObject(String key, Object object)
	{
		objectStore.put(key, object);
	}
	
	public void createSaveBundle(Bundle bundle)
	{
		// Keeps a copy of the given bundle's mappings, so later puts on the caller's bundle do not
		// show up here.
		saveData = new Bundle(bundle);
	}
	
	public Bundle getSaveBundle()
	{
		return saveData;
	}
	
	public void releaseSaveBundle()
	{
		saveData = null;
	}
	
	public void removeObject(String key)
	{
		objectStore.remove(key);
	}
	
	public boolean hasObject(String key)
	{
		return objectStore.containsKey(key);
	}
	
	public Object getObject(String key)
	{
		return objectStore.get(key);
	}
	
	public void clearObjectStore()
	{
		objectStore.clear();
	}
	
	public Bundle getBundle()
	{
		return data;
	}
	
	public void loadState(Bundle savedInstance)
	{
		data = savedInstance.getBundle("Data");
	}
	
	public void saveState(Bundle outState)
	{
		outState.putBundle("Data", data);
	}
}

package elvatix.android.games.candyland;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * The <code>GameDataHelper</code> class holds information about 
 * a level and is responsible for handling game related data which
 * must be persistent, such as unlock status, high score, etc.
 *
 */
public class GameDataHelper 
{
	/**
	 * Field order matches the three lines per level in the stats file.
	 */
	public static class LevelData
	{
		public boolean unlocked;
		public int highScore;
		public int candiesCollected;
		
		public LevelData(boolean unlocked, int highScore, int candiesCollected)
		{
			this.unlocked = unlocked;
			this.highScore = highScore;
			this.candiesCollected = candiesCollected;	
		}
	}
	
	public static class MiniGameData
	{
		public boolean unlocked;
		public int highScore;
		
		public MiniGameData(boolean unlocked, int highScore)
		{
			this.unlocked = unlocked;
			this.highScore = highScore;
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Static                                                                                        //
	///////////////////////////////////////////////////////////////////////////////////////////////////
	public static final int NUMBER_OF_LEVELS = 20;
	public static final int NUMBER_OF_MINIGAMES = 4;
	
	public static final int[] MINIGAME_UNLOCK_REQUIREMENTS =
	{
		35, 70, 105, 135
	};
	
	/**
	 * Index 0 is the first level. getLevelRaw does no range check, so ids outside 0..19 throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int[] LEVEL_RAWS = 
	{
		R.raw.one, R.raw.two, R.raw.three, R.raw.four, R.raw.five,
		R.raw.six, R.raw.seven, R.raw.eight, R.raw.nine, R.raw.ten,
		R.raw.eleven, R.raw.twelve, R.raw.thirteen, R.raw.fourteen, R.raw.fifteen,
		R.raw.sixteen, R.raw.seventeen, R.raw.eighteen, R.raw.nineteen, R.raw.twenty
	};
	
	/**
	 * Renaming these files hides existing saves. The first-run writers then find no file and write
	 * fresh defaults.
	 */
	public static final String LEVEL_STATS_FILENAME = "level_stats.dat";
	public static final String MINIGAME_STATS_FILENAME = "minigame_stats.dat";
	
	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Public                                                                                        //
	///////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns the raw ID of the desired level.
	 * 
	 * @param id the level ID whose raw id is desired
	 */
	public static int getLevelRaw(int id)
	{
		return LEVEL_RAWS[id];
	}
	
	/**
	 * Performs the first run writing for minigame data. Should be called when the application starts.
	 * This method will only write the data if the file does not exist or holds a different number of entries.
	 */
	public static void firstRunMiniGameDataWrite()
	{
		// The file is looked up by name in the internal file list, not by trying to open it.
		String[] files = ResourceManager.getInstance().getInternalFilesList();
		
		boolean dataInitialized = false;
		
		MiniGameData[] oldData = null;
		
		for(String file : files)
		{
			if(file.compareTo(MINIGAME_STATS_FILENAME) == 0)
			{
				dataInitialized = true;
				
				// Read the old data in
				oldData = readMiniGameData();
				
				// Make sure all the data arrays are in-sync. As with the levels, an unreadable file
				// is left as it is.
				if(oldData == null || oldData.length == NUMBER_OF_MINIGAMES)
					return;
				
				break;
			}
		}
		
		// New minigames start locked with a score of 0.
		MiniGameData[] newData = new MiniGameData[NUMBER_OF_MINIGAMES];
		
		// Initialize the minigame data to new
		for(int i = 0; i < NUMBER_OF_MINIGAMES; i++)
			newData[i] = new MiniGameData(false, 0);
		
		// If there was old data in a file and we had to resize, fill the new array with old data
		if(dataInitialized)
		{
			// Saved entries keep their values. Indices past the saved count keep the defaults, and
			// saved entries past NUMBER_OF_MINIGAMES are dropped.
			int i = 0;
			for(MiniGameData data : oldData)
				if(i < NUMBER_OF_MINIGAMES)
					newData[i++] = data;
		}
			
		writeMiniGameData(newData);
	}
	
	/**
	 * Performs the first run writing for level data. Should be called when the application starts.
	 * This method will only write the data if the file does not exist or holds a different number of entries.
	 */
	public static void firstRunLevelDataWrite()
	{
		String[] files = ResourceManager.getInstance().getInternalFilesList();
		
		boolean dataInitialized = false;
		
		LevelData[] oldData = null;
		
		for(String file : files)
		{
			if(file.compareTo(LEVEL_STATS_FILENAME) == 0)
			{
				dataInitialized = true;
				
				// Read the old data in
				oldData = readLevelData();
				
				// Make sure all the data arrays are in-sync
				if(oldData == null)
				{
					// An unreadable file is left as it is instead of being overwritten with
					// defaults.
					return;
				}
				else if(oldData.length == NUMBER_OF_LEVELS)
					return;
				
				break;
			}
		}
		
		LevelData[] newData = new LevelData[NUMBER_OF_LEVELS];
		
		// Initialize the level data to new, with only the first level unlocked
		newData[0] = new LevelData(true, 0, 0);
		for(int i = 1; i < NUMBER_OF_LEVELS; i++)
			newData[i] = new LevelData(false, 0, 0);
		
		// If there was old data in a file and we had to resize, fill the new array with old data
		if(dataInitialized)
		{
			// Saved entries past NUMBER_OF_LEVELS are dropped.
			int i = 0;
			for(LevelData data : oldData)
				if(i < NUMBER_OF_LEVELS)
					newData[i++] = data;
			
			// The first added level unlocks only if the last saved level is unlocked and has a
			// nonzero score. Example: 15 saved levels, index 14 unlocked with score 1200, so index
			// 15 unlocks. With no saved level or no added level there is none to unlock.
			if(i > 0 && i < NUMBER_OF_LEVELS)
				newData[i].unlocked = newData[i - 1].unlocked && newData[i - 1].highScore != 0;
		}
		
		writeLevelData(newData);
	}
	
	/**
	 * Writes the given <code>MiniGameData</code> to an internal file. Writing to an internal
	 * file ensures that the data is persistent and cannot be viewed by the user (i.e. the files
	 * will be only readable to this application).
	 * 
	 * @param data the <code>MiniGameData</code> to write
	 */
	public static void writeMiniGameData(MiniGameData[] data)
	{
		try
		{
			// MODE_PRIVATE replaces the whole file on each write.
			OutputStream os = ResourceManager.getInstance().getInternalOutputFile(MINIGAME_STATS_FILENAME, Context.MODE_PRIVATE);
			PrintWriter out = new PrintWriter(os);
			
			// File format: a count line, then two lines per minigame. Four minigames give 1 + 4*2
			// = 9 lines.
			int length = data.length;
			
			out.println(length);
			for(int i = 0; i < length; i++)
			{
				out.println(data[i].unlocked);
				out.println(data[i].highScore);
			}
			
			// close() flushes the PrintWriter. PrintWriter does not throw on write errors, so the
			// catch only covers opening the file.
			out.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the <code>MiniGameData</code> from an internal file.
	 * 
	 * @return an array of <code>MiniGameData</code>, <code>null</code> if the file did not exist or there was an error
	 */
	public static MiniGameData[] readMiniGameData()
	{
		InputStream is;
		
		MiniGameData[] data = null;
		
		try 
		{
			is = ResourceManager.getInstance().getInternalInputFile(MINIGAME_STATS_FILENAME);
			
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			
			// Must mirror writeMiniGameData's format. parseBoolean gives false for anything other
			// than "true" (any case).
			int length = Integer.parseInt(in.readLine());
			data = new MiniGameData[length];
			
			boolean unlocked;
			int highScore;
			
			for(int i = 0; i < length; i++)
			{
				unlocked = Boolean.parseBoolean(in.readLine());
				highScore = Integer.parseInt(in.readLine());
				data[i] = new MiniGameData(unlocked, highScore);
			}
			
			in.close();
			
			return data;
		} 
		catch (Exception e) {	}

		// Any failure, before the count line or partway through, returns null.
		return null;
	}
	
	/**
	 * Writes the given <code>LevelData</code> to an internal file. Writing to an internal
	 * file ensures that the data is persistent and cannot be viewed by the user (i.e. the files
	 * will be only readable to this application).
	 * 
	 * @param data the array of <code>LevelData</code> to write
	 */
	public static void writeLevelData(LevelData[] data)
	{
		try
		{
			OutputStream os = ResourceManager.getInstance().getInternalOutputFile(LEVEL_STATS_FILENAME, Context.MODE_PRIVATE);
			PrintWriter out = new PrintWriter(os);
			
			int length = data.length;
			
			// Three lines per level after the count. Twenty levels give 1 + 20*3 = 61 lines.
			out.println(length);
			for(int i = 0; i < length; i++)
			{
				out.println(data[i].unlocked);
				out.println(data[i].highScore);
				out.println(data[i].candiesCollected);
			}
			
			out.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Gets the number of unlocked levels. This function reads the level data from a file and outputs the number of unlocked levels.
	 */
	public static int getLevelsUnlocked()
	{
		// Level one always counts. Counting stops at the first locked level, so flags T,T,F,T give
		// 2.
		int unlocked = 1;
		LevelData[] data = GameDataHelper.readLevelData();
		
		// An unreadable file leaves only level one.
		if(data == null)
			return unlocked;
		
		for(int i = 1; i < data.length; i++)
		{
			if(data[i].unlocked)
				unlocked++;
			else
				return unlocked;
		}
		
		return unlocked;
	}
	
	/**
	 * Reads the <code>LevelData</code> from an internal file.
	 * 
	 * @return an array of <code>LevelData</code>, <code>null</code> if the file did not exist or there was an error
	 */
	public static LevelData[] readLevelData()
	{
		InputStream is;
		
		LevelData[] data = null;
		
		try 
		{
			is = ResourceManager.getInstance().getInternalInputFile(LEVEL_STATS_FILENAME);
			
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			
			int length = Integer.parseInt(in.readLine());
			data = new LevelData[length];
			
			boolean unlocked;
			int highScore;
			int candiesCollected;
			
			for(int i = 0; i < length; i++)
			{
				unlocked = Boolean.parseBoolean(in.readLine());
				highScore = Integer.parseInt(in.readLine());
				candiesCollected = Integer.parseInt(in.readLine());
				data[i] = new LevelData(unlocked, highScore, candiesCollected);
			}
			
			in.close();
			
			return data;
		} 
		catch (Exception e) 
		{	
			e.printStackTrace();
		}
		
		// As with minigames, any failure returns null.
		return null;
	}
}

/*
 * Runs a whack-a-mole mini game in which objects rise out of five holes and then sink back.
 * Touching an object scores points, removes it and puffs smoke. An object that sinks untouched
 * costs one chance, unless it is red candy, and reaching zero chances ends the game. Objects come
 * from a fixed pool of reusable WhackObjects. The live ones sit in `objects`, and each one keeps
 * its own list position so it can remove itself. `spawnPointOccupied` tracks which holes are
 * taken. `init` must run before anything touches chances, because `setChances` reads
 * `healthSheet`, which `assignTextures` fills.
 */
package elvatix.android.games.candyland;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class WhackMiniGame extends MiniGame {

	/**
	 * Red candy is worth 5 points instead of 1, and it costs no chance when it sinks untouched.
	 */
	public static final int OBJECT_RED_CANDY = 2;

	/**
	 * Time between spawns for each level, in the same units as `update`'s `deltaTime`; `setLevel`
	 * indexes into it.
	 */
	public static final	double[] SPAWN_INTERVALS  = new double[]{
		0.5,
		0.4,
		0.3,
		0.3,
		0.27
	};
	
	/**
	 * How long a risen object stays up for each level, passed to each new object when it spawns.
	 */
	public static final	double[] WAIT_INTERVALS = new double[]{
		1.0,
		0.85,
		0.75,
		0.6,
		0.5
	};
	
	public static final int TILE_WIDTH  = 55;
	public static final int TILE_HEIGHT = 55;
	
	public static final int OBJECT_BEEZER = 0;
	public static final int OBJECT_GHOST  = 1;

	/**
	 * Pool size; `spawnObject` and `loadState` take pool entries in ring order through
	 * `objectStoreIndex`, so play allocates no new objects.
	 */
	public static final	int OBJECT_STORE_SIZE = 10;
	public static final	int MAX_SPAWN_POINTS = 5;
	public static final	int TOTAL_OBJECT_TYPES = 3;
	
	public static final	int MAX_CHANCES = 5;
	/**
	 * Points per level: a score of 31 gives 31 / 15 = 2, which selects spawn 0.3 and wait 0.75.
	 */
	public static final	int LEVEL_CHANGE_INTERVAL = 15;
	
	private int 			score;
	private int				chances;
	private double			spawnTimer;
	private double 			spawnTimeInterval;
	private double			waitTimeInterval;
	
	private GraphicObject background;
	private GraphicObject healthBar;
	private NumberSprite  scoreSprite;

	private ArrayList<WhackObject> objects;
	
	private Texture[]	 	objectTextures;
	
	private WhackObject[] objectStore;
	private int objectStoreIndex;
	
	private Vector2[] spawnPoints;
	private boolean[] spawnPointOccupied;
	
	private TextureAtlas tileAtlas;
	private UniformSpriteSheet healthSheet;
	private SmokeEmitter smokeEmitter;
	private int popSound;

	public static final String CHANCES_KEY		   = "WhackChances";
	public static final String SCORE_KEY		   = "WhackScore";
	public static final String WHACK_OBJECTS_SIZE_KEY	   = "WhackObjectsSize";
	public static final String WHACK_OBJECT_ID = "WhackObject";
	public static final String SPAWN_TIMER = "WhackSpawnTimer";
	
	public WhackMiniGame(MiniGameScene newParent) {
		super(newParent);
		
		this.background = new GraphicObject();
		this.healthBar = new GraphicObject();
		this.scoreSprite = new NumberSprite();
		this.objects = new ArrayList<WhackObject>();
		this.tileAtlas = new TextureAtlas();
		
		this.spawnPoints = new Vector2[MAX_SPAWN_POINTS];
		for(int i = 0; i < MAX_SPAWN_POINTS; ++i)
			this.spawnPoints[i] = new Vector2();
		
		this.spawnPointOccupied = new boolean[MAX_SPAWN_POINTS];
		this.objectTextures = new Texture[TOTAL_OBJECT_TYPES];
		
		this.objectStore = new WhackObject[OBJECT_STORE_SIZE];
		for(int i = 0; i < OBJECT_STORE_SIZE; ++i) {
			this.objectStore[i] = new WhackObject(this);
		}
		
	    this.smokeEmitter = new SmokeEmitter();
	    
	    DataStore store = DataStore.getInstance();
	    popSound        = (Integer)store.getObject("PopSFX");
		
	}

	@Override
	public void handleTouchInputs(MotionEvent event) {
		SceneManager manager = SceneManager.getInstance();
		
	   int action = event.getAction();
	   int pointerCode = action & MotionEvent.ACTION_MASK;
	   switch(pointerCode) {
	   case MotionEvent.ACTION_POINTER_DOWN:
	   case MotionEvent.ACTION_DOWN:
		   // Pulls the pointer index out of the action bits so a second finger's coordinates are
		   // read; for ACTION_DOWN these bits are 0.
		   int index = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		   for(int i = 0; i < objects.size(); ++i) {
			   float x = manager.convertXtoGL(event.getX(index));
			   float y = manager.convertYtoGL(event.getY(index));
			   
			   WhackObject object  = objects.get(i);
			   Rect    touchRect   = object.getTouchRect();
			   
			   // The touch rect is 30 units larger on every side than the sprite, so near misses
			   // still count.
			   if(touchRect.contains((int)x, (int)y)) {
				   SoundManager.getInstance().playSFX(popSound, 0, 1.0f);
				   object.onTouch();
			   }
		   }
		   break;
	   default:
		   break;
	   }

	}
	
	/**
	 * `setScore(0)` also resets the difficulty to level 0 via `setLevel`.
	 */
	private void setupGame() {
		this.objects.clear();
		
		this.setPaused(false);
		this.setGameOver(false);
		this.setScore(0);
		
		this.spawnTimer = 0.0f;
		for(int i = 0; i < MAX_SPAWN_POINTS; ++i) {
			spawnPointOccupied[i] = false;
		}
		
		this.setChances(MAX_CHANCES);
	}

	@Override
	public void init() {
        background.setScale(SceneManager.SCENE_WIDTH, SceneManager.SCENE_HEIGHT);
        background.setTranslate(240.f, 160.0f);
        
        healthBar.setScale(75, 17);
        healthBar.setTranslate(50.0f, 20.0f);

        tileAtlas.setTextureName("tiles");
        tileAtlas.setTotalRowsAndColumns(Game.TILESET_ROWS, Game.TILESET_COLUMNS);
        
        // The grid is 9 columns of 55 px starting at x = 27 on a 480 x 320 screen. firstY = 293 is
        // the bottom row.
        float firstX = 27.0f;
        // Spawn points 3 and 4 are the holes at columns 3 and 5 of the second row, x = 192 and
        // 302, y = 238.
        float firstY = SceneManager.SCENE_HEIGHT - 27.0f;
        for(int i = 0; i < 9; i++) {
        	float x = firstX + i * TILE_WIDTH;
        	TextureAtlasStaticObject obj = new TextureAtlasStaticObject();
        	obj.setQuad(x, firstY, TILE_WIDTH, TILE_HEIGHT);
        	obj.setTextureAt(3, 1);
        	tileAtlas.addObject(obj);
        	obj = new TextureAtlasStaticObject();
        	obj.setQuad(x, firstY - TILE_HEIGHT, TILE_WIDTH, TILE_HEIGHT);
        	if(i == 3 || i == 5) {
        		obj.setTextureAt(2, 3);
        	} else {
        		obj.setTextureAt(2, 1);
        	}
        	tileAtlas.addObject(obj);
        }
        
        spawnPoints[3].x = firstX + TILE_WIDTH * 3;
        spawnPoints[3].y = firstY - TILE_HEIGHT; 
        
        spawnPoints[4].x = firstX + TILE_WIDTH * 5;
        spawnPoints[4].y = firstY - TILE_HEIGHT; 
        
        int j = 0;
        // With i = 0, 3, 6 this adds holes 0 to 2 at x = 82, 247 and 412, three tiles above the
        // bottom row at y = 128, each with its own tile.
        for(int i = 0; i < 7; i+=3) {
        	TextureAtlasStaticObject obj = new TextureAtlasStaticObject();
        	spawnPoints[j].x = firstX + TILE_WIDTH * (i + 1);
        	spawnPoints[j].y = firstY - 3 * TILE_HEIGHT; 
        	obj.setQuad(spawnPoints[j].x, spawnPoints[j].y, TILE_WIDTH, TILE_HEIGHT);
        	obj.setTextureAt(2, 3);
        	tileAtlas.addObject(obj);
        	j++;
        }
        
        tileAtlas.buildBuffers();
        // Textures must be assigned before `setupGame`, because `setChances` reads `healthSheet`.
        assignTextures();
        setupGame();
        
        scoreSprite.setDigitScale(13.0f, 17.0f);
        scoreSprite.setFirstDigitLocation(210.0f, 20.0f);
	}
	
	/**
	 * Also runs on resume, fetching every texture again from DataStore and reapplying them to the
	 * live objects.
	 */
	private void assignTextures() {
		DataStore store = DataStore.getInstance();
		background.setTexture(
				(Texture)store.getObject(Game.getTimeBasedBackgroundKey()));
		tileAtlas.assignTexture();
		healthSheet = (UniformSpriteSheet)store.getObject("HealthSheet");
		
		UniformSpriteSheet objectsSheet = 
			(UniformSpriteSheet)store.getObject("ObjectsSheet");
		objectTextures[OBJECT_BEEZER] = objectsSheet.getTextureAt(2, 0);
		objectTextures[OBJECT_GHOST] = objectsSheet.getTextureAt(2, 3);
		objectTextures[OBJECT_RED_CANDY] = objectsSheet.getTextureAt(4, 2);
		
		assignObjectTextures();
	}
	
	private void assignObjectTextures() {
		for(WhackObject object : objects) {
			object.setTexture(objectTextures[object.getType()]);
		}
	}
	
	/**
	 * The chance count selects the health-bar frame, column 0 to 5. At zero the game is over and
	 * `update` stops.
	 */
	public void setChances(int newChances) {
		this.chances = newChances;
		this.healthBar.setTexture(healthSheet.getTextureAt(this.chances , 0));
		
		if(this.chances == 0)
			this.setGameOver(true);
	}
	
	public int getChances() {
		return this.chances;
	}
	
	/**
	 * `level` must be 0 to 4; `setScore` only calls this within that range.
	 */
	public void setLevel(int level) {
		this.spawnTimeInterval = SPAWN_INTERVALS[level];
		this.waitTimeInterval  =  WAIT_INTERVALS[level];
	}
	
	@Override
	public void saveState(Bundle bundle) {
		bundle.putInt(SCORE_KEY, this.score);
		bundle.putInt(CHANCES_KEY, this.chances);
		bundle.putDouble(SPAWN_TIMER, this.spawnTimer);
		
		int objectsSize = objects.size();
		bundle.putInt(WHACK_OBJECTS_SIZE_KEY, objectsSize);
		// Each object's keys are prefixed with "WhackObject" plus its list position, which
		// `loadState` reproduces.
		for(int i = 0; i < objectsSize; ++i) {
			String idString = Integer.toString(i);
			WhackObject obj = objects.get(i);
			
			obj.saveState(WHACK_OBJECT_ID + idString, bundle);
		}
	}

	@Override
	public void loadState(Bundle bundle) {
		this.setScore(bundle.getInt(SCORE_KEY));
		this.setChances(bundle.getInt(CHANCES_KEY));
		this.spawnTimer = bundle.getDouble(SPAWN_TIMER);

		int objectsSize = bundle.getInt(WHACK_OBJECTS_SIZE_KEY);
		// Rebuilds the live objects from pool entries and marks their holes taken; `addObject`
		// renumbers them in load order.
		for(int i = 0; i < objectsSize; ++i) {
			String idString = Integer.toString(i);
			WhackObject obj = objectStore[objectStoreIndex];
			objectStoreIndex = (objectStoreIndex + 1) % objectStore.length;
			obj.loadState(WHACK_OBJECT_ID + idString, bundle);
			obj.setTexture(this.objectTextures[obj.getType()]);
			spawnPointOccupied[obj.getSpawnPoint()] = true;
			addObject(obj);
		}
		assignObjectTextures();
	}

	@Override
	public void onPause() {}

	@Override
	public void onResume() {
		assignTextures();		
	}

	@Override
	public void render(GL10 gl) {
        // Objects draw before the tile atlas, so where a tile overlaps an object the tile covers
        // it.
        background.render(gl);
		for(WhackObject obj : objects) {
			obj.render(gl);
		}
		tileAtlas.render(gl);
		smokeEmitter.render(gl);
        scoreSprite.render(gl);
        healthBar.render(gl);

	}
	
    private void addObject(WhackObject newObject) {
    	// The stored index equals the list position, which `removeObject(index)` relies on.
    	newObject.setIndex(objects.size());
    	objects.add(newObject);
    }

	@Override
	public void update(double deltaTime) {
		if(isPaused() || isGameOver())
			return;
		
		spawnTimer += deltaTime;
		// The timer resets to zero instead of subtracting the interval, so leftover time past the
		// interval is dropped.
		if(spawnTimer > spawnTimeInterval) {
			spawnTimer = 0.0f;
			spawnObject();
		}
		
		// The loop uses an index rather than an iterator because an object's `update` can call
		// `removeObject`, which would make an iterator throw ConcurrentModificationException.
		for(int i = 0; i < objects.size(); ++i) {
			objects.get(i).update(deltaTime);
		}
		
		smokeEmitter.update(deltaTime);
	}
	
	private void spawnObject() {
		// With every hole taken, nothing spawns until one is freed.
		if(objects.size() == spawnPoints.length)
			return;
		
		WhackObject newObject = objectStore[objectStoreIndex];
		objectStoreIndex = (objectStoreIndex + 1)%OBJECT_STORE_SIZE;
		
		int spawnPointIndex;
		// `Math.round(random * 4)` yields 0 and 4 with chance 1/8 each and 1 to 3 with chance 1/4
		// each. It retries until it finds a free hole, and the size check above keeps at least one
		// hole free.
		do	{
			spawnPointIndex   = (int)Math.round(Math.random()*(spawnPoints.length - 1));
		} while(spawnPointOccupied[spawnPointIndex]);
		
		Vector2 spawnPoint  = spawnPoints[spawnPointIndex];
		spawnPointOccupied[spawnPointIndex] = true;
		
		// The type is 0 or 2 with chance 1/4 each and 1 with chance 1/2, so red candy appears
		// about a quarter of the time.
		int randomValue = (int)Math.round(Math.random()*(TOTAL_OBJECT_TYPES - 1));
		
		int scoreIncrement = 1;
		if(randomValue == OBJECT_RED_CANDY)
			scoreIncrement = 5;

		newObject.init(spawnPoint.x, spawnPoint.y, randomValue, waitTimeInterval, scoreIncrement, spawnPointIndex);
		
		newObject.setTexture(objectTextures[randomValue]);
		addObject(newObject);
	}

	public int getScore() {
		return score;
	}
	
	public void setScore(int newScore) {
		this.score = newScore;
		scoreSprite.setNumber(newScore);
		
		// Difficulty rises every LEVEL_CHANGE_INTERVAL points until the last level
		if(this.score / LEVEL_CHANGE_INTERVAL <= SPAWN_INTERVALS.length - 1)
			setLevel(this.score/LEVEL_CHANGE_INTERVAL);
	}

	public void emitSmokePoofs(float x, float y) {
		smokeEmitter.emitSmokePoofs(x,y);
		
	}
	
	/**
	 * Frees the hole, then renumbers the objects after the removed one. Removing index 1 of four
	 * shifts the old 2 and 3 to 1 and 2.
	 */
	public void	removeObject(int index) {
		int spawnPoint = objects.get(index).getSpawnPoint();
		spawnPointOccupied[spawnPoint] = false;
		objects.remove(index);
		
		int size = objects.size();
		for(int i = index; i < size; ++i) {
			objects.get(i).setIndex(i);
		}
	}

	@Override
	public void restart() {
		setupGame();
	}

	@Override
	public void onGameOver() {
		GameDataHelper.MiniGameData[] data = GameDataHelper.readMiniGameData();
		// The stored high score is rewritten only when this game's score beats it.
		if(data[MiniGameSelectScene.MINIGAME_WHACK].highScore < this.score) {
			data[MiniGameSelectScene.MINIGAME_WHACK].highScore = score;
			GameDataHelper.writeMiniGameData(data);
		}
	}

}

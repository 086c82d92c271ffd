/*
 * Runs one level of a tile-based platformer. It builds a blocked-cell grid and a tile atlas from
 * level data read by LevelLoader, then creates the player, enemies and candies from the level's
 * object list. Each update moves the sprites, resolves tile and level-edge collisions, fires
 * player-contact callbacks and recentres a camera that render applies as a translation. The player
 * stays null until init or restartLevel runs placeGameSprites, so the player-based methods need
 * one of those first. Enemies, candies and projectiles each store their list index, and the add
 * and remove methods keep it equal to their position.
 */
package elvatix.android.games.candyland;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Calendar;

import javax.microedition.khronos.opengles.GL10;

public class Game {
	
	/**
	 * Tileset grid size, so a tile id maps to tileset row id / TILESET_COLUMNS and column id %
	 * TILESET_COLUMNS.
	 */
	public static final int TILESET_ROWS = 6;
	public static final int TILESET_COLUMNS = 5;
	public static final int TILESET_TILE_WIDTH = 64;
	public static final int TILESET_TILE_HEIGHT = 64;
	
	/**
	 * Indexed by tileset tile id, with 30 entries to match the 6 by 5 grid; for example, id 13
	 * sits in tileset row 2, column 3 and is true, so cells showing it block movement.
	 */
	public static final boolean UNWALKABLE[] = {
		false, false, false, false, false,
		false, false, false, false, false,
		false, false, false, true, true,
		true, true, true, false, false,
		true, true, true, false, false,
		true, true, true, false, false
	};
	
	public static final String MINIGAME_UNLOCKED_DATASTORE_KEY = "MiniGameUnlockedDataStoreKey";
	
	/**
	 * Distance the collision probes are moved in from a rect's corners, so an edge's probes do not
	 * pick up tiles that only touch the neighbouring edge.
	 */
	public static final int COLLISION_POINTS_OFFSET = 7;
	/**
	 * Bundle keys for saveState and loadState; the per-sprite keys get a list index appended, such
	 * as EnemyType0 or Enemy0.
	 */
	public static final String GAME_OVER_KEY = "GameOverKey";
	public static final String LEVEL_COMPLETE_KEY = "LevelCompleteKey";
	public static final String SCORE_KEY = "ScoreKey";
	public static final String CANDIES_COLLECTED_KEY = "CandiesCollectedKey";
	public static final String PLAYER_ID = "Player";
	public static final String ENEMY_ID = "Enemy";
	public static final String CANDY_ID = "Candy";
	public static final String PROJECTILE_ID = "Projectile";
	public static final String ENEMY_TYPE_KEY = "EnemyType";
	public static final String ENEMY_LIST_SIZE_KEY = "EnemyListSize";
	public static final String PROJECTILE_LIST_SIZE_KEY = "ProjectileListSize";
	public static final String CANDY_TYPE_KEY = "CandyType";
	public static final String CANDY_LIST_SIZE_KEY = "CandyListSize";
	
	private GameScene parent;
	private boolean[][] unwalkable;
	private Player player;
	private ArrayList<Enemy> enemies;
	private ArrayList<Candy> candies;
	private ArrayList<Projectile> projectiles;
	private ArrayList<GameSprite> garbage;
	private SmokeEmitter smokeEmitter;
	private TextureAtlas tileAtlas;
	private LevelLoader loader;
	private Vector2 camera;
	private Rect cameraRect;
	private GraphicObject background;
	private boolean levelComplete;
	private boolean paused;
	private boolean hasStarted;
	private boolean gameOver;
	private boolean checkpointCrossed;
	private Vector2 checkpoint;
	/**
	 * Indexed by red candy id, which placeGameSprites assigns from 0; both arrays are sized 10 in
	 * the constructor. The checkpoint array is a snapshot taken by setCheckpointAt.
	 */
	private boolean hasCollectedCandyWithId[];
	private boolean checkpointHasCollectedCandyWithId[];
	private int candiesCollected;
	private int score;
	private int levelNumber;
	private int popSound;
	private float levelWidth;
	private float levelHeight;
	private String backgroundTextureKey;
	
	public Game(GameScene parent) {
		this.parent = parent;
		unwalkable = null;
		player = null;
		enemies = new ArrayList<Enemy>();
		candies = new ArrayList<Candy>();
		projectiles = new ArrayList<Projectile>();
		garbage = new ArrayList<GameSprite>(100);
		tileAtlas = new TextureAtlas();
		loader = new LevelLoader();
		camera = new Vector2();
		cameraRect = new Rect();
		cameraRect.set(0, 0, SceneManager.SCENE_WIDTH, SceneManager.SCENE_HEIGHT);
		background = new GraphicObject();
		smokeEmitter = new SmokeEmitter();
		// The DataStore must already hold an Integer under PopSFX when a Game is built;
		// removeEnemy plays this sound.
		popSound = (Integer)DataStore.getInstance().getObject("PopSFX");
		checkpointCrossed = false;
		checkpoint = new Vector2();
		checkpointHasCollectedCandyWithId = new boolean[10];
		hasCollectedCandyWithId = new boolean[10];
	}
	
	public int getLevelNumber() {
		return levelNumber;
	}
	
	/**
	 * Shows the paused window or hides all windows to match the new state.
	 */
	public void setPaused(boolean paused) {
		this.paused = paused;
		if (paused)
			parent.showPausedWindow();
		else
			parent.hideWindows();
	}
	
	public boolean isPaused() {
		return paused;
	}
	
	public boolean hasGameStarted() {
		return hasStarted;
	}
	
	public boolean isGameOver() {
		return gameOver;
	}
	
	public Vector2 getPlayerLocation() {
		return player.getTranslate();
	}
	
	public int getPlayerDirection() {
		return player.getDirection();
	}
	
	public boolean getPlayerFlashing() {
		return player.isFlashing();
	}
	
	public void setInput(int input) {
		player.setInput(input, true);
	}
	
	public void resetInput(int input) {
		player.setInput(input, false);
	}
	
	/*Sets all Textures for all GraphicObjects*/
	private void assignTextures() {
		tileAtlas.assignTexture();
		player.assignTextures();
		for (Enemy e : enemies)
			e.assignTextures();
		for (Candy c : candies)
			c.assignTextures();
		for (Projectile p : projectiles)
			p.assignTextures();
		// The background is chosen by clock hour on every texture assignment, so a resume can
		// switch it.
		backgroundTextureKey = getTimeBasedBackgroundKey();
		background.setTexture((Texture)DataStore.getInstance().getObject(backgroundTextureKey));
	}
	
	/**
	 * Hours 0 to 5 and 20 to 23 give night, 6 to 15 give day, and 16 to 19 give evening; for
	 * example, hour 17 gives EveningBackgroundKey.
	 */
	public static String getTimeBasedBackgroundKey() {
		String backgndKey;
		int currentHourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		if (currentHourOfDay < 6)
			backgndKey = "NightBackgroundKey";
		else if (currentHourOfDay < 16) 
			backgndKey = "DayBackgroundKey";
		else if (currentHourOfDay < 20)
			backgndKey = "EveningBackgroundKey";
		else
			backgndKey = "NightBackgroundKey";
		return backgndKey;
	}
	
	public void updateHealthBar() {
		parent.setHealthBarLevel(player.getHitpoints());
	}
	
	public void increaseScoreBy(int amount) {
		score += amount;
		parent.setScoreSprite(score);
	}
	
	private void buildLevel(int levelId) {
		// Old loader data is cleared first so the new level's data does not mix with the previous
		// one.
		loader.clearData();
		
		InputStream inputStream = ResourceManager.getInstance().getRawResource(levelId);
		DataInputStream dis = new DataInputStream(inputStream);
		loader.loadData(dis);
		
		background.setScale(SceneManager.SCENE_WIDTH, SceneManager.SCENE_HEIGHT);
		background.setTranslate(240.0f, 160.0f);
		
		candiesCollected = 0;
		score = 0;
		
		int[][][] tiles = loader.getTileData();
		int totalLayers = loader.getTotalLayers();
		int totalRows = loader.getTotalRows();
		int totalCols = loader.getTotalColumns();
		
		// Level size in game units, used by manageBoundsCollision to keep sprites inside the
		// level.
		levelHeight = totalRows * Tile.TILE_HEIGHT;
		levelWidth = totalCols * Tile.TILE_WIDTH;
		
		
		//build unwalkable matrix
		unwalkable = new boolean[totalRows][totalCols];
		for (int i = 0; i < totalRows; ++i) {
			for (int j = 0; j < totalCols; ++j) {
				unwalkable[i][j] = false;
			}
		}

		
		// A tile id of -1 marks an empty cell in a layer, which adds no tile and leaves
		// walkability unchanged.
		int tileId = -1;
		tileAtlas.setTextureName(loader.getImageName());
		tileAtlas.setTotalRowsAndColumns(TILESET_ROWS, TILESET_COLUMNS);
		for (int i = 0; i < totalLayers; ++i) {
			for (int j = 0; j < totalRows; ++j) {
				for (int k = 0; k < totalCols; ++k) {
					tileId = tiles[i][j][k];
					if (tileId != -1) {
						/*Tile is off by half unit, so add half unit to X and Y position*/
						Tile tmpTile = new Tile (k * Tile.TILE_WIDTH + Tile.TILE_WIDTH_BY_2, j * Tile.TILE_HEIGHT + Tile.TILE_HEIGHT_BY_2, j, k);
						// Tile id 13, for example, selects tileset row 2 and column 3.
						tmpTile.setTextureAt(tileId / TILESET_COLUMNS, tileId % TILESET_COLUMNS);
						tileAtlas.addObject(tmpTile);
						
						// ORs across layers, so a cell is blocked if any layer puts an unwalkable
						// tile there.
						unwalkable[j][k] = unwalkable[j][k] || UNWALKABLE[tileId];
					}
				}
			}
		}
		
		// Buffers are built once, after every tile of every layer has been added.
		tileAtlas.buildBuffers();
	}
	
	/*Assign objects to their positions in the Level*/
	private void placeGameSprites() {
		// Drops every sprite of the previous run and clears the red candy flags, so a restart
		// begins with a full set of candies.
		cleanup();
		int redCandyCounter = 0;
		ArrayList<LevelLoader.ObjectData> objectDataList = loader.getObjectDataList();
		int candiesLength = hasCollectedCandyWithId.length;
		for (int i = 0; i < candiesLength; ++i)
			hasCollectedCandyWithId[i] = false;
		for (LevelLoader.ObjectData od : objectDataList) {
			// Objects named unwalkable are skipped, and names that match no branch below are
			// ignored.
			if (od.name.compareTo("unwalkable") != 0) {
				if (od.name.compareTo("player") == 0) {
					player = new Player(this);
					int levelsCompleted = GameDataHelper.getLevelsUnlocked();
					// For example, 9 levels unlocked gives 9 / 4 + 5 = 7 hit points.
					int maxHP = (levelsCompleted / 4) + 5;
					Log.d("Game", "Levels Unlocked: " + levelsCompleted);
					player.setMaxHitPoints(maxHP);
					player.setTranslate(calculateX(od.x), calculateY(od.y));
				}
				else if (od.name.compareTo("ghost") == 0) {
					addEnemy(new Ghost(this), calculateX(od.x), calculateY(od.y));
				}
				else if (od.name.compareTo("beezer") == 0) {
					addEnemy(new Beezer(this), calculateX(od.x), calculateY(od.y));
				}
				else if (od.name.compareTo("cannon") == 0) {
					Cannon c = new Cannon(this);
					addEnemy(c, calculateX(od.x), calculateY(od.y));
				}
				else if (od.name.compareTo("spiketile") == 0) {
					addEnemy(new SpikeTile(this), calculateX(od.x), calculateY(od.y));
				}
				else if (od.name.compareTo("spikehead") == 0) {
					addEnemy(new SpikeHead(this), calculateX(od.x), calculateY(od.y));
				}
				else if (od.name.compareTo("rocky") == 0) {
					addEnemy(new Rocky(this), calculateX(od.x), calculateY(od.y));
				}
				else if (od.name.compareTo("redcandy") == 0) {
					RedCandy redCandy = new RedCandy(this);
					// Red candies get ids 0, 1, 2 and so on in file order; these ids index
					// hasCollectedCandyWithId.
					redCandy.setId(redCandyCounter++);
					addCandy(redCandy, calculateX(od.x), calculateY(od.y));
				}
				else if (od.name.compareTo("goldencandy") == 0) {
					addCandy(new GoldenCandy(this), calculateX(od.x), calculateY(od.y));
				}
				else if (od.name.compareTo("greencandy") == 0) {
					addCandy(new GreenCandy(this), calculateX(od.x), calculateY(od.y));
				}
			}
		}
	}
	
	/*Adds a Projectile and Sets its Position*/
	public void addProjectile(Projectile p, float x, float y) {
		p.setTranslate(x, y);
		// The stored index equals the projectile's position once it is appended.
		p.setProjectileListIndex(projectiles.size());
		projectiles.add(p);
	}
	
	private void addCandy(Candy c, float x, float y) {
		c.setTranslate(x, y);
		c.setCandyListIndex(candies.size());
		candies.add(c);
	}
	
	private void addEnemy(Enemy e, float x, float y) {
		e.setTranslate(x, y);
		e.setEnemyListIndex(enemies.size());
		enemies.add(e);
	}
	
	/**
	 * Centres the view on the player, then clamps it so it does not pass the level's left, top,
	 * right or bottom edges. The camera holds the negated offset because render translates the
	 * world by it. cameraRect holds the same view in world coordinates for culling.
	 */
	private void updateCamera() {
		Vector2 pos = player.getTranslate();
		
		final float halfCamWidth = SceneManager.SCENE_WIDTH * 0.5f;
		final float halfCamHeight = SceneManager.SCENE_HEIGHT * 0.5f;
		
		float x = pos.x - halfCamWidth;
		float y = pos.y - halfCamHeight;
		
	    /*Clamp to Bounds*/
		float cameraBoundWidth = loader.getTotalColumns() * Tile.TILE_WIDTH - SceneManager.SCENE_WIDTH;
		float cameraBoundHeight = loader.getTotalRows() * Tile.TILE_HEIGHT - SceneManager.SCENE_HEIGHT;
	
		// A player closer than half a scene to the left edge gives a negative x, which clamps to
		// 0.
		if (x < 0)
			x = 0;
		else if (x > cameraBoundWidth)
			x = cameraBoundWidth;
		
		if (y < 0)
			y = 0;
		else if (y > cameraBoundHeight)
			y = cameraBoundHeight;
		
		camera.x = -x;
		camera.y = -y;
		
		cameraRect.offsetTo((int)x, (int)y);
	}
	
	public boolean isInCameraRect(GraphicObject obj) {
		// True whenever the object's rect overlaps the visible area at all, so partly visible
		// sprites are still drawn.
		return cameraRect.contains(obj.getRect()) || Rect.intersects(obj.getRect(), cameraRect);
	}
	
	public void nextLevel() {
		if (levelNumber < GameDataHelper.NUMBER_OF_LEVELS) {
			// Stores the next level number where init reads it; past the last level the game
			// returns to the main scene instead.
			DataStore.getInstance().getBundle().putInt("LevelNumberDataStoreKey", levelNumber + 1);
			// The previous level's checkpoint does not carry over.
			checkpointCrossed = false;
			// Old tiles are removed because buildLevel only adds to the atlas.
			tileAtlas.clearObjects();
			init();
		}
		else {
			SceneManager sceneManager = SceneManager.getInstance();
			sceneManager.replaceScene(new MainScene());
		}
	}
	
	public void init() {
		levelNumber = DataStore.getInstance().getBundle().getInt("LevelNumberDataStoreKey");
		// Level numbers start at 1, while the raw resource lookup starts at 0.
		buildLevel(GameDataHelper.getLevelRaw(levelNumber - 1));
		hasStarted = false;
		paused = false;
		gameOver = false;
		levelComplete = false;
		// Must come after buildLevel, which fills the loader, and before the HUD calls, because
		// the player is created here.
		placeGameSprites();
		updateCamera();
		parent.setHealthBarLevel(player.getHitpoints());
		parent.setCandiesCollectedSprite(candiesCollected);
		parent.setScoreSprite(score);
		assignTextures();
	}
	
	/**
	 * Rebuilds the sprites from the loader's data, which is still loaded, without reloading the
	 * level file. The score and candy count are reset, and the HUD is refreshed.
	 */
	public void restartLevel() {
		hasStarted = false;
		paused = false;
		gameOver = false;
		levelComplete = false;
		placeGameSprites();
		score = 0;
		candiesCollected = 0;
		parent.setHealthBarLevel(player.getHitpoints());
		parent.setCandiesCollectedSprite(candiesCollected);
		parent.setScoreSprite(score);
		assignTextures();
	}
	
	/**
	 * After a full restart, moves the player to the checkpoint and removes the red candies
	 * collected before it. For example, flags 0 and 2 set remove those two candies and give a
	 * count of 2. The score stays 0.
	 */
	public void restartLevelFromCheckpoint() {
		restartLevel();
		if (checkpointCrossed) {
			int candiesCol = 0;
			player.setTranslate(checkpoint.x, checkpoint.y);
			int candiesLength = hasCollectedCandyWithId.length;
			for (int i = 0; i < candiesLength; ++i) {
				hasCollectedCandyWithId[i] = checkpointHasCollectedCandyWithId[i];
				if (hasCollectedCandyWithId[i]) {
					removeCandyWithId(i);
					++candiesCol;
				}
			}
			setCandiesCollected(candiesCol);
			updateCamera();
		}
	}
	
	public void markRedCandyCollected(int id) {
		hasCollectedCandyWithId[id] = true;
	}
	
	private void cleanup() {
		// Removed enemies and candies are held in garbage only until this clear.
		garbage.clear();
		enemies.clear();
		candies.clear();
		projectiles.clear();
		System.gc();
	}
	
	/*Converts level file coordinates (64px tiles) to game units*/
	private float calculateX(float origX) {
		return origX * Tile.TILE_WIDTH / TILESET_TILE_WIDTH;
	}
	
	private float calculateY(float origY) {
		return origY * Tile.TILE_HEIGHT / TILESET_TILE_HEIGHT;
	}
	
	public void update(double dt) {
		// Nothing moves until a touch or start() sets hasStarted, nor while the game is over,
		// paused or complete.
		if (!hasStarted || gameOver || paused || levelComplete)
			return;
		
		player.update(dt);
		
		manageSpriteTileCollisions(player);
		manageBoundsCollision(player);
		
		// size() is read on every pass, so a list that shrinks during the loop ends the loop early
		// rather than indexing past its end.
		for (int i = 0; i < enemies.size(); ++i) {
			Enemy e = enemies.get(i);
			e.update(dt);
			manageSpriteTileCollisions(e);
			manageBoundsCollision(e);
			playerObjectCollisions(player, e, e.getCollideRect());
		}
		
		// Projectiles get tile collisions before their update and no bounds check, unlike the
		// player and enemies.
		for (int i = 0; i < projectiles.size(); ++i) {
			Projectile p = projectiles.get(i);
			manageSpriteTileCollisions(p);
			p.update(dt);
			playerObjectCollisions(player, p, p.getCollideRect());
		}
		
		smokeEmitter.update(dt);

		for (int i = 0; i < candies.size(); ++i) {
			Candy c = candies.get(i);
			playerObjectCollisions(player, c, c.getCollideRect());
		}
		
		// Runs last so the view follows the player's position after this frame's collisions.
		updateCamera();
	}
	
	/**
	 * Enemies, projectiles and candies are all passed where this type is expected, so each one
	 * supplies a reaction to touching the player.
	 */
	public interface PlayerCollidable {
		void onCollidePlayer(Player player);
	}
	
	/**
	 * The callback runs only when the two collide rects overlap.
	 */
	private static void playerObjectCollisions(Player player, PlayerCollidable pc, Rect objRect) {
		if (Rect.intersects(player.getCollideRect(), objRect))
			pc.onCollidePlayer(player);
	}
	
	public void removeCandy(int candyIndex) {
		Candy c = candies.get(candyIndex);
		garbage.add(c);
		candies.remove(candyIndex);
		int cSize = candies.size();
		// Shifts the indices of the candies after the removed one; removing index 1 of 4 makes old
		// indices 2 and 3 become 1 and 2.
		for (int i = candyIndex; i < cSize; ++i) {
			candies.get(i).setCandyListIndex(i);
		}
	}
	
	/**
	 * Linear search by id; the first match is removed, and no match leaves the list unchanged.
	 */
	public void removeCandyWithId(int id) {
		int candyIndex = -1;
		int cSize = candies.size();
		for (int i = 0; i < cSize; ++i) {
			if (candies.get(i).getId() == id) {
				candyIndex = i;
				break;
			}
		}
		if (candyIndex != -1)
			removeCandy(candyIndex);
	}
	
	/**
	 * Unlike enemies and candies, removed projectiles are not kept in garbage.
	 */
	public void removeProjectile(int projectileIndex) {
		projectiles.remove(projectileIndex);
		int pSize = projectiles.size();
		for (int i = projectileIndex; i < pSize; ++i) {
			projectiles.get(i).setProjectileListIndex(i);
		}
	}
	
	public void render(GL10 gl) {
		// Drawn before the camera translation, so the background stays fixed on screen.
		background.render(gl);
		// The push and pop confine the camera translation to the world drawing.
		gl.glPushMatrix();
		gl.glTranslatef(camera.x, camera.y, 0);
		
		tileAtlas.render(gl);
		
		for (Projectile p : projectiles) {
			if (isInCameraRect(p))
				p.render(gl);
		}
		
		for (Enemy e : enemies) {
			if (isInCameraRect(e))
				e.render(gl);
		}
		
		for (Candy c : candies) {
			if (isInCameraRect(c))
				c.render(gl);
		}
		
		// Smoke and the player are drawn last, on top and without culling.
		smokeEmitter.render(gl);
		player.render(gl);
		
		gl.glPopMatrix();
	}
	
	public void handleTouches(MotionEvent e) {
		// Any touch starts the level; later touches change nothing here.
		if (!hasStarted)
			hasStarted = true;
	}
	
	public void removeEnemy(int enemyIndex) {
		SoundManager soundManager = SoundManager.getInstance();
		soundManager.playSFX(popSound, 0, 1.0f);
		
		// The smoke is placed at the enemy's position, read before the enemy is removed.
		Vector2 t = enemies.get(enemyIndex).getTranslate();
		smokeEmitter.emitSmokePoofs(t.x, t.y);
		
		garbage.add(enemies.get(enemyIndex));
		enemies.remove(enemyIndex);
		
		int eSize = enemies.size();
		// Decrements the stored indices after the removed position; removing index 2 turns old
		// index 3 into 2, which stays correct only while each index equals its position.
		for (int i = enemyIndex; i < eSize; ++i) {
			Enemy e = enemies.get(i);
			e.setEnemyListIndex(e.getEnemyListIndex() - 1);
		}
	}
	
	/*Tile-to-GameSprite Collision Methods*/
	private void manageSpriteTileCollisions(GameSprite sprite) {
		Rect crect = sprite.getCollideRect();
        /*Calculations for Top Edge*/
        int row1 = (int)(crect.top / Tile.TILE_HEIGHT);
        int column1 = (int)((crect.left + COLLISION_POINTS_OFFSET) / Tile.TILE_WIDTH);
        int row2 = row1;
        int column2 = (int)((crect.right - COLLISION_POINTS_OFFSET) / Tile.TILE_WIDTH);
        if (isTilePresent(row1, column1) || isTilePresent(row2, column2)) {
                sprite.onCollideTile(row1, column1, GameSprite.WALKABLE_TOP);
                sprite.setWalkable(GameSprite.WALKABLE_TOP, false);
        }
        else
                sprite.setWalkable(GameSprite.WALKABLE_TOP, true);

        /*Calculations for Bottom Edge*/
        
        row1 = (int)(crect.bottom / Tile.TILE_HEIGHT);
        column1 = (int)((crect.left + COLLISION_POINTS_OFFSET) / Tile.TILE_WIDTH);
        row2 = row1;
        column2 = (int)((crect.right - COLLISION_POINTS_OFFSET) / Tile.TILE_WIDTH);
        if (isTilePresent(row1, column1) || isTilePresent(row2, column2)) {
                sprite.onCollideTile(row1, column1, GameSprite.WALKABLE_DOWN);
                sprite.setWalkable(GameSprite.WALKABLE_DOWN, false);
        }
        else
                sprite.setWalkable(GameSprite.WALKABLE_DOWN, true);
        
        /*Calculations for Right Edge*/
        row1 = (int)((crect.top + COLLISION_POINTS_OFFSET) / Tile.TILE_HEIGHT);
        // The side edges probe the column holding the edge, at rows taken from top + offset and
        // bottom - offset.
        column1 = (int)(crect.right / Tile.TILE_WIDTH);
        row2 = (int)((crect.bottom - COLLISION_POINTS_OFFSET)/ Tile.TILE_HEIGHT);
        column2 = column1;
        if (isTilePresent(row1, column1) || isTilePresent(row2, column2)) {
                sprite.onCollideTile(row1, column1, GameSprite.WALKABLE_RIGHT);
                sprite.setWalkable(GameSprite.WALKABLE_RIGHT, false);
        }
        else
                sprite.setWalkable(GameSprite.WALKABLE_RIGHT, true);

        /*Calculations for Left Edge*/
        row1 = (int)((crect.top + COLLISION_POINTS_OFFSET) / Tile.TILE_HEIGHT);
        column1 = (int)(crect.left / Tile.TILE_WIDTH);
        row2 = (int)((crect.bottom - COLLISION_POINTS_OFFSET)/ Tile.TILE_HEIGHT);
        column2 = column1;
        if (isTilePresent(row1, column1) || isTilePresent(row2, column2)) {
                sprite.onCollideTile(row1, column1, GameSprite.WALKABLE_LEFT);
                sprite.setWalkable(GameSprite.WALKABLE_LEFT, false);
        }
        else
                sprite.setWalkable(GameSprite.WALKABLE_LEFT, true);
	}
	
	/**
	 * Keeps a sprite inside the level horizontally and at the top. Past the left or right edge,
	 * its translate is set to half its rect width from that edge and that direction is blocked;
	 * only one side is handled per call. Once the rect's top passes the level bottom, so the whole
	 * rect is below the level, onFall is called. The translate is written back even when nothing
	 * changed.
	 */
	public void manageBoundsCollision(FallingSprite sprite) {
		Rect crect = sprite.getCollideRect();
		
		float x = sprite.getTranslate().x;
		float y = sprite.getTranslate().y;
		
		if (crect.left < 0) {
			x = crect.width() * 0.5f;
			sprite.setWalkable(GameSprite.WALKABLE_LEFT, false);
		}
		else if (crect.right > levelWidth) {
			x = levelWidth - (crect.width() * 0.5f);
			sprite.setWalkable(GameSprite.WALKABLE_RIGHT, false);
		}
		if (crect.top < 0) {
			y = crect.height() * 0.5f;
			sprite.setWalkable(GameSprite.WALKABLE_TOP, false);
		}
		else if (crect.top > levelHeight) {
			sprite.onFall();
		}
		sprite.setTranslate(x, y);
	}
	
	private boolean isTilePresent(int row, int col) {
		// The range checks run before the array access, so cells outside the grid count as empty
		// and never throw; the level edges are handled by manageBoundsCollision instead.
		return (row < loader.getTotalRows() && row >= 0 && col >= 0 && col < loader.getTotalColumns() && unwalkable[row][col]);
	}
	
	public void onResume() {
		// Pauses unless the level has ended, then assigns every texture again.
		if (!isGameOver() && !levelComplete)
			setPaused(true);
		assignTextures();
	}
	
	public void onPause() {
		if (!isGameOver() && !levelComplete)
			setPaused(true);
	}
	
	public int getCandiesCollected() {
		return candiesCollected;
	}
	
	public void setCandiesCollected(int candiesCollected) {
		this.candiesCollected = candiesCollected;
		parent.setCandiesCollectedSprite(candiesCollected);
	}
	
	public void setCheckpointCrossed(boolean checkpointCrossed) {
		this.checkpointCrossed = checkpointCrossed;
	}
	
	/**
	 * Copies the current red candy flags, so candies collected after this point are not kept by a
	 * restart from the checkpoint.
	 */
	public void setCheckpointAt(float x, float y) {
		checkpoint.x = x;
		checkpoint.y = y;
		int candiesLength = hasCollectedCandyWithId.length;
		for (int i = 0; i < candiesLength; ++i)
			checkpointHasCollectedCandyWithId[i] = hasCollectedCandyWithId[i];
		checkpointCrossed = true;
	}
	
	public void setGameOver(boolean gameOver) {
		this.gameOver = gameOver;
		if (gameOver)
			parent.showGameOverWindow();
	}
	
	public boolean getGameOver() {
		return gameOver;
	}
	
	/**
	 * On completion, reads the saved level data and keeps the better score and candy count for
	 * this level. It unlocks the next level, whose index is levelNumber because indexes start at
	 * 0. It then sums candies over all levels and unlocks each minigame whose requirement is met;
	 * for example, a total of 25 unlocks one needing 20. The stored flag records only whether this
	 * call unlocked any minigame.
	 */
	public void setLevelComplete(boolean levelComplete) {
		this.levelComplete = levelComplete;
		
		/*Save level results*/
		if (levelComplete) {
			parent.showLevelCompleteWindow();
			GameDataHelper.LevelData[] levels = GameDataHelper.readLevelData();
			int levelIndex = levelNumber - 1;
			
			if (score > levels[levelIndex].highScore)
				levels[levelIndex].highScore = score;
			if (candiesCollected > levels[levelIndex].candiesCollected)
				levels[levelIndex].candiesCollected = candiesCollected;
			
			/*Unlock next level*/
			if (levelNumber < GameDataHelper.NUMBER_OF_LEVELS)
				levels[levelIndex + 1].unlocked = true;
			GameDataHelper.writeLevelData(levels);

			int totalCandiesCollected = 0;
			for (int i = 0; i < GameDataHelper.NUMBER_OF_LEVELS; ++i)
				totalCandiesCollected += levels[i].candiesCollected;
			
			GameDataHelper.MiniGameData[] minigames = GameDataHelper.readMiniGameData();
			boolean unlocked = false;
			for (int i = 0; i < GameDataHelper.NUMBER_OF_MINIGAMES; ++i) {
				if (!minigames[i].unlocked && totalCandiesCollected >= GameDataHelper.MINIGAME_UNLOCK_REQUIREMENTS[i]) {
					minigames[i].unlocked = true;
					unlocked = true;
				}
			}
			
			DataStore.getInstance().getBundle().putBoolean(MINIGAME_UNLOCKED_DATASTORE_KEY, unlocked);
			GameDataHelper.writeMiniGameData(minigames);
		}
	}
	
	public boolean getLevelComplete() {
		return levelComplete;
	}
	
	/*Adds a Projectile without setting its Position*/
	public void addProjectile(Projectile projectile) {
		projectile.setProjectileListIndex(projectiles.size());
		projectiles.add(projectile);
	}
	
	public void start() {
		hasStarted = true;
	}
	
	/**
	 * Pauses first so a restored game resumes paused. Enemy and candy class names are stored so
	 * loadState can rebuild them by reflection; projectiles need no type because loadState always
	 * creates a Projectile.
	 */
	public void saveState(Bundle bundle) {
		if (!isGameOver() && !levelComplete)
			setPaused(true);
		bundle.putBoolean(GAME_OVER_KEY, gameOver);
		bundle.putBoolean(LEVEL_COMPLETE_KEY, levelComplete);
		bundle.putInt(SCORE_KEY, score);
		bundle.putInt(CANDIES_COLLECTED_KEY, candiesCollected);
		
		player.saveState(PLAYER_ID, bundle);
		
		bundle.putInt(ENEMY_LIST_SIZE_KEY, enemies.size());
		int index = 0;
		for (Enemy e : enemies) {
			String indexString = Integer.toString(index);
			bundle.putString(ENEMY_TYPE_KEY + indexString, e.getClass().getName());
			e.saveState(ENEMY_ID + indexString, bundle);
			++index;
		}
		
		bundle.putInt(CANDY_LIST_SIZE_KEY, candies.size());
		index = 0;
		for (Candy c : candies) {
			String indexString = Integer.toString(index);
			bundle.putString(CANDY_TYPE_KEY + indexString, c.getClass().getName());
			c.saveState(CANDY_ID + indexString, bundle);
			++index;
		}
		
		bundle.putInt(PROJECTILE_LIST_SIZE_KEY, projectiles.size());
		index = 0;
		for (Projectile p : projectiles) {
			String indexString = Integer.toString(index);
			p.saveState(PROJECTILE_ID + indexString, bundle);
			++index;
		}
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void loadState(Bundle bundle) {
		if (!isGameOver() && !levelComplete)
			setPaused(true);
		Object[] args = {this};
		
		enemies.clear();
		candies.clear();
		projectiles.clear();
		
		score = bundle.getInt(SCORE_KEY);
		parent.setScoreSprite(score);
		
		setCandiesCollected(bundle.getInt(CANDIES_COLLECTED_KEY));
		
		setLevelComplete(bundle.getBoolean(LEVEL_COMPLETE_KEY));
		
		setGameOver(bundle.getBoolean(GAME_OVER_KEY));
		
		player.loadState(PLAYER_ID, bundle);
		
		int esize = bundle.getInt(ENEMY_LIST_SIZE_KEY);
		for (int i = 0; i < esize; ++i) {
			String indexString = Integer.toString(i);
			try {
				Class classType = Class.forName(bundle.getString(ENEMY_TYPE_KEY + indexString));
				Constructor constructor = classType.getConstructors()[0];
				Enemy e = (Enemy) constructor.newInstance(args);
				e.loadState(ENEMY_ID + indexString, bundle);
				e.setEnemyListIndex(i);
				enemies.add(e);
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
		
		int psize = bundle.getInt(PROJECTILE_LIST_SIZE_KEY);
		for (int i = 0; i < psize; ++i) {
			String indexString = Integer.toString(i);
			Projectile p = new Projectile(this);
			p.loadState(PROJECTILE_ID + indexString, bundle);
			p.setProjectileListIndex(i);
			projectiles.add(p);
		}
		
		int csize = bundle.getInt(CANDY_LIST_SIZE_KEY);
		for (int i = 0; i < csize; ++i) {
			String indexString = Integer.toString(i);
			try {
				Class classType = Class.forName(bundle.getString(CANDY_TYPE_KEY + indexString));
				Constructor constructor = classType.getConstructors()[0];
				Candy c = (Candy) constructor.newInstance(args);
				c.loadState(CANDY_ID + indexString, bundle);
				c.setCandyListIndex(i);
				candies.add(c);
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
		
		updateCamera();
		
		assignTextures();
	}
}

/*
 * Runs a mini game in which objects fall from the top of one of ten columns while a player walks
 * left and right along the ground, steered by touching either half of the screen. Falling objects
 * come from two fixed pools that are reused in ring order. They are tracked in one list, and each
 * object also stores its own position in that list, so every removal must renumber the rest. Each
 * update advances a spawn timer whose interval shortens as the score raises the level, then moves
 * the player and each object and tests each object against the ground and the player. Game state
 * round-trips through a Bundle with per-index keys.
 */
package elvatix.android.games.candyland;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class HammersMiniGame extends MiniGame {
	
	/**
	 * Each 30 points raises the level by one, and the level indexes SPAWN_INTERVALS.
	 */
	public static final int LEVEL_INTERVAL_SCORE = 30;
	/**
	 * Seconds between spawns for levels 0 to 4; shorter intervals mean objects appear more often.
	 */
	public static final double[] SPAWN_INTERVALS = { .75, .6, .5, .4, .3 };
	
	public static final String OBJECTS_SIZE_KEY = "HFObjecstSize";
	public static final String OBJECT_TYPE_KEY = "HFObjectType";
	public static final String OBJECT_ID = "HFObject";
	public static final String SCORE_KEY = "HFScore";
	public static final String LEVEL_KEY = "HFLevel";
	public static final String SPAWN_TIMER = "HFSpawnTimer";
	
	public static final int COLUMNS = 10;
	public static final int TILE_WIDTH = 55;
	public static final int TILE_HEIGHT = 55;
	/**
	 * Width of one spawn column; getXFromColumn places objects at the middle of a column.
	 */
	public static final float COLUMN_WIDTH = SceneManager.SCENE_WIDTH / COLUMNS;
	public static final float COLUMN_WIDTH_BY_2 = COLUMN_WIDTH / 2.0f;
	public static final float SPRITE_SCALE_X = 45.0f;
	public static final float SPRITE_SCALE_Y = 45.0f;
	public static final float SPRITE_SCALE_X_BY_2 = SPRITE_SCALE_X / 2.0f;
	public static final float SPRITE_SCALE_Y_BY_2 = SPRITE_SCALE_Y / 2.0f;
	/**
	 * Chance per spawn that a candy is taken instead of an enemy, so about 15 in 100 spawns are
	 * candies.
	 */
	public static final float CANDY_SPAWN_PROBABILITY = 0.15f;
	/**
	 * Y of the ground surface. Y grows downward, so objects falling from y 0 touch the ground once
	 * the bottom of their collision rect reaches this value.
	 */
	public static final float GROUND_LEVEL = 265.0f;
	/**
	 * Pool sizes: spawns reuse these slots in ring order instead of allocating new objects.
	 */
	public static final int CANDY_STORE_SIZE = 20;
	public static final int ENEMY_STORE_SIZE = 30;
	
	/**
	 * Objects currently falling. Each one's stored list index must equal its position here, since
	 * removal goes by that index.
	 */
	private ArrayList<HammersObject> objects = new ArrayList<HammersObject>();
	private HammersEnemy[] enemyStore;
	private HammersCandy[] candyStore;
	/**
	 * Next pool slot to hand out; it wraps to 0 after the last slot.
	 */
	private int enemyStoreIndex;
	private int candyStoreIndex;
	
	private int score;
	private int level;
	/**
	 * Seconds since the last spawn.
	 */
	private double spawnTimer;
	
	private HammersPlayer player;
	private GraphicObject healthBar;
	private NumberSprite scoreSprite;
	private SmokeEmitter smokeEmitter;
	private UniformSpriteSheet healthSheet;
	
	private GraphicObject background = new GraphicObject();
	private TextureAtlas tileAtlas = new TextureAtlas();
	
	private GameButton controlLeft = new GameButton();
	private GameButton controlRight = new GameButton();
	
	public HammersMiniGame(MiniGameScene s) {
		super(s);
		
		// The halves split at x = 240.
		controlLeft.setHandler(new ControlButtonHandler(HammersPlayer.INPUT_LEFT));
		controlLeft.disableClickSound();
		controlLeft.setTouchRect(0, 0, 240, 320);
		
		controlRight.setHandler(new ControlButtonHandler(HammersPlayer.INPUT_RIGHT));
		controlRight.disableClickSound();
		controlRight.setTouchRect(240, 0, 480, 320);
		
		//pre-allocated arrays and objects
		int i;
		
		enemyStoreIndex = 0;
		
		enemyStore = new HammersEnemy[ENEMY_STORE_SIZE];
		// Pool objects are built once here. HammersObject's constructor reads "ShootSFX" from
		// DataStore, so that resource must already be loaded when this game is constructed.
		for(i = 0; i < ENEMY_STORE_SIZE; i++)
			enemyStore[i] = new HammersEnemy(this);
		
		candyStore = new HammersCandy[CANDY_STORE_SIZE];
		for(i = 0; i < CANDY_STORE_SIZE; i++)
			candyStore[i] = new HammersCandy(this);
		
		smokeEmitter = new SmokeEmitter();
		healthBar = new GraphicObject();
		scoreSprite = new NumberSprite();
	}
	
	@Override
	public void handleTouchInputs(MotionEvent event) {
		controlLeft.handleTouches(event);
		controlRight.handleTouches(event);
	}
	
	/**
	 * Resets a round: a new player at full health, an empty object list, pool cursors at 0, level
	 * 0 and score 0. Used by both init and restart.
	 */
	private void setupGame() {
		setPaused(false);
		setGameOver(false);
		
		//setup stuff
		player = new HammersPlayer(this);
		// Puts the player half a sprite above the ground: 265 - 22.5 = 242.5, so a 45-pixel sprite
		// centred there ends at y 265.
		player.setTranslate(240.0f, GROUND_LEVEL - SPRITE_SCALE_X_BY_2);
		
		objects.clear();
		candyStoreIndex = 0;
		enemyStoreIndex = 0;
		// Level is cleared before setScore(0) so that setScore's cap check lets the level start
		// again from 0.
		level = 0;
		spawnTimer = 0.0;
		setScore(0);
	}
	
	@Override
	public void init() {
		// setupGame must run first, because assignTextures below calls into the player it creates.
		setupGame();
		
		background.setTranslate(240.0f, 160.0f);
		background.setScale(SceneManager.SCENE_WIDTH, SceneManager.SCENE_HEIGHT);
		
		//Setup the tile graphic
		tileAtlas.setTextureName("tiles");
		tileAtlas.setTotalRowsAndColumns(Game.TILESET_ROWS, Game.TILESET_COLUMNS);
		float currentX = 27.0f;
		// TILE_WIDTH / 2 is integer division, so groundY = 265 + 27 = 292 and grassY = 265 - 27 =
		// 238, one tile row on each side of the ground line.
		float groundY = GROUND_LEVEL + TILE_WIDTH / 2;
		float grassY = GROUND_LEVEL - TILE_WIDTH / 2;
		TextureAtlasStaticObject tile;
		
		int i;
		// Nine columns of two tiles each, with centres running from 27 to 8 * 55 + 27 = 467.
		for(i = 0; i < COLUMNS - 1; i++) {
			currentX = i * TILE_WIDTH + 27.0f;
			
			tile = new TextureAtlasStaticObject();
			tile.setQuad(currentX, groundY, TILE_WIDTH, TILE_HEIGHT);
			tile.setTextureAt(3, 1);
			tileAtlas.addObject(tile);
			
			tile = new TextureAtlasStaticObject();
			tile.setQuad(currentX, grassY, TILE_WIDTH, TILE_HEIGHT);
			tile.setTextureAt(2, 1);
			tileAtlas.addObject(tile);
		}
		
		// Buffers are built once, after every tile has been added.
		tileAtlas.buildBuffers();
		
		healthBar.setScale(75.0f, 17.0f);
		healthBar.setTranslate(50.0f, 20.0f);
		
		scoreSprite.setDigitScale(13.0f, 17.0f);
		scoreSprite.setFirstDigitLocation(210.0f, 20.0f);
		
		assignTextures();
	}

	@Override
	public void loadState(Bundle b) {
		player.loadState(b);
		setScore(b.getInt(SCORE_KEY));
		
		int s = b.getInt(OBJECTS_SIZE_KEY);
		int i;

		// Each saved entry takes the next slot from the pool matching its saved class name,
		// restores its fields under its index key, and gets its list position; entries of any
		// other type are skipped.
		for(i = 0 ; i < s; i++) {
			String stringI = Integer.toString(i);
			
			if(b.getString(OBJECT_TYPE_KEY + stringI).compareTo(HammersEnemy.class.getName()) == 0) {
				HammersEnemy e = enemyStore[enemyStoreIndex];
				enemyStoreIndex = (enemyStoreIndex + 1) % ENEMY_STORE_SIZE;
				e.loadState(OBJECT_ID + stringI, b);
				e.setListIndex(objects.size());
				objects.add(e);
			} else if(b.getString(OBJECT_TYPE_KEY + stringI).compareTo(HammersCandy.class.getName()) == 0) {
				HammersCandy c = candyStore[candyStoreIndex];
				candyStoreIndex = (candyStoreIndex + 1) % CANDY_STORE_SIZE;
				c.loadState(OBJECT_ID + stringI, b);
				c.setListIndex(objects.size());
				objects.add(c);
			}
		}
		
		spawnTimer = b.getDouble(SPAWN_TIMER);
	}

	@Override
	public void onPause() { }

	@Override
	public void onResume() {
		// Fetches every texture from DataStore again, the falling objects' textures included.
		assignTextures();
	}
	
	private void assignTextures() {
		// The sheet must be fetched before updateHealthBar, which indexes it by the player's
		// hitpoints.
		healthSheet = (UniformSpriteSheet) DataStore.getInstance().getObject("HealthSheet");
		updateHealthBar();
		background.setTexture((Texture)DataStore.getInstance().getObject(Game.getTimeBasedBackgroundKey()));
		tileAtlas.assignTexture();
		player.assignTextures();
		
		for(HammersObject o : objects)
			o.assignTextures();
	}

	@Override
	public void render(GL10 gl) {
		// Drawn from backdrop to HUD: background, tiles, player, falling objects, smoke, then
		// health bar and score.
		background.render(gl);
		tileAtlas.render(gl);
		player.render(gl);
		
		for(HammersObject o : objects)
			o.render(gl);
		
		smokeEmitter.render(gl);
		healthBar.render(gl);
		scoreSprite.render(gl);
	}

	@Override
	public void saveState(Bundle b) {
		player.saveState(b);

		int s = objects.size();
		b.putInt(OBJECTS_SIZE_KEY, s);
		
		int i;
		for(i = 0; i < s; i++) {
			String stringI = Integer.toString(i);
			
			// The class name is saved so that loadState can pick the matching pool; each key is
			// suffixed with the object's index, so index 2 uses OBJECT_TYPE_KEY + "2".
			b.putString(OBJECT_TYPE_KEY + stringI, objects.get(i).getClass().getName());
			objects.get(i).saveState(OBJECT_ID + stringI, b);
		}

		b.putInt(SCORE_KEY, score);
		b.putInt(LEVEL_KEY, level);
		b.putDouble(SPAWN_TIMER, spawnTimer);
	}

	@Override
	public void update(double frameTime) {
		// A paused or finished game advances nothing, not even the smoke.
		if(isPaused() || isGameOver())
			return;
		
		spawnTimer += frameTime;
		// The timer resets to 0 instead of subtracting the interval, so leftover time is dropped.
		// At level 0 with 0.1 s frames, the sum first passes 0.75 at about 0.8, on the eighth
		// frame.
		if(spawnTimer > SPAWN_INTERVALS[level]) {
			spawnTimer = 0.0;
			spawnObject();
		}
		
		player.update(frameTime);
		
		HammersObject o;
		// objects.size() is read again on each pass because a collision handler can remove an
		// object from the list.
		for(int i=0; i<objects.size(); i++) {
			//update each object and check collisions
			o = objects.get(i);
			o.update(frameTime);
			checkObjectGroundCollisions(o);
			checkObjectPlayerCollisions(o, player);
		}
		
		smokeEmitter.update(frameTime);
	}
	
	private void spawnObject() {
		if(Math.random() < CANDY_SPAWN_PROBABILITY) {
			// The cursor advances after use, so candies come from slots 0 to 19 and then from slot
			// 0 again.
			addSpikeFallObject(candyStore[candyStoreIndex]);
			candyStoreIndex = (candyStoreIndex + 1) % CANDY_STORE_SIZE;
		} else {
			addSpikeFallObject(enemyStore[enemyStoreIndex]);
			enemyStoreIndex = (enemyStoreIndex + 1) % ENEMY_STORE_SIZE;
		}
	}

	private static void checkObjectGroundCollisions(HammersObject o) {
		Rect crect = o.getCollideRect();
		
		if(crect.bottom >= GROUND_LEVEL)
			o.onCollideGround();
	}
	
	private static void checkObjectPlayerCollisions(HammersObject o, HammersPlayer player) {
			if(Rect.intersects(o.getCollideRect(), player.getCollideRect()))
				o.onCollidePlayer(player);
	}
	
	public void addSpikeFallObject(HammersObject o) {
		// The index is taken before add, so it equals the position the object will occupy.
		o.setListIndex(objects.size());
		// Math.random() is below 1, so the column is 0 to 9.
		o.init((int)(Math.random()*COLUMNS));
		objects.add(o);
	}
	
	public void removeSpikeFallObject(int listIndex) {
		// Later entries shift down by one, so every remaining object is renumbered to keep indexes
		// equal to positions.
		objects.remove(listIndex);
		
		int s = objects.size();
		for(int i=0; i<s; i++)
			objects.get(i).setListIndex(i);
	}
	
	public static float getXFromColumn(int column) {
		// Returns the column's centre: column 0 gives half a column width, and each later column
		// adds one full width.
		return  (column * COLUMN_WIDTH) + COLUMN_WIDTH_BY_2;
	}
	
	public void setScore(int score) {
		this.score = score;
		// Level is score / 30, capped at the last interval: score 65 gives level 2 (0.5 s), and
		// score 200 gives 6, capped to 4 (0.3 s). Once the level reaches the cap, this check
		// freezes it until setupGame clears it.
		if(level < (SPAWN_INTERVALS.length - 1))
			level = Math.min(score / LEVEL_INTERVAL_SCORE, SPAWN_INTERVALS.length - 1);
		
		scoreSprite.setNumber(score);
	}
	
	public int getScore() {
		return score;
	}
	
	public void emitSmokePoofs(float x, float y) {
		smokeEmitter.emitSmokePoofs(x, y);
	}
	
	public void updateHealthBar() {
		int hp = player.getHitpoints();
		// Hitpoints are the first index into the health sheet, so each value from 0 to
		// MAX_HITPOINTS shows its own frame.
		healthBar.setTexture(healthSheet.getTextureAt(hp, 0));
	}
	
	/**
	 * Ties one touch region to one player input flag: a press sets the flag and a release clears
	 * it.
	 */
	private class ControlButtonHandler implements GameButton.ButtonHandler {
		private int input;
		
		public ControlButtonHandler(int input) {
			this.input = input;
		}

		@Override
		public void onButtonDown() {
			player.setInput(input, true);
		}
		
		@Override
		public void onButtonUp() {
			player.setInput(input, false);
		}
	}

	@Override
	public void restart() {
		setupGame();
		// The new player has full health, so the bar leaves the game-over frame.
		updateHealthBar();
	}

	@Override
	public void onGameOver() {
		GameDataHelper.MiniGameData[] data = GameDataHelper.readMiniGameData();
		
		// The data is written only when the score beats the stored high score.
		if(data[MiniGameSelectScene.MINIGAME_HAMMERS].highScore < score) {
			data[MiniGameSelectScene.MINIGAME_HAMMERS].highScore = score;
			GameDataHelper.writeMiniGameData(data);
		}
	}
}

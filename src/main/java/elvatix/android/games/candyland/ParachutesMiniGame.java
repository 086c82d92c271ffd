/*
 * Runs a shooting mini game in which candies fall in random columns and a touch-aimed cannon fires
 * projectiles at them. Enemies and projectiles come from fixed pools that are cycled round-robin;
 * the live ones sit in two lists, and each object's list index must match its position so it can
 * be removed by index. Each update spawns enemies on a timer, moves the cannon, enemies and
 * projectiles, takes away chances for enemies that hit the cannon or walk off screen, and scores
 * projectile hits. The score sets the level, which sets spawn rate and fall speed. textures must
 * be assigned before the game is set up, because setting chances reads the health sheet.
 */
package elvatix.android.games.candyland;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class ParachutesMiniGame extends MiniGame {
	
	private static final String LEVEL_KEY = "Level";
	private static final String SCORE_KEY = "Score";
	private static final String ENEMY_SIZE_KEY = "EnemySize";
	private static final String PROJECTILE_SIZE_KEY = "ProjectileSize";
	private static final String SPAWN_TIMER_KEY = "SpawnTimer";
	private static final String CHANCES_KEY = "Chances";
	private static final String CANNON_ID = "Cannon";
	private static final String ENEMY_ID = "Enemy";
	private static final String PROJECTILE_ID = "Projectile";
	
	/**
	 * Not read anywhere in this class.
	 */
	public static final int MAX_CANDIES = 8;
	
	public static final float SPRITE_SCALE_X = 48.0f;
	public static final float SPRITE_SCALE_Y = 48.0f;
	public static final float SPRITE_SCALE_X_BY_2 = SPRITE_SCALE_X * 0.5f;
	public static final float SPRITE_SCALE_Y_BY_2 = SPRITE_SCALE_Y * 0.5f;
	
	public static final float TILE_WIDTH = 55.0f;
	public static final float TILE_HEIGHT = 55.0f;
	
	/**
	 * Y value of the ground surface. Y grows downward here: enemies spawn at y 0 and land once
	 * their collision rect's bottom passes this line.
	 */
	public static final float GROUND_LEVEL = 265.0f;
	
	public static final int NUMBER_OF_COLUMNS = 10;
	
	private GraphicObject background;
	private ParachutesCannon cannon;
	private GraphicObject cannonBase;
	
	/**
	 * Seconds between spawns, indexed by level; level 0 spawns every second and level 5 every half
	 * second.
	 */
	private static final double[] SPAWN_INTERVALS = {
		1.0, 0.9, 0.8, 0.7, 0.6, 0.5 }; 
	
	/**
	 * Enemy maximum fall speed per level, parallel to the spawn intervals, so both arrays must
	 * keep the same length.
	 */
	private static final float[] ENEMY_FALL_SPEEDS = {
		60.0f, 70.0f, 75.0f, 80.0f, 85.0f, 90.0f };
	private double spawnTimer;
	private double spawnInterval;
	
	/**
	 * Points per level: the level is the score divided by this, so a score of 25 is level 2.
	 */
	private static final int LEVEL_CHANGE_INCREMENT = 10;
	private static final int MAX_CHANCES = 5;
	
	private float enemyFallSpeed;
	private int level;
	private int score;
	private int chances;
	
	/**
	 * Fixed pool of enemies reused in turn; the index points at the next one to hand out and wraps
	 * after the last.
	 */
	private ParachutesEnemy[] enemyStore;
	private int enemyStoreIndex;
	/**
	 * Fixed pool of projectiles, handed out in turn the same way as the enemy pool.
	 */
	private ParachutesProjectile[] projectileStore;
	private int projectileStoreIndex;
	/**
	 * Live enemies; each one's list index equals its position here.
	 */
	private ArrayList<ParachutesEnemy> enemies;
	private ArrayList<ParachutesProjectile> projectiles;
	
	private GraphicObject healthBar;
	private NumberSprite scoreSprite;
	private TextureAtlas tileAtlas;
	
	private int popSound;
	
	private Vector2 aim;
	private Vector2 temp;
	
	private UniformSpriteSheet healthSheet;
	
	private SmokeEmitter smokeEmitter;
	
	private static final int ENEMY_STORE_SIZE = 25;
	private static final int MAX_PROJECTILES = 20;

	public ParachutesMiniGame(MiniGameScene scene) {
		super(scene);
		background = new GraphicObject();
		cannon = new ParachutesCannon(this);
		cannonBase = new GraphicObject();
		aim = new Vector2();
		temp = new Vector2();
		enemyStore = new ParachutesEnemy[ENEMY_STORE_SIZE];

		// Builds the whole pool up front; update only takes objects from it.
		for (int i = 0; i < ENEMY_STORE_SIZE; i++) {
			enemyStore[i] = new ParachutesEnemy();
			
			// set a random texture for it
			int t = (int) Math.round(Math.random() * 2.0);
			enemyStore[i].setTextureType(t); 
		}
		
		projectileStore = new ParachutesProjectile[MAX_PROJECTILES];
		for (int i = 0; i < MAX_PROJECTILES; i++)
			projectileStore[i] = new ParachutesProjectile();
		
		healthBar = new GraphicObject();
		enemies = new ArrayList<ParachutesEnemy>(ENEMY_STORE_SIZE);
		projectiles = new ArrayList<ParachutesProjectile>(MAX_PROJECTILES);
		scoreSprite = new NumberSprite();
		tileAtlas = new TextureAtlas();
		smokeEmitter = new SmokeEmitter();

		DataStore d = DataStore.getInstance();
		popSound  = (Integer) d.getObject("PopSFX");
	}

	@Override
	public void handleTouchInputs(MotionEvent e) {
		int action = e.getAction();
		switch(action & MotionEvent.ACTION_MASK) {
		// No break, so a press falls through and aims and shoots just like a drag.
		case MotionEvent.ACTION_DOWN: {
		}
		case MotionEvent.ACTION_MOVE: {
			SceneManager s = SceneManager.getInstance();
			temp.x = s.convertXtoGL(e.getX());
			temp.y = s.convertYtoGL(e.getY());
			
			// The aim vector runs from the cannon to the touch point in GL coordinates, and its
			// angle sets the barrel rotation.
			Vector2.subtract(temp, cannon.getTranslate(), aim);
			cannon.shoot(aim);
			
			// determine the angle of shooting
			cannon.setRotate(aim.getAngle());
			break;
		}
		}
	}

	@Override
	public void init() {
		background.setScale(SceneManager.SCENE_WIDTH, SceneManager.SCENE_HEIGHT);
		// Places the background at (240, 160); its scale is the full scene size.
		background.setTranslate(240, 160);
		
		healthBar.setScale(75.0f, 17.0f);
		healthBar.setTranslate(50.0f, 20.0f);
		
		cannonBase.setTranslate(cannon.getTranslate());
		cannonBase.setScale(cannon.getScale());
		
		tileAtlas.setTextureName("tiles");
		tileAtlas.setTotalRowsAndColumns(Game.TILESET_ROWS, Game.TILESET_COLUMNS);
		
		float twby2 = TILE_WIDTH * 0.5f;
		float thby2 = TILE_HEIGHT * 0.5f;
		
		// Lays nine tile columns 55 wide; column i is centred at i * 55 + 27.5, so column 0 is at
		// 27.5 and column 8 at 467.5. Each column has one tile centred at 292.5 and one at 237.5,
		// either side of the ground line.
		for (int i = 0; i < 9; i++) {
			float x = i * TILE_WIDTH + twby2;
			
			// top tile
			TextureAtlasStaticObject t = new TextureAtlasStaticObject();
			t.setQuad(x, GROUND_LEVEL + thby2, TILE_WIDTH, TILE_HEIGHT);
			t.setTextureAt(3, 1);
			tileAtlas.addObject(t);
			
			// bottom tile
			TextureAtlasStaticObject tb = new TextureAtlasStaticObject();
			tb.setQuad(x, GROUND_LEVEL - thby2, TILE_WIDTH, TILE_HEIGHT);
			tb.setTextureAt(2, 1);
			tileAtlas.addObject(tb);
		}
		
		// Called once, after every tile has been added.
		tileAtlas.buildBuffers();
		
		// Must run before setupGame, because setChances reads the health sheet that assignTextures
		// loads.
		assignTextures();
		setupGame();
		
		scoreSprite.setDigitScale(13, 17);
		scoreSprite.setFirstDigitLocation(210, 20);
	}
	
	private void setScore(int s) {
		this.score = s;
		scoreSprite.setNumber(s);
		// Each point can change the level; from score 60 on, the level would be 6 or more, and
		// setLevel ignores it, so the game stays at level 5.
		setLevel(score / LEVEL_CHANGE_INCREMENT);
	}
	
	private void setLevel(int l) {
		// Levels past the last table entry are ignored, which leaves the level, interval and fall
		// speed unchanged.
		if (l < SPAWN_INTERVALS.length) {
			this.level = l;
			spawnInterval = SPAWN_INTERVALS[l];
			enemyFallSpeed = ENEMY_FALL_SPEEDS[l];
		}
	}
	
	private void setupGame() {
		setPaused(false);
		setGameOver(false);
		
		// Remove all the enemies and projectiles
		enemies.clear();
		projectiles.clear();
		spawnTimer = 0;
		
		setLevel(0);
		setScore(0);
		setChances(MAX_CHANCES);
		cannon.init();
	}
	
	private void spawnEnemy() {
		// Takes the next pooled enemy and resets it; its list index is set before the add, so it
		// equals its position in the list.
		ParachutesEnemy item = enemyStore[enemyStoreIndex];
		enemyStoreIndex = (enemyStoreIndex + 1) % ENEMY_STORE_SIZE;

		item.init();
		item.setListIndex(enemies.size());
		item.setMaxSpeed(enemyFallSpeed);

		// Rounding a value in 0 to 9 gives columns 0 to 9, with the two end columns half as likely
		// as the others. Columns 5 to 9 walk left and 0 to 4 walk right.
		int c = (int) Math.round(Math.random() * (NUMBER_OF_COLUMNS - 1));
		// 50% chance of each direction
		if (c > 4)
			item.setDirection(ParachutesEnemy.DIRECTION_LEFT);
		else item.setDirection(ParachutesEnemy.DIRECTION_RIGHT);
		// Centres the enemy in its 48-wide column at the top; column 3 gives x = 3 * 48 + 24 =
		// 168.
		item.setTranslate(c * SPRITE_SCALE_X + SPRITE_SCALE_X_BY_2, 0.0f);
		enemies.add(item);
	}

	@Override
	public void saveState(Bundle b) {
		b.putInt(SCORE_KEY, score);
		b.putInt(LEVEL_KEY, level);
		b.putDouble(SPAWN_TIMER_KEY, spawnTimer);
		b.putInt(CHANCES_KEY, chances);
		cannon.saveState(CANNON_ID, b);
		
		// Each enemy is stored under the prefix "Enemy" plus its list position, so "Enemy0" is the
		// first; loadState rebuilds the keys from the saved count the same way.
		int es = enemies.size();
		b.putInt(ENEMY_SIZE_KEY, es);
		for (int i = 0; i < es; i++) {
			String iString = Integer.toString(i);
			enemies.get(i).saveState(ENEMY_ID + iString, b);
		}
		
		int ps = projectiles.size();
		b.putInt(PROJECTILE_SIZE_KEY, ps);
		for (int i = 0; i < ps; i++) {
			String iString = Integer.toString(i);
			projectiles.get(i).saveState(PROJECTILE_ID + iString, b);
		}
	}

	@Override
	public void loadState(Bundle b) {
		setScore(b.getInt(SCORE_KEY));
		// Runs after setScore, so the saved level replaces the one derived from the score.
		setLevel(b.getInt(LEVEL_KEY));
		spawnTimer = b.getDouble(SPAWN_TIMER_KEY);
		setChances(b.getInt(CHANCES_KEY));
		cannon.loadState(CANNON_ID, b);
		
		// Restored objects come from the pools in turn and get list indices 0, 1, 2 in the saved
		// order.
		int ps = b.getInt(PROJECTILE_SIZE_KEY);
		for (int i = 0; i < ps; i++) {
			String iString = Integer.toString(i);
			ParachutesProjectile p = projectileStore[projectileStoreIndex];
			projectileStoreIndex = (projectileStoreIndex + 1) % MAX_PROJECTILES;
			p.loadState(PROJECTILE_ID + iString, b);
			p.setListIndex(i);
			projectiles.add(p);
			
		}
		
		int es = b.getInt(ENEMY_SIZE_KEY);
		for (int i = 0; i < es; i++) {
			String iString = Integer.toString(i);
			ParachutesEnemy e = enemyStore[enemyStoreIndex];
			enemyStoreIndex = (enemyStoreIndex + 1) % ENEMY_STORE_SIZE;
			e.loadState(ENEMY_ID + iString, b);
			e.setListIndex(i);
			enemies.add(e);
		}
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
		// Textures are assigned again on resume, as in init.
		assignTextures();
	}
	
	private void assignTextures() {
		DataStore d = DataStore.getInstance();
		background.setTexture((Texture) d.getObject(Game.getTimeBasedBackgroundKey()));
		tileAtlas.assignTexture();
		
		// Covers every pooled object, live or not, so any object spawned later already has its
		// texture.
		for (ParachutesProjectile p: projectileStore)
			p.assignTextures();
		cannon.assignTextures();
		for (ParachutesEnemy e: enemyStore)
			e.assignTextures();
		
		healthSheet = (UniformSpriteSheet) d.getObject("HealthSheet");
		UniformSpriteSheet s = (UniformSpriteSheet) 
			d.getObject("ObjectsSheet");
		cannonBase.setTexture(s.getTextureAt(7, 1));
	}
	
	public void setChances(int c) {
		this.chances = c;
		// The chance count also picks the column of the health sheet, so c must stay within that
		// sheet's columns. Reaching zero ends the game.
		healthBar.setTexture(healthSheet.getTextureAt(c, 0));
		if (c == 0)
			setGameOver(true);
	}

	@Override
	public void render(GL10 gl) {
		// Draw order sets layering: projectiles go under the ground tiles, enemies over them, and
		// the health bar and score go on top.
		background.render(gl);
		
		for (ParachutesProjectile p: projectiles)
			p.render(gl);
		tileAtlas.render(gl);
		for (ParachutesEnemy e: enemies)
			e.render(gl);
		cannon.render(gl);
		cannonBase.render(gl);
		smokeEmitter.render(gl);
		
		healthBar.render(gl);
		scoreSprite.render(gl);
	}

	@Override
	public void update(double seconds) {
		if (isGameOver() || isPaused())
			return;
		
		spawnTimer += seconds;
		// The timer restarts at zero, not at the overshoot. With a 0.5 second interval and 0.3
		// second frames, a spawn happens at 0.6 seconds and the extra 0.1 is dropped.
		if (spawnTimer > spawnInterval) {
			spawnEnemy();
			spawnTimer = 0;
		}
		
		cannon.update(seconds);
		Rect crect = cannon.getRect();
		
		// The last chance lost ends the game, and no enemy after it costs another.
		for (int i = 0; i < enemies.size() && !isGameOver(); i++) {
			ParachutesEnemy e = enemies.get(i);
			e.update(seconds);
			
			if (e.getCurrentState() == ParachutesEnemy.STATE_FALLING) {
				// check to see if it hits the ground
				if (e.getCollideRect().bottom > GROUND_LEVEL) {
					// put the enemy on the ground and set him to walking
					Vector2 t = e.getTranslate();
					e.setTranslate(t.x, GROUND_LEVEL - SPRITE_SCALE_Y_BY_2);
					e.setCurrentState(ParachutesEnemy.STATE_ESCAPING);
				} else if (Rect.intersects(crect, e.getCollideRect())) {
					Vector2 t = e.getTranslate();
					removeEnemy(e.getListIndex());
					setChances(chances - 1);
					smokeEmitter.emitSmokePoofs(t.x, t.y);
				}
			} else {
				// check and see if he's off the screen
				Rect ec = e.getCollideRect();
				// An escaping enemy costs a chance once its rect is wholly past the left or right
				// edge of the scene.
				if (ec.left > SceneManager.SCENE_WIDTH || ec.right < 0) {
					setChances(chances - 1);
					removeEnemy(e.getListIndex());
				}
			}
		}
		
		for (int i = 0; i < projectiles.size(); i++) {
			ParachutesProjectile p = projectiles.get(i);
			p.update(seconds);
			
			Rect pcr = p.getCollideRect();
			// A projectile whose rect is wholly outside any edge of the scene is dropped.
			if (pcr.left > SceneManager.SCENE_WIDTH || pcr.right < 0 ||
				pcr.top > SceneManager.SCENE_HEIGHT || pcr.bottom < 0)
					removeProjectile(p.getListIndex());
		}
		
		checkEnemyProjectileCollisions();
		
		smokeEmitter.update(seconds);
	}
	
	private void removeProjectile(int index) {
		projectiles.remove(index);
		int s = projectiles.size();
		// Entries after the removed one shift down by one, so their list indices are rewritten to
		// keep index and position equal.
		for (int i = index; i < s; i++)
			projectiles.get(i).setListIndex(i);
	}
	
	private void checkEnemyProjectileCollisions() {
		for (int i = 0; i < projectiles.size(); i++) {
			ParachutesProjectile p = projectiles.get(i);
			Rect pcr = p.getCollideRect();
			
			for (int j = 0; j < enemies.size(); j++) {
				ParachutesEnemy e = enemies.get(j);
				// On a hit, the enemy and projectile are both removed and the score goes up by
				// one. The break moves on to the next projectile, so one projectile removes at
				// most one enemy.
				if (Rect.intersects(pcr, e.getCollideRect())) {
					Vector2 t = e.getTranslate();
					smokeEmitter.emitSmokePoofs(t.x, t.y);
					removeProjectile(p.getListIndex());
					removeEnemy(e.getListIndex());
					setScore(score + 1);
					break;
				}
			}
		}
	}
	
	private void removeEnemy(int index) {
		enemies.remove(index);
		int s = enemies.size();
		for (int i = index; i < s; i++)
			enemies.get(i).setListIndex(i);
		// Every enemy removal plays the pop sound, whether it was shot, hit the cannon or walked
		// off.
		SoundManager.getInstance().playSFX(popSound, 0, 1.0f);
	}
	
	/**
	 * Takes the next pooled projectile, launches it from the cannon's position along the given
	 * direction and appends it with a matching list index.
	 */
	public void spawnProjectile(Vector2 direction) {
		// spawn a projectile and add it to the list.
		ParachutesProjectile p = projectileStore[projectileStoreIndex];
		projectileStoreIndex = (projectileStoreIndex + 1) % MAX_PROJECTILES;
		p.init(direction);
		p.setTranslate(cannon.getTranslate());
		p.setListIndex(projectiles.size());
		projectiles.add(p);
	}

	@Override
	public void restart() {
		setupGame();
	}
	
	@Override
	public void onGameOver() {
		// read game data
		GameDataHelper.MiniGameData[] data = GameDataHelper.readMiniGameData();
		// The stored high score is rewritten only when this score beats it; a tie writes nothing.
		if (data[MiniGameSelectScene.MINIGAME_PARACHUTES].highScore < score) {
			data[MiniGameSelectScene.MINIGAME_PARACHUTES].highScore = score;
			GameDataHelper.writeMiniGameData(data);
		}
	}
}

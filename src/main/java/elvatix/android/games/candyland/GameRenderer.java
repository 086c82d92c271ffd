package elvatix.android.games.candyland;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The <code>GameRenderer</code> class is used by the surface view to render the game.
 * This class handles texture loading, scene management, and rendering calls
 * originating from the <code>Activity</code>.
 */
public class GameRenderer implements GLSurfaceView.Renderer 
{	
	// Datastore keys
	public static final String TEXTURE_KEY_BACKGROUND_DAY = "DayBackgroundKey";
	public static final String TEXTURE_KEY_BACKGROUND_NIGHT = "NightBackgroundKey";
	public static final String TEXTURE_KEY_BACKGROUND_EVENING = "EveningBackgroundKey";
	public static final String TEXTURE_KEY_BACKGROUND_MINIGAME_SELECT = "MinigameSelectBackgroundKey";
	public static final String TEXTURE_KEY_GREEN_CANDY = "GreenCandyTexture";
	public static final String TEXTURE_KEY_BACKGROUND_TITLE = "TitleBackgroundKey";
	public static final String TEXTURE_KEY_HEART = "HeartTexture";
	
	public static final String SPRITE_SHEET_KEY_NUMBERS = "NumberSheet";
	public static final String SPRITE_SHEET_KEY_BUTTONS = "ButtonSheet";
	public static final String SPRITE_SHEET_KEY_OBJECTS = "ObjectsSheet";
	public static final String SPRITE_SHEET_KEY_HEALTH_BAR = "HealthSheet";
	public static final String SPRITE_SHEET_KEY_WINDOWS = "WindowSheet";
	public static final String SPRITE_SHEET_KEY_MENU_BUTTONS = "MenuButtonSheet";
	public static final String SPRITE_SHEET_KEY_MINIGAME_ICONS = "MiniGameIconsSheet";
	
	// Supported extensions
	private static boolean supportsVBO = false;
	private static boolean supportsDrawTexture = false;
	
	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Static                                                                                        //
	///////////////////////////////////////////////////////////////////////////////////////////////////
	public static boolean getSupportsVBO() { return supportsVBO; }
	public static boolean getSupportsDrawTexture() { return supportsDrawTexture; }
	
	/**
	 * Builds a sheet from the named bitmap with the given rows, columns and index, and stores it
	 * under key in the DataStore.
	 */
	private static void addUniformSpriteSheet(String key, String rawKey, int rows, int columns, int index)
	{
		UniformSpriteSheet sheet = new UniformSpriteSheet();
		sheet.construct(ResourceManager.getInstance().getBitmap(rawKey), rows, columns, index);
		DataStore.getInstance().addObject(key, sheet);
	}
	
	private static void addUniformSpriteSheet(String key, String rawKey, int rows, int columns)
	{
		UniformSpriteSheet sheet = new UniformSpriteSheet();
		sheet.construct(ResourceManager.getInstance().getBitmap(rawKey), rows, columns);
		DataStore.getInstance().addObject(key, sheet);
	}
	
	/**
	 * Must run on the GL thread with a live context. The ResourceManager uses the given GL only
	 * until releaseGL().
	 */
	private void loadTextures(GL10 gl10)
	{
		ResourceManager rm = ResourceManager.getInstance();
		DataStore ds = DataStore.getInstance();
		
		// Inform the RM which GL to use
		rm.setGL(gl10);
	
		// Load the textures
		ds.addObject(TEXTURE_KEY_BACKGROUND_TITLE, rm.getTexture("background_title.png"));
		ds.addObject(TEXTURE_KEY_BACKGROUND_DAY, rm.getTexture("background.png"));
		ds.addObject(TEXTURE_KEY_BACKGROUND_NIGHT, rm.getTexture("background_night.png"));
		ds.addObject(TEXTURE_KEY_BACKGROUND_EVENING, rm.getTexture("background_evening.png"));
		ds.addObject(TEXTURE_KEY_BACKGROUND_MINIGAME_SELECT, rm.getTexture("background_minigame_select.png"));
		ds.addObject(TEXTURE_KEY_GREEN_CANDY, rm.getTexture("green_candy.png"));
		ds.addObject(TEXTURE_KEY_HEART, rm.getTexture("heart.png"));
		ds.addObject("tiles", rm.getTexture("tiles.png"));
		
		// Use the RM to load all of the sprite sheets
		
		addUniformSpriteSheet(SPRITE_SHEET_KEY_BUTTONS, "buttons.png", 3, 2);
		addUniformSpriteSheet(SPRITE_SHEET_KEY_NUMBERS, "numbers.png", 1, 12);
		// Number sprites take the digits of this surface, not those of an earlier one.
		NumberSprite.setNumberSheet((UniformSpriteSheet) ds.getObject(SPRITE_SHEET_KEY_NUMBERS));
		addUniformSpriteSheet(SPRITE_SHEET_KEY_OBJECTS, "objects.png", 10, 4, 37);
		addUniformSpriteSheet(SPRITE_SHEET_KEY_HEALTH_BAR, "health_bar.png", 6, 1);
		addUniformSpriteSheet(SPRITE_SHEET_KEY_WINDOWS, "windows.png", 3, 5, 12);
		addUniformSpriteSheet(SPRITE_SHEET_KEY_MENU_BUTTONS, "menu_buttons.png", 10, 2);
		addUniformSpriteSheet(SPRITE_SHEET_KEY_MINIGAME_ICONS, "minigame_icons.png", 1, 5);
		
		rm.releaseGL();
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////
	// GLSurfaceView.Renderer                                                                        //
	///////////////////////////////////////////////////////////////////////////////////////////////////
	public void onDrawFrame(GL10 gl10) 
	{	
		// Be sure to use the SceneManager's lock while rendering
		// this ensures that the SceneManager doesn't try 
		// and switch scenes in the middle of rendering
		
		gl10.glLoadIdentity();
		
		// Scene changes that synchronize on the same SceneManager instance cannot interleave with
		// rendering a frame.
		synchronized(SceneManager.getInstance())
		{
			SceneManager.getInstance().renderScene(gl10);
		}
	}
	
	public void onSurfaceChanged(GL10 gl10, int width, int height)
	{
		Log.d("GameRenderer", "GLSurface changed: " + Integer.toString(width) + " " + Integer.toString(height));
		
		SceneManager sm = SceneManager.getInstance();
		
		// The SceneManager gets the real pixel size, which its touch conversions depend on.
		sm.initialize(width, height);
		
		// Setup the viewport
		gl10.glViewport(0, 0, width, height);
		
		gl10.glMatrixMode(GL10.GL_PROJECTION);
			gl10.glLoadIdentity();
			
			// The drawing space is a fixed 480x320 with the origin at the top left and y pointing
			// down, stretched over the whole viewport whatever the device size.
			GLU.gluOrtho2D(gl10, 0.0f, SceneManager.SCENE_WIDTH, SceneManager.SCENE_HEIGHT, 0);
			
		gl10.glMatrixMode(GL10.GL_MODELVIEW);
			gl10.glLoadIdentity();
	}
	
	@SuppressWarnings("deprecation")
	public void onSurfaceCreated(GL10 gl10, EGLConfig config)
	{
		String extensions = gl10.glGetString(GL10.GL_EXTENSIONS);
		
		// Check the extensions
		supportsVBO = extensions.contains("vertex_buffer_object");
		supportsDrawTexture = extensions.contains("draw_texture");
		
		Log.d("GameRenderer", extensions);
		Log.d("GameRenderer", "GL Created");
		
		// Make the background black
		gl10.glClearColor(0, 0, 0, 1);
		
		// Enable states
		gl10.glEnable(GL10.GL_TEXTURE_2D);
		gl10.glEnable(GL10.GL_ALPHA_TEST);
		// Fragments with zero alpha are discarded.
		gl10.glAlphaFunc(GL10.GL_GREATER, 0);
		gl10.glEnable(GL10.GL_BLEND);
		// GL_ONE with GL_ONE_MINUS_SRC_ALPHA blends textures whose colours are already multiplied
		// by their alpha.
		gl10.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl10.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		
		gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// Initialize the buffers
		GraphicObject.initializeBuffers();
		
		// Setup texture stuff when the GLSurface is created
		loadTextures(gl10);
		
		// We do not want to replace scenes if we scheduled a restore (i.e. we lost the GLES context)
		Log.d("GameRenderer", Integer.toString(Thread.activeCount()));
		
		// Precedence: a scheduled restore wins, then a resume after a pause, and only otherwise a
		// new main scene.
		if(SceneManager.getInstance().isRestoreScheduled())
		{
			SceneManager.getInstance().loadState();
		}
		else if(SceneManager.getInstance().getWasPaused())
		{
			Log.d("GameRenderer", "Resuming");
			SceneManager.getInstance().onResume();
		}
		else
		{
			Log.d("GameRenderer", "Creating new main scene");
			SceneManager.getInstance().replaceScene(new MainScene());
		}

	}
}

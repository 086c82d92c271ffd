package elvatix.android.games.candyland;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**Class used to abstract away input related functions relating to touches, key-presses and accelerometer readings
 * 
 * The class is implemented as a singleton for global access. The class accepts an instance of TouchHandler, KeyHandler or AccelerometerHandler to perform actions
 * */
public class InputManager implements SensorEventListener {
	
	/**TouchHandler is an interface used to handle touch-screen inputs
	 * 
	 * @see {@link android.view.View#onTouchEvent(android.view.MotionEvent) View.onTouchEvent()}
	 * */
	public interface TouchHandler {
		void onTouchEvent(MotionEvent event);
	}
	
	/**KeyHandler is an interface used to handle hardware key-presses
	 * 
	 * @see {@link Activity#onKeyDown(int, KeyEvent) Activity.onKeyDown()}
	 * @see {@link Activity#onKeyUp(int, KeyEvent) Activity.onKeyUp()}
	 * */
	public interface KeyHandler {
		boolean onKeyDown(int keyCode, KeyEvent event);
		boolean onKeyUp(int keyCode, KeyEvent event);
	}
	
	/**AccelerometerHandler is an interface to handle accelerometer changes
	 * 
	 * @see SensorEventListener
	 * */
	public interface AccelerometerHandler {
		void onChanged(SensorEvent event);
	}
	
	/**
	 * Created on first getInstance.
	 */
	private static InputManager manager = null;
	
	private TouchHandler touchHandler = null;
	private KeyHandler keyHandler = null;
	private AccelerometerHandler accelerometerHandler = null;
	
	private SensorManager sensorManager = null;
	private Sensor accelerometer = null;
	
	/**Get instance of InputManager singleton
	 * 
	 * @return Instance of InputManager
	 * */
	public static InputManager getInstance() {
		if(manager == null)
			manager = new InputManager();
		
		return manager;
	}
	
	/**Call manager to destroy the class' instance.
	 * The instance is automatically created when invoking getInstance()
	 * */
	public static void releaseInstance() {
		// Only the key and touch handlers are cleared here. The next getInstance builds a fresh
		// instance.
		if(manager != null) {
			manager.releaseKeyHandler();
			manager.releaseTouchHandler();
		}
		manager = null;
	}
	
	/**Instructs the input manager to query system resources for accelerometer data
	 * */
	public void initializeAccelerometer() {
		// Requires ResourceManager's application context to be set. Without an accelerometer,
		// enable and disable do nothing.
		sensorManager = (SensorManager)ResourceManager.getInstance().getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}
	
	/**Method to set the accelerometer listener
	 * 
	 * @see SensorEventListener
	 * */
	public void enableAccelerometer() {
		if(sensorManager != null && accelerometer != null)
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
	}
	
	/**Remove current accelerometer listener
	 * 
	 * @see SensorManager
	 * */
	public void disableAccelerometer() {
		if(sensorManager != null && accelerometer != null)
			sensorManager.unregisterListener(this);
	}
	
	/**Release the sensor resource variables, disabling accelerometer measurements
	 * @see Sensor
	 * @see SensorManager
	 * */
	public void releaseAccelerometer() {
		// Call disableAccelerometer first, since once these are null it can no longer unregister.
		sensorManager = null;
		accelerometer = null;
	}
	
	/**Pass touch data onto current touch handler
	 * 
	 * @param event Touch event data
	 * */
	public void onTouchEvent(MotionEvent event) {
		if(touchHandler != null)
			touchHandler.onTouchEvent(event);
	}
	
	/**Pass key-down event to current KeyHandler
	 * 
	 * @param keyCode Physical key code
	 * @param event Key event data
	 * */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false when no handler is set, leaving the key unhandled.
		boolean value = false;
		if(keyHandler != null)
			value = keyHandler.onKeyDown(keyCode, event);
		
		return value;
	}
	
	/**Pass key-up event to current KeyHandler 
	 * 
	 * @param keyCode Physical key code
	 * @param event Key event data
	 * */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean value = false;
		if(keyHandler != null)
			value = keyHandler.onKeyUp(keyCode, event);
		
		return value;
	}
	
	/**Set touch handler object. Overwrites the current handler
	 * 
	 * @param handler Handler object
	 * */
	public void setTouchHandler(InputManager.TouchHandler handler) {
		touchHandler = handler;
	}
	
	/**Set keyboard/keyevent handler object.  Overwrites the current handler
	 * 
	 * @param handler Handler object
	 * */
	public void setKeyHandler(InputManager.KeyHandler handler) {
		keyHandler = handler;
	}
	
	/**Set accelerometer handler object.  Overwrites the current handler
	 * 
	 * @param handler Handler object
	 * */
	public void setAccelerometerHandler(InputManager.AccelerometerHandler handler) {
		accelerometerHandler = handler;
	}
	
	/**Destroy current touch handler, disabling touch events */
	public void releaseTouchHandler() {
		touchHandler = null;
	}
	
	/**Destroy current accelerometer handler */
	public void releaseAccelerometerHandler() {
		accelerometerHandler = null;
	}

	/**Destroy current key handler, disabling key events */
	public void releaseKeyHandler() {
		keyHandler = null;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) { }

	@Override
	public void onSensorChanged(SensorEvent event) {
		//call handler
		if(accelerometerHandler != null) {
			// Locks on the SceneManager instance so the handler never runs at the same time as
			// code holding that lock.
			synchronized (SceneManager.getInstance()) {
				accelerometerHandler.onChanged(event);
			}
		}
	}
}

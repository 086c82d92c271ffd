/*
 * The single activity: it makes the window full screen, measures the screen in density-independent
 * units for the scene manager, and stacks the game view under a layout where a banner ad is
 * attached or removed. Game code asks for the banner through the scene manager's handler, whose
 * messages reach setAdViewVisible on the main thread. Lifecycle calls go to the game view and to
 * the data, sound and scene singletons. Those singletons are saved with the instance state and
 * released when the activity is destroyed.
 */
package elvatix.android.games.candyland;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * This class is the main Activity that the application is based on.
 */

public class GameActivity extends Activity {
	private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	
	/**
	 * Carries show and hide requests for the banner. Because it is created in onCreate on the main
	 * thread, each message is delivered there, where view changes are allowed. Messages should
	 * hold the boolean AdVisible, and a missing key reads as false.
	 */
	public static class AdHandler extends Handler {
		private GameActivity parent;
		
		public void setParent(GameActivity parent) { this.parent = parent; }
		
		@Override
		public void handleMessage(Message message)
		{
			Bundle data = message.getData();
			boolean visible = data.getBoolean("AdVisible");
			
			parent.setAdViewVisible(visible);
		}
	}
	
	private AdView adView;
	private GameView view;
	private FrameLayout gameContentFrame;
	private RelativeLayout adLayout;
	
	private AdHandler adHandler;
	
	private boolean adVisible;
	private boolean adLoaded;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d("GameActivity", "Creating...");
		
		// get rid of title and set full screen
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		
		// set exception handler
		final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				// Uncaught exceptions on any thread are printed, then handed on to the handler
				// that was in place before, which ends the app.
				ex.printStackTrace();
				if (previousHandler != null)
					previousHandler.uncaughtException(thread, ex);
			}
		});
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// Pixels divided by density give density-independent units, rounded up; 1080 pixels at
		// density 2.625 is 411.43, reported as 412.
		float w = (float) Math.ceil(metrics.widthPixels/metrics.density);
		float h = (float) Math.ceil(metrics.heightPixels/metrics.density);
		
		SceneManager.getInstance().setScreenSize(w, h);
		adHandler = new AdHandler();
		adHandler.setParent(this);
		SceneManager.getInstance().setHandler(adHandler);
		
		// A recreated activity gets its data and sound settings back, and the scene is restored
		// once the new GL surface has loaded the textures.
		if (savedInstanceState != null) {
			DataStore.getInstance().loadState(savedInstanceState);
			SoundManager.getInstance().loadState(savedInstanceState);
			SceneManager.getInstance().scheduleRestore(savedInstanceState);
		}
		
		makeGameContentView();
		AppRater.appLaunched(this);
	}
	
	@Override
	public void onBackPressed()
	{
		// The scene manager gets the back key first, and only an unhandled press falls through to
		// the default behaviour, which finishes the activity.
		boolean handled = SceneManager.getInstance().handleBackButton();
		if (!handled) {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// The game view is paused and resumed together with the activity so its rendering follows
		// the lifecycle.
		view.onPause();
		Log.d("GameActivity", "Paused...");
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		view.onResume();
		Log.d("GameActivity", "Resuming...");
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		Log.d("GameActivity", "Saving Instance...");
		super.onSaveInstanceState(outState);
		DataStore.getInstance().saveState(outState);
		SoundManager.getInstance().saveState(outState);
		// Three singletons write into the same bundle that onCreate reads back when the activity
		// is recreated.
		SceneManager.getInstance().saveState(outState);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		Log.d("GameActivity", "Restoring Instance...");
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	private void makeGameContentView()
	{
		gameContentFrame = new FrameLayout(this);
		FrameLayout.LayoutParams frameLayoutParams = 
				new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		gameContentFrame.setLayoutParams(frameLayoutParams);
		
		view = new GameView(this);
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		// The ad layout sits above the game view because it is added to the frame second, and it
		// stays empty until an ad is shown.
		adLayout = new RelativeLayout(this); // leave null content for now.
		
		gameContentFrame.addView(view);
		gameContentFrame.addView(adLayout);
		
		setContentView(gameContentFrame);
		
		adView = new AdView(this);
		RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		// The banner fills the width and hugs the bottom of the overlay.
		adLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	
		adView.setBackgroundColor(Color.TRANSPARENT);
		adView.setLayoutParams(adLayoutParams); 
		adView.setAdUnitId(GameActivity.AD_UNIT_ID); 
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdListener(new AdListener() {
			
			@Override
			public void onAdLoaded() {
				Log.d("GameActivity", "Ad Loaded.");
				// A banner that loads while hidden stays detached until setAdViewVisible(true)
				// attaches it.
				if (adVisible)
					showAd();
				
				adLoaded = true;
			}
			
			@Override
			public void onAdFailedToLoad(int errorcode) {
				Log.d("GameActivity", "Ad Failed.");
				if (adVisible) {
					hideAd();
				}
				adLoaded = false;
			}
		});
	
		AdRequest adRequest = new AdRequest.Builder()
										   .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
										   .addTestDevice("YOUR_TEST_DEVICE_ID")
										   .build();
		// Starts hidden before loading, so an ad appears only after the game asks for it.
		setAdViewVisible(false);
		adView.loadAd(adRequest); 
		
	}
	
	public void setAdViewVisible(boolean visible)
	{
		adVisible = visible;
		
		// The wish is stored even when the views are missing, and the ad listener reads it when
		// loading finishes.
		if (adView != null && adLayout != null) {
			if (adVisible) {
				showAd();
			} else {	
				hideAd();
			}
		}	
	}
	
	private void showAd()
	{
		// Both helpers check the child count, so repeated show or hide requests never add the
		// banner twice or clear an empty layout.
		if (adLayout.getChildCount() < 1) {
			Log.d("GameActivity", "Adding adView to adLayout.");
			adLayout.addView(adView);
		}
	}
	
	private void hideAd()
	{
		if (adLayout.getChildCount() >= 1) {
			Log.d("GameActivity", "Removing adView from adLayout.");
			adLayout.removeAllViews();
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.d("GameActivity", "Destroying..");
		
		// The game loop stops first, and releasing the singletons afterwards means a new activity
		// builds them from scratch instead of reusing this one's state.
		view.stopGameLoop();
		view = null;
		
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
		
		GameButton.unloadSound();
		
		DataStore.releaseInstance();
		SceneManager.releaseInstance();
		ResourceManager.releaseInstance();
		TweenManager.releaseInstance();
		InputManager.releaseInstance();
		SoundManager.releaseInstance();
	}
}

/*
 * Keeps a launch counter and a "don't show again" flag in private shared preferences, and shows a
 * rating dialog once the counter reaches the threshold. The counter is cleared when the dialog is
 * shown, so it only matters how many launches have passed since the last time the dialog appeared.
 * Rate and No thanks set the flag for good, while Later leaves the counter at zero to start over.
 */
package elvatix.android.games.candyland;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts launches and, every LAUNCHES_UNTIL_PROMPT launches, asks the player to rate the game
 * until the player rates it or declines.
 */
public class AppRater {
	public static final int LAUNCHES_UNTIL_PROMPT = 5;
	
	private static final String PREFERENCES_NAME = "AppRater";
	private static final String LAUNCH_COUNT_KEY = "LaunchCount";
	private static final String DONT_SHOW_AGAIN_KEY = "DontShowAgain";
	
	/**
	 * Needs an activity context, since it may show a dialog.
	 */
	public static void appLaunched(final Context context)
	{
		final SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// Once the flag is set, nothing is read or written again, so the counter stops changing.
		if (prefs.getBoolean(DONT_SHOW_AGAIN_KEY, false))
			return;
		
		// The stored count starts at 0, so launches 1 to 4 are only saved, and the fifth launch
		// reaches 5 and goes on to the dialog.
		int launchCount = prefs.getInt(LAUNCH_COUNT_KEY, 0) + 1;
		if (launchCount < LAUNCHES_UNTIL_PROMPT) {
			prefs.edit().putInt(LAUNCH_COUNT_KEY, launchCount).commit();
			return;
		}
		
		// Counting starts again, so Later asks after the same number of launches.
		prefs.edit().putInt(LAUNCH_COUNT_KEY, 0).commit();
		
		// The dialog is built only after the counter has been reset, so closing it in any way
		// never leaves a count of 5 behind.
		new AlertDialog.Builder(context)
			.setTitle("Rate Candyland")
			.setMessage("If you enjoy playing Candyland, please take a moment to rate it. Thanks for your support!")
			.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The flag is committed before the store is opened, so it is saved even if the
					// new activity takes the app away.
					prefs.edit().putBoolean(DONT_SHOW_AGAIN_KEY, true).commit();
					context.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + context.getPackageName())));
				}
			})
			.setNeutralButton("Later", null)
			.setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Declining only sets the flag, and no activity is started.
					prefs.edit().putBoolean(DONT_SHOW_AGAIN_KEY, true).commit();
				}
			})
			.show();
	}
}

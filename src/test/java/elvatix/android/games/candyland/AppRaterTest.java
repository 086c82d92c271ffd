/*
 * Drives the rating prompt through real activity launches, each of which the test expects to count
 * once. It checks that Later waits a full round again, that Rate opens the store page for the
 * package, and that both Rate and No thanks stop the prompt. relaunch and launchUntilAsked carry
 * the shared launch count from one step to the next.
 */
package elvatix.android.games.candyland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class AppRaterTest extends GameTestBase {
	/** One more launch of the game, as the system makes it. */
	private AlertDialog relaunch() {
		// The old activity is torn down first, and the shadow dialog record is reset, so
		// getLatestDialog returns only a dialog shown by this launch, or null.
		controller.pause().stop().destroy();
		ShadowDialog.reset();
		controller = Robolectric.buildActivity(GameActivity.class);
		launch((Bundle) null);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Launches until the one that reaches the threshold, given the launches already counted. */
	private AlertDialog launchUntilAsked(int counted) {
		// With counted = 1 the loop runs for i = 2, 3 and 4, which is three launches without a
		// dialog, and then the fifth launch must show it.
		for (int i = counted + 1; i < AppRater.LAUNCHES_UNTIL_PROMPT; i++)
			assertNull(relaunch());
		AlertDialog dialog = relaunch();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void asksAfterEnoughLaunchesAndEachButtonDoesWhatItSays() {
		// The launch made in the base setup was number one, so one launch is already counted.
		assertNull(ShadowDialog.getLatestDialog()); // first launch
		AlertDialog dialog = launchUntilAsked(1);
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // Later
		idle();
		dialog = launchUntilAsked(0); // Later counts again from zero
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Rate
		idle();
		// Rate must have started exactly this view intent on the store URL built from the package
		// name.
		Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=elvatix.android.games.candyland", market.getDataString());
		// After Rate, a full threshold's worth of launches shows no dialog.
		for (int i = 0; i < AppRater.LAUNCHES_UNTIL_PROMPT; i++)
			assertNull(relaunch());
	}

	@Test
	public void noThanksStopsAsking() {
		AlertDialog dialog = launchUntilAsked(1);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		for (int i = 0; i < AppRater.LAUNCHES_UNTIL_PROMPT; i++)
			assertNull(relaunch());
	}
}

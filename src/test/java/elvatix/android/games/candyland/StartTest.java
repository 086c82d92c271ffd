package elvatix.android.games.candyland;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameTestBase {
	@Test
	public void startShowsMainScene() {
		assertTrue(scene() instanceof MainScene);
	}
}

/*
 * Checks the state right after launch: the main menu is up, the stored level and mini-game data
 * exist, and the banner is shown. It also checks that the uncaught-exception handler set up by a
 * recreated activity passes errors on to the handler that came before it. Finally it checks that
 * the renderer has loaded every texture and sprite sheet, with the expected sizes and cell counts.
 */
package elvatix.android.games.candyland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StartTest extends GameTestBase {
	@Test
	public void startShowsMenuWritesStatsAndShowsBanner() {
		assertTrue(scene() instanceof MainScene);
		GameDataHelper.LevelData[] levels = GameDataHelper.readLevelData();
		// On first start there are 20 levels with only the first one unlocked, and 4 mini-game
		// records.
		assertEquals(20, levels.length);
		assertTrue(levels[0].unlocked);
		assertTrue(!levels[1].unlocked);
		assertEquals(4, GameDataHelper.readMiniGameData().length);
		RelativeLayout adLayout = get(activity, "adLayout");
		assertEquals(1, adLayout.getChildCount());
		// The banner layout holds exactly one AdView.
		assertTrue(adLayout.getChildAt(0) instanceof AdView);
	}

	@Test
	public void anUncaughtExceptionGoesOnToTheHandlerThatWasThereBefore() {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> handedOn = new ArrayList<>();
		// A recording handler is installed first, so the handler set up during recreate has a
		// known handler to pass errors on to.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
		try {
			recreate();
			RuntimeException crash = new RuntimeException("an uncaught exception the test raises");
			// Calls whatever handler is the default after recreate; the recorder must get exactly
			// this exception, once.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertEquals(List.of(crash), handedOn);
		} finally {
			// Puts the handler that was there before back even when an assertion fails.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void rendererLoadsEveryAssetWithItsCells() {
		DataStore ds = DataStore.getInstance();
		Texture title = (Texture) ds.getObject(GameRenderer.TEXTURE_KEY_BACKGROUND_TITLE);
		assertEquals(512, title.width);
		assertEquals(512, title.height);
		for (String key : new String[] { GameRenderer.TEXTURE_KEY_BACKGROUND_DAY, GameRenderer.TEXTURE_KEY_BACKGROUND_NIGHT,
				GameRenderer.TEXTURE_KEY_BACKGROUND_EVENING, GameRenderer.TEXTURE_KEY_BACKGROUND_MINIGAME_SELECT,
				GameRenderer.TEXTURE_KEY_GREEN_CANDY, GameRenderer.TEXTURE_KEY_HEART, "tiles" })
			assertNotNull(key, ds.getObject(key));
		Texture tiles = (Texture) ds.getObject("tiles");
		// The tile atlas uses 64-pixel cells, so its size is the tileset columns and rows times
		// 64.
		assertEquals(Game.TILESET_COLUMNS * 64, tiles.width);
		assertEquals(Game.TILESET_ROWS * 64, tiles.height);
		// sheet key, rows, columns, cells, cell width, cell height
		Object[][] sheets = { { GameRenderer.SPRITE_SHEET_KEY_OBJECTS, 10, 4, 37, 64, 64 },
				{ GameRenderer.SPRITE_SHEET_KEY_BUTTONS, 3, 2, 6, 128, 128 },
				{ GameRenderer.SPRITE_SHEET_KEY_MENU_BUTTONS, 10, 2, 20, 128, 32 },
				{ GameRenderer.SPRITE_SHEET_KEY_WINDOWS, 3, 5, 12, 256, 256 },
				{ GameRenderer.SPRITE_SHEET_KEY_NUMBERS, 1, 12, 12, 32, 32 },
				{ GameRenderer.SPRITE_SHEET_KEY_HEALTH_BAR, 6, 1, 6, 128, 32 },
				{ GameRenderer.SPRITE_SHEET_KEY_MINIGAME_ICONS, 1, 5, 5, 128, 128 } };
		// The last cell sits at row lastIndex / columns and column lastIndex % columns; for the
		// objects sheet, 37 cells in 4 columns give cell 36 at row 9, column 0. Its size must
		// match the sheet's cell size, and its id must differ from the first cell's, so the cells
		// are separate textures.
		for (Object[] s : sheets) {
			UniformSpriteSheet sheet = (UniformSpriteSheet) ds.getObject((String) s[0]);
			Texture[] cells = get(sheet, "sprites");
			assertEquals(s[0].toString(), (int) (Integer) s[3], cells.length);
			int columns = (Integer) s[2];
			int lastIndex = cells.length - 1;
			Texture last = sheet.getTextureAt(lastIndex / columns, lastIndex % columns);
			assertEquals(s[0].toString(), (int) (Integer) s[4], last.width);
			assertEquals(s[0].toString(), (int) (Integer) s[5], last.height);
			assertTrue(cells[0].id != last.id);
		}
	}
}

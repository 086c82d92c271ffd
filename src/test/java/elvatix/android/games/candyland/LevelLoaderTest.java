/*
 * Checks the binary level format that LevelLoader reads, using a hand-built stream. The stream
 * holds the image name as a length and then UTF-16 chars, the tile width and height, the rows,
 * columns and layers, the tile ids in layer, row and column order, and then named objects with
 * four floats each. The test then checks every shipped level file for its size, valid tile ids,
 * the required player and candies, and that all enemy kinds appear across the levels.
 */
package elvatix.android.games.candyland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class LevelLoaderTest extends GameTestBase {
	@Test
	public void readsTheBinaryLayout() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// writeChars writes two bytes per char, after the length as an int.
		out.writeInt(5);
		out.writeChars("tiles");
		out.writeInt(64);
		out.writeInt(32);
		out.writeInt(2); // rows
		out.writeInt(3); // columns
		out.writeInt(2); // layers
		// Two layers of 2 by 3 tiles make 12 ints, with values -1 to 10 in order.
		for (int i = 0; i < 12; i++)
			out.writeInt(i - 1);
		// Two objects follow, and each is written as a name length, its chars and the floats 96,
		// 160, 64 and 64.
		out.writeInt(2);
		for (String name : new String[] { "player", "goldencandy" }) {
			out.writeInt(name.length());
			out.writeChars(name);
			out.writeFloat(96);
			out.writeFloat(160);
			out.writeFloat(64);
			out.writeFloat(64);
		}
		LevelLoader loader = new LevelLoader();
		loader.loadData(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals("tiles", loader.getImageName());
		assertEquals(64, loader.getTileWidth());
		assertEquals(32, loader.getTileHeight());
		assertEquals(2, loader.getTotalLayers());
		assertEquals(-1, loader.getTileData()[0][0][0]);
		// [0][1][2] is position 0 * 6 + 1 * 3 + 2 = 5, which holds the value 4. [1][1][2] is
		// position 11, which holds 10.
		assertEquals(4, loader.getTileData()[0][1][2]);
		assertEquals(10, loader.getTileData()[1][1][2]);
		assertEquals(2, loader.getObjectDataList().size());
		assertEquals("goldencandy", loader.getObjectDataList().get(1).name);
		// The second float of an object is read as its y.
		assertEquals(160f, loader.getObjectDataList().get(1).y, 0f);
	}

	@Test
	public void everyLevelFileHoldsAPlayableLevel() {
		Set<String> kinds = new HashSet<>();
		for (int level = 0; level < GameDataHelper.NUMBER_OF_LEVELS; level++) {
			LevelLoader loader = new LevelLoader();
			// Each level index is mapped to its raw resource and read the same way as the
			// hand-built stream.
			loader.loadData(new DataInputStream(ResourceManager.getInstance().getRawResource(GameDataHelper.getLevelRaw(level))));
			assertEquals("tiles", loader.getImageName());
			assertTrue(loader.getTotalRows() >= 8 && loader.getTotalColumns() >= 11);
			assertTrue(loader.getTotalLayers() >= 1 && loader.getTotalLayers() <= LevelLoader.MAX_LAYERS);
			for (int[][] layer : loader.getTileData())
				for (int[] row : layer)
					for (int id : row)
						assertTrue(id >= -1 && id < Game.UNWALKABLE.length);
			Map<String, Integer> counts = new HashMap<>();
			for (LevelLoader.ObjectData od : loader.getObjectDataList())
				counts.merge(od.name, 1, Integer::sum);
			// Each level holds exactly one player, 10 red candies, one golden candy and one green
			// candy.
			assertEquals(1, (int) counts.get("player"));
			assertEquals(10, (int) counts.get("redcandy"));
			assertEquals(1, (int) counts.get("goldencandy"));
			assertEquals(1, (int) counts.get("greencandy"));
			kinds.addAll(counts.keySet());
		}
		// Across all the levels, every enemy kind appears at least once.
		assertTrue(kinds.containsAll(Set.of("ghost", "beezer", "cannon", "spiketile", "spikehead", "rocky")));
	}
}

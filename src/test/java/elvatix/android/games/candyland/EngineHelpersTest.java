/*
 * Checks engine pieces apart from any level. A translate tween is run by the step loop until its
 * completion handler fires and it leaves the manager. A timed event fires once. The horizontal
 * analog turns touches into clamped offsets and untouch calls, and renders its plate before its
 * slider. A number sprite keeps its layout when it is rebuilt, and a cleared texture atlas draws
 * no indices. Touch events and a proxy GL10 that records one argument are built by the two helpers
 * at the end.
 */
package elvatix.android.games.candyland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;

public class EngineHelpersTest extends GameTestBase {
	@Test
	public void loopDrivesTweensTimedEventsFireOnceAnalogClampsItsOffset() {
		GraphicObject object = new GraphicObject();
		final int[] completed = { 0 };
		// The tween runs from (0, 0) to (100, 50) over 1 s, so halfway through x is near 50.
		TranslateTween tween = new TranslateTween(object, new Vector2(0, 0), new Vector2(100, 50), 1.0);
		tween.setCompleteEventHandler(() -> completed[0]++);
		TweenManager.getInstance().addTween(tween);
		step(0.5);
		assertEquals(50, object.getTranslate().x, 1.5f);
		step(0.6);
		// After 1.1 s in total the tween has stopped exactly at its end point, fired its handler
		// once and been removed from the manager.
		assertEquals(100, object.getTranslate().x, 0f);
		assertEquals(50, object.getTranslate().y, 0f);
		assertEquals(1, completed[0]);
		assertEquals(TweenManager.NOT_PRESENT, tween.getIndex());

		TimedEvent event = new TimedEvent();
		final int[] fired = { 0 };
		event.setEventHandler(() -> fired[0]++);
		// With a 0.5 s delay, nothing fires after 0.3 s, it fires once by 0.6 s, and it does not
		// fire again at 0.9 s.
		event.activate(0.5);
		event.update(0.3);
		assertEquals(0, fired[0]);
		event.update(0.3);
		event.update(0.3);
		assertEquals(1, fired[0]);

		GameHorizontalAnalog analog = new GameHorizontalAnalog();
		// The slider is centred at x 240 with a plate 200 wide, so the offset is x - 240 clamped
		// to ±100. Touches count only inside y 100 to 220.
		analog.setTranslate(240, 160);
		analog.setSliderPlateScale(200, 40);
		analog.setTouchRect(new Rect(0, 100, 480, 220));
		final List<Float> offsets = new ArrayList<>();
		analog.setHandler(new GameHorizontalAnalog.Handler() {
			@Override
			public void onTouch(float offset, float maxRange) {
				offsets.add(offset);
			}

			@Override
			public void onUntouch() {
				offsets.add(Float.NaN);
			}
		});
		analogTouch(analog, MotionEvent.ACTION_DOWN, 400, 160);
		analogTouch(analog, MotionEvent.ACTION_MOVE, 216, 160);
		analogTouch(analog, MotionEvent.ACTION_UP, 216, 160);
		// The press at 400 gives 160, which is clamped to 100. The move to 216 gives -24, and the
		// lift gives the untouch.
		assertEquals(List.of(100f, -24f, Float.NaN), offsets);
		offsets.clear();

		analogTouch(analog, MotionEvent.ACTION_MOVE, 300, 160); // no finger held: nothing happens
		// a second finger takes the slider while the first rests outside the rect, and moves it
		int secondFinger = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// Finger 0 at y 20 is outside the touch rect, so it never holds the slider, and its lift
		// adds nothing.
		analogTouch(analog, MotionEvent.ACTION_DOWN, 100, 20);
		analogTouch(analog, MotionEvent.ACTION_POINTER_DOWN | secondFinger, 100, 20, 300, 160);
		analogTouch(analog, MotionEvent.ACTION_MOVE, 100, 20, 260, 160);
		analogTouch(analog, MotionEvent.ACTION_POINTER_UP | secondFinger, 100, 20, 260, 160);
		analogTouch(analog, MotionEvent.ACTION_UP, 100, 20);
		// dragged out and lifted there, the slider still takes the next touch
		analogTouch(analog, MotionEvent.ACTION_DOWN, 264, 160);
		analogTouch(analog, MotionEvent.ACTION_MOVE, 264, 300);
		analogTouch(analog, MotionEvent.ACTION_UP, 264, 300);
		analogTouch(analog, MotionEvent.ACTION_DOWN, 192, 160);
		// The second finger gives 300 - 240 = 60 and 260 - 240 = 20, then an untouch. The press at
		// 264 gives 24, the drag to y 300 and the lift there each give an untouch, and the new
		// press at 192 gives -48.
		assertEquals(List.of(60f, 20f, Float.NaN, 24f, Float.NaN, Float.NaN, -48f), offsets);

		Texture plate = new Texture(), slider = new Texture();
		plate.id = 7;
		slider.id = 8;
		analog.setSliderPlateTexture(plate);
		analog.setSliderTexture(slider);
		List<Object> bound = new ArrayList<>();
		// glBindTexture takes the texture id as its second argument, so the ids come out in the
		// order they are bound.
		analog.render(recordingGL("glBindTexture", bound));
		assertEquals(List.of(7, 8), bound); // the slider shows over its plate
	}

	@Test
	public void numbersAndTileAtlasesKeepTheirLayoutWhenRebuilt() {
		NumberSprite number = new NumberSprite();
		number.setDigitScale(13, 17);
		number.setFirstDigitLocation(210, 20);
		number.setVisible(false);
		// The digits are rebuilt with the number already hidden, so the check shows that the first
		// digit takes on the visibility, scale and location set before it existed.
		number.setNumber(0);
		GraphicObject zero = ((List<GraphicObject>) get(number, "sprites")).get(0);
		assertFalse(zero.getVisible());
		assertEquals(13, zero.getScale().x, 0f);
		assertEquals(210, zero.getTranslate().x, 0f);

		TextureAtlas atlas = new TextureAtlas();
		atlas.setTextureName("tiles");
		atlas.setTotalRowsAndColumns(Game.TILESET_ROWS, Game.TILESET_COLUMNS);
		TextureAtlasStaticObject tile = new TextureAtlasStaticObject();
		tile.setQuad(32, 32, 64, 64);
		atlas.addObject(tile);
		// Building, clearing and building again must leave no stale indices behind from the first
		// build.
		atlas.buildBuffers();
		atlas.clearObjects();
		atlas.buildBuffers();
		List<Object> drawn = new ArrayList<>();
		// The second argument of glDrawElements is the index count.
		atlas.render(recordingGL("glDrawElements", drawn));
		assertEquals(List.of(0), drawn); // no index is drawn
	}

	/** A GL10 that records the second argument of each call to the named method. */
	private static GL10 recordingGL(String name, List<Object> calls) {
		// Every GL call returns null and does nothing else. Only calls to the named method are
		// recorded.
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) -> {
			if (method.getName().equals(name))
				calls.add(args[1]);
			return null;
		});
	}

	/** An event with a finger at each scene (x, y) pair; finger n has id n. */
	private static void analogTouch(GameHorizontalAnalog analog, int action, float... sceneXY) {
		// The arguments come as x, y pairs, so six floats make three fingers.
		int count = sceneXY.length / 2;
		PointerProperties[] properties = new PointerProperties[count];
		PointerCoords[] coords = new PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new PointerProperties();
			properties[i].id = i;
			coords[i] = new PointerCoords();
			// Scene units are scaled to view pixels, so scene x 240 becomes 240 * 800 / 480 = 400.
			coords[i].x = sceneXY[2 * i] * VIEW_WIDTH / 480f;
			coords[i].y = sceneXY[2 * i + 1] * VIEW_HEIGHT / 320f;
		}
		long now = SystemClock.uptimeMillis();
		// The event is handed to the analog and then recycled, because MotionEvent.obtain draws
		// from a shared pool.
		MotionEvent e = MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		analog.handleTouches(e);
		e.recycle();
	}
}

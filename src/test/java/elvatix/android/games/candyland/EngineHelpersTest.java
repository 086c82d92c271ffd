package elvatix.android.games.candyland;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EngineHelpersTest extends GameTestBase {
	@Test
	public void loopDrivesTweensTimedEventsFireOnceAnalogClampsItsOffset() {
		GraphicObject object = new GraphicObject();
		final int[] completed = { 0 };
		TranslateTween tween = new TranslateTween(object, new Vector2(0, 0), new Vector2(100, 50), 1.0);
		tween.setCompleteEventHandler(() -> completed[0]++);
		TweenManager.getInstance().addTween(tween);
		step(0.5);
		assertEquals(50, object.getTranslate().x, 1.5f);
		step(0.6);
		assertEquals(100, object.getTranslate().x, 0f);
		assertEquals(50, object.getTranslate().y, 0f);
		assertEquals(1, completed[0]);
		assertEquals(TweenManager.NOT_PRESENT, tween.getIndex());

		TimedEvent event = new TimedEvent();
		final int[] fired = { 0 };
		event.setEventHandler(() -> fired[0]++);
		event.activate(0.5);
		event.update(0.3);
		assertEquals(0, fired[0]);
		event.update(0.3);
		event.update(0.3);
		assertEquals(1, fired[0]);

		GameHorizontalAnalog analog = new GameHorizontalAnalog();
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
		analogTouch(analog, MotionEvent.ACTION_DOWN, 400);
		analogTouch(analog, MotionEvent.ACTION_MOVE, 216);
		analogTouch(analog, MotionEvent.ACTION_UP, 216);
		assertEquals(List.of(100f, -24f, Float.NaN), offsets);
	}

	private static void analogTouch(GameHorizontalAnalog analog, int action, float sceneX) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, sceneX * VIEW_WIDTH / 480f, 160 * VIEW_HEIGHT / 320f, 0);
		analog.handleTouches(e);
		e.recycle();
	}
}

/*
 * Reuses a fixed ring of ten Smoke puffs. Each emit takes the next two puffs in the ring, resets
 * them at the given point moving right and left, and adds them to the live list if they aren't
 * there already. update ages the live puffs and drops expired ones, and render draws only the live
 * list.
 */
package elvatix.android.games.candyland;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class SmokeEmitter {

	public static final int MAX_PARTICLES = 10;
	
	private Smoke[] particleStore;
	
	private int unusedIndex;
	
	private ArrayList<Smoke> smoke;
	
	public SmokeEmitter() {
		particleStore = new Smoke[MAX_PARTICLES];
		for (int i = 0; i < MAX_PARTICLES; i++) {
			particleStore[i] = new Smoke();
		}
		unusedIndex = 0;
		smoke = new ArrayList<Smoke>();
	}
	
	public void emitSmokePoofs(float x, float y) {
		Smoke s;
		s = particleStore[unusedIndex];
		s.init();
		s.setTranslate(x, y);
		s.setDirection(1, 0);
		// A reused puff that is still alive is already in the list.
		if (!smoke.contains(s))
			smoke.add(s);
		// The index wraps, so after 9 comes 0 and the oldest puffs are reused even if still alive.
		unusedIndex = (unusedIndex + 1) % MAX_PARTICLES;
		s = particleStore[unusedIndex];
		s.init();
		s.setTranslate(x, y);
		s.setDirection(-1, 0);
		if (!smoke.contains(s))
			smoke.add(s);
		unusedIndex = (unusedIndex + 1) % MAX_PARTICLES;
	}
	
	public void update(double seconds) {
		int count = smoke.size();
		// Removing at i shifts later puffs down, so i and count both step back to revisit that
		// slot.
		for (int i = 0; i < count; i++) {
			Smoke s = smoke.get(i);
			s.update(seconds);
			if (s.canRemove()) {
				smoke.remove(i);
				count--;
				i--;
			}
		}
	}
	
	public void render(GL10 gl) {
		for (Smoke s : smoke) {
			s.render(gl);
		}
	}
}

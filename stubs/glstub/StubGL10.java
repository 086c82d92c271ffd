/*
 * Stand-in for the device's OpenGL ES renderer (no GPU is rebuilt here): a GL10 whose
 * glGetString(GL_EXTENSIONS) names no vertex buffer objects, whose glGenTextures hands out fresh
 * ids and whose other calls draw nothing.
 */
package glstub;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public final class StubGL10 {
	private StubGL10() {}

	public static GL10 create() {
		InvocationHandler handler = new InvocationHandler() {
			private int nextTexture = 1;

			@Override
			public Object invoke(Object proxy, Method method, Object[] args) {
				String name = method.getName();
				// Returns the same string whatever name is asked for, while a real driver answers
				// the vendor, version and other names separately.
				if (name.equals("glGetString"))
					return "GL_OES_draw_texture GL_OES_stub";
				if (name.equals("glGenTextures")) {
					int[] ids = (int[]) args[1];
					int offset = (Integer) args[2];
					for (int i = 0; i < (Integer) args[0]; i++)
						ids[offset + i] = nextTexture++;
				}
				if (name.equals("toString"))
					return "StubGL10";
				if (name.equals("hashCode"))
					return System.identityHashCode(proxy);
				if (name.equals("equals"))
					return proxy == args[0];
				return null;
			}
		};
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
				new Class<?>[] { GL10.class }, handler);
	}
}

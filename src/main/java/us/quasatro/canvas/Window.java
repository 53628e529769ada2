/*
 * Turns a SurfaceTexture into a native rendering window and tells a listener the window's bounds
 * each time it is rebuilt. update() is the only place a handle is created. It releases any
 * previous handle, then, for a non-null texture, wraps it in a Surface, calls init and reports the
 * bounds. Until update gets a texture, coreHandle stays 0 and isValid() is false.
 */
package us.quasatro.canvas;

import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.view.Surface;

/*
 * A class for wrapping surface textures
 * Takes surface textures and creates
 * windows used for rendering in the core
 */
public class Window {
	private long coreHandle;
	private WindowListener listener;

	public Window(WindowListener listener) {
		this.listener = listener;
	}

	private native RectF bounds(long handle);

	private native long init(Surface surface);

	private native void release(long handle);

	public RectF canvasFrame() {
		return bounds(coreHandle);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();

		if (0 != coreHandle) {
			release(coreHandle);
			coreHandle = 0;
		}
	}

	public long getHandle() {
		return coreHandle;
	}

	public boolean isValid() {
		return 0 != coreHandle;
	}

	public void update(SurfaceTexture surfaceTexture) {
		if (0 != coreHandle) {
			release(coreHandle);
			coreHandle = 0;
		}

		// Passing null only tears the window down, leaving coreHandle at 0 without calling the
		// listener.
		if (null != surfaceTexture) {
			Surface surface = new Surface(surfaceTexture);
			coreHandle = init(surface);

			if (null != this.listener) {
				this.listener.onWindowUpdated(this.bounds(this.coreHandle));
			}
		}
	}

	public interface WindowListener {
		public void onWindowUpdated(RectF bounds);
	}
}

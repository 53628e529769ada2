/*
 * Java owner of a native session handle. The public constructor gets a new handle from native
 * init, and the private one wraps an existing handle. Each getter forwards coreHandle to a native
 * call, and finalization releases the handle if it is nonzero.
 */
package us.quasatro.canvas;

public class Session {
	private long coreHandle;

	public Session() {
		coreHandle = init();
	}

	private Session(long handle) {
		this.coreHandle = handle;
	}

	private native Canvas getCanvas(long handle);

	private native String getID(long handle);

	private native String getName(long handle);

	private native long init();

	private native boolean isValid(long handle);

	private native void release(long handle);

	@Override
	protected void finalize() throws Throwable {
		// Zeroing after release makes getHandle() report 0 once the native session is gone.
		if (0 != coreHandle) {
			release(coreHandle);
			coreHandle = 0;
		}
		super.finalize();
	}

	public Canvas getCanvas() {
		return getCanvas(coreHandle);
	}

	public long getHandle() {
		return coreHandle;
	}

	public String getID() {
		return getID(coreHandle);
	}

	public String getName() {
		return getName(coreHandle);
	}

	public boolean isValid() {
		return isValid(coreHandle);
	}
}

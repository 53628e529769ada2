package us.quasatro.canvas;

/*
 * A class representing text layer in a canvas.
 * This class is effectively just a handle to the
 * text layer created and held in the core.
 */
public class TextLayer extends Layer {
	/**
	 * Creates a new text layer in the core and owns its handle.
	 */
	public TextLayer() {
		super(0);
		coreHandle = init();
	}

	/**
	 * Adopts a handle that already exists in the core.
	 */
	private TextLayer(long handle) {
		super(handle);
	}

	private native long init();

	private native void release(long handle);

	@Override
	protected void finalize() throws Throwable {
		// Zeroing after release keeps a later pass from freeing the handle twice.
		if (0 != coreHandle) {
			release(coreHandle);
			coreHandle = 0;
		}
		super.finalize();
	}

	@Override
	public long getHandle() {
		return coreHandle;
	}
}

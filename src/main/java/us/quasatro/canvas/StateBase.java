package us.quasatro.canvas;

// to pass objects as handles to the c++ core
public class StateBase {
	// actual handle ( i.e. pointer to a class in the C++ core )
	protected long coreHandle;

	// allows to pass a handle as a parameter
	public long getHandle() {
		return coreHandle;
	}
}

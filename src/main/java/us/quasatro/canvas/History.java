/*
 * Holds a native history through a handle: states are committed, undo and redo act on them, and
 * isTop, isEmpty and cleanup are answered by native code. finalize releases the handle.
 */
package us.quasatro.canvas;

public class History{
	public History(){
		coreHandle =  init();
	}
	public long getHandle(){
		return coreHandle;
	}
	public boolean isTop(){
		return isTop(coreHandle);
	}
	public boolean isEmpty(){
		return isEmpty(coreHandle);
	}
	/**
	 * Commits only a non-null state with a nonzero handle and then returns true. Otherwise it
	 * returns false and makes no native call. Only the state's handle is passed.
	 */
	public boolean commit(StateBase state){
		if(null != state && 0 != state.getHandle()) {
			commit(coreHandle, state.getHandle());
			return true;
		}
		return false;
	}
	public void cleanup(){
		cleanup(coreHandle);
	}
	public void undo(){
		undo(coreHandle);
	}
	public void redo(){
		redo(coreHandle);
	}
	protected void finalize() throws Throwable
	{
		release(coreHandle);
		super.finalize();
	}

	private long coreHandle;

	private native long init();
	private native void commit(long coreHandle, long stateHandle);
	private native void undo(long coreHandle);
	private native void redo(long coreHandle);
	private native boolean isTop(long coreHandle);
	private native boolean isEmpty(long coreHandle);
	private native void cleanup(long coreHandle);
	private native void release(long coreHandle);
}

/*
 * Groups states into one native state object: create it empty, then append each StateBase by
 * handle. The group can then go wherever a single StateBase is taken, such as History.commit.
 */
package us.quasatro.canvas;

public class CombinedState extends StateBase {
	public CombinedState(){
		coreHandle = init();
	}
	/**
	 * Only the appended state's handle is passed; this object keeps no reference to the Java
	 * state.
	 */
	public void append(StateBase state){
		append(coreHandle, state.getHandle());
	}
	private CombinedState(long handle){
		this.coreHandle = handle;
	}
	private native long init();
	private native void release(long coreHandle);
	private native void append(long coreHandle, long stateHandle);

	protected void finalize() throws Throwable
	{
		release(coreHandle);
		super.finalize();
	}
}

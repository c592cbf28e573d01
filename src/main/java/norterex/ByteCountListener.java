/*
 * Callback that receives three transfer counters; NO_OP is a shared instance that ignores every
 * call.
 */
package norterex;

public interface ByteCountListener {
	ByteCountListener NO_OP = new NoOpByteCountListener();

	void onTransferred(long received, long trans, long transFully);
}

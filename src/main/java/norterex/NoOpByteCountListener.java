/*
 * Listener that ignores every transfer count report; ByteCountListener.NO_OP holds a shared
 * instance.
 */
package norterex;

final class NoOpByteCountListener implements ByteCountListener {
	@Override
	public void onTransferred(long received, long trans, long transFully) {
	}
}

/*
 * Listener that ignores every received-ref report; RefTransferListener.NO_OP holds a shared
 * instance.
 */
package norterex;

final class NoOpRefTransferListener implements RefTransferListener {
	@Override
	public void onRefReceived(CommitHash hash, BranchBinding fullBranchName, long size) {
	}
}

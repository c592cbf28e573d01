/*
 * Callback given a commit hash, branch binding and size through onRefReceived; NO_OP ignores every
 * call.
 */
package norterex;

public interface RefTransferListener {
	RefTransferListener NO_OP = new NoOpRefTransferListener();

	void onRefReceived(CommitHash hash, BranchBinding fullBranchName, long size);
}

/*
 * Callback whose handle method takes nine values about a ref and its commit; DUMMY ignores every
 * call.
 */
package norterex;

public interface TransferEventHandler {
	TransferEventHandler DUMMY = new NoOpTransferEventHandler();

	void handle(VcsType vcs, GitRef refName, CommitHash hash, long bytesTransferred, boolean created, BranchBinding absoluteRefName, long transferredObjects, boolean removed, boolean downloaded);
}

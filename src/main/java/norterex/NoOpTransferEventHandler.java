/*
 * Transfer event handler whose handle method ignores all nine arguments;
 * TransferEventHandler.DUMMY holds a shared instance.
 */
package norterex;

final class NoOpTransferEventHandler implements TransferEventHandler {
	@Override
	public void handle(VcsType vcs, GitRef refName, CommitHash hash, long bytesTransferred, boolean created, BranchBinding absoluteRefName, long transferredObjects, boolean removed, boolean downloaded) {
	}
}

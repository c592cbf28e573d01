package norterex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.MergeCommand;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevCommit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommitReachability2Test {

	@TempDir
	File dir;

	@Test
	void idsReachAnAncestorThroughAMergesSecondParent() throws Exception {
		RevCommit side;
		ObjectId merge;
		try (Git git = Git.init().setDirectory(dir).setInitialBranch("main").call()) {
			git.commit().setMessage("base").setAllowEmpty(true).call();
			git.branchCreate().setName("side").call();
			git.checkout().setName("side").call();
			side = git.commit().setMessage("side").setAllowEmpty(true).call();
			git.checkout().setName("main").call();
			git.commit().setMessage("main").setAllowEmpty(true).call();
			merge = git.merge().include(side).setFastForward(MergeCommand.FastForwardMode.NO_FF).setMessage("merge").call().getNewHead();
		}

		LocalRepositoryManager manager = new LocalRepositoryManager(null);
		GitRepositoryHandle repo = manager.createRepository(dir);
		try {
			TextSource2 sideId = ObjectIds.wrapId(side);
			TextSource2 mergeId = ObjectIds.wrapId(merge);
			assertTrue(CommitReachability2.isAncestorById(mergeId, sideId, repo, CancelToken.NEVER));
			assertFalse(CommitReachability2.isAncestorById(sideId, mergeId, repo, CancelToken.NEVER));
		} finally {
			manager.release(repo);
		}
	}
}

package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AddTagActionTest {

	@TempDir
	File repo;

	@Test
	void theDialogIsOfferedTheExistingTagsNotTheBranches() throws Exception {
		try (Git git = Git.init().setDirectory(repo).setInitialBranch("main").call()) {
			git.commit().setMessage("first").setAllowEmpty(true).call();
			git.branchCreate().setName("feature").call();
			git.tag().setName("v2").setAnnotated(false).call();
			git.tag().setName("v10").setAnnotated(false).call();
		}
		List[] offered = new List[1];
		AbstractAddTagAction action = new AbstractAddTagAction(new DirectoryRepository(repo), null) {
			@Override
			protected void addTag(RefRepository refs, TagStore tagStore, List tags, RemoteInfo remoteInfo, TextSource2 commit) {
				offered[0] = tags;
			}
		};
		ClientConfig config = new ClientConfig(new GitExecutable(null, Runnable::run, NullScriptRunner.INSTANCE, CommandExecutor.DUMMY), repo, new LocalRepositoryManager(null), null);
		action.prepare(new DefaultEnvironmentFactory(config, null), ProgressMonitor.NO_OP, CancelToken.NEVER, new ShellParent(null, null)).runInEdt(null);
		// Larger numbers first, as the tag sorting setting has it by default.
		assertEquals(List.of("v10", "v2"), offered[0]);
	}
}

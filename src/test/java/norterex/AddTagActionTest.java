package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AddTagActionTest {

	@TempDir
	File repo;

	private void git(String... args) throws Exception {
		String[] command = new String[args.length + 1];
		command[0] = "git";
		System.arraycopy(args, 0, command, 1, args.length);
		assertEquals(0, new ProcessBuilder(command).directory(repo).inheritIO().start().waitFor());
	}

	@Test
	void theDialogIsOfferedTheExistingTagsNotTheBranches() throws Exception {
		git("init", "-q", "-b", "main");
		git("-c", "user.name=u", "-c", "user.email=u@x", "commit", "-q", "--allow-empty", "-m", "first");
		git("branch", "feature");
		git("tag", "v2");
		git("tag", "v10");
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

package com.miratra.norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The log window, the file log, blame, investigate and the conflict solver, as a new user runs them. */
class LogWindowTest extends GuiTest {

	@Test
	void conflictSolverTakesTheirSideAndMarksTheFileResolved(@TempDir Path repo) throws Exception {
		git(repo, "init", "-q", "-b", "main");
		Files.writeString(repo.resolve("c.txt"), "line1\nline2\nline3\n");
		git(repo, "add", "c.txt");
		git(repo, "commit", "-q", "-m", "base");
		git(repo, "checkout", "-q", "-b", "other");
		Files.writeString(repo.resolve("c.txt"), "line1\ntheirs\nline3\n");
		git(repo, "commit", "-q", "-a", "-m", "other change");
		git(repo, "checkout", "-q", "main");
		Files.writeString(repo.resolve("c.txt"), "line1\nmine\nline3\n");
		git(repo, "commit", "-q", "-a", "-m", "main change");
		new ProcessBuilder("git", "merge", "-q", "other").directory(repo.toFile()).start().waitFor();
		play(List.of("shell " + repo.getFileName() + " - [", "select c.txt", "menu Open/Conflict Solver", "shell Conflict Solver",
				"see Working Tree", "menu Merge/Take Right", "menu File/Save", "menu File/Close", "press Stage",
				"git " + repo + " status --short = M  c.txt", "git " + repo + " show :c.txt = line1|theirs|line3"), "--open", repo.toString());
	}

	@Test
	void externalToolGetsTheSelectedFileAndTheRepositoryRoot(@TempDir Path repo) throws Exception {
		repositoryWithHistory(repo);
		Files.createDirectories(home.resolve(SETTINGS));
		Files.writeString(home.resolve(SETTINGS).resolve("tools.xml"), String.join("\n",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>",
				"<obj key=\"Tools\" type=\"@Tools\"><collection key=\"tools\" type=\"Object\"><obj type=\"@Editor\">",
				"<prop key=\"name\" type=\"String\" value=\"Stage It\"/><obj key=\"fileStarter\" type=\"@FileStarter\">",
				"<prop key=\"command\" type=\"String\" value=\"git\"/>",
				"<prop key=\"parameters\" type=\"String\" value=\"-C ${repositoryRootPath} add ${filePath}\"/></obj>",
				"<prop key=\"waitUntilFinished\" type=\"boolean\" value=\"true\"/></obj></collection></obj>"));
		play(List.of("shell " + repo.getFileName() + " - [", "select new.txt", "menu Tools/Stage It",
				"git " + repo + " diff --cached --name-only = new.txt"), "--open", repo.toString());
	}

	@Test
	void fileLogOfABlamedFileShowsItsCommits(@TempDir Path repo) throws Exception {
		repositoryWithHistory(repo);
		play(List.of("shell " + repo.getFileName() + " - [", "start --blame " + repo.resolve("a.txt"), "see second line",
				"menu File/Show in Log", "shell a.txt [" + repo.getFileName() + "] - Log for", "see second commit"), "--open", repo.toString());
	}
}

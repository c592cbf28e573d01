package com.miratra.norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Mercurial and SVN jobs as a new user runs them: an hg repository with two branches, a bookmark,
 * a tag and a merge, opened in the project window.
 */
class HgSvnTest extends GuiTest {

	@BeforeEach
	void debianHg() {
		// Debian's hg is newer than the highest version the program takes by default.
		systemProperties.put("norterex.hg.executable.maxVersion", "9.9");
	}

	@Test
	void taggedRepositoryShowsItsBranchesAndTags() throws Exception {
		Path repo = hgRepository(home.resolve("repo"));
		play(List.of("see mark"), "--open", repo.toString());
	}

	@Test
	void commitTakesTheTypedMessage() throws Exception {
		Path repo = hgRepository(home.resolve("repo"));
		Files.writeString(repo.resolve("a.txt"), "changed\n");
		play(List.of("see mark", "menu Local/Commit...", "shell Commit", "styled 0 fixed a", "press Commit",
				"file " + repo.resolve(".hg/undo.desc") + " 5"), "--open", repo.toString());
		assertEquals("fixed a", hg(repo, "log", "-l", "1", "-T", "{desc}"));
	}

	@Test
	void addBranchMakesAHeavyWeightBranch() throws Exception {
		Path repo = hgRepository(home.resolve("repo"));
		play(List.of("see mark", "menu Branch/Add Branch...", "combo 0 topic", "radio Branch (heavy-weight)", "press Add Branch",
				"file " + repo.resolve(".hg/branch") + " topic"), "--open", repo.toString());
		assertEquals("topic", hg(repo, "branch").trim());
	}

	@Test
	void shelveWithTheBuiltInShelve() throws Exception {
		Path repo = hgRepository(home.resolve("repo"));
		Files.writeString(repo.resolve("a.txt"), "changed\n");
		play(List.of("see mark", "menu Local/Stash All...", "shell Stash", "combo 0 parked", "press Stash",
				"file " + repo.resolve(".hg/shelved/parked.patch") + " changed"), "--open", repo.toString());
		assertTrue(hg(repo, "shelve", "--list").startsWith("parked"));
		assertEquals("", hg(repo, "status", "-m"));
	}

	@Test
	void updateToAPickedCommit() throws Exception {
		Path repo = hgRepository(home.resolve("repo"));
		play(List.of("see mark", "menu Branch/Update...", "shell Update", "commit feature work", "press Update",
				"file " + repo.resolve(".hg/branch") + " feature"), "--open", repo.toString());
		assertEquals("1", hg(repo, "id", "-n").trim());
	}

	/** Two branches merged, a bookmark and a tag. */
	static Path hgRepository(Path repo) throws Exception {
		Files.createDirectories(repo);
		hg(repo, "init");
		Files.writeString(repo.resolve("a.txt"), "a\n");
		hg(repo, "commit", "-q", "-A", "-m", "first");
		hg(repo, "branch", "-q", "feature");
		Files.writeString(repo.resolve("b.txt"), "b\n");
		hg(repo, "commit", "-q", "-A", "-m", "feature work");
		hg(repo, "update", "-q", "default");
		Files.writeString(repo.resolve("a.txt"), "a\nc\n");
		hg(repo, "commit", "-q", "-m", "second");
		hg(repo, "merge", "-q", "feature");
		hg(repo, "commit", "-q", "-m", "merge");
		hg(repo, "bookmark", "mark");
		hg(repo, "tag", "v1");
		return repo;
	}

	static String hg(Path dir, String... args) throws Exception {
		List<String> command = new ArrayList<>(List.of("hg", "--config", "ui.username=t <t@example.com>"));
		command.addAll(List.of(args));
		Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, process.waitFor(), output);
		return output;
	}
}

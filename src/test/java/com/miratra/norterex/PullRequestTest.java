package com.miratra.norterex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import github.enterprise.EnterpriseServer;

/**
 * Hosted pull requests against the GitHub Enterprise replacement in stubs/, started on a free port:
 * a user adds the account and works with its repositories and pull requests.
 */
class PullRequestTest extends GuiTest {

	private static final String TOKEN = "t0ken";

	@TempDir
	Path server;

	@TempDir
	Path work;

	private EnterpriseServer enterprise;

	@BeforeEach
	void startServer() throws Exception {
		Path bare = Files.createDirectories(server.resolve("alice")).resolve("demo.git");
		git(server, "init", "-q", "--bare", "-b", "main", bare.toString());
		git(repositoryWithHistory(work), "push", "-q", bare.toString(), "main");
		enterprise = new EnterpriseServer(server, "alice", TOKEN, 0);
	}

	@AfterEach
	void stopServer() {
		enterprise.close();
	}

	/** Preferences > Hosting Providers > Add...: a GitHub Enterprise account with the server's URL and token. */
	private List<String> account(String... more) {
		List<String> steps = new ArrayList<>(List.of("menu Edit/Preferences", "shell Preferences", "select Hosting Providers", "press Add...",
				"shell Add Hosting Provider", "check Use a GitHub Enterprise instance", "text 0 " + TOKEN, "text 1 " + enterprise.url(), "press Add",
				"see Retype Again", "text 0 master1", "text 1 master1", "press OK", "shell Preferences", "see GitHub Enterprise", "press OK"));
		steps.addAll(List.of(more));
		return steps;
	}

	@Test
	void cloneFromTheAccountsRepositoryList() throws Exception {
		List<String> steps = new ArrayList<>(List.of("press Cancel"));
		steps.addAll(account("menu Repository/Clone...", "choose Provider/GitHub Enterprise...", "see alice/demo", "press Select", "press Next >",
				"see Store password", "text 0 alice", "text 1 " + TOKEN, "press Login", "see Customize how and what to clone", "press Next >",
				"see Specify the local directory for the new repository", "press Finish", "file " + home.resolve("demo/a.txt") + " second line",
				"see demo (main)"));
		play(steps);
		assertTrue(Files.readString(home.resolve("demo/.git/config")).contains(enterprise.url() + "/alice/demo.git"));
	}
}

package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * A repository problem: the Git directory a repository refers to does not match the place it was
 * expected at.
 */
public class GitDirMismatchProblem extends ProblemDetail {

	@NotNull
	private final RepositoryProblemReporterImpl reporter;

	@NotNull
	private final UnixPath repositoryPath;

	@NotNull
	private final File adminArea;

	public GitDirMismatchProblem(@NotNull RepositoryProblemReporterImpl reporter, @NotNull UnixPath repositoryPath, @NotNull File adminArea) {
		this.reporter = reporter;
		this.repositoryPath = repositoryPath;
		this.adminArea = adminArea;
	}

	@Override
	public String toString() {
		return "The Git directory of '" + repositoryPath + "' does not match " + adminArea + ".";
	}
}

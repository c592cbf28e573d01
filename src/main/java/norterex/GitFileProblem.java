package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * A repository problem: the ".git" file of a repository, which points to its Git directory, holds
 * an absolute path where a relative one is expected, or the other way round, and can be
 * converted.
 */
public class GitFileProblem extends ProblemDetail {

	@NotNull
	private final RepositoryProblemReporterImpl reporter;

	@NotNull
	private final UnixPath repositoryPath;

	private final boolean relative;

	private final boolean repair;

	@NotNull
	private final File repository;

	public GitFileProblem(@NotNull RepositoryProblemReporterImpl reporter, @NotNull UnixPath repositoryPath, boolean relative, boolean repair,
			@NotNull File repository) {
		this.reporter = reporter;
		this.repositoryPath = repositoryPath;
		this.relative = relative;
		this.repair = repair;
		this.repository = repository;
	}

	@Override
	public String toString() {
		return "The .git file of '" + repositoryPath + "' holds " + (relative ? "a relative" : "an absolute") + " path"
				+ (repair ? " and can be converted." : ".");
	}
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A repository problem: the repository has more than one working tree.
 */
public class MultipleWorkTreesProblem extends ProblemDetail {

	@NotNull
	private final RepositoryProblemReporterImpl reporter;

	@NotNull
	private final UnixPath repositoryPath;

	public MultipleWorkTreesProblem(@NotNull RepositoryProblemReporterImpl reporter, @NotNull UnixPath repositoryPath) {
		this.reporter = reporter;
		this.repositoryPath = repositoryPath;
	}

	@Override
	public String toString() {
		return "The repository '" + repositoryPath + "' has more than one working tree.";
	}
}

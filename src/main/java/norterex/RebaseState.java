package norterex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.RepositoryState;
import org.jetbrains.annotations.Nullable;

/**
 * Provides orig-head, rewritten, head-name and original commit information of the
 * rebase in progress, read from the rebase-apply or rebase-merge folder.
 */
public class RebaseState {

	private static final Logger2 LOG = LoggerFactory.getLogger("norterex.core.rebase");

	private final TextSource2 origHead;
	private final TextSource2 rewritten;
	private final String headName;
	private final GitCommitInfo originalCommit;
	private final boolean interactive;
	private final TextSource2 onto;
	private final String ontoName;

	/**
	 * Returns null if the path is not a regular file; otherwise the content is UTF-8 and trimmed.
	 * An IOException is rethrown as NorteRexException.
	 */
	@Nullable
	@SneakyThrows
	public static String readTrimmedFile(File headNameFile) {
		if (!headNameFile.isFile())
			return null;

		try (FileInputStream in = new FileInputStream(headNameFile)) {
			byte[] data = FileUtils2.readAllBytes(in);
			return new String(data, "UTF-8").trim();
		} catch (IOException e) {
			throw new NorteRexException(e);
		}
	}

	/**
	 * Returns the RebaseState for the specified NorteRex repository or
	 * null if no rebase or an rebase with unknown state is in progress
	 * or the state could not be read.
	 */
	@Nullable
	public static RebaseState forRepository(GitRepositoryHandle repo) {
		RebaseState rebaseState = null;
		try {
			org.eclipse.jgit.lib.Repository jGitRepo = repo.getRepository();
			RepositoryState repositoryState = jGitRepo.getRepositoryState();
			// A plain rebase keeps its state in rebase-apply, while merge and interactive rebases
			// use rebase-merge. Any other repository state gives null.
			if (repositoryState == RepositoryState.REBASING_REBASING)
				rebaseState = fromRebaseApply(repo);
			else if (repositoryState == RepositoryState.REBASING_MERGE || repositoryState == RepositoryState.REBASING_INTERACTIVE) {
				rebaseState = fromRebaseMerge(repo, repositoryState == RepositoryState.REBASING_INTERACTIVE);
			}
		} catch (NorteRexException e) {
			LOG.error(e.getMessage());
		}
		return rebaseState;
	}

	/**
	 * @param origHead commit HEAD pointed to before the rebase was started
	 * @param rewritten last commit listed in the rewritten file
	 * @param headName content of the head-name file
	 * @param originalCommit commit listed in the original-commit file
	 * @param interactive true for an interactive rebase
	 * @param onto commit the branch is rebased onto
	 * @param ontoName name of what the branch is rebased onto
	 */
	private RebaseState(
			@Nullable TextSource2 origHead,
			@Nullable TextSource2 rewritten,
			@Nullable String headName,
			@Nullable GitCommitInfo originalCommit,
			boolean interactive,
			@Nullable TextSource2 onto,
			@Nullable String ontoName) {
		this.origHead = origHead;
		this.rewritten = rewritten;
		this.headName = headName;
		this.originalCommit = originalCommit;
		this.interactive = interactive;
		this.onto = onto;
		this.ontoName = ontoName;
	}

	/**
	 * Returns the commit the branch is rebased onto (the onto file); null if unknown.
	 */
	@Nullable
	public TextSource2 getOnto() {
		return onto;
	}

	/**
	 * Returns the name of what the branch is rebased onto, as given to git rebase (the onto_name
	 * file); null when git did not record it.
	 */
	@Nullable
	public String getOntoName() {
		return ontoName;
	}

	/**
	 * Returns the original HEAD the rebase started from.
	 */
	@Nullable
	public TextSource2 getOrigHead() {
		return origHead;
	}

	/**
	 * Returns the last rewritten commit.
	 */
	@Nullable
	public TextSource2 getRewritten() {
		return rewritten;
	}

	/**
	 * Returns the content of the head-name file.
	 */
	@Nullable
	public String getHeadName() {
		return headName;
	}

	/**
	 * @return the original commit which is currently redone; can be null if unknown.
	 */
	@Nullable
	public GitCommitInfo getOriginalCommit() {
		return originalCommit;
	}

	/**
	 * Only REBASING_INTERACTIVE gives true; state read from rebase-apply is always
	 * non-interactive.
	 */
	public boolean isInteractive() {
		return interactive;
	}

	/**
	 * Whether the rebase may go on although nothing is left to commit. An interactive rebase
	 * stops on purpose (edit, break) and continues from there; a rebase-apply stop with nothing to
	 * commit can only skip the current patch.
	 */
	public boolean canContinue() {
		return interactive;
	}

	/**
	 * Returns the RebaseState from a
	 * git-rebase-apply rebase set up.
	 */
	private static RebaseState fromRebaseApply(GitRepositoryHandle repo) throws NorteRexException {
		org.eclipse.jgit.lib.Repository jGitRepo = repo.getRepository();
		File rebaseDir = new File(jGitRepo.getDirectory(), "rebase-apply");
		TextSource2 origHead = readOrigHead(rebaseDir, jGitRepo);
		TextSource2 originalCommitId = readOriginalCommit(rebaseDir, jGitRepo);
		TextSource2 rewritten = readRewrittenCommit(new File(rebaseDir, "rewritten"), jGitRepo);
		String headName = readHeadName(rebaseDir);
		// Commit details are loaded only if original-commit resolved to an id.
		GitCommitInfo originalCommit = originalCommitId != null ? repo.getCommitInfo(originalCommitId) : null;
		return new RebaseState(origHead, rewritten, headName, originalCommit, false,
				GitRepositoryHandle.resolveRefFile(new File(rebaseDir, "onto"), jGitRepo), readTrimmedFile(new File(rebaseDir, "onto_name")));
	}

	/**
	 * Returns the RebaseState from a
	 * git-rebase-merge rebase set up.
	 */
	private static RebaseState fromRebaseMerge(GitRepositoryHandle repo, boolean interactive) throws NorteRexException {
		org.eclipse.jgit.lib.Repository jGitRepo = repo.getRepository();
		File rebaseDir = new File(jGitRepo.getDirectory(), "rebase-merge");
		TextSource2 origHead = readOrigHead(rebaseDir, jGitRepo);
		TextSource2 originalCommitId = readOriginalCommit(rebaseDir, jGitRepo);
		TextSource2 rewritten = readRewrittenCommit(new File(rebaseDir, "rewritten"), jGitRepo);
		String headName = readHeadName(rebaseDir);
		GitCommitInfo originalCommit = originalCommitId != null ? repo.getCommitInfo(originalCommitId) : null;
		return new RebaseState(origHead, rewritten, headName, originalCommit, interactive,
				GitRepositoryHandle.resolveRefFile(new File(rebaseDir, "onto"), jGitRepo), readTrimmedFile(new File(rebaseDir, "onto_name")));
	}

	@Nullable
	private static TextSource2 readOrigHead(File rebaseDir, org.eclipse.jgit.lib.Repository jGitRepo) {
		File headFile = new File(rebaseDir, "orig-head");
		return GitRepositoryHandle.resolveRefFile(headFile, jGitRepo);
	}

	@Nullable
	private static TextSource2 readOriginalCommit(File rebaseDir, org.eclipse.jgit.lib.Repository jGitRepo) {
		File commitFile = new File(rebaseDir, "original-commit");
		return GitRepositoryHandle.resolveRefFile(commitFile, jGitRepo);
	}

	@Nullable
	private static String readHeadName(File rebaseDir) {
		return readTrimmedFile(new File(rebaseDir, "head-name"));
	}

	/**
	 * Returns null if the file is missing. Blank lines are skipped, and every other line must have
	 * exactly two space-separated parts. The first part of the last such line wins.
	 */
	@Nullable
	@SneakyThrows
	private static TextSource2 readRewrittenCommit(File firstParentFile, org.eclipse.jgit.lib.Repository jGitRepo) {
		if (!firstParentFile.isFile()) {
			return null;
		}

		TextSource2 firstParentId = null;
		try (BufferedReader reader = new BufferedReader(new FileReader(firstParentFile))) {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				if (line.trim().isEmpty()) {
					continue;
				}

				List<String>  parts = TextUtils.splitWithDelimiters(line, " ", false);
				// This IOException is caught below and wrapped into a NorteRexException.
				if (parts.size() != 2) {
					// invalid rewritten file
					throw new IOException("Invalid rewritten file '" + firstParentFile.getAbsolutePath() + "'");
				}

				try {
					// parseSha() throws NorteRexException without declaring it; this lets the catch below compile
					if (false) {
						throw (NorteRexException) null;
					}
					firstParentId = ObjectIds.parseSha(parts.get(0));
				} catch (NorteRexException e) {
					throw new NorteRexException(firstParentFile.getAbsolutePath() + " contains invalid SHA.");
				}
			}
		} catch (IOException e) {
			throw new NorteRexException(e);
		}
		return GitRepositoryHandle.canonicalCommitIdOrNull(firstParentId, jGitRepo);
	}
}

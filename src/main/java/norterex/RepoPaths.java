/*
 * Computes locations in a Git repository and its svn metadata area from a work directory and a git
 * directory; the two coincide for bare repositories. Most paths hang off the git dir's svn folder,
 * with a .svngit subfolder for tool state and per-ref subfolders holding revision map files. Every
 * relative name passed to getGitFile, getRefDir, createRefDir or resolveInWorkDir goes through
 * isSafePath, and null comes back when it contains a '..' segment. Getters that use fixed names
 * wrap the result in checkNotNull.
 */
package norterex;

import lombok.SneakyThrows;
import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.internal.util.SVNPathUtil;

public class RepoPaths {
	private final File gitDir;
	private final File workDir;

	public static RepoPaths forWorkTree(File workTree) {
		// A work tree keeps its git directory in its .git child.
		File gitDir = new File(workTree, ".git");
		return new RepoPaths(workTree, gitDir);
	}

	public static RepoPaths forBare(File gitDir) {
		// A bare repository uses its git directory as both the work dir and the git dir.
		return new RepoPaths(gitDir, gitDir);
	}

	private RepoPaths(File workDir, File gitDir) {
		this.workDir = workDir;
		this.gitDir = gitDir;
	}

	@NotNull
	public File getWorkDir() {
		return workDir;
	}

	@NotNull
	public File getGitDir() {
		return gitDir;
	}

	@NotNull
	public File getConfigFile() {
		return NullChecks.checkNotNull(getGitFile("config"));
	}

	@NotNull
	public File getSvnDir() {
		return NullChecks.checkNotNull(getGitFile("svn"));
	}

	@NotNull
	public File getSvnBase() {
		return getSvnDir();
	}

	@NotNull
	public File getSvngitDir() {
		return new File(getSvnBase(), ".svngit");
	}

	@NotNull
	public File getSvngitkitConfig() {
		File svngitDir = getSvngitDir();
		return new File(svngitDir, "svngitkit.config");
	}

	@NotNull
	public File getExternalsFile() {
		return new File(workDir, ".gitsvnextmodules");
	}

	@NotNull
	public File getInfoAttributesFile() {
		return NullChecks.checkNotNull(getGitFile("info/attributes"));
	}

	@NotNull
	public File getReplaceCommitDir() {
		File svngitDir = getSvngitDir();
		return new File(svngitDir, "replace-commit");
	}

	@NotNull
	public File getReplaceStateFile() {
		File replaceCommitDir = getReplaceCommitDir();
		return new File(replaceCommitDir, "state");
	}

	@NotNull
	public File getMetadataDir() {
		return new File(getSvnBase(), ".metadata");
	}

	@NotNull
	public File getObjectsDir() {
		return NullChecks.checkNotNull(getGitFile("objects"));
	}

	@NotNull
	public ObjectDatabase2 getObjectDatabase() {
		return new ObjectDatabase2(getObjectsDir());
	}

	public File getDetachedRepositoryDir() {
		return new File(getSvngitDir(), "detachedRepository");
	}

	@NotNull
	public File getFetchHeadFile() {
		return new File(getGitDir(), "FETCH_HEAD");
	}

	@NotNull
	public File getOrigHeadFile() {
		return new File(getGitDir(), "ORIG_HEAD");
	}

	public boolean isSvnOnly() {
		// True when the git dir has a config file but no nested .git entry.
		return getConfigFile().exists() && !NullChecks.checkNotNull(getGitFile(".git")).exists();
	}

	@Nullable
	public File ensureRevMapFile(@NotNull String refName, @NotNull String rev) {
		if (!isSafePath(refName)) return null;
		// Creates the ref's folder under the svn dir before naming the file, so the returned
		// file's parent exists.
		createRefDir(refName);
		return revMapFile(refName, rev);
	}

	@Nullable
	public File findRevMapFile(@NotNull String refName) {
		File dir = getRefDir(refName);
		if (dir == null) return dir;
		// Files are scanned in listFilesSorted order, and the first one with the .rev_map. prefix
		// wins. An unsafe ref name yields null, as does finding no such file.
		for (File file : FileUtils3.listFilesSorted(dir)) {
			if (file.getName().startsWith(".rev_map.")) return file;
		}
		return null;
	}

	@Nullable
	public File revMapFile(@NotNull String refName, @NotNull String rev) {
		if (!isSafePath(refName)) return null;
		// On case-sensitive file systems the name is simply .rev_map. plus rev. Otherwise
		// resolveRevMapFile chooses between an escaped name and that plain name.
		if (GitSvnRepository.isCaseSensitive()) {
			return new File(getRefDir(refName), ".rev_map." + rev);
		}
		return resolveRevMapFile(refName, rev);
	}

	public void cleanSvnDir() {
		FileUtils3.ensureDirectory(getSvnBase());
	}

	public boolean isRevMapFile(@NotNull File file) {
		return file.getName().startsWith(".rev_map.");
	}
	@Nullable
	public File getUnhandledLogFile(@NotNull GitRef refType) {
		// Builds <ref type>/unhandled.log under the svn dir. If that file is missing, an existing
		// .gz copy is returned; otherwise the missing plain file is returned.
		StringBuilder logFileName = new StringBuilder();
		logFileName.append(refType.getRefType());
		logFileName.append("/");
		logFileName.append("unhandled.log");
		if (!isSafePath(logFileName.toString())) return null;
		File logFile = new File(getSvnBase(), logFileName.toString());
		if (!logFile.exists()) {
			// The StringBuilder now ends in ".gz", so this looks for the compressed copy in the
			// svn dir.
			File logFileZip = new File(getSvnBase(), logFileName.append(".gz").toString());
			if (logFileZip == null) {
				return null;
			}
			if (logFileZip.exists()) {
				return logFileZip;
			}
			return logFile;
		}
		return logFile;
	}

	@Nullable
	public File getLogFile(@NotNull GitRef key) {
		String refName = key.getRefType().getName();
		if (!isSafePath(refName)) return null;
		return new File(getLogsDir(), refName);
	}

	@Nullable
	public File resolveInWorkDir(@NotNull String relativePath) {
		if (!isSafePath(relativePath)) return null;
		return new File(getWorkDir(), relativePath);
	}

	@NotNull
	@SneakyThrows
	public GitRef refForFile(@NotNull File dir) {
		// The ref name is dir's path relative to the svn dir. A name that GitRefName rejects
		// throws GitRuntimeException, with both absolute paths in the message.
		File svnRefsDir = getSvnDir();
		String refName = SVNPathUtil.getRelativePath(svnRefsDir.getAbsolutePath(), dir.getAbsolutePath());
		if (!GitRefName.isValid(refName)) {
			throw new GitRuntimeException("Invalid ref '" + refName + "';" +
				"svnRefsDir=" + svnRefsDir.getAbsolutePath() + ";dir=" + dir.getAbsolutePath());
		}
		return GitRefName.of(refName).toRef();
	}

	@Nullable
	private File getRefDir(@NotNull String ref) {
		if (!isSafePath(ref)) return null;
		return new File(getSvnBase(), ref);
	}

	@Nullable
	private File createRefDir(@NotNull String ref) {
		if (!isSafePath(ref)) return null;
		File refDir = new File(getSvnBase(), ref);
		FileUtils3.ensureDirectory(refDir);
		return refDir;
	}

	@Nullable
	private File getGitFile(@NotNull String relativePath) {
		if (!isSafePath(relativePath)) return null;
		return new File(gitDir, relativePath);
	}

	@NotNull
	private File getLogsDir() {
		return NullChecks.checkNotNull(getGitFile("logs"));
	}

	// Rejects paths containing a ".." segment.
	private boolean isSafePath(@NotNull String relativePath) {
		for (String segment : (Iterable<String>) PathUtils3.getSegments(relativePath)) {
			if ("..".equals(segment)) return false;
		}
		return true;
	}

	@Nullable
	private File resolveRevMapFile(String ref, String rev) {
		// An existing file named .rev_map.<escaped ref>.<rev> wins. Otherwise the plain name is
		// chosen only when the ref folder's canonical path equals the svn dir's canonical path
		// joined with ref, with separators unified. In every other case the escaped name is
		// returned, or null on an IO error.
		String escapedRef = escapeRefName(ref);

		File dir = getRefDir(ref);
		if (dir == null) return null;

		File result = new File(dir, ".rev_map." + escapedRef + "." + rev);
		if (result.isFile()) return result;

		try {
			String canonicalDir = dir.getCanonicalPath();
			String canonicalRef = new File(getSvnDir().getCanonicalPath(), ref).getAbsolutePath();

			if (canonicalDir.replace(File.separatorChar, '/').equals(
				canonicalRef.replace(File.separatorChar, '/'))) {
				return new File(dir, ".rev_map." + rev);
			}
			return result;
		} catch (IOException e) {
			return null;
		}
	}

	// Prefixes '_', '@' and upper-case letters with '_' and replaces '/' by '@'.
	@NotNull
	private static String escapeRefName(@NotNull String ref) {
		// For example, 'Trunk/my_br' becomes '_Trunk@my__br'.
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < ref.length(); i++) {
			char c = ref.charAt(i);
			if (c == '_' || 'A' <= c && c <= 'Z' || c == '@') {
				result.append('_');
			}
			if (c == '/') {
				result.append('@');
			} else {
				result.append(c);
			}
		}
		return result.toString();
	}
}

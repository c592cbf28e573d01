/*
 * Keeps a repository's settings as a JGit Config held in memory and backed by one file. load
 * replaces the in-memory Config with the parsed file, save writes it back, and the getters and
 * setters in between act on the in-memory copy. Typed getters swallow lookup errors and return the
 * caller's default. Named settings under the core, detached, branch, svn-remote-settings and misc
 * sections sit on top of the raw accessors. The branch-tracking setters and removers save at once,
 * the other setters need an explicit save, and getBranchRemote and getBranchTracks reload from
 * disk first.
 */
package norterex;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;
import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.Config;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitConfigFile implements RepoStore {

	private final File file;
	/**
	 * Null until load runs. Before then, the typed getters return their defaults because their
	 * catch also covers the NullPointerException, while the other accessors throw.
	 */
	private Config config;

	public GitConfigFile(final File file, final GitSvnRepository repo) {
		this.file = file;
	}

	@Override
	public File getFile()
	{
		return file;
	}

	@SneakyThrows
	public void load() {
		// A fresh Config is created before reading, so earlier in-memory values are dropped and a
		// missing file leaves an empty configuration.
		this.config = new Config();
		FileReader in = null;

		try {
			in = new FileReader(this.file);

			final StringBuilder text = new StringBuilder();

			final int initialBufferSize = 8192;
			final char[] buffer = new char[initialBufferSize];
			int offset;

			// Reads in 8192-char chunks until read returns -1 at end of stream, then parses the
			// whole text in one call.
			while ((offset = in.read(buffer, 0, buffer.length)) > 0) {
				text.append(buffer, 0, offset);
			}

			final String textText = text.toString();

			this.config.fromText(textText);
		} catch (FileNotFoundException e) {
			// no settings exist yet, so just keep empty settings
		} catch (IOException e) {
			// Read and parse failures are rethrown through GitException.wrap; the reader is closed
			// in finally either way.
			throw GitException.wrap(e);
		} catch (ConfigInvalidException e) {
			throw GitException.wrap(e);
		} finally {
			FileUtils3.closeQuietly(in);
		}
	}

	@SneakyThrows
	public void save() {
		FileWriter out = null;
		try {
			final String textText = this.config.toText();
			FileUtils3.ensureDirectory(this.file.getParentFile());
			// FileWriter truncates an existing file, so every save rewrites the whole
			// configuration.
			out = new FileWriter(this.file);
			out.write(textText);
		} catch (IOException e) {
			throw GitException.wrap(e);
		} finally {
			FileUtils3.closeQuietly(out);
		}
	}

	/**
	 * Any exception from the lookup, including an unparsable value, yields defaultValue instead of
	 * propagating.
	 */
	public int getInt(final String section, final String subsection, final String name,
						 final int defaultValue) {
		try {
			return this.config.getInt(section, subsection, name, defaultValue);
		} catch (final Exception e) // fail gracefully!
		{
			return defaultValue;
		}
	}

	// subsection may be null
	public long getLong(final String section, @Nullable final String subsection, final String name,
						   final long defaultValue) {
		try {
			return this.config.getLong(section, subsection, name, defaultValue);
		} catch (final Exception e) // fail gracefully!
		{
			return defaultValue;
		}
	}

	/**
	 * This overload passes no subsection, so it reads only a section-level key.
	 */
	public boolean getBoolean(final String section, final String name, final boolean defaultValue) {
		try {
			return this.config.getBoolean(section, name, defaultValue);
		} catch (final Exception e) // fail gracefully!
		{
			return defaultValue;
		}
	}

	public boolean getBoolean(final String section, @Nullable final String subsection, final String name,
								 final boolean defaultValue) {
		try {
			return this.config.getBoolean(section, subsection, name, defaultValue);
		} catch (final Exception e) // fail gracefully!
		{
			return defaultValue;
		}
	}

	/**
	 * Returns null when the key is unset; the getters below rely on that null to mean absent.
	 */
	@Override
	public String resolveValue(final String section, @Nullable final String subsection,
								  final String name) {
		return this.config.getString(section, subsection, name);
	}

	@Override
	public Set getKeys(final String section) {
		// Returns the subsection names of the section, such as local branch names for "branch",
		// not the variable names.
		return this.config.getSubsections(section);
	}

	public void setInt(final String section, @Nullable final String subsection, final String name, final int value) {
		this.config.setInt(section, subsection, name, value);
	}

	public void setLong(final String section, @Nullable final String subsection, final String name, final long value) {
		this.config.setLong(section, subsection, name, value);
	}

	public void setBoolean(final String section, @Nullable final String subsection, final String name, final boolean value) {
		this.config.setBoolean(section, subsection, name, value);
	}

	@Override
	public void storeValue(final String section, @Nullable final String subsection, final String name,
						   final String value) {
		this.config.setString(section, subsection, name, value);
	}

	@Override
	public void removeValue(final String section, final String subsection, final String name) {
		this.config.unset(section, subsection, name);
	}

	@Override
	public void removeKey(final String section, @Nullable final String subsection) {
		this.config.unsetSection(section, subsection);
	}

	@Override
	public void storeValues(final String section, final String subsection,
							final String name, final List values) {
		this.config.setStringList(section, subsection, name, values);
	}

	@Override
	public String[] loadValues(final String section, final String subsection,
							   final String name) {
		return this.config.getStringList(section, subsection, name);
	}

	@Override
	public String toString() {
		return this.config.toString();
	}

	/**
	 * Writes five booleans and the threshold int under [core]; getCoreSettings reads the same six
	 * keys back.
	 */
	public void setCoreSettings(@NotNull final InitParameters initParams) {
		setBoolean("core", null, "processExternals", initParams.isProcessExternals());
		setBoolean("core", null, "processIgnores", initParams.isProcessIgnores());
		setBoolean("core", null, "processEols", initParams.isProcessEols());
		setBoolean("core", null, "processTags", initParams.isProcessTags());
		setBoolean("core", null, "processOtherProperties", initParams.isProcessOtherProperties());
		setInt("core", null, "gitSvnAttributesThreshold", initParams.getGitSvnAttributesThreshold());
	}

	public boolean getProcessExternals() {
		return getBoolean("core", null, "processExternals", false);
	}

	public boolean getProcessIgnores() {
		return getBoolean("core", null, "processIgnores", false);
	}

	/**
	 * Unset flags read as false, and an unset threshold falls back to InitParameters.DEFAULT.
	 */
	public InitParameters getCoreSettings() {
		return new InitParameters(
				getProcessExternals(),
				getProcessIgnores(),
				getProcessEols(),
				getProcessTags(),
				getProcessOtherProperties(),
				getGitSvnAttributesThreshold()
		);
	}

	public boolean getProcessEols() {
		return getBoolean("core", null, "processEols", false);
	}

	public boolean getProcessTags() {
		return getBoolean("core", null, "processTags", false);
	}

	public boolean getProcessOtherProperties() {
		return getBoolean("core", null, "processOtherProperties", false);
	}

	public int getGitSvnAttributesThreshold() {
		return getInt("core", null, "gitSvnAttributesThreshold", InitParameters.DEFAULT.getGitSvnAttributesThreshold());
	}

	/**
	 * Stored through toString and read back through CommitHash.fromString in getDetachedCommit, so
	 * the two formats must match.
	 */
	public void setCommitHash(CommitHash hash) {
		storeValue("detached", null, "detachedCommit", hash.toString());
	}

	/**
	 * Stored through toString and read back through DetachedCheckoutState.fromLabel, so the label
	 * written must be one fromLabel accepts.
	 */
	public void setDetachedState(DetachedCheckoutState state) {
		storeValue("detached", null, "detachedState", state.toString());
	}

	@Nullable
	public VcsType getDetachedRemote() {
		String remoteName = resolveValue("detached", null, "detachedRemote");
		return remoteName == null ? null : new VcsType(remoteName);
	}

	public long getDetachedRevision() {
		// Returns -1 when no detached revision is stored.
		return getLong("detached", null, "detachedRevision", -1);
	}

	@Nullable
	public DetachedCheckoutState getDetachedState() {
		String state = resolveValue("detached", null, "detachedState");
		return state == null ? null : DetachedCheckoutState.fromLabel(state);
	}

	@Nullable
	public CommitHash getDetachedCommit() {
		String hash = resolveValue("detached", null, "detachedCommit");
		if (hash == null) return null;
		return CommitHash.fromString(hash);
	}

	public Set getNames(String namespace, final String subSection) {
		return this.config.getNames(namespace, subSection);
	}

	/**
	 * Kept per remote in a subsection of svn-remote-settings named by remote.toString(), and reads
	 * -1 when unset.
	 */
	public long getMinimalRevision(VcsType remote) {
		final String name = "minimalRevision";
		final String namespace = "svn-remote-settings";
		return getLong(namespace, remote.toString(), name, -1);
	}

	public void setMinimalRevision(VcsType remote, long rev) {
		final String name = "minimalRevision";
		final String namespace = "svn-remote-settings";
		setLong(namespace, remote.toString(), name, rev);
	}

	public void unsetDetached() {
		// Unsets the whole [detached] section, including anything writeDetachedFrom stored there.
		removeKey("detached", null);
	}

	/**
	 * Writes branch, remote and revision in memory only; save must follow to persist them.
	 */
	public void setDetached(VcsType svnUrl, BranchBinding svnBranch, long change) {
		storeValue("detached", null, "detachedBranch", svnBranch.toString());
		storeValue("detached", null, "detachedRemote", svnUrl.toString());
		setLong("detached", null, "detachedRevision", change);
	}

	public void writeDetachedFrom(FetchSettings detached) {
		// Writes the FetchSettings into the config under [detached].
		detached.saveTo(config, "detached", null);
	}

	public FetchSettings readDetachedInto(FetchSettings to) {
		// Reads the FetchSettings from the config into to and returns it.
		to.loadFrom(config, "detached", null);
		return to;
	}

	/**
	 * Hands the stored detachedBranch string to BranchBinding.parse, which receives null when the
	 * key is unset.
	 */
	@Nullable
	public BranchBinding getDetachedBranch(VcsType remote) {
		return BranchBinding.parse(resolveValue("detached", null, "detachedBranch"));
	}

	/**
	 * Records under the local branch's subsection which full ref name it tracks and which remote
	 * it belongs to, then saves immediately.
	 */
	public void setBranchTracking(GitRef local, VcsType svnRemote, GitRef remote) {
		String localName = local.getBranchName();
		storeValue("branch", localName, "tracks", remote.getName());
		storeValue("branch", localName, "remote", svnRemote.toString());
		save();
	}

	public void removeTrackingBranches(@NotNull final GitRef remote) {
		final String refName = remote.getName();
		// Clears every local branch whose tracks value equals the remote's full ref name, then
		// saves once after the loop.
		for (final String localName : (Set<String>) getKeys("branch")) {
			final String fullName = resolveValue("branch", localName, "tracks");
			if (refName.equals(fullName)) removeBranchSettings(localName);
		}
		save();
	}

	public void removeBranch(final GitRef local) {
		removeBranchSettings(local.getBranchName());
		save();
	}

	private void removeBranchSettings(final String localName) {
		removeValue("branch", localName, "tracks");
		removeValue("branch", localName, "remote");
		// The subsection is removed only when no keys remain, so other settings of that branch
		// survive; a null name set counts as empty.
		final Set remaining = getNames("branch", localName);
		if (remaining == null || remaining.size() == 0) removeKey("branch", localName);
	}

	@Nullable
	public VcsType getBranchRemote(GitRef gitRef) {
		// Reloads from disk first, so unsaved in-memory changes are discarded and the answer
		// reflects the file.
		load();

		final String branchName = gitRef.getBranchName();
		final String remote = resolveValue("branch", branchName, "remote");
		if (remote == null) return null;
		return new VcsType(remote);
	}

	@Nullable
	public GitRef getBranchTracks(GitRef gitRef) {
		load();

		final String branchName = gitRef.getBranchName();
		final String tracks = resolveValue("branch", branchName, "tracks");
		if (tracks == null) return null;
		// tracks holds a full ref name, as setBranchTracking writes it from remote.getName().
		return GitRef.forFullName(tracks);
	}

	public boolean isSnapshot(VcsType svnUrl) {
		final String name = "snapshot";
		final String namespace = "svn-remote-settings";
		return getBoolean(namespace, svnUrl.toString(), name, false);
	}

	public void setSnapshot(VcsType svnUrl, boolean b) {
		final String name = "snapshot";
		final String namespace = "svn-remote-settings";
		setBoolean(namespace, svnUrl.toString(), name, b);
	}

	public List getSkipPaths(VcsType svnUrl) {
		final String name = "skip";
		final String namespace = "svn-remote-settings";
		// JGit yields an empty array for an unset key, so the result is an empty list;
		// Arrays.asList gives a fixed-size list backed by that array.
		String[] array = loadValues(namespace, svnUrl.toString(), name);
		return Arrays.asList(array);
	}

	public List getIncludePaths(VcsType svnUrl) {
		final String name = "includePath";
		final String namespace = "svn-remote-settings";
		String[] array = loadValues(namespace, svnUrl.toString(), name);
		return Arrays.asList(array);
	}

	public List getExcludePaths(VcsType svnUrl) {
		final String name = "excludePath";
		final String namespace = "svn-remote-settings";
		String[] array = loadValues(namespace, svnUrl.toString(), name);
		return Arrays.asList(array);
	}

	public void setProgramCreationVersion(String version) {
		storeValue("misc", null, "program-creation-version", version);
	}

	public void setNorterexFormat(int version) {
		setInt("misc", null, "norterexFormat", version);
	}

	public void setSubgitFormat(int version) {
		setInt("misc", null, "subgitFormat", version);
	}

	/**
	 * Returns null when misc.gitPath is unset.
	 */
	public String getGitPath() {
		return resolveValue("misc", null, "gitPath");
	}
}

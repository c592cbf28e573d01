/*
 * Holds the SVN remote configurations of a repository in one map and moves them between two config
 * stores. loadConfig clears the map, reads svn-remote sections from the first store, then
 * svn-git-remote and hidden-remote sections from the git config store, and finally rejects remotes
 * whose patterns share remote branches. The order matters because loadGitRemotes reads the svnMode
 * flag that loadSvnRemotes sets. saveConfig writes each remote to a section chosen by its
 * ignoreUuid flag and the mode, then saves both stores.
 */
package norterex;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RefStore
{
	/**
	 * Loaded remotes are keyed by VcsType; a later section with the same name replaces the earlier
	 * entry.
	 */
	private Map remotes = new HashMap();
	/**
	 * Set to true once any svn-remote section is found, or through setSvnMode; it picks the
	 * section for non-hidden remotes on save.
	 */
	private boolean svnMode = false;

	public Collection<SvnRemoteConfig> getRemotes()
	{
		return remotes.values();
	}

	public Collection getVisibleRemotes()
	{
		// Works on a HashSet copy, so dropping the hidden remotes, those with ignoreUuid set,
		// leaves the stored map untouched.
		Collection remotes = new HashSet(this.remotes.values());
		for (Iterator iterator = remotes.iterator(); iterator.hasNext();) {
			SvnRemoteConfig remoteRef = (SvnRemoteConfig)iterator.next();
			if (remoteRef.isIgnoreUuid())
			{
				iterator.remove();
			}
		}
		return remotes;
	}

	public boolean isSvnMode()
	{
		return svnMode;
	}

	public void setSvnMode(boolean svnMode)
	{
		this.svnMode = svnMode;
	}

	public String getRemoteSectionName()
	{
		return svnMode ? "svn-remote" : "svn-git-remote";
	}

	public void loadConfig(@NotNull GitSvnRepository repository, @NotNull ConfigAdapter configFile, @NotNull GitConfigFile gitConfigFile) throws GitException
	{
		File file = configFile.getFile();
		File additionalFile = gitConfigFile.getFile();
		Diagnostics.getLogger().debug("Loading repository configuration; repository path is '" + repository.getLayout().getWorkDir() + "'; repository config file is '" + file + "'; additional config file is '" + additionalFile + "'");

		if (file != null)
		{
			Diagnostics.getLogger().debug("Repository config file " + (file.exists() ? "" : "does not") + " exists");
		}
		if (additionalFile != null)
		{
			Diagnostics.getLogger().debug("Additional config file " + (additionalFile.exists() ? "" : "does not") + " exists");
		}
		// Clearing first means a reload drops remotes from an earlier load or from addRemote.
		remotes.clear();
		// svn-remote sections go first because they may set svnMode, which loadGitRemotes then
		// checks.
		loadSvnRemotes(repository, configFile);
		loadGitRemotes(repository, gitConfigFile);
		loadHiddenRemotes(repository, gitConfigFile);

		// Runs once every section is read, so remotes from all three sources are checked against
		// each other.
		checkNoIntersections(remotes);
	}

	public void saveConfig(@NotNull GitSvnRepository repository, @NotNull ConfigAdapter configFile, @NotNull GitConfigFile gitConfigFile)
	{
		for (Iterator iterator = remotes.values().iterator(); iterator.hasNext();) {
			SvnRemoteConfig svnRemote = (SvnRemoteConfig)iterator.next();
			// Hidden remotes always go to the git config store; the others go to svn-git-remote
			// there unless svnMode sends them to svn-remote in the first store.
			if (svnRemote.isIgnoreUuid())
				svnRemote.saveTo(repository, gitConfigFile, "hidden-remote");
			else if (!svnMode)
				svnRemote.saveTo(repository, gitConfigFile, "svn-git-remote");
			else
				svnRemote.saveTo(repository, configFile, "svn-remote");
		}
		// Both stores are saved even when no remote was written to one of them.
		configFile.save();
		gitConfigFile.save();
	}

	public void addRemote(SvnRemoteConfig newRef)
	{
		remotes.put(newRef.getName(), newRef);
	}

	@NotNull
	@SneakyThrows
	public SvnRemoteConfig getRemote(@NotNull VcsType name)
	{
		SvnRemoteConfig remoteRef = findRemote(name);
		if (remoteRef == null)
		{
			throw new GitException("No such remote " + name);
		}
		return remoteRef;
	}

	@Nullable
	public SvnRemoteConfig findRemote(@NotNull VcsType name)
	{
		return (SvnRemoteConfig)remotes.get(name);
	}

	public void removeRemote(RepoStore configFile, String sectionName, VcsType name)
	{
		// Removes the key from the given store as well as from the map; the caller picks the store
		// and section.
		configFile.removeKey(sectionName, name.toString());
		remotes.remove(name);
	}

	private void checkNoIntersections(Map remotes) throws GitException
	{
		// Checks every ordered pair of remotes with different names, so each pair is tested in
		// both directions; the first clash found throws.
		for (Iterator iterator1 = remotes.entrySet().iterator(); iterator1.hasNext();) {
			Map.Entry entry1 = (Map.Entry)iterator1.next();
			SvnRemoteConfig remote1 = (SvnRemoteConfig)entry1.getValue();
			BaseTree layout1 = remote1.getBranchSpec();

			for (Iterator iterator2 = remotes.entrySet().iterator(); iterator2.hasNext();) {
				Map.Entry entry2 = (Map.Entry)iterator2.next();
				SvnRemoteConfig remote2 = (SvnRemoteConfig)entry2.getValue();
				if (remote1.getName().equals(remote2.getName())) {
					continue;
				}
				BaseTree layout2 = remote2.getBranchSpec();
				checkIntersections(layout1, layout2);
			}
		}
	}

	private void checkIntersections(BaseTree tree1, BaseTree tree2) throws GitException
	{
		for (Iterator iterator1 = tree1.getAllPatterns().iterator(); iterator1.hasNext();) {
			BranchBinding binding1 = (BranchBinding)iterator1.next();

			for (Iterator iterator2 = tree2.getAllPatterns().iterator(); iterator2.hasNext();) {
				BranchBinding binding2 = (BranchBinding)iterator2.next();
				// Any pattern of one tree that sameRemote reports as shared with a pattern of the
				// other rejects the whole configuration.
				if (binding1.sameRemote(binding2))
				{
					throw new GitException("Cannot parse repository config: branch bindings " + binding1 + " and " + binding2 + " have intersecting patterns for remote branches");
				}
			}
		}
	}

	private Map loadSvnRemotes(@NotNull GitSvnRepository repository, @NotNull ConfigAdapter configFile) throws CommitParseException
	{
		configFile.load();
		// Only sets svnMode; a store without svn-remote sections leaves the flag as it was.
		if (configFile.getKeys("svn-remote").size() > 0)
		{
			svnMode = true;
		}
		return loadRemotes(repository, configFile, "svn-remote", false);
	}

	private Map loadGitRemotes(@NotNull GitSvnRepository repository, @NotNull GitConfigFile gitConfigFile) throws GitException
	{
		// svn-git-remote sections are refused in svn mode, since the two section kinds stand for
		// modes that cannot coexist.
		if (svnMode && gitConfigFile.getKeys("svn-git-remote").size() > 0)
		{
			throw new GitException("Repository can't be in git-svn -compatible and -incompatible modes simultaneously, check the configuration");
		}
		return loadRemotes(repository, gitConfigFile, "svn-git-remote", false);
	}

	private Map loadHiddenRemotes(@NotNull GitSvnRepository repository, @NotNull GitConfigFile gitConfigFile) throws CommitParseException
	{
		return loadRemotes(repository, gitConfigFile, "hidden-remote", true);
	}

	private Map loadRemotes(@NotNull GitSvnRepository repository, @NotNull RepoStore configFile, @NotNull String svnRemote, boolean ignoreUuid) throws CommitParseException
	{
		Set svnRemotes = configFile.getKeys(svnRemote);
		Diagnostics.getLogger().debug("Listing [" + svnRemote + "] sections: " + svnRemotes.size() + " subsections found");
		for (Iterator iterator = svnRemotes.iterator(); iterator.hasNext();) {
			String svnRemoteName = (String)iterator.next();
			Diagnostics.getLogger().debug("Processing " + svnRemote + "." + svnRemoteName + " section");
			// The section name becomes the map key.
			VcsType vcs = new VcsType(svnRemoteName);
			try
			{
				// The constructor throws CommitParseException without declaring it; this lets the catch below compile
				if (false)
					throw (CommitParseException) null;
				remotes.put(vcs, new SvnRemoteConfig(repository, vcs, configFile, svnRemote, ignoreUuid));
			}
			catch (CommitParseException e)
			{
				// Rewraps the parse error with the path of the store's file when one is known;
				// otherwise rethrows it unchanged.
				File refsPath = configFile.getFile();
				if (refsPath != null)
					throw new CommitParseException(refsPath + " file has wrong format: " + e.getMessage(), e);
				throw e;
			}
		}

		// Returns the shared map, which holds remotes from every section loaded so far, not only
		// this one.
		return remotes;
	}
}

/*
 * Runs git submodule subcommands and edits submodule settings. Most methods turn a UnixPath into a
 * repository-relative, forward-slash path and pass it with the arguments to one of the inherited
 * run variants. setUrl and setActive do not call git; they edit the repository config through
 * JGit's StoredConfig in load, set, save order. update first finds the submodule's URL from the
 * loaded submodule configuration and resolves a relative URL against the origin remote before
 * running.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;
import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.StoredConfig;
import org.jetbrains.annotations.NotNull;

public class SubmoduleCommand extends FileCommand
{
	private final GitRepositoryHandle gitRepo;
	private final GitConfigReader workDir;

	public SubmoduleCommand(@NotNull RepositoryRoot repository, @NotNull GitRunner runner, @NotNull GitRepositoryHandle repository12, @NotNull GitConfigReader workDir)
	{
		super(repository, runner);
		this.gitRepo = repository12;
		this.workDir = workDir;
	}

	public void init(@NotNull CommandListener callback)
	{
		List<String> args = new ArrayList<>();
		args.add("init");

		run("submodule", args, callback, true, null, null, null);
	}

	public void initSubmodule(UnixPath path, CommandListener callback)
	{
		List<String> args = new ArrayList<>();
		args.add("init");
		args.addAll(toRelativePaths(Collections.singletonList(resolveFile(path))));

		run("submodule", args, callback, true, null, null, null);
	}

	@SneakyThrows
	public void setUrl(UnixPath path, RemoteLocation url, CommandListener callback)
	{
		StoredConfig config = gitRepo.getConfig();
		try
		{
			config.load();
			// The config subsection is the path without its first character; "/libs/core" becomes
			// "libs/core". Loading first means save writes the current file contents plus this
			// change.
			config.setString("submodule", path.getPath().substring(1, path.getPath().length()), "url", url.toUriString(true));
			config.save();
		}
		catch(IOException | ConfigInvalidException e)
		{
			throw new NorteRexException(e);
		}
	}

	@SneakyThrows
	public void setActive(UnixPath path, boolean active)
	{
		StoredConfig config = gitRepo.getConfig();
		try
		{
			config.load();
			config.setBoolean("submodule", path.getPath().substring(1, path.getPath().length()), "active", active);
			config.save();
		}
		catch(IOException | ConfigInvalidException e)
		{
			throw new NorteRexException(e);
		}
	}

	public void update(@NotNull UnixPath path, boolean init, boolean fetch, @NotNull CommandListener callback, ProgressMonitor monitor) throws NorteRexException
	{
		List<String> args = new ArrayList<>();
		args.add("update");
		if(!fetch)
			args.add("--no-fetch");
		if (init) args.add("--init");
		args.addAll(toRelativePaths(Collections.singletonList(resolveFile(path))));

		CallbackAdapter adapter = new CallbackAdapter(callback, null);

		// The submodule is found by comparing its path with the given one; the configured URL is
		// preferred over the other URL, and a blank result is treated as missing by trimToNull.
		SubmoduleConfig submoduleConfig = SubmoduleConfig.load(SubmoduleScanContext.ofRepository(gitRepo), null);
		String url = null;
		for(SubmoduleInfo submodule : submoduleConfig.getSubmodules())
		{
			if (submodule.getPath().equals(path))
			{
				url = submodule.getConfigUrl();
				if (url == null)
					url = submodule.getUrl();
				break;
			}
		}
		url = TextUtils.trimToNull(url);
		if (url == null)
			throw new NorteRexException("Could not determine URL for submodule " + path + ". Is it correctly initialized?");

		// A relative URL such as "../lib.git" is resolved against the URL of the "origin" remote;
		// with no origin, or if resolution gives null, it stays relative.
		if (url.startsWith("."))
		{
			RemoteInfo remotes = RemoteInfo.fromHandle(gitRepo, workDir);
			RemoteRef remote = remotes.findRemote(new NamedItem("origin"));
			if (remote != null)
			{
				RemoteLocation rel = RemoteLocation.resolve(remote.getUrl(), url);
				if (rel != null)
					url = rel.toUriString(false);
			}
		}

		run("submodule", args, adapter, true, url, null);
	}

	/**
	 * Checks out the commit recorded for the submodule without fetching.
	 */
	public void checkout(@NotNull UnixPath path, @NotNull CommandListener callback)
	{
		List<String> args = new ArrayList<>();
		args.add("update");
		args.add("--no-fetch");
		args.add(getPath(path));

		run("submodule", args, callback, true, null, null, null);
	}

	public void add(UnixPath path, RemoteLocation url, RemoteLocation repository, @NotNull CommandListener callback)
	{
		List<String> args = new ArrayList<>();
		args.add("add");
		// "--" ends option parsing, so a URL starting with '-' is read as the repository argument.
		args.add("--");
		args.add(url.toUriString(true));
		args.add(getPath(path));

		run("submodule", args, new CallbackAdapter(callback, null), true, repository.toString(), null);
	}

	public void deinit(UnixPath path, @NotNull CommandListener callback)
	{
		List<String> args = new ArrayList<>();
		args.add("deinit");
		args.add(getPath(path));

		run("submodule", args, callback);
	}

	/**
	 * Removes a submodule in steps: deinit, then removing its gitlink from the index only, then
	 * deleting its entry from the submodule configuration, and finally staging the .gitmodules
	 * file so the index matches the edited file.
	 */
	public void remove(UnixPath path, @NotNull CommandListener callback)
	{
		run("status", new ArrayList<>(), CommandListener.logging);

		List<String> args = new ArrayList<>();
		args.add("deinit");
		args.add(getPath(path));
		// Run through runCode with 1 listed in its codes argument.
		runCode("submodule", args, new CallbackAdapter(callback, null), false, null, new int[]{1}, null);

		args = new ArrayList<>();
		args.add("--force");
		// "--cached" removes the entry from the index while leaving the working tree; "--force"
		// skips git's up-to-date check.
		args.add("--cached");
		args.add(getPath(path));
		run("rm", args, callback);

		SubmoduleConfig.removeSubmodule(gitRepo, path);

		args = new ArrayList<>();
		args.add(getPath(SubmoduleConfig.GITMODULES_FILE));
		run("add", args, callback);
	}

	public void sync(UnixPath path, @NotNull CommandListener callback, ProgressMonitor monitor)
	{
		List<String> args = new ArrayList<>();
		args.add("sync");
		args.add(getPath(path));

		run("submodule", args, callback, true, null, null, null);
	}

	public void syncAll(@NotNull CommandListener callback)
	{
		List<String> args = new ArrayList<>();
		args.add("sync");

		run("submodule", args, callback, true, null, null, null);
	}

	private String getPath(UnixPath path)
	{
		// Repository-relative path with forward slashes; on Windows "sub\lib" becomes "sub/lib".
		return toRelativePath(resolveFile(path)).replace(File.separatorChar, '/');
	}
}

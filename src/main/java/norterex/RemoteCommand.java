package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Runs git remote subcommands; each method builds the subcommand and its arguments.
 */
public class RemoteCommand extends FileCommand {

	public RemoteCommand(@NotNull RepositoryRoot repository, @NotNull GitRunner runner) {
		super(repository, runner);
	}

	public void add(@NotNull String name, @NotNull RemoteLocation location, @NotNull CommandListener listener) {
		List<String> arguments = new ArrayList<>();
		arguments.add("add");
		arguments.add(name);
		// The location is given in the same toUriString(true) form that setUrl uses.
		arguments.add(location.toUriString(true));

		run("remote", arguments, listener);
	}

	/**
	 * renames a remote
	 *
	 * @param oldName      old remote name
	 * @param newName      new remote name
	 * @param commandListener the call back object exchanged between command line and user
	 */
	public void rename(@NotNull String oldName, @NotNull String newName, @NotNull CommandListener commandListener) {
		List<String> arguments = new ArrayList<>();
		arguments.add("rename");
		arguments.add(oldName);
		arguments.add(newName);

		run("remote", arguments, commandListener);
	}

	/**
	 * removes a remote
	 *
	 * @param remoteName    remote name to be removed
	 * @param listener the call back object exchanged between command line and user
	 */
	public void remove(@NotNull String remoteName, @NotNull CommandListener listener) {
		List<String> arguments = new ArrayList<>();
		// "rm" is git remote's short form of remove.
		arguments.add("rm");
		arguments.add(remoteName);

		run("remote", arguments, listener);
	}

	/**
	 * changes the URL of a remote
	 *
	 * @param remoteName remote name
	 * @param url new remote URL
	 * @param push true for pushUrl or false otherwise
	 * @param listener the call back object exchanged between command line and user
	 */
	public void setUrl(@NotNull String remoteName, @NotNull RemoteLocation url, boolean push, @NotNull CommandListener listener) {
		List<String> arguments = new ArrayList<>();
		arguments.add("set-url");
		// The --push option must come before the remote name; it changes only the push URL, and
		// the fetch URL stays.
		if (push)
			arguments.add("--push");
		arguments.add(remoteName);
		arguments.add(url.toUriString(true));

		run("remote", arguments, listener);
	}
}

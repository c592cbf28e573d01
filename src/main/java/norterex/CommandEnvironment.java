/*
 * Bundles the Mercurial command, hook, script factory, working root and repository registry that
 * command sessions share. It also builds CommandRunner lambdas that run each command in that root
 * through MercurialCommand.runCommand.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * This class defines parameters for live session objects.
 */
public final class CommandEnvironment implements Marker {
	private final MercurialCommand env;
	private final CommandHook factory;
	private final ScriptFactory settings;
	private final File root;
	private final HgRepositoryRegistry pool;

	public CommandEnvironment(@NotNull MercurialCommand env, @NotNull CommandHook factory, @NotNull ScriptFactory settings,
	                          @NotNull File root, @NotNull HgRepositoryRegistry pool) {
		this.env = env;
		this.factory = factory;
		this.settings = settings;
		this.root = root;
		this.pool = pool;
	}

	@NotNull
	public MercurialCommand getEnv(){
		return env;
	}

	@NotNull
	public CommandRunner createRunner() {
		return (command, args, streams, logger, cancel) -> {
			// A new ScriptRunner is made for every command executed, always for the root. The
			// argument list is copied into an array, and the stream provider's three streams are
			// passed separately.
			final ScriptRunner runner = settings.create(root, false, null);
			return env.runCommand(command, root, streams.getStdout(), streams.getStderr(),
					streams.getStdin(), runner, cancel, args.toArray(new String[args.size()]));
		};
	}

	public CommandHook getFactory() {
		return factory;
	}

	public ScriptFactory getSettings(){
		return settings;
	}

	public File getRoot() {
		return root;
	}

	public HgRepositoryRegistry getPool() {
		return pool;
	}
}

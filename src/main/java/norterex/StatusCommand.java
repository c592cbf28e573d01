package norterex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;

public final class StatusCommand extends RepositoryCommand {
	public StatusCommand(RepositoryRoot repository, CommandRunner runner, File directory) {
		super(repository, runner, directory);
	}

	/**
	 * Determines whether the working copy is clean by running "hg status" and checking whether its standard
	 * output is empty.
	 *
	 * @return whether the working dir is unmodified
	 */
	public boolean isClean() throws NorteRexException {
		final ByteArrayOutputStream stdout = new ByteArrayOutputStream();
		final ByteArrayOutputStream stderr = new ByteArrayOutputStream();
		final CapturedStreams inout = new CapturedStreams(this, stdout, stderr);
		// A non-zero exit code counts as not clean, and a warning is logged.
		int result = executeOn("status", Collections.emptyList(), inout, CancelToken.NEVER, ExecutedCommandListener.DUMMY);
		if (result != 0) {
			log.warn("'status' returned " + result);
			return false;
		}
		// Any output at all, even just a line about an untracked file, means not clean.
		return stdout.toByteArray().length == 0;
	}
}

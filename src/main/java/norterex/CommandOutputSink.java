/*
 * Routes a running command's output into one OutputGroup and, when the command ends, hands the
 * result to a CommandOutputManager. Each append, info, stdout or stderr call adds to the group and
 * then asks the OutputSynchronizer to copy the new lines into the tree. runCommand comes last,
 * because it marks the group finished.
 */
package norterex;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommandOutputSink implements OutputSink, OutputLineSink, CommandListener {
	private final OutputGroup group;
	private final OutputSource source;
	private final AbstractNodeTree lock;
	private final TreeSelectionManager command;
	private final OutputSynchronizer synchronizer;
	private final CommandOutputManager handler;

	public CommandOutputSink(@NotNull OutputGroup group, @NotNull OutputSource source, @NotNull AbstractNodeTree lock, @NotNull TreeSelectionManager command, @NotNull CommandOutputManager handler) {
		this.group = group;
		this.source = source;
		this.lock = lock;
		this.command = command;
		this.handler = handler;
		synchronizer = new OutputSynchronizer(group, lock);
	}

	public CommandListener getOutputMode() {
		return this;
	}

	public void appendOutput(@NotNull String line) {
		group.addLine(line, false);
		synchronizer.requestSynchronize();
	}

	public void appendError(@NotNull String line) {
		group.addLine(line, true);
		synchronizer.requestSynchronize();
	}

	public OutputLineSink getHandler() {
		return this;
	}

	/**
	 * Builds one info line such as "<display dir>> git commit -m "a b"" from ["/usr/bin/git",
	 * "commit", "-m", "a b"]: the first argument loses its directory part, and any argument
	 * containing a space is quoted.
	 */
	public void showExecutedCommand(@Nullable File workingDir, @NotNull List command) {
		StringBuilder output = new StringBuilder();
		if (workingDir != null) {
			output.append(PathPrefixMap.toDisplayPath(workingDir));
			output.append("> ");
		}
		int mark = output.length();
		Iterator iterator = command.iterator();
		while (iterator.hasNext()) {
			String arg = (String) iterator.next();
			// Output still at the mark means this is the first argument; index > 0 leaves
			// unchanged a name whose only slash is at position 0.
			if (output.length() == mark) {
				int index = arg.replace('\\', '/').lastIndexOf('/');
				if (index > 0) {
					arg = arg.substring(index + 1);
				}
			} else {
				output.append(' ');
			}
			boolean quotes = arg.indexOf(' ') >= 0;
			if (quotes) {
				output.append('"');
			}
			output.append(arg);
			if (quotes) {
				output.append('"');
			}
		}
		group.addInfo(output.toString());
		synchronizer.requestSynchronize();
	}

	public void logInfo(@NotNull String line) {
		group.addInfo(line);
		synchronizer.requestSynchronize();
	}

	public void printStdout(@NotNull String line) {
		source.onOutput(group, line);
		synchronizer.requestSynchronize();
	}

	/**
	 * "fatal:" and "error:" lines become error lines and set the group status, and "warning:"
	 * lines become error lines only. Anything else goes through the source's quiet-prefix filter
	 * as normal output. For example, "fatal: not a git repository" is stored as "not a git
	 * repository".
	 */
	public void printStderr(@NotNull String line) {
		if (line.startsWith("fatal:")) {
			line = stripPrefix(line, "fatal:");
			group.addLine(line, true);
			group.setStatus(line);
		} else if (line.startsWith("error:")) {
			line = stripPrefix(line, "error:");
			group.addLine(line, true);
			group.setStatus(line);
		} else if (line.startsWith("warning:")) {
			line = stripPrefix(line, "warning:");
			group.addLine(line, true);
		} else {
			source.onOutput(group, line);
		}
		synchronizer.requestSynchronize();
	}

	public void flush() {
		// The command reports a failure or conflicts through flush, so the group is marked failed.
		group.markFailed();
	}

	@Nullable
	public EdtResult runCommand(@Nullable String status, @Nullable NorteRexException exception) {
		group.start(status, exception != null);
		// group.start marks the group finished and records a non-null exception as cancellation.
		// Then, on the UI thread, a group whose getIndex() is null yields null; otherwise the
		// selection is cleared and the handler produces the result.
		return (EdtResult) UiThread.syncEvaluate(() -> {
			if (group.getIndex() == null) {
				return null;
			}
			command.setSelected(null);
			return handler.handleResult(exception, group, lock, source);
		}, lock);
	}

	private String stripPrefix(String line, String prefix) {
		return line.substring(prefix.length()).trim();
	}
}

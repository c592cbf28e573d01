/*
 * Collects the result of a push from git's output while forwarding every line to a CallbackAdapter
 * that tracks counting, compressing and writing progress. Stdout status lines are split by tabs
 * into flag, ref spec and summary, and their refs are sorted into updated and rejected sets. Lines
 * that can't be classified, and stderr lines that aren't progress, are kept as messages. As a
 * CommandException it also serves as the failure to report, with the adapter's error text as
 * detail. Fields written by the output callbacks are guarded by the instance lock, so the getters
 * return consistent copies.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PushResultHandler2 extends CommandException implements CommandListener, PushResult {
	/**
	 * Maps a source ref to its summary for lines flagged " ", "+", "*" or "-".
	 */
	private final Map updatedRefs = new HashMap();
	/**
	 * Source refs of lines flagged "!".
	 */
	private final Set rejectedRefs = new HashSet();
	private final List unparsedLines = new ArrayList();
	private final CallbackAdapter progressHandler;
	private final boolean forced;
	/**
	 * Set once any status line's ref spec parses; verifyExitCode accepts exit code 1 only then.
	 */
	private boolean statusSeen;
	/**
	 * Set when a "!" line's ref spec has no source ref.
	 */
	private boolean rejectedWithoutRef;

	public PushResultHandler2(boolean forced, CommandListener listener, ProgressMonitor monitor) {
		super("Push failed.", "");
		this.progressHandler = new CallbackAdapter(listener, createProgressTracker(monitor));
		this.forced = forced;
	}

	@Override
	public void showExecutedCommand(@Nullable File workingDirectory, @NotNull List arguments) {
		this.progressHandler.showExecutedCommand(workingDirectory, arguments);
	}

	@Override
	public void logInfo(@NotNull String line) {
		this.progressHandler.logInfo(line);
	}

	@Override
	public void printStdout(@NotNull String line) {
		this.progressHandler.printStdout(line);
		synchronized(this) {
			// Lines starting with "To" or "Done" are neither parsed nor kept.
			if (!line.startsWith("To") && !line.startsWith("Done")) {
				List parts = TextUtils.splitWithDelimiters(line, "\t", false);
				// A status line has exactly three tab-separated parts, such as "*",
				// "refs/heads/a:refs/heads/a" and "[new branch]". Any other count goes to the
				// messages.
				if (parts.size() != 3) {
					this.unparsedLines.add(line);
				} else {
					String flag = (String)parts.get(0);
					String refSpec = (String)parts.get(1);

					CgRefSpec spec;
					try {
						if (false) throw (NorteRexException) null;
						spec = CgRefSpec.parse(refSpec);
					} catch (NorteRexException e) {
						this.unparsedLines.add(line);
						return;
					}

					this.statusSeen = true;
					Pathed reference = spec.getSourceRef();
					if (reference == null) {
						if (flag.equals("!")) {
							this.rejectedWithoutRef = true;
						}

						this.unparsedLines.add(line);
					} else if (!flag.equals(" ") && !flag.equals("+") && !flag.equals("*") && !flag.equals("-")) {
						if (flag.equals("!")) {
							this.rejectedRefs.add(reference);
						} else if (!flag.equals("=")) {
							this.unparsedLines.add(line);
						}
					} else {
						String summary = (String)parts.get(2);
						this.updatedRefs.put(reference, summary);
					}

				}
			}
		}
	}

	@Override
	public void printStderr(@NotNull String line) {
		this.progressHandler.printStderr(line);
		// Progress lines only drive the tracker, and all other stderr lines become messages.
		if (!this.progressHandler.isProgressLine(line)) {
			synchronized(this) {
				this.unparsedLines.add(line);
			}
		}
	}

	@Override
	public void flush() {
		this.progressHandler.flush();
	}

	@Override
	synchronized public Map getRefUpdates() {
		return new HashMap(this.updatedRefs);
	}

	@Override
	synchronized public Set getRefNames() {
		return new HashSet(this.rejectedRefs);
	}

	@Override
	synchronized public List getMessages() {
		return new ArrayList(this.unparsedLines);
	}

	@Override
	public String getSummary() {
		StringBuilder sb = new StringBuilder();
		String stderr = this.getDetail();
		if (stderr != null) {
			sb.append(stderr);
		}

		// The hint is appended only for a forced push with at least one rejected ref. trim removes
		// the leading blank lines when the detail is null or empty.
		if (this.forced && this.rejectedRefs.size() > 0) {
			sb.append("\n\n");
			sb.append("The push has been forced, but was still rejected. This usually means, that the branch in the remote repository has changed since your last fetch and pushing your commits would overwrite commits in the remote repository which you have never seen. If you actually want to overwrite these commits, pull them first, then force-push again.");
		}

		return sb.toString().trim();
	}

	@Override
	public String getDetail() {
		return this.progressHandler.getError();
	}

	public PushResultHandler2 verifyExitCode(int exitCode) {
		// Exit 0 always passes, and exit 1 passes only after a status line was parsed, so the
		// caller can inspect the parsed refs. Any other code throws the adapter's failure
		// unchecked.
		if (exitCode != 0 && (exitCode != 1 || !this.statusSeen)) {
			throw rethrowUnchecked(this.progressHandler.toFailure("Push", exitCode));
		} else {
			return this;
		}
	}

	synchronized public boolean wasRejected() {
		return this.rejectedWithoutRef;
	}

	/**
	 * Prefixes of git's push progress lines for the tracker to follow.
	 */
	private static ProgressTracker createProgressTracker(ProgressMonitor monitor) {
		return new ProgressTracker(monitor, "Counting objects: ", "Compressing objects: ", "Writing objects: ");
	}

	// Throws the given exception without it having to be declared.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
}

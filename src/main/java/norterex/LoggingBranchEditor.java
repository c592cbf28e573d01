/*
 * Wraps another BranchEditor and writes one line to an EditorLog for each edit call before
 * forwarding it unchanged. Results, including closeEdit's result and the stream from
 * textDeltaChunk, come straight from the delegate. Configuration setters, getters and
 * finishPending forward without logging. Null checks on annotated parameters throw before anything
 * is logged or forwarded.
 */
package norterex;

import java.io.OutputStream;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.io.diff.SVNDiffWindow;

public class LoggingBranchEditor implements BranchEditor
{
	/**
	 * Receives every call after its log line; an exception it throws follows a line already
	 * written, so the log also shows calls that failed.
	 */
	final BranchEditor delegate;
	final EditorLog log;

	public LoggingBranchEditor(BranchEditor delegate, EditorLog log)
	{
		this.log = log;
		this.delegate = delegate;
	}

	@Override
	public void addWithCopy(
		@NotNull BranchBinding branch, @Nullable String arg1,
		long arg2)
	{
		if (branch == null)
		{
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null",
				"0"));
		}
		// Log names follow branch operations rather than method names: addWithCopy logs addBranch,
		// openWithRevision logs openBranch, flush logs closeBranch and openRootNode logs
		// deleteBranch.
		logCall("addBranch", branch, arg1, arg2);
		delegate.addWithCopy(branch, arg1, arg2);
	}

	@Override
	public void openWithRevision(@NotNull BranchBinding branch, long arg1)
	{
		if (branch == null)
		{
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null",
				"0"));
		}
		logCall("openBranch", branch, arg1);
		delegate.openWithRevision(branch, arg1);
	}

	@Override
	public void flush()
	{
		logCall("closeBranch");
		delegate.flush();
	}

	@Override
	public void openRootNode(@NotNull BranchBinding branch)
	{
		if (branch == null)
		{
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null",
				"0"));
		}
		// Only the call name is logged; the branch itself is not written.
		logCall("deleteBranch");
		delegate.openRootNode(branch);
	}

	@Override
	public void targetRevision(long revision)
	{
		// The revision is boxed to a Long and printed with toString, so it appears unquoted.
		logCall("targetRevision", revision);
		delegate.targetRevision(revision);
	}

	@Override
	public void openRoot(long arg0)
	{
		logCall("openRoot", arg0);
		delegate.openRoot(arg0);
	}

	@Override
	public void deleteEntry(@NotNull String arg0, long arg1)
	{
		if (arg0 == null)
		{
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null",
				"0"));
		}
		logCall("deleteEntry", arg0, arg1);
		delegate.deleteEntry(arg0, arg1);
	}

	@Override
	public void absentDir(@NotNull String arg0)
	{
		if (arg0 == null)
		{
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null",
				"0"));
		}
		logCall("absentDir", arg0);
		delegate.absentDir(arg0);
	}

	@Override
	public void absentFile(@NotNull String arg0)
	{
		if (arg0 == null)
		{
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null",
				"0"));
		}
		logCall("absentFile", arg0);
		delegate.absentFile(arg0);
	}

	@Override
	public void addDir(@NotNull String arg0, @Nullable String arg1, long arg2)
	{
		if (arg0 == null)
		{
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null",
				"0"));
		}
		// A null copy source is written as the bare word null, which tells it apart from a quoted
		// string.
		logCall("addDir", arg0, arg1, arg2);
		delegate.addDir(arg0, arg1, arg2);
	}

	@Override
	public void openDir(@NotNull String arg0, long arg1)
	{
		if (arg0 == null)
		{
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null",
				"0"));
		}
		logCall("openDir", arg0, arg1);
		delegate.openDir(arg0, arg1);
	}

	@Override
	public void changeDirProperty
		(
		@NotNull String arg0, @Nullable SVNPropertyValue arg1
		)
	{
		if (arg0 == null)
		{
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null",
				"0"));
		}
		logCall("changeDirProperty", arg0, arg1);
		delegate.changeDirProperty(arg0, arg1);
	}

	@Override
	public void closeDir() throws IssueException
	{
		logCall("closeDir");
		delegate.closeDir();
	}

	@Override
	public void addFile(@NotNull String arg0, @Nullable String arg1, long arg2)
	{
		if (arg0 == null)
		{
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null",
				"0"));
		}
		logCall("addFile", arg0, arg1, arg2);
		delegate.addFile(arg0, arg1, arg2);
	}

	@Override
	public void openFile(@NotNull String arg0, long arg1)
	{
		if (arg0 == null)
		{
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null",
				"0"));
		}
		logCall("openFile", arg0, arg1);
		delegate.openFile(arg0, arg1);
	}

	@Override
	public void changeFileProperty
		(
		@NotNull String arg0, @NotNull String arg1,
		@Nullable SVNPropertyValue arg2
		)
	{
		if (arg0 == null)
		{
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null",
				"0"));
		}
		if (arg1 == null)
		{
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null",
				"1"));
		}
		logCall("changeFileProperty", arg0, arg1, arg2);
		delegate.changeFileProperty(arg0, arg1, arg2);
	}

	@Override
	public void closeFile(
		@NotNull String arg0, @Nullable String arg1) throws IssueException
	{
		if (arg0 == null)
		{
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null",
				"0"));
		}
		logCall("closeFile", arg0, arg1);
		delegate.closeFile(arg0, arg1);
	}

	@Override
	public SVNCommitInfo closeEdit() throws IssueException
	{
		logCall("closeEdit");
		return delegate.closeEdit();
	}

	@Override
	public void abortEdit()
	{
		logCall("abortEdit");
		delegate.abortEdit();
	}

	@Override
	public void applyTextDelta(@NotNull String arg0, @Nullable String arg1)
	{
		if (arg0 == null)
		{
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null",
				"0"));
		}
		logCall("applyTextDelta", arg0, arg1);
		delegate.applyTextDelta(arg0, arg1);
	}

	@Override
	public OutputStream textDeltaChunk(
		@NotNull String arg0, @NotNull SVNDiffWindow arg1)
	{
		if (arg0 == null)
		{
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null",
				"0"));
		}
		if (arg1 == null)
		{
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null",
				"1"));
		}
		// Only the path is logged; the diff window is passed on without appearing in the log.
		logCall("textDeltaChunk", arg0);
		return delegate.textDeltaChunk(arg0, arg1);
	}

	@Override
	public void textDeltaEnd(@NotNull String arg0)
	{
		if (arg0 == null)
		{
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null",
				"0"));
		}
		logCall("textDeltaEnd", arg0);
		delegate.textDeltaEnd(arg0);
	}

	@Override
	public void finishPending()
	{
		// Forwarded without a log line, unlike the edit calls above.
		delegate.finishPending();
	}

	// The settings below configure the delegate and are forwarded without a log line.

	@Override
	public void setFilter(ChangeSource changes)
	{
		delegate.setFilter(changes);
	}

	@Override
	public CommitHash getBase()
	{
		return delegate.getBase();
	}

	@Override
	public void setMerger(HistoryFilter merger)
	{
		delegate.setMerger(merger);
	}

	@Override
	public HistoryFilter getMerger()
	{
		return delegate.getMerger();
	}

	@Override
	public void setRecursive(boolean recursive)
	{
		delegate.setRecursive(recursive);
	}

	@Override
	public void setExcludes(Collection hideCommits)
	{
		delegate.setExcludes(hideCommits);
	}

	@Override
	public void setRevision(long revision)
	{
		delegate.setRevision(revision);
	}

	@Override
	public void setNotifier(@NotNull RefTransferListener refTransferListener)
	{
		delegate.setNotifier(refTransferListener);
	}

	@Override
	public void setCallback(AtticRefStrategy branchCallback)
	{
		delegate.setCallback(branchCallback);
	}

	@Override
	public void setVisitor(@Nullable EditorDelegate2 visitor)
	{
		delegate.setVisitor(visitor);
	}

	@Override
	public void setPolicy(ConflictResolver resolver)
	{
		delegate.setPolicy(resolver);
	}

	@Override
	public void setReporter(NodeCache reporter)
	{
		delegate.setReporter(reporter);
	}

	@Override
	public void setLogger(@NotNull CommitMessageFormatter2 formatter)
	{
		delegate.setLogger(formatter);
	}

	private void logCall(Object... args)
	{
		// Every call passes its name as the first argument, so the array is never empty here.
		final String m = formatArgs(args);
		log.write(m);
	}

	// Joins the arguments with spaces, quoting strings.
	@NotNull
	private static String formatArgs(Object[] args)
	{
		// Null or empty input returns an empty string and skips the trailing-space removal below.
		if (args == null || args.length == 0)
			return "";
		final StringBuilder buffer = new StringBuilder();
		Object[] items = args;
		int count = args.length;
		for (int i = 0; i < count; i++)
		{
			// The call name is itself a String and so is quoted too. For example,
			// logCall("openDir", "trunk/a", 5L) writes "openDir" "trunk/a" 5.
			Object arg = items[i];
			if (arg == null)
				buffer.append("null");
			else if (arg instanceof String)
				buffer.append('"').append(arg).append('"');
			else
				buffer.append(arg.toString());
			buffer.append(' ');
		}
		// The loop adds a space after every item, so the last one is removed; at least one item
		// exists at this point.
		buffer.deleteCharAt(buffer.length() - 1);
		final String s = buffer.toString();
		if (s == null)
		{
			throw new IllegalStateException(String.format(
				"@NotNull method must not return null"));
		}
		return s;
	}
}

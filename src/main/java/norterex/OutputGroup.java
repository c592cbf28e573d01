/*
 * Tree node for one command run that collects output lines from any thread, shows them as child
 * rows, and reports a status and icon. Writers add lines and status under the group's lock, and a
 * SynchronizeTask later calls flush to mirror new lines as at most 100 visible children. start
 * runs once, when the command ends; it stamps the time, marks the group completed, and then
 * notifies the tree on the UI thread.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class OutputGroup extends OutputItem {
	private static final Drawable runningIcon = ImageLayerGroup.fromImage(Icons.getOutputFailure());
	private static final Drawable cancelledIcon = ImageLayerGroup.fromImage(Icons.getOutputWarning());
	private static final Drawable finishedIcon = ImageLayerGroup.fromImage(Icons.getOutputSuccess());

	/**
	 * All lines ever added, in order. visibleLines is the trimmed window that flush mirrors as
	 * children, and syncedCount counts how many entries of lines have been copied into it.
	 */
	private final List lines = new ArrayList();
	private final List visibleLines = new LinkedList();
	private final OutputSource source;
	private final AbstractNodeTree owner;

	private boolean modified;
	private int syncedCount;
	private boolean completed;
	private String status;
	private boolean cancelled;
	private boolean failed;
	private long startTime;
	private String cancelKey;

	public OutputGroup(OutputSource source, AbstractNodeTree owner) {
		this.source = source;
		this.owner = owner;
	}

	@Override
	public synchronized Drawable createListener() {
		// A zero start time means start has not run, so the refreshing image is shown. After that,
		// cancellation is checked before failure: a cancelled group gets the
		// Icons.getOutputFailure image, a failed one the Icons.getOutputWarning image, and any
		// other the success image.
		if (startTime == 0) {
			return ImageLayerGroup.fromImage(IconRegistry.getRefreshing13Icon());
		}
		if (cancelled) {
			return runningIcon;
		}
		if (failed) {
			return cancelledIcon;
		}
		return finishedIcon;
	}

	@Override
	public void render(@NotNull TextAttributes attributes) {
		attributes.setLinkData(source.getName());
		if (status != null) {
			attributes.setLinkData(": ");
			attributes.setLinkData(status);
		}
		// The Cancel link appears only until start completes the group, and only for task sources;
		// getCancelKey returns the key of the last rendered link.
		if (!completed && source instanceof TaskOutputSource) {
			cancelKey = "cancel" + Debug.identityTag(this);
			attributes.setLinkData(" - ");
			attributes.appendLink("Cancel", cancelKey);
		}
	}

	public synchronized void markFailed() {
		this.failed = true;
	}

	public synchronized void addInfo(String text) {
		lines.add(new OutputLine(text, false, true));
	}

	public synchronized void addLine(@NotNull String output, boolean flag) {
		// An error line marks the whole group failed; nothing in this class clears the flag.
		failed |= flag;
		lines.add(new OutputLine(output, flag, false));
		modified = true;
	}

	public synchronized void setStatus(String status) {
		this.status = cleanMessage(status);
	}

	public synchronized long getStartTime() {
		return startTime;
	}

	public synchronized void flush(AbstractNodeTree tree) {
		tree.beginUpdate();
		try {
			while (syncedCount < lines.size()) {
				visibleLines.add(lines.get(syncedCount++));
			}
			int shortenIndex = -1;
			// Trims the window to 100 lines by dropping the oldest, but keeps a leading command
			// line when the line after it is output. For example, with 101 lines starting
			// [command, output, ...], index 1 is removed and shortenIndex stays 1.
			for (; visibleLines.size() > 100; visibleLines.remove(shortenIndex)) {
				if (!((OutputLine) visibleLines.get(0)).isCommand()) {
					shortenIndex = 0;
				} else if (((OutputLine) visibleLines.get(1)).isCommand()) {
					shortenIndex = 0;
				} else {
					shortenIndex = 1;
				}
			}

			int key = 0;
			OutputLine line;
			for (Iterator iterator = visibleLines.iterator(); iterator.hasNext(); key++) {
				line = (OutputLine) iterator.next();
				// Children are reused in place: a stale EllipsisItem at this position is removed,
				// one is inserted where lines were dropped, and existing OutputLineItems receive
				// the new line instead of being recreated.
				if (key < getChildCount() && getChild(key) instanceof EllipsisItem) {
					removeChildAt(key);
				}
				if (key == shortenIndex) {
					insertChild(key, new EllipsisItem());
					key++;
				}
				if (key < getChildCount()) {
					((OutputLineItem) getChild(key)).setLine(line);
				} else {
					addChild(new OutputLineItem(line));
				}
			}
		} finally {
			tree.endUpdate();
		}
	}

	public void start(@Nullable String status, boolean cancelled) {
		synchronized (this) {
			// start may run only once per group.
			Assertions.check(startTime == 0);
			if (status != null) {
				this.status = cleanMessage(status);
			}
			this.cancelled |= cancelled;
			startTime = System.currentTimeMillis();
			completed = true;
		}
		// onFinished is handed to UiThread.syncExecUnless after the group's lock is released.
		UiThread.syncExecUnless(this::onFinished, owner);
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public boolean isFailed() {
		return failed;
	}

	@Nullable
	public String getCancelKey() {
		return cancelKey;
	}

	public void cancel() {
		((TaskOutputSource) source).cancel();
	}

	public void draw(StyledText text) {
		StyledTextBuilder builder = new StyledTextBuilder();
		// Works on a copy taken under the lock, so writers are not blocked while the text is
		// built.
		for (Iterator iterator = copyLines().iterator(); iterator.hasNext(); builder.ensureTrailingNewlines(1)) {
			OutputLine line = (OutputLine) iterator.next();
			if (line.isCommand()) {
				builder.appendBullet(line.getText());
			} else if (line.isError()) {
				builder.appendColored(line.getText(), Themes.warning);
			} else {
				builder.setLinkData(line.getText());
			}
		}
		builder.applyTo(text);
	}

	/**
	 * The status the command finished with; null while it is still running.
	 */
	@Nullable
	public synchronized String getResult() {
		return completed ? TextUtils.nullToEmpty(status) : null;
	}

	/**
	 * Whether the command printed anything besides the command lines and info lines.
	 */
	public synchronized boolean hasOutput() {
		for (Iterator iterator = lines.iterator(); iterator.hasNext();) {
			if (!((OutputLine) iterator.next()).isCommand()) {
				return true;
			}
		}
		return false;
	}

	public boolean isModified() {
		return modified;
	}

	synchronized List copyLines() {
		return new ArrayList(lines);
	}

	private void onFinished() {
		UiThread.checkSwtThread();
		notifyRootChanged();
		TreeNode tree = getIndex();
		if (tree instanceof OutputManager) {
			OutputManager manager = (OutputManager) tree;
			manager.restartTimer();
		}
	}

	@Nullable
	private static String cleanMessage(@Nullable String message) {
		if (message == null) {
			return null;
		} else {
			// Keeps the status on one line: after newline normalisation, each \n becomes a space.
			message = TextUtils.normalizeNewlines(message);
			message = message.replace('\n', ' ');
			return message;
		}
	}
}

/*
 * Writes lines through a wrapped Exporter, then reports the changeset's file as changed to
 * FileMonitorController and refreshes all monitored files. If the delegate's write throws, neither
 * notification happens; the change is always reported with the EMPTY depth level.
 */
package norterex;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class ReportingWriter implements Exporter {

	public ReportingWriter(
	  @NotNull Exporter exporter, @NotNull Changeset changeset) {
		delegate = exporter;
		this.changeset = changeset;
	}

	@Override
	public LineSeparatorProvider getSettings() {
		return delegate.getSettings(); }

	@Override
	public void write(@NotNull LineList lines, @NotNull LineSeparator lineSeparator) throws IOException {
		delegate.write(lines, lineSeparator);
		final DepthLevel depth = DepthLevel.EMPTY;
		final File repository = changeset.getFile();
		FileMonitorController.fileChanged(repository, depth);
		FileMonitorController.refreshAll();
	}

	private final	Exporter		delegate;
	private final Changeset		changeset;
}

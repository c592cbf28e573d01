/*
 * Dialog task for the native crash report built by CrashLogCollector. It keeps the title, message,
 * problem lines, fatal flag and zip archive; createDialog turns them into a BugReportDialog using
 * the owner's version, build, channel and task queue and the collector's dialog parent.
 */
package norterex;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class CrashReportTask extends DialogTask {

	final String title;
	final String message;
	final List problems;
	final boolean fatal;
	final File archive;
	final CrashLogCollector collector;

	CrashReportTask(CrashLogCollector collector, String title, String message, List problems, boolean fatal, File archive) {
		super();
		this.collector = collector;
		this.title = title;
		this.message = message;
		this.problems = problems;
		this.fatal = fatal;
		this.archive = archive;
	}

	@NotNull
	@Override
	protected BaseDialog createDialog() {
		return new BugReportDialog(this.title, this.message, this.problems, this.fatal, this.archive, AppLocations.getTertiaryPath(), this.collector.owner.version, this.collector.owner.build, this.collector.owner.channel, this.collector.owner.taskQueue, this.collector.dialogParent);
	}

}

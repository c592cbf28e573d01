/*
 * Finds HotSpot fatal-error logs left by earlier runs, reports them and offers them to the user.
 * run takes the log directory and name pattern from the JVM's -XX:ErrorFile= argument and moves
 * each matching log to a temp name. It parses each log with HotSpotErrorLogParser and sends it
 * through the owner's BugReporter, then zips the logs behind a header and deletes the temps. The
 * merged problem flags choose the title, message, help entries and fatal flag of the
 * CrashReportTask dialog. CrashReportLogger.collectCrashLogs queues the collector, and the
 * collector hands its owner and dialog parent on to the dialog task.
 */
package norterex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CrashLogCollector implements Runnable {

	/**
	 * owner supplies the BugReporter, build and version; sink receives progress and warnings;
	 * dialogParent is passed on to the report dialog.
	 */
	final CrashReportLogger owner;
	final Logger2 sink;
	final DialogParent dialogParent;

	CrashLogCollector(CrashReportLogger owner, Logger2 sink, DialogParent sessionInfo) {
		this.owner = owner;
		this.sink = sink;
		this.dialogParent = sessionInfo;
	}

	@Override
	public void run() {
		File errorFile = this.findErrorFile();
		if (errorFile == null) {
			this.sink.warn("No -XX:ErrorFile= parameter found, can't find crash logs.");
			return;
		}
		// Only an absolute path is accepted; a relative one is reported and nothing is collected.
		if (!errorFile.isAbsolute()) {
			this.sink.warn("Invalid -XX:ErrorFile= parameter found, can't find crash logs.");
			return;
		}
		String name = errorFile.getName();
		File logDirectory = errorFile.getParentFile();
		if (logDirectory == null || name.length() == 0) {
			this.sink.warn("-XX:ErrorFile= contains no file, can't find crash logs.");
			return;
		}
		// A missing directory is created; a plain file at that path stops collection.
		if (!logDirectory.isDirectory()) {
			if (logDirectory.exists()) {
				this.sink.warn("-XX:ErrorFile= specifies a directory which is obstructed by a file: " + logDirectory);
				return;
			}
			try {
				FileUtils2.ensureDirectory(logDirectory);
			} catch (IOException e) {
				this.sink.warn("-XX:ErrorFile= specifies a directory which could not be created: " + logDirectory, e);
				return;
			}
		}
		// The JVM puts the process id in place of %p, so the name is split at its first %p. For
		// /logs/hs_err_pid%p.log the prefix is hs_err_pid and the postfix is .log, so
		// hs_err_pid4711.log matches. Without %p the whole name is the prefix and the postfix is
		// empty.
		final String placeholder = "%p";
		int index = name.indexOf(placeholder);
		final String prefix = index >= 0 ? name.substring(0, index) : name;
		final String postfix = index >= 0 ? name.substring(index + placeholder.length()) : "";
		this.sink.info("Searching crash logs in " + logDirectory);
		File[] logFiles = logDirectory.listFiles((dir, fileName) -> fileName.startsWith(prefix) && fileName.endsWith(postfix));
		// listFiles gives null on an I/O error, which is handled like an empty directory.
		if (logFiles != null && logFiles.length != 0) {
			this.sink.info("Found " + logFiles.length + " crash logs");
			Set problems = new HashSet();
			// Starts true and is cleared by the first parsed log without
			// HELPER_APPLICATION_CRASHED, so it selects the helper-crash dialog only when every
			// parsed log has that flag.
			boolean splitCauseList = true;
			List saved = new ArrayList();
			// Maps each temp file to its original log name, used when reporting and as the zip
			// entry name.
			Map names = new HashMap();
			for (File original : logFiles) {
				// Each log moves to a unique temp name in the same directory. createTempFile
				// reserves the name and the empty file is deleted so the move can take its place.
				// A log that fails is logged and skipped.
				try {
					String originalName = original.getName();
					File temp = File.createTempFile(originalName + ".", ".tmp", original.getParentFile());
					FileUtils2.deleteWithRetry(temp);
					FileUtils2.moveFileWithRetry(original, temp);
					saved.add(temp);
					names.put(temp, originalName);
				} catch (IOException e) {
					LoggerFactory.getLogger("core.assertions").error(e.getMessage(), e);
				}
			}
			for (File file : (List<File>)saved) {
				try (InputStream is = new FileInputStream(file)) {
					// The parser is told the current platform; any unrecognised OS is passed as
					// other.
					OperatingSystem os;
					if (Platform2.isWindows()) {
						os = OperatingSystem.win;
					} else if (Platform2.isLinux()) {
						os = OperatingSystem.linux;
					} else if (Platform2.isMac()) {
						os = OperatingSystem.osx;
					} else {
						os = OperatingSystem.other;
					}
					HotSpotErrorLogParser parser = HotSpotErrorLogParser.parse(is, os);
					problems.addAll(parser.getProblems());
					splitCauseList &= parser.getProblems().contains(CrashFlag.HELPER_APPLICATION_CRASHED);
					// Flag codes are joined with commas, so flags with codes a and b give a,b.
					// With no flags the empty string goes through TextUtils.trimToNull.
					StringBuilder builder = new StringBuilder();
					for (CrashFlag flag : (List<CrashFlag>)parser.getProblems()) {
						if (builder.length() > 0) {
							builder.append(",");
						}
						builder.append(flag.code);
					}
					String report = parser.getReport();
					// Each log is sent on its own, with its original name and the temp file's
					// size.
					this.owner.log.sendReport(report, 0, this.resolveLogName(file, names), file.length(), TextUtils.trimToNull(builder.toString()));
				} catch (IOException e) {
					LoggerFactory.getLogger("core.assertions").error(e.getMessage(), e);
				}
			}
			File z;
			try {
				// The archive is created in the log directory. It holds header.txt with build,
				// version and session id, then every moved log under its original name.
				z = File.createTempFile("hs_err_pid", ".zip", logDirectory);
				try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(z))) {
					out.putNextEntry(new ZipEntry("header.txt"));
					PrintWriter w = new PrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
					w.println("build=" + this.owner.build);
					w.println("version=" + this.owner.version);
					w.println("run=" + BugReporter.getSessionId());
					// The writer is flushed, not closed, because closing it would close the shared
					// zip stream before the log entries are written.
					w.flush();
					for (File file : (List<File>)saved) {
						out.putNextEntry(new ZipEntry(this.resolveLogName(file, names)));
						try (InputStream is = new FileInputStream(file)) {
							FileUtils2.copyStream(is, out);
						}
					}
					out.flush();
				}
				// Temp logs are deleted only after the archive is complete. Any I/O error in this
				// block is logged and ends run without a dialog.
				for (File file : (List<File>)saved) {
					FileUtils2.deleteFile(file);
				}
			} catch (IOException e) {
				LoggerFactory.getLogger("core.assertions").error(e.getMessage(), e);
				return;
			}
			List problemDescriptions = new ArrayList();
			String title;
			String message;
			boolean fatal;
			// Dialog choice in priority order: every log from a helper application crash, then low
			// free pagefile, then a page-in error, else a generic notice. Only the memory and
			// storage cases are fatal.
			if (splitCauseList) {
				title = "Native Crash Logs";
				message = "Pull/push/rebase operation crashes have been detected";
				problemDescriptions.add("Following problems were detected:");
				problemDescriptions.add("\\* [https://www.vendor.example/doc/pages/viewpage.action?pageId=24871146 Pull/push/rebase operation failures]");
				fatal = false;
			} else if (problems.contains(CrashFlag.LOW_FREE_PAGEFILE)) {
				title = "Low System Memory Detected";
				message = "NorteRex has crashed due to insufficient system memory";
				problemDescriptions.add("Following problems were detected:");
				fatal = true;
			} else if (problems.contains(CrashFlag.EXCEPTION_IN_PAGE_ERROR)) {
				title = "Native Crash Logs";
				message = "NorteRex has crashed due to external reasons";
				problemDescriptions.add("Following problems were detected:");
				fatal = true;
			} else {
				title = "Native Crash Logs";
				message = "NorteRex crash logs have been detected";
				fatal = false;
			}
			// Help entries are added for each flag present, whatever branch ran above;
			// LOW_FREE_PAGEFILE plus BIG_PROCESS_ID adds two entries.
			if (problems.contains(CrashFlag.LOW_FREE_PAGEFILE)) {
				problemDescriptions.add("\\* [https://www.vendor.example/doc/pages/viewpage.action?pageId=24871142 Your system ran out of virtual memory]");
			}
			if (problems.contains(CrashFlag.LOW_TOTAL_PAGEFILE)) {
				problemDescriptions.add("\\* [https://www.vendor.example/doc/pages/viewpage.action?pageId=24871138 Your pagefile is limited to a low size]");
			}
			if (problems.contains(CrashFlag.BIG_PROCESS_ID)) {
				problemDescriptions.add("\\* [https://www.vendor.example/doc/pages/viewpage.action?pageId=24871140 You probably have a process leak on your system]");
			}
			if (problems.contains(CrashFlag.EXCEPTION_IN_PAGE_ERROR)) {
				problemDescriptions.add("\\* [https://www.vendor.example/doc/pages/viewpage.action?pageId=24871169 Storage device failure]");
			}
			// The task gets the zip file; the result of wasConfirmed is ignored.
			new CrashReportTask(this, title, message, problemDescriptions, fatal, z).wasConfirmed();
		} else {
			this.sink.info("Found no crash logs");
		}
	}

	@NotNull
	private String resolveLogName(File file, Map names) {
		String logName = (String)names.get(file);
		if (logName != null) return logName;
		return file.getName();
	}

	@Nullable
	private File findErrorFile() {
		// Scans the JVM's startup arguments. The loop doesn't stop at a match, so when
		// -XX:ErrorFile= appears several times the last one wins; returns null when it is absent.
		List args = ManagementFactory.getRuntimeMXBean().getInputArguments();
		String prefix = "-XX:ErrorFile=";
		String value = null;
		for (Object arg : args) {
			String argument = (String)arg;
			if (argument.startsWith("-XX:ErrorFile=")) {
				value = argument.substring("-XX:ErrorFile=".length());
			}
		}
		if (value != null) {
			return new File(value);
		}
		return null;
	}

}

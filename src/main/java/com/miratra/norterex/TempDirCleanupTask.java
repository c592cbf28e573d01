/*
 * Background job that cleans up temporary directories recorded by earlier runs and then registers
 * the current run's ones. Holding a lock on the shared registry set, it drops entries that are no
 * longer directories, deletes or trashes what it can, and takes a sorted copy of the rest.
 * Leftovers are either passed on for wiping right away or listed in a TempDirWarning, and the
 * settings are saved at the end.
 */
package com.miratra.norterex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import norterex.Logger2;
import norterex.LoggerFactory;
import norterex.NotificationManager;
import norterex.RepositoryRef;
import norterex.Platform2;
import norterex.Severity2;
import norterex.SystemProps;
import norterex.TaskContext;
import norterex.TempFiles;
import norterex.TrashUtils;

class TempDirCleanupTask implements Runnable {

	private final Logger2 log;

	final Preferences tempDirs;
	final TaskContext trash;
	final NotificationManager owner;
	final AppSettings2 onFinished;
	final NorteRexMain main;

	TempDirCleanupTask(final NorteRexMain main, final Preferences tempDirs, final TaskContext trash, final NotificationManager owner, final AppSettings2 onFinished) {
		this.main = main;
		this.tempDirs = tempDirs;
		this.trash = trash;
		this.owner = owner;
		this.onFinished = onFinished;

		log = LoggerFactory.getLogger("deleteTempDirs");
	}

	@Override
	public void run() {
		// Lowest thread priority, so the cleanup competes as little as possible with other work.
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

		final Set set = tempDirs.getTempDirs();
		List oldDirs;
		synchronized (set) {
			final Iterator iterator = set.iterator();
			do {
				if (!iterator.hasNext())
					break;
				final String s = (String) iterator.next();
				final File file1 = new File(s);
				// Paths that no longer exist or are plain files are forgotten without any deletion
				// attempt.
				if (!file1.isDirectory()) {
					iterator.remove();
				} else {
					// File.delete removes only empty directories, so on Windows these two files
					// are deleted first from directories whose name starts with e4j.
					if (Platform2.isWindows() && file1.getName().startsWith("e4j")) {
						final File file2 = new File(file1, "i4jdel.exe");
						file2.delete();
						final File file3 = new File(file1, "exe4jlib.jar");
						file3.delete();
					}
					if (file1.delete()) {
						iterator.remove();
					} else if (TrashUtils.isAvailable()) {
						try {
							if (false) throw (IOException) null;
							TrashUtils.moveToTrash(new File[]{
								file1
							}, trash);
							iterator.remove();
							log.info("Moved directory " + file1 + " to trash");
						} catch (final IOException ioexception) {
							log.warn("Could not move directory " + file1 + " to trash - asking user", ioexception);
						}
					}
				}
			} while (true);

			// Copied and sorted while the lock is held, so the list is a stable snapshot for the
			// warning text and its id.
			oldDirs = new ArrayList(set);
			Collections.sort(oldDirs);
		}
		// Nothing is reported when every recorded directory was removed or forgotten.
		if (oldDirs.size() > 0) {
			// With startup.wipeTempDirs set to true, the leftovers are passed on without asking.
			// Otherwise a warning is shown whose id is built from the list's hash, so an equal
			// list yields the same id; its message says "directory" for one path and "directories"
			// for two or more.
			if (SystemProps.getBooleanProperty("startup.wipeTempDirs", false))
				NorteRexMain.scheduleMigration(oldDirs, trash, tempDirs);
			else
				new TempDirWarning(this,
						"wipeTempDirs-" + oldDirs.hashCode(), 
						null, 
						"Temporary director" +
						(oldDirs.size() > 1 ? "ies" : "y") +
						" not removed correctly",
						Severity2.WARNING,
						null,
						true,
						owner,
						oldDirs).
						refreshEnabled();
		}
		// The current temp directory and, when set, the exe4j.tempDir property are registered only
		// after the leftovers were collected, so this run's own directories are not reported as
		// leftovers in the same run.
		synchronized (set) {
			set.add(TempFiles.getTempDir().getAbsolutePath());
			final String s1 = System.getProperty("exe4j.tempDir");
			if (s1 != null)
				set.add(s1);
		}
		// Saves the settings once the set has been updated.
		onFinished.saveSettings();
	}
}

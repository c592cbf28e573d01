/*
 * Deletes each listed directory recursively and logs a warning when that fails. It removes every
 * path from the registry set afterwards, whether or not the deletion succeeded.
 */
package com.miratra.norterex;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import norterex.FileUtils2;
import norterex.Logger2;
import norterex.LoggerFactory;

final class TempDirWiper implements Runnable {

	private final Logger2 log;

	final List tempDirs;
	final Preferences tempDirRegistry;

	TempDirWiper(final List tempDirs, final Preferences tempDirRegistry) {
		this.tempDirs = tempDirs;
		this.tempDirRegistry = tempDirRegistry;

		log = LoggerFactory.getLogger("tempDirWipe");
	}

	@Override
	public void run() {
		final Iterator iterator = tempDirs.iterator();
		do {
			if (!iterator.hasNext())
				break;
			final String path = (String) iterator.next();
			log.info("Wiping temp dir " + path);
			if (!FileUtils2.deleteRecursively(new File(path)))
				log.warn("Could not successfully wipe temp dir " + path);
			// Each removal locks the set returned by getTempDirs, as TempDirCleanupTask does while
			// it walks and updates that set.
			synchronized (tempDirRegistry.getTempDirs()) {
				tempDirRegistry.getTempDirs().remove(path);
			}
		} while (true);
	}
}

package norterex;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Operating-system lock on a file, held until released or until the process ends; it tells
 * running instances apart, as the system frees the lock of a process that died. A lock once taken
 * stays referenced here, so callers may drop the object without losing the lock.
 */
public final class InstanceLock {

	private static final long WAIT_MILLIS = 5000;
	private static final Set<InstanceLock> heldLocks = new HashSet<>();

	private final File file;
	private RandomAccessFile access;
	private FileLock lock;

	public InstanceLock(@NotNull File file) {
		this.file = file;
	}

	@NotNull
	public File getLockFile() {
		return file;
	}

	/**
	 * Takes the lock if no other process holds it, creating the lock file's directory if asked to.
	 */
	public boolean tryLock(boolean createDirectory) {
		return tryLock(createDirectory, false);
	}

	/**
	 * Takes the lock if no other process holds it; with wait, keeps trying for a few seconds, for
	 * a holder that is about to exit.
	 */
	public boolean tryLock(boolean createDirectory, boolean wait) {
		if (createDirectory) {
			FileUtils2.createDirectoryRecursive(file.getAbsoluteFile().getParentFile());
		}
		final long end = System.currentTimeMillis() + (wait ? WAIT_MILLIS : 0);
		while (true) {
			if (take(false)) {
				return true;
			}
			if (System.currentTimeMillis() >= end) {
				return false;
			}
			ThreadUtils.sleepMillis(100);
		}
	}

	/**
	 * Takes the lock, blocking until the process holding it releases it; false only when the lock
	 * file cannot be used at all.
	 */
	public boolean lock(boolean createDirectory) {
		if (createDirectory) {
			FileUtils2.createDirectoryRecursive(file.getAbsoluteFile().getParentFile());
		}
		return take(true);
	}

	/**
	 * Takes the lock in the lock file's existing directory; with wait, blocks until it is free.
	 */
	public boolean acquire(boolean wait) {
		return take(wait);
	}

	/**
	 * Tells whether this process holds the lock.
	 */
	public synchronized boolean isReady() {
		return lock != null && lock.isValid();
	}

	/**
	 * Gives up the lock; the lock file stays.
	 */
	public synchronized void release() {
		synchronized (heldLocks) {
			heldLocks.remove(this);
		}
		try {
			if (lock != null) {
				lock.release();
			}
		} catch (IOException e) {
			LoggerFactory.getLogger("norterex.lock").warn("Could not release lock " + file, e);
		} finally {
			lock = null;
			FileUtils2.closeQuietly(access);
			access = null;
		}
	}

	private synchronized boolean take(boolean block) {
		if (isReady()) {
			return true;
		}
		try {
			if (access == null) {
				access = new RandomAccessFile(file, "rw");
			}
			final FileChannel channel = access.getChannel();
			lock = block ? channel.lock() : channel.tryLock();
		} catch (IOException | OverlappingFileLockException e) {
			LoggerFactory.getLogger("norterex.lock").debug("Could not lock " + file + ": " + e);
			lock = null;
		}
		if (lock == null) {
			FileUtils2.closeQuietly(access);
			access = null;
			return false;
		}
		synchronized (heldLocks) {
			heldLocks.add(this);
		}
		return true;
	}
}

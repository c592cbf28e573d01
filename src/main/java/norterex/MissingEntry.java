/*
 * Stands in for an entry that has only a path and a type. It reports that nothing exists, returns
 * null for the path and link target, and returns -1 for the size and both times.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

/**
 * Placeholder {@link FileNode} without any file system data.
 */
class MissingEntry implements FileNode {

	private final UnixPath path;
	private final FileSystemEntryType entryType;

	public MissingEntry(UnixPath path, FileSystemEntryType entryType) {
		this.path = path;
		this.entryType = entryType;
	}

	@Override
	public FileSystemEntryType getType() {
		return entryType;
	}

	@Nullable
	@Override
	public Path getPath() {
		return null;
	}

	@Override
	public boolean isExecutable() {
		return false;
	}

	@Override
	public boolean exists() {
		return false;
	}

	@Override
	public long getSize() {
		// The -1 keeps it distinct from a real empty file of size 0.
		return -1;
	}

	@Override
	public long getLastModified() {
		return -1;
	}

	@Override
	public long getCtime() {
		return -1;
	}

	@Override
	public String getLinkTarget() {
		return null;
	}

}

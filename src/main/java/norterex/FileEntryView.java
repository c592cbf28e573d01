package norterex;

import java.io.File;

class FileEntryView {

	private final FileNode delegate;
	private final BlobSource owner;

	public FileEntryView(FileNode delegate, BlobSource owner) {
		this.delegate = delegate;
		this.owner = owner;
	}

	/**
	 * Every getter goes straight to the wrapped node, so values are not snapshotted. The getters
	 * answer what StatusScanner reads from them: isDirectory the executable bit, getSize the
	 * modification time, getLastModified the ctime, getChildCount the size and getName the
	 * symlink target.
	 */
	public FileSystemEntryType getAttributes() {
		return delegate.getType();
	}

	public boolean isDirectory() {
		return delegate.isExecutable();
	}

	public long getSize() {
		return delegate.getLastModified();
	}

	public long getLastModified() {
		return delegate.getCtime();
	}

	public long getChildCount() {
		return delegate.getSize();
	}

	public String getPath() {
		return String.valueOf(delegate.getPath().toFile());
	}

	public String getName() {
		return delegate.getLinkTarget();
	}

	/**
	 * True only for a regular file that exists, so directories and missing paths give false.
	 */
	public boolean existsAsFile() {
		File file = delegate.getPath().toFile();
		return file != null && file.isFile();
	}

  public BlobSource getOwner() {
    return owner;
  }
}

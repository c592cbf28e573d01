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
	 * Every getter goes straight to the wrapped node, so values are not snapshotted.
	 */
	public FileType2 getAttributes() {
		return delegate.getKind();
	}

	public boolean isDirectory() {
		return delegate.getKind() == FileType2.DIR;
	}

	public long getSize() {
		return delegate.getSize();
	}

	public long getLastModified() {
		return delegate.getLastModified();
	}

	public long getChildCount() {
		return delegate.getChildCount();
	}

	public String getPath() {
		return String.valueOf(delegate.getFilePath().toFile());
	}

	public String getName() {
		return delegate.getFileName();
	}

	/**
	 * True only for a regular file that exists, so directories and missing paths give false.
	 */
	public boolean existsAsFile() {
		File file = delegate.getFilePath().toFile();
		return file != null && file.isFile();
	}

  public BlobSource getOwner() {
    return owner;
  }
}

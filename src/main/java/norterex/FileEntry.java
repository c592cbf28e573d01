/*
 * Holds a fixed snapshot of one file-system entry together with its file root. readFileInfo
 * gathers the type, owner-execute flag, modification time and size through FileAttributeUtils and
 * java.io.File. For a symlink it also reads the link target and uses the target's length as the
 * size. The ctime is not read here and is stored as -1.
 */
package norterex;

import java.io.File;
import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

public class FileEntry implements FileNode
{
	private final UnixPath fileRoot;
	private final Path path;
	private final FileSystemEntryType type;

	/**
	 * Milliseconds from File.lastModified, which gives 0 when the value cannot be read.
	 */
	private final long lastModified;
	private final long ctime;
	@Nullable
	private final String linkTarget;
	private final boolean executable;
	private final long size;

	public static FileEntry fromFile( final File file, final UnixPath fileRoot ) throws NorteRexException
	{
		return readFileInfo( file, fileRoot );
	}

	public static FileEntry readFileInfo( final File file, final UnixPath fileRoot ) throws NorteRexException
	{
		final FileSystemEntryType fileType = FileAttributeUtils.getFileType( file );
		final boolean executable = FileAttributeUtils.isOwnerExecutable( file );
		final long lastModified = file.lastModified();

		final long size;
		final String linkTarget;
		if( fileType == FileSystemEntryType.SYMLINK )
		{
			// A link's size is the length of its target text; e.g. target "../lib" gives 6.
			linkTarget = FileAttributeUtils.readSymlinkTarget( file );
			size = linkTarget.length();
		}
		else
		{
			linkTarget = null;
			size = file.length();
		}

		return new FileEntry( fileRoot, file.toPath(), fileType, size, lastModified, -1, linkTarget, executable );
	}

	public FileEntry( final UnixPath fileRoot, final Path path, final FileSystemEntryType fileType, final long size, final long lastModified, final long ctime, final @Nullable String linkTarget, final boolean executable )
	{
		this.fileRoot = fileRoot;
		this.path = path;
		this.type = fileType;
		this.size = size;
		this.lastModified = lastModified;
		this.ctime = ctime;
		this.linkTarget = linkTarget;
		this.executable = executable;
	}

	@Nullable
	@Override
	public Path getPath()
	{
		return path;
	}

	@Override
	public boolean isExecutable()
	{
		return executable;
	}

	@Nullable
	@Override
	public String getLinkTarget()
	{
		return linkTarget;
	}

	@Override
	public FileSystemEntryType getType()
	{
		return type;
	}

	@Override
	public boolean exists()
	{
		// Always true, whatever type is stored, including NONE.
		return true;
	}

	@Override
	public long getLastModified()
	{
		return lastModified;
	}

	@Override
	public long getCtime()
	{
		return ctime;
	}

	@Override
	public long getSize()
	{
		return size;
	}
}

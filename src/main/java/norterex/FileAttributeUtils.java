/*
 * Reads and changes file-system attributes through java.nio and wraps failures in
 * NorteRexException. getFileType classifies an entry without following symlinks, and exists relies
 * on it to count links whose target is missing. The two POSIX helpers read or set the
 * owner-execute bit only on the platforms flagged in posixSupported.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;

public class FileAttributeUtils
{
	private static final Logger2 log = LoggerFactory.getLogger( "norterex.fileutil" );

	/**
	 * Fixed once at class load; when it is false, both permission helpers return false without
	 * touching the file.
	 */
	public static final boolean posixSupported =
		Platform2.isLinux() ||
		Platform2.isBsd() ||
		Platform2.isMac() ||
		Platform2.isSolaris();

	public static boolean exists( final File file ) throws NorteRexException
	{
		// File.exists follows symlinks, so a link whose target is missing is caught only by the
		// second test.
		return file.exists() || getFileType( file ) == FileSystemEntryType.SYMLINK;
	}

	public static FileSystemEntryType getFileType( final File file ) throws NorteRexException
	{
		if( log.isDebugEnabled() ) log.debug( "Detecting file type for " + file );
		if( file == null ) return FileSystemEntryType.UNKNOWN;

		try
		{
			final Path path = file.toPath();
			// NOFOLLOW_LINKS makes a link report itself, and the symlink test runs first, so a
			// link to a directory is still SYMLINK.
			final BasicFileAttributes attributes = Files.readAttributes( path, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS );

			if( attributes.isSymbolicLink() ) return FileSystemEntryType.SYMLINK;
			if( attributes.isDirectory() ) return FileSystemEntryType.DIR;
			if( attributes.isRegularFile() ) return FileSystemEntryType.FILE;

			// Any entry that is neither link, directory nor regular file is reported as UNKNOWN.
			Assert.check( attributes.isOther() );
			return FileSystemEntryType.UNKNOWN;
		}
		catch( InvalidPathException e )
		{
			log.warn( e.getMessage(), e );
			// For a path java.nio cannot express, java.io checks take over; they follow links, so
			// SYMLINK cannot come from this branch.
			if( file.isDirectory() ) return FileSystemEntryType.DIR;
			if( file.exists() ) return FileSystemEntryType.FILE;
			return FileSystemEntryType.UNKNOWN;
		}
		catch( NoSuchFileException e )
		{
			// A missing entry yields NONE rather than an exception.
			return FileSystemEntryType.NONE;
		}
		catch( IOException e )
		{
			throw new NorteRexException( e );
		}
	}

	public static boolean isOwnerExecutable( final File file ) throws NorteRexException
	{
		// Attributes are read following links, so for a symlink this reports the target's bit, and
		// a link with a missing target gives false.
		if( !posixSupported || !file.exists() ) return false;

		try
		{
			final Path path = file.toPath();
			final BasicFileAttributes attributes = Files.readAttributes( path, PosixFileAttributes.class );
			return ( (PosixFileAttributes)attributes ).permissions().contains( PosixFilePermission.OWNER_EXECUTE );
		}
		catch( UnsupportedOperationException | IOException | InvalidPathException e )
		{
			throw new NorteRexException( e );
		}
	}

	public static boolean setOwnerExecutable( final File file, final boolean executable ) throws NorteRexException
	{
		if( !posixSupported ) return false;

		try
		{
			final Path path = file.toPath();
			// Unlike isOwnerExecutable, this view does not follow links.
			final PosixFileAttributeView fileAttributeView = Files.getFileAttributeView( path, PosixFileAttributeView.class, LinkOption.NOFOLLOW_LINKS );
			final PosixFileAttributes fileAttributes = fileAttributeView.readAttributes();
			// Only the owner-execute bit is changed; the other permissions read here are written
			// back as they were.
			final Set permissions = fileAttributes.permissions();

			if( executable )
			{
				permissions.add( PosixFilePermission.OWNER_EXECUTE );
			}
			else
			{
				permissions.remove( PosixFilePermission.OWNER_EXECUTE );
			}

			fileAttributeView.setPermissions( permissions );
			return true;
		}
		catch( IOException e )
		{
			// An I/O failure while reading or writing is reported as false, not thrown.
			return false;
		}
		catch( SecurityException | UnsupportedOperationException | InvalidPathException e )
		{
			throw new NorteRexException( e );
		}
	}

	public static String readSymlinkTarget( final File file ) throws NorteRexException
	{
		try
		{
			// Returns the link text as stored; it may be relative and need not exist.
			return Files.readSymbolicLink( file.toPath() ).toString();
		}
		catch( IOException | InvalidPathException e )
		{
			throw new NorteRexException( e );
		}
	}
}

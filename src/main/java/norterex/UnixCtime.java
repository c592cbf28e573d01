/*
 * Reads an entry's ctime in milliseconds through the "unix:ctime" attribute. Once enable has been
 * called and the reflective lookup has succeeded, that value is cross-checked against
 * sun.nio.fs.UnixFileAttributes. The static block looks the methods up only on Linux or Mac and
 * when JavaVersionCheck.isAtLeast reports false. A failed lookup leaves them null, which turns the
 * cross-check off. All state is static and shared by every caller.
 */
package norterex;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;

public class UnixCtime
{
	public static final Logger2 log = LoggerFactory.getLogger( "norterex.filesystem.unixutils" );

	private static boolean enabled;
	private static Class unixAttributesClass;
	private static Method toUnixAttributesMethod;
	private static Method ctimeMethod;

	static
	{
		if( ( Platform2.isLinux() || Platform2.isMac() ) && !JavaVersionCheck.isAtLeast( "1.9" ) )
		{
			try
			{
				final Class basicAttributesClass = Class.forName( "java.nio.file.attribute.BasicFileAttributes" );
				unixAttributesClass = Class.forName( "sun.nio.fs.UnixFileAttributes" );
				toUnixAttributesMethod = unixAttributesClass.getDeclaredMethod( "toUnixFileAttributes", basicAttributesClass );
				toUnixAttributesMethod.setAccessible( true );
				ctimeMethod = unixAttributesClass.getDeclaredMethod( "ctime" );
				ctimeMethod.setAccessible( true );
			}
			catch( ClassNotFoundException | NoSuchMethodException e )
			{
				log.error( e.getMessage(), e );
			}
		}
	}

	public static void enable()
	{
		enabled = true;
	}

	public static long readCtime( final Path file, final BasicFileAttributes basicAttributes )
	{
		// -1 marks an unread value; a failed attribute read keeps the previous attempt's value.
		long ctime = -1L;
		long ctimeJava = -1L;

		int n = 0;

		while( n++ < 10 )
		{
			try
			{
				// NOFOLLOW_LINKS reads the link's own ctime, not its target's.
				final FileTime fileTime = (FileTime)Files.getAttribute( file, "unix:ctime", LinkOption.NOFOLLOW_LINKS );
				ctime = fileTime != null ? fileTime.toMillis() : -1L;
			}
			catch( IOException e )
			{
			}

			// the reflective cross-check only runs when it is enabled and available
			if( unixAttributesClass == null || toUnixAttributesMethod == null || ctimeMethod == null || !enabled )
			{
				return ctime;
			}

			try
			{
				// The same basicAttributes object is passed on every attempt; only the attribute
				// read above is redone from the file.
				final Object unixAttributes = toUnixAttributesMethod.invoke( unixAttributesClass, basicAttributes );
				if( unixAttributes != null )
				{
					ctimeJava = ( (FileTime)ctimeMethod.invoke( unixAttributes ) ).toMillis();
				}
			}
			catch( final IllegalAccessException | InvocationTargetException e )
			{
				log.error( e.getMessage(), e );
				// Clearing the method turns the cross-check off for all later calls.
				ctimeMethod = null;
				return ctime;
			}

			// A mismatch starts another attempt. After ten mismatches, e.g. 1000 against 2000, the
			// exception below carries "1000, 2000".
			if( ctime == ctimeJava )
			{
				return ctime;
			}
		}

		throw new AssertFailedException( ctime + ", " + ctimeJava, file.toString() + ": " + ctime + ", " + ctimeJava );
	}
}

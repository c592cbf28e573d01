/*
 * Static helpers for comparing paths by case, taking a file extension and building a display name
 * that will not wrap.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PathUtils
{
	/**
	 * Worked out once when the class loads, from the current platform.
	 */
	public static final boolean caseInsensitive = Platform2.isWindows() || Platform2.isMac();

	public static String normalizeCase( @NotNull String path )
	{
		return caseInsensitive ? path.toLowerCase() : path;
	}

	@Nullable
	public static String getExtension( @NotNull String path )
	{
		int dot = path.lastIndexOf( '.' );
		// A dot in the first or last position gives null; "a.txt" gives "txt", while ".bashrc" and
		// "file." both give null.
		return dot > 0 && dot < path.length() - 1 ? path.substring( dot + 1 ) : null;
	}

	@NotNull
	public static String getNonBreakingName( @NotNull File file )
	{
		// this ensures that file names are never wrapped to fit column width
		return PathPrefixMap.toDisplayPath( file ).replace( ' ', '\u00A0' );
	}
}

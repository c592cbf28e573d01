package norterex;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Default handling of paths: converting to/from {@link File}'s and applying
 * path-prefix mappings.
 */
public final class DefaultPathConverter implements PathConverter {
	/**
	 * Read once at class load; on platforms without a slash separator the option defaults differ
	 * by that flag.
	 */
	private static final boolean EXPAND_TILDE = new ExpandTildeOption().getValue(Platform2.hasSlashSeparator());

	public static DefaultPathConverter create() {
		DefaultPathConverter result = new DefaultPathConverter();
		if (EXPAND_TILDE) {
			// Maps "~" to the user home, so "~/x" becomes a path under home.
			result.setMapping("~", SystemProps.userHome);
		}
		return result;
	}

	// overrides
	
	/**
	 * Converts the path to a File, including mapping paths.
	 */
	@NotNull
	@Override
	public File toFile(@NotNull String path) {
		// Prefixes come most recently added first, so a later mapping wins over an earlier one for
		// the same path.
		for ( String prefix : (List<String>) mappings.getPrefixes() ) {
			if (!path.startsWith(prefix)) {
				continue;
			}
			
			int prefixLength = prefix.length();
			// A prefix only matches on a whole path element: "/mici" matches "/mici" and
			// "/mici/pmu" but not "/micix".
			if (
				path.length() > prefixLength &&
				path.charAt(prefixLength) != '/' &&
				path.charAt(prefixLength) != File.separatorChar
			) {
				continue;
			}
			
			String localPath = mappings.getMapping(prefix);
			// The mapping ends with a slash, so "/mici/pmu" with "/mici" to "c:/mici/" gives
			// "c:/mici//pmu"; only the first matching prefix is applied.
			path = localPath + path.substring(prefixLength);
			break;
		}
		return new File(path);
	} /* toFile */

	/**
	  Converts the File to a path, including mapping paths.
	 */
	@NotNull
	@Override
	public String toPath(@NotNull File file) {
		// Case is ignored when matching on Windows and Mac.
		return mappings.mapPath(
			file.getAbsolutePath(),
			Platform2.isWindows() || Platform2.isMac()
		);
	}

	/**
	 * Sets a path-prefix mapping. When converting paths, if a path starts with
	 * the given prefix (a path-fragment), then the prefix is replaced with
	 * mapped.
	 * 
	 * <p> For example, a mapping for "/mici" to "c:/mici" would cause the path
	 * "/mici/pmu" to be converted to "c:/mici/pmu" and vice-versa.
	 */
	public void setMapping(@NotNull String prefix, @NotNull File mapped) {
		setMapping(prefix, mapped.getAbsolutePath());
	}

	/**
	 * Sets a path-prefix mapping. When converting paths, if a path starts with
	 * the given prefix (a path-fragment), then the prefix is replaced with
	 * mapped.
	 * 
	 * <p> For example, a mapping for "/mici" to "c:/mici" would cause the path
	 * "/mici/pmu" to be converted to "c:/mici/pmu" and vice-versa.
	 */
	public void setMapping(@NotNull String prefix, @NotNull String mapped) {
		mappings.addMapping(prefix, mapped);
	}
	
	// state

	private final PathPrefixMap mappings = PathPrefixMap.create();
}

package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Maps path prefixes to "local paths", such as mapping "/mici" to "c:/buu".
 * <p> This allows regular paths to be translated to OS-paths -- like drive
 * letters on Windows systems.
 */
public final class PathPrefixMap {
	/**
	 * Containing "~" prefix-mapping.
	 */
	public static PathPrefixMap withTilde() {
		// The "~" mapping is added only on platforms with a slash separator.
		PathPrefixMap result = new PathPrefixMap();
		if (Platform2.hasSlashSeparator()) {
			result.addMapping("~", SystemProps.userHome);
		}
		return result;
	}
	
	public static PathPrefixMap create() {
		return new PathPrefixMap();
	}
	
	/**
	 * Path of given file with the user's home directory shown as "~", where
	 * that mapping applies.
	 */
	@NotNull
	public static String toDisplayPath(@NotNull File file) {
		// E.g. with home "/home/u", "/home/u/a" is shown as "~/a".
		return PathPrefixMap.withTilde().toLocalPath(file.getAbsolutePath());
	}
	
	/**
	 * Prevent creation, {@link #withTilde}/{@link #create} used instead.
	 */
	private PathPrefixMap() {
	}
	
	public List getPrefixes() {
		// Read-only view, newest prefix first.
		return Collections.unmodifiableList(order);
	}
	
	public String getMapping(String prefix) {
		return (String) mappings.get(prefix);
	}
	
	/**
	  Inserts a path-prefix mapping. When converting paths, if a path starts with
	  the given prefix (a path-fragment), then the prefix is replaced with
	  mapped. Later mappings with the same prefix overshadow previous ones.
	  <p> For example, a mapping for "/mici" to "c:/mici" would cause the path
	  "/mici/pmu" to be converted to "c:/mici/pmu" and vice-versa.
	 */
	public void addMapping(String prefix, String mapped) {
		// Empty prefixes are rejected.
		Assertions.check(prefix.length() > 0);
		// Re-adding a prefix moves it to the front instead of duplicating it.
		order.remove(prefix);
		order.add(0, prefix);
		mappings.put(
			prefix,
			SlashUtils.ensureTrailingSlash(normalizeSeparators(mapped)));
	}
	
	/**
	 * Maps the path back to its prefix, ignoring no case.
	 */
	@NotNull
	public String toLocalPath(@NotNull String path) {
		return mapPath(path, false);
	}
	
	/**
	  Maps the path back to a prefix whose mapped path it starts with. If
	  several mappings match, the one leaving the shortest remainder wins and
	  the result is that prefix followed by the remainder. If no match is
	  found, "path" is returned unchanged.
	  <p> If ignoreCase is set, case is ignored when detecting the match.
	 */
	@NotNull
	public String mapPath(@NotNull String path, boolean ignoreCase) {
		String normalized = normalizeSeparators(path);
		// Replacing backslashes keeps the length, so indexes into path and normalized agree.
		Assertions.check(normalized.length() == path.length());
		// Padding lets a path equal to a mapping without its trailing slash still match.
		String padded = SlashUtils.ensureTrailingSlash(normalized);
		String bestResult = path;
		int bestRemainder = path.length();
		for ( String prefix : (List<String>) order ) {
			String mapping = (String) mappings.get(prefix);
			if (!TextUtils.startsWithCase(padded,
					mapping,
					ignoreCase)) {
				continue;
			}
			// the mapping is a prefix of the path
			int pathEnd = path.length();
			// Path is exactly the mapped directory without slash; drop the added slash so it is
			// not counted.
			if (padded.length() > path.length() && padded.length() == mapping.length()) {
				pathEnd--;
			}
			// Consumes the mapping up to but not including its trailing slash, so the remainder
			// starts with "/". E.g. mapping "/home/u/" on "/home/u/a": consumes 7, remainder "/a",
			// result "~/a".
			int mappingConsumes = Math.min(mapping.length() - 1, pathEnd);
			int remainder = pathEnd - mappingConsumes;
			// Strictly shorter only, so on a tie the first prefix in order (most recent) wins.
			if (remainder < bestRemainder) {
				bestRemainder = remainder;
				// Remainder is taken from the original path, so its separators are kept.
				bestResult = prefix + path.substring(mappingConsumes, pathEnd);
			}
		}
		return bestResult;
	}
	
	@NotNull
	private String normalizeSeparators(@NotNull String path) {
		return path.replace('\\', '/');
	}
	
	private final Map mappings = new HashMap();
	private final List order = new ArrayList();
}

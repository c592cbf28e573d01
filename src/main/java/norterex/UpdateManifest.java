/*
 * Parses and holds an update manifest: build numbers, version and major release names and date,
 * the two executable names, copy and skip glob patterns, and a map from install path to file
 * entry. parseVerified and parse both go through parseStream, which drops blank lines, takes the
 * last line as a signature, checks it against a hash of the remaining lines when a key is given,
 * and then picks either the HEADER key=value format or the positional legacy format. Both formats
 * end in parseFileEntries, which turns tab-separated lines into entries whose download URL is the
 * source root plus checksum and extension. Format errors surface as IOException.
 */
package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UpdateManifest
{
	/**
	 * Year-month-day pattern used for majorDate in both formats.
	 */
	private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Read once when the class initializes; when false, parseVerified skips the signature check.
	 */
	private static final boolean checkSignature = SystemProps.getBooleanProperty("autoupdate.checkSignature", true);

	private final int build;
	private final int minRequiredBuild;
	private final String versionName;
	private final String majorName;
	private final Date majorDate;
	private final String executable32bit;
	private final String executable64bit;
	private final List<GlobMatcher> copyPatterns;
	private final List<GlobMatcher> skipPatterns;
	/**
	 * Keyed by each entry's path; a later line with the same path replaces the earlier entry.
	 */
	private final Map<UnixPath, ControlEntry> files;

	/**
	 * Verifies the signature with key unless checkSignature is off, and parses strictly, so a
	 * HEADER manifest must contain copyPatterns and skipPatterns.
	 */
	public static UpdateManifest parseVerified(@NotNull InputStream in, @NotNull BlockSplit key) throws IOException
	{
		if (in == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (key == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}

		return parseStream(in, checkSignature ? key : null, false);
	}

	/**
	 * Never verifies, though the last line is still taken as the signature and dropped; parsing is
	 * loose, so missing pattern keys give empty lists.
	 */
	public static UpdateManifest parse(@NotNull InputStream in) throws IOException
	{
		if (in == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}

		return parseStream(in, null, true);
	}

	private UpdateManifest(int build, int minRequiredBuild, @NotNull String versionName, @NotNull String majorName, @NotNull Date majorDate, @NotNull String executable32bit, @NotNull String executable64bit, @NotNull List<GlobMatcher> copyPatterns, @NotNull List<GlobMatcher> skipPatterns, @NotNull Map<UnixPath, ControlEntry> files)
	{
		if (versionName == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		}
		if (majorName == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
		}
		if (majorDate == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
		}
		if (executable32bit == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
		}
		if (executable64bit == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
		}
		if (copyPatterns == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "7"));
		}
		if (skipPatterns == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "8"));
		}
		if (files == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "9"));
		}
		this.build = build;
		this.minRequiredBuild = minRequiredBuild;
		this.versionName = versionName;
		this.majorName = majorName;
		this.majorDate = majorDate;
		this.executable32bit = executable32bit;
		this.executable64bit = executable64bit;
		this.copyPatterns = copyPatterns;
		this.skipPatterns = skipPatterns;
		this.files = files;
	}

	public int getBuild()
	{
		return build;
	}

	public int getMinRequiredBuild()
	{
		return minRequiredBuild;
	}

	@NotNull
	public String getVersionName()
	{
		if (versionName == null)
		{
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return versionName;
	}

	@NotNull
	public String getMajorName()
	{
		if (majorName == null)
		{
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return majorName;
	}

	@NotNull
	public Date getMajorDate()
	{
		if (majorDate == null)
		{
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return majorDate;
	}

	@NotNull
	public String getExecutable32bit()
	{
		if (executable32bit == null)
		{
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return executable32bit;
	}

	@NotNull
	public String getExecutable64bit()
	{
		if (executable64bit == null)
		{
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return executable64bit;
	}

	@NotNull
	public List<GlobMatcher> getCopyPatterns()
	{
		// Copy patterns come back as a read-only view, while getSkipPatterns returns the field's
		// list itself.
		List<GlobMatcher> unmodifiableList = Collections.unmodifiableList(copyPatterns);
		if (unmodifiableList == null)
		{
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return unmodifiableList;
	}

	@NotNull
	public List<GlobMatcher> getSkipPatterns()
	{
		if (skipPatterns == null)
		{
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return skipPatterns;
	}

	@Nullable
	public ControlEntry getFile(@NotNull UnixPath path)
	{
		if (path == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		return files.get(path);
	}

	@NotNull
	public List<ControlEntry> getFilesSorted()
	{
		// Sorted by path with PARENT_FIRST; UpdateFetchTask walks the entries in this order.
		List<ControlEntry> sorted = CollectionUtils.sortedCopy(files.values(), (o1, o2) -> PathComparator.PARENT_FIRST.compareKeys(((ControlEntry) o1).getPath(), ((ControlEntry) o2).getPath()));
		if (sorted == null)
		{
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return sorted;
	}

	private static UpdateManifest parseStream(@NotNull InputStream in, @Nullable BlockSplit key, boolean looseParsing) throws IOException
	{
		if (in == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		List<String> lines = new ArrayList<>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)))
		{
			for (String line = reader.readLine(); line != null; line = reader.readLine())
			{
				// Blank lines are dropped everywhere, so they never count toward line minimums or
				// the signature position.
				if (!line.isEmpty())
				{
					lines.add(line);
				}
			}
		}
		// At least one content line plus the signature line is needed.
		if (lines.size() < 2)
		{
			throw new IOException("Invalid header.");
		}
		// The last non-empty line is the signature; it is removed first, so the hash covers only
		// the lines that remain.
		String signature = lines.remove(lines.size() - 1);
		if (key != null)
		{
			CompactNumber restricted = CompactNumber.fromRestricted(signature);
			CompactNumber hashed = Bootloader.hashStrings(lines);
			CompactNumber computed = CompactNumber.modPow(restricted, key);
			// The signature raised with the key by modPow must equal the hash of the lines; any
			// difference rejects the whole manifest.
			if (!hashed.equals(computed))
			{
				throw new IOException("Digests don't match.");
			}
		}
		// Exactly HEADER as the first line selects the key=value format; anything else is read as
		// the legacy layout.
		if (lines.size() > 0 && lines.get(0).equals("HEADER"))
		{
			return parseHeaderFormat(lines, looseParsing);
		}
		return parseLegacy(lines);
	}

	private static UpdateManifest parseLegacy(List<String> lines) throws IOException
	{
		if (lines.size() < 7)
		{
			throw new IOException("Invalid header.");
		}
		try
		{
			// Positional order: build, minimum build, version name, major name, major date, source
			// root URL, 32-bit and 64-bit executable names; each remove(0) consumes one, so what
			// remains are file lines.
			int build = Integer.parseInt(lines.remove(0));
			int minRequiredBuild = Integer.parseInt(lines.remove(0));
			String versionName = lines.remove(0);
			String majorName = lines.remove(0);
			Date majorDate;
			try
			{
				majorDate = dateFormat.parse(lines.remove(0));
			}
			catch (ParseException e)
			{
				throw new IOException(e);
			}
			String sourceRootUrl = lines.remove(0);
			if (!sourceRootUrl.endsWith("/"))
			{
				// The trailing slash lets a file name be appended directly, e.g. root .../repo and
				// abc.jar give .../repo/abc.jar.
				sourceRootUrl = sourceRootUrl + "/";
			}
			String executable32bit = lines.remove(0);
			String executable64bit = lines.remove(0);
			Map<UnixPath, ControlEntry> files = parseFileEntries(lines, sourceRootUrl);
			// Legacy manifests carry no patterns, so both lists are empty.
			return new UpdateManifest(build, minRequiredBuild, versionName, majorName, majorDate, executable32bit, executable64bit, Collections.emptyList(), Collections.emptyList(), files);
		}
		catch (NumberFormatException e)
		{
			// A non-numeric build number becomes an IOException like every other format error.
			throw new IOException(e);
		}
	}

	private static UpdateManifest parseHeaderFormat(List<String> lines, boolean looseParsing) throws IOException
	{
		Assertions.check(lines.get(0).equals("HEADER"));
		int fileIndex = -1;
		Map<String, String> props = new HashMap<>();
		for (int ii = 1; ii < lines.size(); ii++)
		{
			String line = lines.get(ii);
			if ("CONTENT".equals(line))
			{
				// Header lines end at CONTENT; file lines start right after it.
				fileIndex = ii + 1;
				break;
			}
			// Splits at the first '=', so a value may contain '=', e.g. a=b=c gives key a and
			// value b=c; a repeated key keeps its last value.
			int pos = line.indexOf("=");
			if (pos == -1)
			{
				throw new IOException("Invalid header line '" + line + "'.");
			}
			String key = line.substring(0, pos);
			String value = line.substring(pos + 1);
			props.put(key, value);
		}
		try
		{
			// A missing required key throws IOException naming it; only the two pattern keys may
			// be absent, and only in loose mode.
			int build = parseIntValue("build", props);
			int minRequiredBuild = parseIntValue("minRequiredBuild", props);
			String versionName = getRequiredValue("versionName", props);
			String majorName = getRequiredValue("majorName", props);
			Date majorDate = parseDateValue("majorDate", props);
			String sourceRootUrl = getRequiredValue("sourceRootUrl", props);
			if (!sourceRootUrl.endsWith("/"))
			{
				sourceRootUrl = sourceRootUrl + "/";
			}
			String executable32bit = getRequiredValue("executable32bit", props);
			String executable64bit = getRequiredValue("executable64bit", props);
			List<GlobMatcher> copyPatterns = parsePatterns(getValue("copyPatterns", props, !looseParsing));
			List<GlobMatcher> skipPatterns = parsePatterns(getValue("skipPatterns", props, !looseParsing));
			Map<UnixPath, ControlEntry> files = parseFileEntries(lines.subList(fileIndex, lines.size()), sourceRootUrl);
			return new UpdateManifest(build, minRequiredBuild, versionName, majorName, majorDate, executable32bit, executable64bit, copyPatterns, skipPatterns, files);
		}
		catch (NumberFormatException e)
		{
			throw new IOException(e);
		}
	}

	/**
	 * Splits the text on commas into globs; an absent key (null) gives an empty list.
	 */
	private static List<GlobMatcher> parsePatterns(@Nullable String text)
	{
		List<GlobMatcher> patterns = new ArrayList<>();
		if (text == null)
		{
			return patterns;
		}
		Iterable<String> parts = TextUtils.tokenize(text, ",");
		for (String part : parts)
		{
			patterns.add(new GlobMatcher(part));
		}
		return patterns;
	}

	/**
	 * A missing key and a non-numeric value both end as IOException naming the key.
	 */
	private static int parseIntValue(String key, Map<String, String> props) throws IOException
	{
		try
		{
			String value = getRequiredValue(key, props);
			return Integer.parseInt(value);
		}
		catch (NumberFormatException e)
		{
			throw new IOException("Could not parse value for '" + key + "'.");
		}
	}

	private static Date parseDateValue(String key, Map<String, String> props) throws IOException
	{
		try
		{
			String value = getRequiredValue(key, props);
			return dateFormat.parse(value);
		}
		catch (ParseException e)
		{
			throw new IOException("Could not parse value for '" + key + "'.");
		}
	}

	/**
	 * Throws IOException through getValue when the key is absent.
	 */
	@NotNull
	private static String getRequiredValue(String key, Map<String, String> props) throws IOException
	{
		String notNull = Assertions.checkNotNull(getValue(key, props, true));
		if (notNull == null)
		{
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return notNull;
	}

	@Nullable
	private static String getValue(String key, Map<String, String> props, boolean required) throws IOException
	{
		String value = props.get(key);
		if (value == null && required)
		{
			throw new IOException("Could not find key '" + key + "'");
		}
		return value;
	}

	/**
	 * Each line holds tab-separated fields: extension, type letter, checksum, path and an optional
	 * size; fewer than four fields rejects the line.
	 */
	private static Map<UnixPath, ControlEntry> parseFileEntries(List<String> lines, String sourceRootUrl) throws IOException
	{
		Map<UnixPath, ControlEntry> files = new HashMap<>();
		for (String line : lines)
		{
			List<String> parts = TextUtils.splitWithDelimiters(line, "\t", false);
			if (parts.size() < 4)
			{
				throw new IOException("Invalid line '" + line + "'.");
			}
			String extension = parts.get(0);
			String strType = parts.get(1);
			FileType type;
			// Type letters: f file, x executable, z archive, n archive file, l archive link, y
			// archive executable; any other letter rejects the line.
			if ("f".equals(strType))
			{
				type = FileType.FILE;
			}
			else if ("x".equals(strType))
			{
				type = FileType.EXECUTABLE;
			}
			else if ("z".equals(strType))
			{
				type = FileType.ARCHIVE;
			}
			else if ("n".equals(strType))
			{
				type = FileType.ARCHIVE_FILE;
			}
			else if ("l".equals(strType))
			{
				type = FileType.ARCHIVE_LINK;
			}
			else if ("y".equals(strType))
			{
				type = FileType.ARCHIVE_EXECUTABLE;
			}
			else
			{
				throw new IOException("Invalid line '" + line + "'.");
			}
			String sha1 = parts.get(2);
			String fileName;
			URL url;
			// With a checksum, the repo name is checksum.extension, e.g. checksum abc and
			// extension jar give abc.jar under the source root; a blank checksum leaves the entry
			// with no file name or URL of its own.
			if (!TextUtils.isNullOrBlank(sha1))
			{
				fileName = sha1 + "." + extension;
				url = new URL(sourceRootUrl + fileName);
			}
			else
			{
				fileName = null;
				url = null;
			}
			String strPath = parts.get(3);
			UnixPath path = UnixPath.fromString(strPath);
			// Size stays -1 without a fifth field, and download then reports no progress for that
			// file.
			long size = -1;
			if (parts.size() > 4)
			{
				try
				{
					size = Long.parseLong(parts.get(4));
				}
				catch (NumberFormatException e)
				{
					throw new IOException("Invalid line '" + line + "' - wrong file size.", e);
				}
			}
			ControlEntry control = new ControlEntry(path, fileName, sha1, url, type, size);
			files.put(path, control);
		}
		return files;
	}
}

/*
 * Holds the creator, last editor and optional commit date shared by review comments. The
 * constructor reads them from a manifest file's "created", "updated" and "commit-date" metadata,
 * and toMap writes the same keys back as a string map. Identities travel as tab-separated text:
 * formatIdentity writes it and parseIdentity reads it. A parse failure is logged as a warning and
 * leaves only that field unset; construction still succeeds.
 */
package norterex;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jgit.lib.PersonIdent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BaseComment {
	protected static final Logger2 log = LoggerFactory.getLogger("norterex.review.comment");
	/**
	 * The pattern has second precision, so the milliseconds of a commit date are lost when it is
	 * formatted and parsed again.
	 */
	private static final DateFormat dateFormat = DateFormats.wrapFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
	private PersonInfo created;
	private PersonInfo updated;
	private Date commitDate;

	/**
	 * A null manifest gives an empty comment whose fields are filled through setters, as
	 * InlineComment.createFromDate does.
	 */
	protected BaseComment(@Nullable final ManifestFile manifest) {
		if (manifest != null) {
			this.parseFields(manifest);
		}
	}

	/**
	 * When built from a manifest, this is unset if "created" was missing or unparsable; hasCreated
	 * lets callers check first.
	 */
	@NotNull
	public final PersonInfo getCreated() {
		return this.created;
	}

	public final void setCreated(@NotNull final PersonInfo author) {
		this.created = author;
	}

	@Nullable
	public final PersonInfo getUpdated() {
		return this.updated;
	}

	public final void setUpdated(@Nullable final PersonInfo updated) {
		this.updated = updated;
	}

	public void setCommitDate(@Nullable final Date commitDate) {
		this.commitDate = commitDate;
	}

	@NotNull
	protected Map toMap() {
		final Map<String, String> map = new HashMap<>();
		// The "created" key is always put, with a null value when no creator is set.
		map.put("created", formatIdentity(this.created));
		if (this.updated != null) {
			map.put("updated", formatIdentity(this.updated));
		}
		if (this.commitDate != null) {
			map.put("commit-date", BaseComment.dateFormat.format(this.commitDate));
		}
		return map;
	}

	protected final boolean hasCreated() {
		return this.created != null;
	}

	private void parseFields(@NotNull final ManifestFile manifest) {
		// Each key has its own try, so one bad entry does not discard the others.
		try {
			this.created = parseIdentity(manifest.getMetadata("created"));
		} catch (IOException e) {
			BaseComment.log.warn(e.getMessage());
		}
		try {
			this.updated = parseIdentity(manifest.getMetadata("updated"));
		} catch (IOException e) {
			BaseComment.log.warn(e.getMessage());
		}
		try {
			final String commitDate = manifest.getMetadata("commit-date");
			this.commitDate = ((commitDate != null) ? BaseComment.dateFormat.parse(commitDate) : null);
		} catch (ParseException e2) {
			BaseComment.log.warn(e2.getMessage());
		}
	}

	@Nullable
	private static PersonInfo parseIdentity(@Nullable final String value) throws IOException {
		if (value == null) {
			return null;
		}
		// A value such as "Ann\tann\t5000\t60" splits into name, email, time in milliseconds and
		// zone offset in minutes; any other count of parts is rejected.
		final List<String> parts = TextUtils.splitWithDelimiters(value, "\t", false);
		if (parts.size() != 4) {
			throw new IOException("Unparsable identity '" + value + "'.");
		}
		try {
			return PersonInfo.fromIdent(new PersonIdent(parts.get(0), parts.get(1), Long.parseLong(parts.get(2)), Integer.parseInt(parts.get(3))));
		} catch (NumberFormatException e) {
			throw new IOException("Unparsable identity '" + value + "'.");
		}
	}

	// Serialized as tab-separated name, email, time in milliseconds and time zone offset.
	@Nullable
	private static String formatIdentity(@Nullable final PersonInfo person) {
		if (person == null) {
			return null;
		}
		final PersonIdent ident = person.toPersonIdent();
		// A tab in the name or email would add a fifth part and make parseIdentity reject the
		// value.
		Assertions.check(!ident.getName().contains("\t"));
		Assertions.check(!ident.getEmailAddress().contains("\t"));
		final StringBuilder result = new StringBuilder();
		result.append(ident.getName());
		result.append("\t");
		result.append(ident.getEmailAddress());
		result.append("\t");
		result.append(ident.getWhen().getTime());
		result.append("\t");
		result.append(ident.getTimeZoneOffset());
		return result.toString();
	}
}

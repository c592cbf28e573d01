package norterex;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One Mercurial changeset as read from "hg log": its node, local revision number, parents,
 * branch, date, author, phase and message.
 * <p>
 * The records are written by the style file of {@link #getStyleFile()}: after a one-time marker,
 * each changeset is the word "commit" followed by its fields, every field ended by a NUL
 * character; a missing parent has no node. A closing word other than "commit" ends the records.
 * The message, the last field, may hold line feeds: it runs to the NUL that ends the record.
 */
public final class BranchRef {

	/** Written once before the first record, so output of another format is recognized. */
	static final String MARKER = "[)]bYQHP.&?C.G-J7NCE";

	private static final String STYLE =
			"header = '" + MARKER + "\\0'\n"
			+ "changeset = 'commit\\0{node}\\0{rev}\\0{ifeq(p1rev, \"-1\", \"\", p1node)}\\0{p1rev}\\0"
			+ "{ifeq(p2rev, \"-1\", \"\", p2node)}\\0{p2rev}\\0"
			+ "{branch}\\0{date|hgdate}\\0{author}\\0{phase}\\0{desc}\\0'\n"
			+ "footer = 'end-of-log\\0'\n";

	private static File styleFile;

	@NotNull private final TextSource2 node;
	private final int revision;
	@Nullable private final TextSource2 parent1;
	private final int parent1Index;
	@Nullable private final TextSource2 parent2;
	private final int parent2Index;
	@NotNull private final RefName branch;
	@NotNull private final Date date;
	@NotNull private final String authorLine;
	@NotNull private final FileChanges phase;
	@NotNull private final String message;

	/**
	 * The style file for "hg log --style" that writes the records {@link #parse} reads. It is
	 * written to a temporary file the first time it is asked for.
	 */
	@NotNull
	public static synchronized File getStyleFile() {
		if (styleFile == null || !styleFile.isFile()) {
			try {
				final File file = File.createTempFile("norterex-hglog", ".style");
				file.deleteOnExit();
				Files.write(file.toPath(), STYLE.getBytes(StandardCharsets.UTF_8));
				styleFile = file;
			}
			catch (IOException ex) {
				throw new UncheckedIOException("Could not write the Mercurial log style file", ex);
			}
		}
		return styleFile;
	}

	/**
	 * Reads the fields of one record; the word "commit" that starts it must already have been
	 * read. The message is read up to the NUL that ends the record, past any line feeds in it.
	 */
	@NotNull
	public static BranchRef parse(@NotNull DelimitedReader reader) throws IOException {
		final TextSource2 node = reader.readHash();
		if (node == null) {
			throw new IOException("Changeset without node");
		}
		final int revision = reader.readInt();
		final TextSource2 parent1 = reader.readHash();
		final int parent1Index = reader.readInt();
		final TextSource2 parent2 = reader.readHash();
		final int parent2Index = reader.readInt();
		final RefName branch = new RefName(reader.readWord());
		final Date date = reader.readDate();
		final String author = reader.readWord();
		final FileChanges phase = parsePhase(reader.readWord());
		final String message = reader.readUntil('\0');
		// A missing parent is revision -1; the style writes no node for it.
		return new BranchRef(node, revision,
				parent1Index >= 0 ? parent1 : null, parent1Index,
				parent2Index >= 0 ? parent2 : null, parent2Index,
				branch, date, author, phase, message);
	}

	/**
	 * Reads the changeset with the given local revision number; null if the repository has none.
	 */
	@Nullable
	public static BranchRef findRevision(@NotNull ChannelSession state, int revision) {
		final HgCommand command = new HgCommand("log", state);
		command.addArg("--debug");
		command.addOption("--style", getStyleFile().getAbsolutePath());
		command.addOption("--rev", revision);
		command.addOption("--config", "defaults.log=");
		return (BranchRef) command.query(reader -> {
			reader.setDelimiter('\0');
			if (!reader.matches(MARKER, true) || !reader.matches("commit", true)) {
				return null;
			}
			return parse(reader);
		});
	}

	@NotNull
	private static FileChanges parsePhase(@NotNull String phase) throws IOException {
		switch (phase) {
			case "public":
				return FileChanges.PUBLIC;
			case "draft":
				return FileChanges.DRAFT;
			case "secret":
				return FileChanges.SECRET;
			default:
				throw new IOException("Unknown phase '" + phase + "'");
		}
	}

	private BranchRef(@NotNull TextSource2 node, int revision, @Nullable TextSource2 parent1, int parent1Index,
			@Nullable TextSource2 parent2, int parent2Index, @NotNull RefName branch, @NotNull Date date,
			@NotNull String authorLine, @NotNull FileChanges phase, @NotNull String message) {
		this.node = node;
		this.revision = revision;
		this.parent1 = parent1;
		this.parent1Index = parent1Index;
		this.parent2 = parent2;
		this.parent2Index = parent2Index;
		this.branch = branch;
		this.date = date;
		this.authorLine = authorLine;
		this.phase = phase;
		this.message = message;
	}

	/** The changeset's node id. */
	@NotNull
	public TextSource2 getRevision() {
		return node;
	}

	/** The changeset's local revision number. */
	public int getRevisionNumber() {
		return revision;
	}

	@Nullable
	public TextSource2 getParent1() {
		return parent1;
	}

	/** The local revision number of the first parent; -1 if there is none. */
	public int getParent1Index() {
		return parent1Index;
	}

	@Nullable
	public TextSource2 getParent2() {
		return parent2;
	}

	/** The local revision number of the second parent; -1 if there is none. */
	public int getParent2Index() {
		return parent2Index;
	}

	@NotNull
	public RefName getBranch() {
		return branch;
	}

	@NotNull
	public Date getDate() {
		return date;
	}

	/** The author as "Name &lt;email&gt;". */
	@NotNull
	public String getAuthorLine() {
		return authorLine;
	}

	/** The changeset's phase. */
	@NotNull
	public FileChanges getFileChanges() {
		return phase;
	}

	@NotNull
	public String getMessage() {
		return message;
	}

	/** The first line of the message, e.g. "Fix the build" for "Fix the build\n\nDetails". */
	@NotNull
	public String getSummary() {
		final int end = message.indexOf('\n');
		return end >= 0 ? message.substring(0, end).trim() : message.trim();
	}

	/** The text the log window shows, copies and filters the changeset by: its message. */
	@NotNull
	public String getId() {
		return message;
	}

	@Override
	public String toString() {
		return "BranchRef[" + revision + ":" + node.getValue() + ", " + branch + "]";
	}
}

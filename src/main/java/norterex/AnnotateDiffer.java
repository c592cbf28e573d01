/*
 * Builds line-by-line annotation for one file by feeding revisions through annotate, one at a
 * time. Each call reads the file's bytes from the commit's tree and turns them into a line
 * sequence; binary content is first replaced by a textual description. It then registers a node
 * with the commit graph and links that node's lines to the previously added node's lines through
 * diff hunks. The previous text, line cache, merge flag and binary flag carry over between calls.
 * Revisions must therefore arrive in the intended order, and each commit only once. markBoundaries
 * finishes off the last revision.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jgit.diff.RawText;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Retrieves line revisions by diffing neighbouring revisions.
 */

class AnnotateDiffer
{

	/**
	 * Passed to getFileState for every annotated commit.
	 */
	private final TextResolver path;

	/**
	 * Keys of commits already annotated; a repeated key fails the assertion in annotate.
	 */
	private final Set<TextSource2> seenCommits;

	/**
	 * The fields below hold the state of the previous annotate call; a null previousText means no
	 * revision has been added yet.
	 */
	private LineSequence previousText;
	private boolean      previousIsMerge;
	private AnnotateLines previousLines;
	private boolean      previousBinary;
	private Charset previousCharset;
	/**
	 * Stays true only while every added revision was binary.
	 */
	private boolean      allBinary;

	private final CommitGraph2 diffEngine;
	private final Repository repository;

	public AnnotateDiffer(@NotNull CommitGraph2 diffEngine, @NotNull Repository repository, @Nullable TextResolver path)
	{
		this.path = path;

		this.seenCommits = new HashSet<TextSource2>();

		this.diffEngine = diffEngine;
		this.repository = repository;
	}

	/**
	 * Reads the file in this revision and diffs it against the previously added one.
	 *
	 * @return The added revision.
	 */
	public RevisionEntry annotate(AnnotateCommit commit, UnixPath file) throws NorteRexException
	{
		// Set.add returns false for a key already present, so a second call with the same commit
		// trips the check.
		Assertions.check(this.seenCommits.add(commit.getCommitKey())); // Should not know about this commit yet

		RevisionEntry node = new RevisionEntry(commit.getFileState(this.path), file);

		byte[] bytes;
		LineSequence text;
		boolean binary;
		Charset charset=null;
		try
		{
			bytes = readFileAt(file, commit, repository);

			binary = RawText.isBinary(bytes);

			if (binary)
			{
				text = toTextLines(bytes);
			}
			else
			{
                // The charset is UTF-8 only when the bytes start with a BOM or decode as valid
                // UTF-8; otherwise it stays null and is passed on as null.
                if (CharsetDetectingReaderFactory.bomLength(bytes) > 0 || CharsetDetectingReaderFactory.isValidUtf8(bytes)) {
                    charset=StandardCharsets.UTF_8;
                }
				text = CommitGraph2.readSequence(new ByteArrayInputStream(bytes));
			}
		}
		catch (IOException e)
		{
			throw new NorteRexException(e);
		}

		// Two or more parents count as a merge; the flag later decides whether changed lines are
		// attributed to a commit.
		boolean isMerge = commit.getParents().length >= 2;

		AnnotateLines currentLines = this.diffEngine.addNode(node);

		// The first revision has nothing to diff against, so each of its lines is added without an
		// old line.
		if (this.previousText == null)
		{
			Assertions.check(this.previousLines == null);

			this.previousText = text;
			this.previousIsMerge = isMerge;
			this.previousLines = currentLines;

			this.allBinary = binary;

			this.previousBinary = binary;
            // previousCharset is assigned only here, for the first revision.
            this.previousCharset=charset;
			for (int i = 0; i < this.previousText.size(); ++i)
			{
				LineHash h = this.previousText.getLine(i);

				currentLines.addLine(h.getBytes(), null, this.previousCharset);
			}

			return node;
		}

		// If either side is binary, no line-level diff is done: every line counts as replaced, and
		// non-merge attribution is forced.
		if (binary || this.previousBinary)
		{
			AnnotateDiffer.replaceAllLines(text, this.previousText, currentLines, this.previousLines, false);
		}
		else
		{
			AnnotateDiffer.diffAndApply(text,
					this.previousText,
					currentLines,
					this.previousLines,
					this.previousIsMerge,
					charset);
		}

		this.previousText = text;
		this.previousIsMerge = isMerge;
		this.previousLines = currentLines;
		this.previousBinary = binary;

		// Once any non-binary revision is added, the AND keeps allBinary false.
		this.allBinary &= this.previousBinary;

		return node;
	}

	/**
	 * To be called after adding the last RevisionEntry. Resets all lines of the last revision.
	 *
	 * @param mergeAfterStart if set and the last revision is no merge, lines without a commit are attributed to the commit of the last revision.
	 */
	public void markBoundaries(boolean mergeAfterStart)
	{
		// Nothing was annotated, so there are no lines to reset.
		if (this.previousLines == null)
		{
			return;
		}

		int lines = this.previousLines.getLineCount();
		for (int i = 0; i < lines; ++i)
		{
			AnnotateLine current = this.previousLines.getLine(i);
			current.reset();

			// A line still without a commit is given the last revision's commit, unless that
			// revision is a merge or mergeAfterStart is false.
			if (current.getCommit() == null && mergeAfterStart && !this.previousIsMerge)
			{
				current.setCommit(this.previousLines.getCommit());
			}
		}
	}

	public boolean isAllBinary()
	{
		return this.allBinary;
	}

	private static LineSequence toTextLines(byte[] bytes) throws IOException
	{
		List<String> texts = new ArrayList<>();
		// describeBinary fills texts with descriptive lines about the binary content.
		ComparedFile.describeBinary(new InvalidCharacterInfo(), texts, () -> new ByteArrayInputStream(bytes));

		StringBuilder builder = new StringBuilder();
		for (String text : texts)
		{
			builder.append(text);
			builder.append("\n");
		}

		// Each description ends with "\n" so it becomes one line; getBytes() without an argument
		// uses the platform default charset.
		return LineSequenceComparator.read(new ByteArrayInputStream(builder.toString().getBytes()), new byte[0]);
	}

	private static void diffAndApply(@NotNull LineSequence newText,
	                                 @NotNull LineSequence oldText,
	                                 @NotNull AnnotateLines newCache,
	                                 @NotNull AnnotateLines oldCache,
	                                 boolean isMerge, @Nullable Charset charset)
	{
		// Precondition: the previous cache holds exactly one entry per line of the previous text.
		Assertions.check(oldText.size() == oldCache.getLineCount());

		List<DiffChunk> hunks = CommitGraph2.layout(newText, oldText);
		AnnotateDiffer.applyHunks(hunks, newText, oldText, newCache, oldCache, isMerge, charset);
	}

	private static void replaceAllLines(
			@NotNull LineSequence newText,
			@NotNull LineSequence oldText,
			@NotNull AnnotateLines newCache,
			@NotNull AnnotateLines oldCache,
			boolean isMerge)
	{
		Assertions.check(oldText.size() == oldCache.getLineCount());

		// One chunk spans every line of both texts, so applyHunks carries no line over unchanged.
		DiffChunk whole = new DiffChunk("different", 0, newText.size() - 1, 0, oldText.size() - 1);
		applyHunks(Arrays.asList(whole), newText, oldText, newCache, oldCache, isMerge, null);
	}

	private static void applyHunks(List hunks,
                                   LineSequence newText,
                                   LineSequence oldText,
                                   AnnotateLines newCache,
                                   AnnotateLines oldCache,
                                   boolean isMerge, @Nullable Charset charset)
	{
		// Copy unchanged lines from old cache to new one
		int i = 0;
		// The hunk's "new" range indexes the previous revision (oldCache) and its "old" range
		// indexes the text just read. i is the next previous line not yet handled, so hunks must
		// come in ascending, non-overlapping order.
		for (Object hunk1 : hunks)
		{
			DiffChunk hunk = (DiffChunk) hunk1;
			int unchangedEnd = hunk.getStartNew();

			for (; i < unchangedEnd; ++i)
			{
				newCache.appendLine(oldCache.getLine(i));
			}

			// Lines of the previous revision inside the hunk are changed lines. Outside a merge
			// they take the previous revision's commit. They are marked as changed-in-place when
			// both ranges have equal length, for example 2 lines replaced by 2.
			for (i = hunk.getStartNew(); i <= hunk.getEndNew(); ++i)
			{
				AnnotateLine line = oldCache.getLine(i);
				if (!isMerge)
				{
					line.setCommit(oldCache.getCommit());
				}

				line.setChanged(hunk.getOldLength() == hunk.getNewLength());
			}

			// Each current line in the hunk gets a fresh entry without a commit. It is linked to a
			// previous line that AnnotateLines.interpolate picks from both ranges.
			for (int k = hunk.getStartOld(); k <= hunk.getEndOld(); ++k)
			{
				LineHash textHash = newText.getLine(k);

				AnnotateLine line = newCache.addLine(textHash.getBytes(), null, charset);

				// An empty previous cache has no line to link to.
				if (oldCache.getLineCount() > 0)
				{
					int oldIndex = AnnotateLines.interpolate(
							hunk.getStartOld(),
							hunk.getEndOld(),
							k,
							hunk.getStartNew(),
							hunk.getEndNew());
					line.setOldLine(oldCache.getLine(oldIndex));
				}
			}

			// Resume copying unchanged lines just past the hunk's previous-revision range.
			i = hunk.getEndNew() + 1;
		}

		// Lines after the last hunk are carried over unchanged.
		for (; i < oldText.size(); ++i)
		{
			newCache.appendLine(oldCache.getLine(i));
		}

		Assertions.check(newText.size() == newCache.getLineCount());

		// Second pass: with the new cache complete, every previous line inside a hunk is reset and
		// linked forward to a line of the new cache.
		for (Object hunk2 : hunks)
		{
			DiffChunk hunk = (DiffChunk) hunk2;

			for (i = hunk.getStartNew(); i <= hunk.getEndNew(); ++i)
			{
				AnnotateLine line = oldCache.getLine(i);
				line.reset();

				if (newCache.getLineCount() == 0)
				{
					continue;
				}

				AnnotateLine nextLine;
				// If the hunk has current lines, the target is a freshly added line, so it must
				// not be found in oldCache. For a pure deletion, the line at getEndOld is used
				// instead, clamped to 0 (an end of -1 gives 0). That line was carried over, so it
				// must be in oldCache.
				if (hunk.getOldLength() > 0)
				{
					nextLine = newCache.getLine(AnnotateLines.interpolate(hunk.getStartNew(),
							hunk.getEndNew(),
							i,
							hunk.getStartOld(),
							hunk.getEndOld()));
					Assertions.check(oldCache.indexOfLine(nextLine) < 0);
				}
				else
				{
					nextLine = newCache.getLine(Math.max(0, hunk.getEndOld()));
					Assertions.check(oldCache.indexOfLine(nextLine) >= 0);
				}

				line.setNewLine(nextLine);
			}
		}
	}

	/**
	 * @param path The path to the file in this commit
	 */
	private static byte[] readFileAt(UnixPath path, AnnotateCommit commit, Repository repository) throws NorteRexException
	{
		try
		{
			if (false) throw (IOException) null;
			TreeWalk walk = GitRepositoryHandle.findPathWalk(path, ObjectIds.wrapId(commit.getTreeId()), repository);

			// A path absent from the commit's tree is reported with the path and commit key.
			if (walk == null)
			{
				throw new NorteRexException("Could not find " + path + " at commit " + commit.getCommitKey());
			}

			ObjectId result = walk.getObjectId(0);

			if (result == null)
			{
				throw new NorteRexException("Could not find " + path + " at commit " + commit.getCommitKey());
			}

			// A submodule entry has no file content, so its bytes are the hex name of the
			// referenced commit id, encoded as UTF-8.
			if (FileMode.GITLINK.equals(walk.getFileMode(0)))
			{
				return result.name().getBytes(StandardCharsets.UTF_8);
			}
			else
			{
				return GitRepositoryHandle.readObjectBytes(repository, result);
			}
		}
		catch (IOException e)
		{
			throw new NorteRexException(e);
		}
	}

}

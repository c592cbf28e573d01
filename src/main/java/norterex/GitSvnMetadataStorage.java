package norterex;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.CommitBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A storage for metadata of svn commits which is based on parsing the commit messages
 */
public class GitSvnMetadataStorage implements CommitObjectStore {
	private GitSvnRepository storage;

	public GitSvnMetadataStorage(@NotNull GitSvnRepository storage) {
		setStorage(storage);
	}

	@Override
	@Nullable
	public CommitMeta findTree(@NotNull CommitHash sha) {
		// A null storage or sha yields null instead of an exception, so callers treat it as "no
		// svn metadata".
		if(storage == null || sha == null) return null;
		String message = getStorage().getCommit(sha).getFullMessage();
		CommitMeta commitMeta = null;
		if(message != null) {
			// Attempt to parse the svn metadata from the ordinary commit message
			try {
				commitMeta = TextResolver.DEFAULT.lookupLocation(message);
			}
			catch(CommitParseException e) {
				// Ignore complaints from parser for failed parse
			}
		}
		// A message that does not parse, or parses to nothing, counts as a plain git commit.
		if(commitMeta == null) return null;
		// Metadata in the message alone is not enough; the revision map must also point this
		// revision at this very commit, so copied or rewritten messages are not taken as svn
		// commits.
		if(!matchesCommit(commitMeta, sha)) return null;
		return commitMeta;
	}

	@Override
	@NotNull
	public CommitHash createCommit(@NotNull CommitBuilder builder, String gitCommitMsg, @NotNull CommitMeta entry) {
		builder.setMessage(TextResolver.DEFAULT.translate(gitCommitMsg, entry));
		return getStorage().writeCommit(builder);
	}

	@Override
	public void storeTree(@NotNull CommitHash sha, @NotNull CommitMeta targetCommit) {
		// This store keeps metadata inside commit messages only, so recording it separately is
		// treated as a usage error.
		Diagnostics.fail("GsGitSvnMetadataStorage should never be used in fetchback-less mode");
	}

	/**
	 * Registers a branch commit as associated with concrete svn commit
	 * 
	 * @param contextName	optional context of the revision map file
	 * @param refName	name of the reference
	 * @param svnNumber	the svn revision number
	 * @param gitCommit the git commit associated with the svn revision
	 * @return a record which has an association between the svn and git commit which has just been added
	 */
	@Override
	public RevisionRecord findEntry(@Nullable String contextName, @NotNull String refName, long svnNumber, @NotNull CommitHash gitCommit) {
		// Entries are kept sorted by svn revision; each entry is a revision number followed by a
		// commit id.
		IndexFile idxFile = IndexFile.create(getRefFile(contextName, refName));

		try {
			// Avoid a binary search for the common case where we append at the end of the file
			long skipCount; // Entries to skip until the entry that is written
			skipCount = readLastRevision(idxFile);
			long fileLength = idxFile.getCount();
			// A negative last revision means an empty file. When the new revision is above the
			// last one, the entry is appended without any search.
			if(skipCount < 0 || skipCount < svnNumber) {
				skipCount = fileLength;
			}
			else {
				// Otherwise the entry goes at the first position whose revision is not below
				// svnNumber; an equal revision is overwritten in place. For example, with
				// revisions 3, 7, 9 and svnNumber 5, the search returns 1 and the entries at 7
				// and 9 are shifted up by one.
				skipCount = binarySearch(idxFile, svnNumber, 0, fileLength - 1, false);
				idxFile.seekEntry(skipCount);
				if(idxFile.readOffset() != svnNumber) {
					List<Long> revs = new LinkedList<Long>();
					List<CommitHash> ids = new LinkedList<CommitHash>();
					idxFile.seekEntry(skipCount);
					for(long i = skipCount; i < fileLength; ++i) {
						revs.add(idxFile.readOffset());
						ids.add(idxFile.readId());
					}
					idxFile.seekEntry(skipCount + 1);
					for(int i = 0; i < revs.size(); ++i) {
						idxFile.writeOffset(revs.get(i));
						idxFile.writeId(ids.get(i));
					}
				}
			}
			idxFile.seekEntry(skipCount);
			idxFile.writeOffset(svnNumber);
			idxFile.writeId(gitCommit);
			return new RevisionRecord(refName, svnNumber, gitCommit);
		}
		finally {
			idxFile.close();
		}
	}

	@Override
	@NotNull
	public List<RevisionRecord> listEntries(@Nullable String ctx, @NotNull String refName, @NotNull LongRange range) {
		List<RevisionRecord> recs = new LinkedList<RevisionRecord>();
		File refFile = getRefFile(ctx, refName);
		// A ref that has no map file gives an empty list, and no file is created.
		if(!refFile.exists()) return recs;

		IndexFile indexFile = IndexFile.open(refFile);
		try {
			long entryCount = indexFile.getCount();
			if(entryCount == 0) return recs;

			long start = range.getStart();
			long end;
			// Long.MAX_VALUE stands for "latest" and is replaced by the last recorded revision.
			if(start == Long.MAX_VALUE) {
				start = readLastRevision(indexFile);
			}
			else if(range.getStartType() == RangeBound.EXCLUDING) {
				// An excluding bound steps one revision inward, and the direction depends on
				// whether the range runs backward.
				if(range.isReversed())
					--start;
				else
					++start;
			}

			end = range.getEnd();
			if(end == Long.MAX_VALUE) {
				end = readLastRevision(indexFile);
			}
			else if(range.getStartType() == RangeBound.EXCLUDING) {
				if(range.isReversed())
					++end;
				else
					--end;
			}

			// In a reversed range, a missing start revision resolves to the nearest smaller entry;
			// otherwise it resolves to the nearest greater one. A result of -1 or entryCount means
			// nothing lies on that side.
			long entry = binarySearch(indexFile, start, 0, entryCount - 1, range.isReversed());
			if(entry < 0 || entry >= entryCount)
				return recs;

			indexFile.seekEntry(entry);
			long limit = range.getLimit();
			for(;;) {
				// The limit is checked before each read, so a limit of zero or less returns an
				// empty list.
				if(recs.size() >= limit) break;

				long svnRevision = indexFile.readOffset();
				CommitHash gitCommit = indexFile.readId();
				// Reading stops at the first revision outside the range, which relies on the
				// entries being sorted.
				if(!range.contains(svnRevision)) {
					break;
				}
				recs.add(new RevisionRecord(refName, svnRevision, gitCommit));

				if(range.isReversed()) {
					if(entry - 1 < 0)
						break;
					// Going forward needs no seek, because each read leaves the position at the
					// next entry. Going backward needs an explicit seek.
					indexFile.seekEntry(entry - 1);
					--entry;
				}
				else {
					if(entry + 1 >= entryCount)
						break;
					++entry;
				}
			}
		}
		finally {
			indexFile.close();
		}

		return recs;
	}

	@Override
	public void removeEntry(@Nullable String ctx, @NotNull String refName) {
		FileUtils3.deleteFile(getRefFile(ctx, refName));
	}

	/**
	 * @return associated storage with this object
	 */
	protected GitSvnRepository getStorage() {
		return storage;
	}

	private void setStorage(GitSvnRepository storage) {
		this.storage = storage;
	}

	/**
	 * Converts git reference name to a path component of the rev-commit association file
	 * @param refName reference name to convert to file path
	 * @return string which is used as a path component to the file recording associations between svn and git commits
	 */
	private String toPath(String refName) {
		return GitRef.forFullName(refName).getRefType().getName();
	}

	/**
	 * Verify if the commit found on metadata is the same as the arguments passed in
	 * 
	 * @param metadata the svn metadata parsed from the commit message
	 * @param target git commit whose commit message has been parsed
	 * @return true iff the revision map records the svn revision of the metadata for the target commit
	 */
	private boolean matchesCommit(@NotNull CommitMeta metadata, CommitHash target) {
		BranchMapping mapping = storage.resolveRemoteLocation(metadata);
		if(mapping == null)
			return false;

		GitRef entry = mapping.getBranch().getRemoteRef();
		long svnRevision = metadata.getRevision();
		// This is a single-revision range, inclusive on both ends, with a limit of 1.
		LongRange rng = new LongRange(svnRevision, RangeBound.INCLUDING, svnRevision, RangeBound.INCLUDING, 1);
		List<RevisionRecord> results = listEntries(metadata.getPath(), entry.getName(), rng);
		// True only when exactly the first record exists and has both the same revision and the
		// same commit.
		return (results.size() != 0 ? 0 : 1) == 0 && results.get(0).getRevision() == svnRevision
			&& results.get(0).getCommit().equals(target);
	}

	/**
	 * Reads the svn revision of the last entry of the given index file.
	 *
	 * @param indexFile file to read the revision from
	 * @return the most recent recorded revision, negative if there are no entries
	 */
	private long readLastRevision(IndexFile indexFile) {
		// Only positive if we have an entry
		if(indexFile.getCount() > 0) {
			// The last entry holds the highest revision, because entries are kept sorted.
			indexFile.seekEntry(indexFile.getCount() - 1);
			return indexFile.readOffset();
		}
		return -1;
	}

	/**
	 * Binary search for the entry with the given revision between the entries @a low and @a max.
	 * 
	 * @param indexFile
	 *            indexFile to read data from
	 * @param index
	 *            the revision to search
	 * @param low
	 *            the lowest entry to search
	 * @param max
	 *            the highest entry to search
	 * @param reverse
	 *            whether to return the closest smaller entry instead of the closest greater one
	 *            if there is no exact match
	 * @return the position of the found entry
	 */
	private long binarySearch(IndexFile indexFile, long index, long low, long max, boolean reverse) {
		// search for revisionIndex in [low max]
		long high = max;
		while(low <= high) {
			// This form of the midpoint avoids overflow of low + high.
			long middle = low + (high - low) / 2;
			indexFile.seekEntry(middle);
			long current = indexFile.readOffset();
			if(current == index) {
				return middle;
			}
			if(current < index) {
				low = middle + 1;
			}
			else {
				high = middle - 1;
			}
		}
		// With no exact match, low is the insertion point (the first greater entry) and high is
		// low - 1 (the last smaller entry). Either may fall outside [0, max].
		return reverse ? high : low;
	}

	/**
	 * Determines the revision map file of the given reference.
	 *
	 * @param context
	 *            an optional context of the file, or null
	 * @param refName
	 *            the name of the reference, for example
	 *            refs/remotes/origin/master
	 * @return the determined file, non-null
	 */
	@NotNull
	private File getRefFile(@Nullable String context, @NotNull String refName) {
		RepoPaths paths = getStorage().getLayout();
		String refPath = toPath(refName);
		File refFile = null;
		// With a context the map file is ensured, and without one it is only looked up, so it may
		// be null.
		if(context != null) {
			refFile = paths.ensureRevMapFile(refPath, context);
		}
		else {
			refFile = paths.findRevMapFile(refPath);
		}

		checkRefFile(refFile, refPath);
		// This is reached only with a non-null file, because checkRefFile throws on null.
		refFile = Diagnostics.requireNotNull(refFile);
		return refFile;
	}

	/**
	 * Throws if no revision-commit matching file could be accessed.
	 * 
	 * @param refFile
	 *            the file which must not be null
	 * @param refPath
	 *            path for which the file was searched
	 * @throws GitException
	 *             if the file is null
	 */
	@SneakyThrows
	private void checkRefFile(@Nullable File refFile, @NotNull String refPath) {
		if(refFile == null) {
			throw new GitException("Unable to access to revision-commit matching file for ref \"" + refPath + '\"');
		}
	}
}

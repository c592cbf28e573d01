/*
 * Resolves a path element by element in the tree of one commit, caching each element's object id
 * and file mode in a TreeEntries. Loading element i needs element i-1 already cached, since
 * loadEntry reads its id and mode to open the containing tree; element 0 is searched in the
 * commit's root tree. A missing element is recorded as the zero id with a null mode, and every
 * deeper element then resolves to the zero id too.
 */
package norterex;

import java.util.Arrays;

import lombok.SneakyThrows;
import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.revwalk.RevTree;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PathResolver3 {
	private final ObjectId commitId;
	private final TreeEntries cache;
	private final ObjectReader reader;
	private final RevTree rootTree;
	final String[] path;
	/**
	 * One parser per path element, created lazily and kept; a second load of the same element
	 * resumes at the parser's current position instead of rewinding.
	 */
	private CanonicalTreeParser[] parsers;

	public PathResolver3(@NotNull TreeEntries cache, @NotNull ObjectReader reader, @NotNull PathHistoryCommit entry) {
		if (cache == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (reader == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}
		if (entry == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		}
		this.commitId = entry.getId();
		this.cache = cache;
		this.reader = reader;
		this.rootTree = entry.getTree();

		this.path = cache.names;
		// Existing arrays are kept, so values already in the cache are reused rather than looked
		// up again.
		if (cache.objectIds == null) {
			cache.objectIds = new ObjectId[this.path.length];
		}

		if (cache.fileModes == null) {
			cache.fileModes = new FileMode[this.path.length];
		}

	}

	@Nullable
	public ObjectId getObjectId(int pathIndex) {
		ObjectId id = this.cache.objectIds[pathIndex];
		if (id != null) {
			return id;
		} else if (pathIndex > 1 && this.cache.objectIds[pathIndex - 1] == ObjectId.zeroId()) {
			return this.cache.objectIds[pathIndex] = ObjectId.zeroId();
		} else {
			this.loadEntry(pathIndex);
			return this.cache.objectIds[pathIndex];
		}
	}

	@Nullable
	public FileMode getFileMode(int pathIndex) {
		FileMode mode = this.cache.fileModes[pathIndex];
		if (mode != null) {
			return mode;
		} else {
			this.loadEntry(pathIndex);
			return this.cache.fileModes[pathIndex];
		}
	}

	private void loadEntry(int pathIndex) {
		if (this.parsers == null) {
			this.parsers = new CanonicalTreeParser[this.path.length];
		}

		CanonicalTreeParser parser = this.parsers[pathIndex];
		if (parser == null) {
			if (pathIndex >= 1) {
				ObjectId treeId = this.cache.objectIds[pathIndex - 1];
				FileMode mode = this.cache.fileModes[pathIndex - 1];
				Assertions.check(treeId != null);
				if (treeId != ObjectId.zeroId() && mode == FileMode.TREE) {
					parser = this.createParser(treeId);
				} else {
					this.cache.objectIds[pathIndex] = ObjectId.zeroId();
					this.cache.fileModes[pathIndex] = null;
					return;
				}
			} else {
				parser = this.createParser(this.rootTree);
			}

			this.parsers[pathIndex] = parser;
		}

		String name = this.path[pathIndex];
		// Defaults are written before the scan, so a name not found among the tree's entries ends
		// as zero id with null mode.
		this.cache.objectIds[pathIndex] = ObjectId.zeroId();
		this.cache.fileModes[pathIndex] = null;

		while (!parser.eof()) {
			if (PathSupport.getEntryName(parser).equals(name)) {
				this.cache.objectIds[pathIndex] = parser.getEntryObjectId();
				this.cache.fileModes[pathIndex] = parser.getEntryFileMode();
				break;
			}

			parser.next(1);
		}
	}

	@NotNull
	@SneakyThrows
	private CanonicalTreeParser createParser(@Nullable ObjectId id) {
		try {
			CanonicalTreeParser result = new CanonicalTreeParser((byte[]) null, this.reader, id);
			if (result == null) {
				throw new IllegalStateException(String.format("@NotNull method must not return null"));
			} else {
				return result;
			}
		} catch (MissingObjectException e) {
			PathSupport.LOGGER.error(e.getMessage() + "\n\nProblem occurred while processing path " + Arrays.asList(this.cache.names) + " of commit " + this.commitId.getName());
			throw e;
		}
	}
}

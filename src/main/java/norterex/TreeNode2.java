/*
 * Builds and stores a Git tree in memory, with Item2 files and links and nested TreeNode2 subtrees
 * as children. readTree fills a node from a tree object using a one-level TreeWalk, optionally
 * recursing into subtrees. writeTree encodes the children in Git's tree format, inserts the object
 * and stores its id as this node's commit. Names pass through the repository's PathEncoder in both
 * directions. Only the written copy of the entries is sorted, so the in-memory list keeps its
 * insertion order.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectInserter;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.TreeFilter;
import org.jetbrains.annotations.Nullable;

public class TreeNode2 extends Item2 implements Iterable<GitTreeEntry> {
	/**
	 * Adding does not check for duplicate names, and lookups return the first match.
	 */
	private final ArrayList<GitTreeEntry> entries = new ArrayList<GitTreeEntry>();

	public TreeNode2 ( ) {
		super(false);
		setCommit((CommitHash)null);
		this.setName("");
	}

	@Override
	public Iterator iterator ( ) {
		return this.entries.iterator();
	}

	public boolean isEmpty ( ) {
		return this.size() == 0;
	}

	public void addEntry ( final GitTreeEntry node ) {
		this.entries.add(node);
	}

	/**
	 * Item2 defines no equals, so Item2 entries are removed by identity.
	 */
	public void removeEntry ( final GitTreeEntry node ) {
		this.entries.remove(node);
	}

	public void removeByName ( final String name ) {
		final GitTreeEntry item = this.findEntry(name);
		if(item != null) {
			this.removeEntry(item);
		}
	}

	public TreeNode2 addSubtree ( final String name ) {
		final TreeNode2 tree = new TreeNode2();
		tree.setName(name);
		tree.setExecutable(false);
		tree.setCommit((CommitHash)null);
		this.entries.add(tree);

		return tree;
	}

	/**
	 * Returns null when the name exists but is not a tree. An existing entry with TREE status must
	 * be a TreeNode2, or the cast throws ClassCastException.
	 */
	@Nullable
	public TreeNode2 getOrCreateTree ( final String name ) {
		final GitTreeEntry entry = this.findEntry(name);
		if(entry != null) {
			return entry.getStatus() == EntryType.TREE ? ((TreeNode2)entry) : null;
		}

		return this.addSubtree(name);
	}

	public Item2 addFile ( final String fileName ) {
		final Item2 entry = new Item2(fileName, true);
		this.entries.add(entry);
		return entry;
	}

	/**
	 * Returns null when the name exists with any type other than FILE, such as a symlink.
	 */
	@Nullable
	public Item2 getOrCreateFile ( final String fileName ) {
		final GitTreeEntry entry = this.findEntry(fileName);
		if(entry != null) {
			return entry.getStatus() == EntryType.FILE ? ((Item2)entry) : null;
		}

		return this.addFile(fileName);
	}

	/**
	 * Linear scan. Every entry needs a non-null name, or the equals call throws
	 * NullPointerException.
	 */
	@Nullable
	public GitTreeEntry findEntry ( final String name ) {
		for(final GitTreeEntry node : this.entries) {
			if(node.getName().equals(name)) {
				return node;
			}
		}

		return null;
	}

	public CommitHash writeTree ( final GitSvnRepository repository ) {
		return this.writeTree(repository, false, false);
	}

	/**
	 * Subtrees are written first so their ids are set before this level is encoded. skipMissing
	 * drops children that still have no id.
	 */
	@SneakyThrows
	public CommitHash writeTree ( final GitSvnRepository repository, final boolean skipMissing, final boolean recursive ) {
		if(recursive) {
			for(final GitTreeEntry entry : this.entries) {
				if(entry instanceof TreeNode2) {
					final TreeNode2 subTree = (TreeNode2)entry;
					subTree.writeTree(repository, skipMissing, recursive);
				}
			}
		}

		final ObjectInserter odi;
		try {
			odi = repository.getRepository().newObjectInserter();
		} catch(Exception e) {
			throw new GitException(e.getMessage(), e);
		}

		final byte[] encodedTree = this.toBytes(skipMissing, repository.getEolPolicy());

		final ObjectId commitId;
		try {
			// object type 2 is a tree
			commitId = odi.insert(2, encodedTree);
			// Flush before close so the inserted object reaches the repository.
			odi.flush();
		} catch(IOException e1) {
			throw GitException.wrap(e1);
		} finally {
			odi.close();
		}

		final CommitHash hash = CommitHash.fromNullableId(commitId);
		// Storing the id lets a parent's encoding reference this subtree.
		this.setCommit(hash);

		return hash;
	}

	@SneakyThrows
	public byte[] toBytes ( final boolean forceInclusive, final PathEncoder encoding ) {
		final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		final List<GitTreeEntry> subEntries = new ArrayList<GitTreeEntry>(this.entries);
		sortEntries(encoding, subEntries);

		for(final GitTreeEntry entry : subEntries) {
			final CommitHash commit = entry.getCommit();
			// When forceInclusive is true, entries with no id are left out of the tree.
			if(forceInclusive && commit == null) {
				continue;
			}

			final FileMode mode = modeOf(entry);
			final String name = entry.getName();
			Diagnostics.requireNotNull(commit);
			Diagnostics.requireNotNull((Object)name);

			try {
				mode.copyTo(byteArrayOutputStream);
				byteArrayOutputStream.write(32);
				byteArrayOutputStream.write(encoding.encode(name));
				byteArrayOutputStream.write(0);
				if(commit != null) {
					commit.writeRaw(byteArrayOutputStream);
				} else {
					CommitHash.zeroRevision().writeRaw(byteArrayOutputStream);
				}
			} catch(IOException e) {
				throw GitException.wrap(e);
			}
		}

		return byteArrayOutputStream.toByteArray();
	}

	/**
	 * Keys are encoded once per entry, with '/' added to trees. For example, tree "a" and file
	 * "a.txt" give keys "a/" and "a.txt"; since byte 0x2F is above 0x2E, "a.txt" is written first.
	 */
	private static void sortEntries ( final PathEncoder encoding, final List<GitTreeEntry> list ) throws GitException {
		final Map<GitTreeEntry, byte[]> nodesToNames = new HashMap<GitTreeEntry, byte[]>();
		for(final GitTreeEntry value : list) {
			final String key = value.getStatus().isNotTree() ? value.getName() : value.getName() + '/';
			nodesToNames.put(value, encoding.encode(key));
		}

		Collections.sort(list, new TreeEntryComparator(nodesToNames));
	}

	// unsigned lexicographic comparison; a shorter prefix sorts first
	static int compareBytes ( final byte[] a, final byte[] b ) {
		for(int minLen = Math.min(a.length, b.length), i = 0; i < minLen; ++i) {
			if(a[i] != b[i]) {
				return compareByte(a[i], b[i]);
			}
		}

		if(a.length == b.length) {
			return 0;
		} else {
			return a.length < b.length ? -1 : 1;
		}
	}

	/**
	 * Masking makes the bytes unsigned: (byte)0xC3 is -61 as Java stores it but 195 here, so it
	 * sorts after 'z' (122).
	 */
	private static int compareByte ( final byte b1, final byte b2 ) {
		int v1 = b1 & 255;
		int v2 = b2 & 255;
		return v1 - v2;
	}

	@SneakyThrows
	public void readTree ( final GitSvnRepository repo, final CommitHash commit, final boolean recursive ) {
		final Repository repository = repo.getRepository();
		final PathEncoder encoding = repo.getEolPolicy();
		this.setCommit(commit);

		final TreeWalk treeWalk;
		try {
			treeWalk = new TreeWalk(repository);
			treeWalk.reset();
			treeWalk.addTree(CommitHash.toObjectId(commit));
		} catch(IOException e) {
			throw new GitException("Cannot parse tree " + commit, e);
		}

		treeWalk.setRecursive(false);
		treeWalk.setFilter(TreeFilter.ALL);

		try {
			while(treeWalk.next()) {
				final String name = PathUtils3.getLastSegment(encoding.decode(treeWalk.getRawPath()));
				final FileMode mode = treeWalk.getFileMode(0);
				final CommitHash commitHash = CommitHash.fromNullableId(treeWalk.getObjectId(0));
				// Only the exact tree mode builds a TreeNode2, and the recursion below depends on
				// that.
				final Item2 item = mode == FileMode.TREE ? new TreeNode2() : new Item2();
				item.setName(name);
				item.setCommit(commitHash);
				setMode(item, mode);
				if(item.getStatus().isTree() && !FileMode.TREE.equals(mode)) {
					Diagnostics.getLogger().warn("A record with mode " + mode.toString() + " is considered as \"tree\" in " + commit);
				}

				this.addEntry(item);
			}
		} catch(IOException e) {
			throw GitException.wrap(e);
		}

		// Each subtree then reads its own tree using the id just stored in it.
		if(recursive) {
			for(final GitTreeEntry rawItem : this.entries) {
				if(rawItem instanceof TreeNode2) {
					final TreeNode2 dir = (TreeNode2)rawItem;
					dir.readTree(repo, dir.getCommit(), recursive);
				}
			}
		}

	}

	public int size ( ) {
		return this.entries.size();
	}

	/**
	 * Reorders the in-memory list only; toBytes sorts its own copy.
	 */
	public void sort ( final Comparator comparator ) {
		Collections.sort(this.entries, comparator);
	}

	/**
	 * Only the regular and executable file branches set the executable flag. Any mode other than
	 * these five constants throws UnsupportedOperationException, which readTree does not catch.
	 */
	private static void setMode ( final GitTreeEntry entry, final FileMode mode ) {
		if(mode == FileMode.REGULAR_FILE) {
			entry.setStatus(EntryType.FILE);
			entry.setExecutable(false);
		} else if(mode == FileMode.EXECUTABLE_FILE) {
			entry.setStatus(EntryType.FILE);
			entry.setExecutable(true);
		} else if(mode == FileMode.SYMLINK) {
			entry.setStatus(EntryType.SYMLINK);
		} else if(mode == FileMode.TREE) {
			entry.setStatus(EntryType.TREE);
		} else {
			if(mode != FileMode.GITLINK) {
				throw new UnsupportedOperationException();
			}

			entry.setStatus(EntryType.GITLINK);
		}

	}

	/**
	 * Inverse of setMode. A status outside the four handled types throws
	 * UnsupportedOperationException.
	 */
	private static FileMode modeOf ( final GitTreeEntry entry ) {
		final EntryType status = entry.getStatus();
		if(status == EntryType.FILE) {
			// For files, isExecutable returns the executable flag set by setMode.
			return entry.isExecutable() ? FileMode.EXECUTABLE_FILE : FileMode.REGULAR_FILE;
		} else if(status == EntryType.SYMLINK) {
			return FileMode.SYMLINK;
		} else if(status == EntryType.TREE) {
			return FileMode.TREE;
		} else if(status == EntryType.GITLINK) {
			return FileMode.GITLINK;
		} else {
			throw new UnsupportedOperationException();
		}
	}
}

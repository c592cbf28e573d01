/*
 * Holds one tree entry: its name, object id, entry type, executable flag and attribute maps.
 * Entries are ordered by name with '/' appended to trees, as Git trees are. Attributes resolve
 * lazily: the first getChildren call merges the entry's own map with each provider passed to
 * setChildren and caches the result. Providers set after that call are never seen.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Item2 implements Comparable, GitTreeEntry {
	private CommitHash objectId;
	private String name;
	private boolean executable;
	private EntryType type;
	private Map resolvedAttributes;
	private Map attributes;
	private List pendingAttributes;

	public Item2() {
		this(false);
	}

	public Item2(boolean fileEntry) {
		this(null, fileEntry);
	}

	public Item2(String name, boolean fileEntry) {
		this.name = name;
		this.objectId = null;
		this.executable = false;
		this.type = fileEntry ? EntryType.FILE : EntryType.TREE;
		this.resolvedAttributes = null;
		this.attributes = new HashMap();
		this.pendingAttributes = new ArrayList();
	}

	/**
	 * Returns 0 for the same object and 1 for null. Trees get a trailing '/', so a tree "a" and a
	 * file "a.txt" compare as "a/" against "a.txt". Since '/' (0x2F) is above '.' (0x2E), the file
	 * sorts first.
	 */
	public int compareEntries(Item2 other) {
		if(this == other) {
			return 0;
		} else if(other == null) {
			return 1;
		} else {
			final String thisName = this.type.isNotTree() ? this.name : this.name + '/';
			final String otherName = other.getStatus().isNotTree() ? other.name : other.name + '/';
			return thisName.compareTo(otherName);
		}
	}

	public void setCommit(CommitHash oid) {
		this.objectId = oid;
	}

	/**
	 * Returns a detached copy with a snapshot of the resolved attributes. The copy's own attribute
	 * map is empty, and because its resolved map is already set it never resolves again.
	 */
	@Override
	public GitTreeEntry getParent() {
		Item2 newParent = new Item2();
		newParent.setCommit(this.getCommit());
		newParent.setName(this.getName());
		newParent.setStatus(this.getStatus());
		// The type must be set before this call, because a new Item2 defaults to TREE and
		// setExecutable(true) asserts a non-tree type.
		newParent.setExecutable(this.isExecutable());
		newParent.resolvedAttributes = new HashMap(this.getChildren());

		return newParent;
	}

	@Nullable
	public CommitHash getCommit() {
		return this.objectId;
	}

	@Override
	public void setName(final String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	@NotNull
	public EntryType getStatus() {
		EntryType statusTypes = this.type;

		return statusTypes;
	}

	public boolean isExpanded() {
		return false;
	}

	@NotNull
	public Map getChildren() {
		if(this.resolvedAttributes == null) {
			this.resolveAttributes();
		}

		Map attrMapping = this.resolvedAttributes;

		return attrMapping;
	}

	@NotNull
	public Map getAttributes() {
		Map map = this.attributes;

		return map;
	}

	@Override
	public void setChildren(@NotNull final List list) {
		this.pendingAttributes = list;
	}

	@Override
	public void setExecutable(boolean expanded) {
		// Only non-tree types may be executable, so set the type before setting this flag to true.
		Diagnostics.assertTrue(!expanded || this.type.isNotTree());
		this.executable = expanded;
	}

	@Override
	public void setStatus(EntryType type) {
		this.type = type;
	}

	@Override
	public boolean isExecutable() {
		return this.executable;
	}

	public String toString() {
		return this.name;
	}

	/**
	 * Later providers overwrite keys from earlier ones, and all of them override the entry's own
	 * map. The list passed to setChildren is stored rather than copied, so clearing it here also
	 * empties the caller's list.
	 */
	private void resolveAttributes() {
		this.resolvedAttributes = new HashMap();
		this.resolvedAttributes.putAll(this.attributes);

		for(final PropertiesProvider subAttributeSource : (List<PropertiesProvider>)this.pendingAttributes) {
			this.resolvedAttributes.putAll(subAttributeSource.getAttributes());
		}

		this.pendingAttributes.clear();
	}

	@Override
	public int compareTo(Object other) {
		// Throws ClassCastException for anything that is not an Item2.
		return this.compareEntries((Item2)other);
	}
}

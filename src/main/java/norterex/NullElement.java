/*
 * Null-object Element. Every mutating call is a no-op, getName and getObjectId return null,
 * getEntry returns GitTreeEntry.NULL_NODE and getAttributes returns Attributes2.EMPTY.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.SVNPropertyValue;

final class NullElement implements Element {
	public void prepare() {
	}

	public void reset() {
	}

	public void open() {
	}

	public void close() {
	}

	public void advance() {
	}

	/**
	 * Returns itself, so forking a walk below an absent input keeps a null element at every depth.
	 */
	@NotNull
	public Element getNext() {
		Element element = this;

		return element;
	}

	public void setPath(final String path) {
	}

	public String getName() {
		return null;
	}

	public void setEntry(final GitTreeEntry node) {
	}

	public void clearState() {
	}

	public void setProperty(final String oid, final SVNPropertyValue property) {
	}

	@NotNull
	public GitTreeEntry getEntry() {
		GitTreeEntry entry = GitTreeEntry.NULL_NODE;

		return entry;
	}

	public CommitHash getObjectId() {
		return null;
	}

	public void finish() {
	}

	/**
	 * Returns the shared constant from Element, not necessarily this instance.
	 */
	@NotNull
	public Element getNullElement() {
		Element element = NullElement.NULL_ELEMENT;

		return element;
	}

	public Attributes2 getAttributes() {
		return Attributes2.EMPTY;
	}
}

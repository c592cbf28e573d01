/*
 * Cursor over one input of a tree walk. TreeMergeState calls advance and then getEntry to step it,
 * and TreeMerger.initState calls prepare before it reads the first entry. When the walk forks,
 * getNext supplies the element for the subtree. NULL_ELEMENT is the shared no-op instance.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNPropertyValue;

public interface Element {
	public static final Element NULL_ELEMENT = new NullElement();

	public void open();

	public void close();

	public void setEntry(final GitTreeEntry node);

	public void clearState();

	public void setProperty(final String oid, final SVNPropertyValue property);

	@Nullable
	public CommitHash getObjectId();

	public void setPath(final String path);

	public String getName();

	public void advance();

	public void prepare();

	public void reset();

	@NotNull
	public Element getNext();

	@NotNull
	public GitTreeEntry getEntry();

	public void finish();

	@NotNull
	public Element getNullElement();

	public Attributes2 getAttributes();
}

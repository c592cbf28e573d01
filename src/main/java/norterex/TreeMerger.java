/*
 * Runs a depth-first walk over the added elements in parallel and reports each matched name to a
 * DiffVisitor. walk starts from a root TreeMergeState and loops on next. Each match extends
 * currentPath and depth and calls visit. It then forks into the level below if any input has a
 * tree there and the resolver includes it; otherwise it calls visitLeave at once. When a level
 * runs out, the walk returns to the parent state, calling visitLeave and shortening the path. The
 * listener reads entries through getEntry, getObject and openStream.
 */
package norterex;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;

import org.tmatesoft.svn.core.internal.wc.SVNFileUtil;

public class TreeMerger implements Archive {
	public static final Comparator NAME_ORDER = new PathComparator2();
	/**
	 * TreeMergeState reads this directly to filter names.
	 */
	DiffFilter resolver;
	private DiffVisitor listener;
	protected final ArrayList elements = new ArrayList();
	/**
	 * Orders entries within a level; reset sets it to NAME_ORDER.
	 */
	Comparator comparator;
	private boolean stopOnConflict = false;
	protected TreeMergeState state;
	private int depth;
	protected String currentPath;

	public TreeMerger() {
		this.reset();
	}

	public int getCount() {
		return this.elements.size();
	}

	public int getDepth() {
		return this.depth;
	}

	public String getName() {
		return this.currentPath;
	}

	public void setListener(DiffVisitor listener) {
		this.listener = listener;
	}

	public void setResolver(DiffFilter resolver) {
		this.resolver = resolver;
	}

	public void setStopOnConflict(boolean stopOnConflict) {
		this.stopOnConflict = stopOnConflict;
	}

	public void addElement(Element element) {
		this.elements.add(element);
	}

	public void walk() throws GitException {
		// Does nothing when no elements have been added.
		if(this.elements.size() != 0) {
			this.state = new TreeMergeState(this, this.elements);
			TreeMergeState stateRef = null;
			// With stopOnConflict set, the elements are prepared and the root itself is visited
			// once before the walk, with the matching visitLeave after the walk ends.
			if(this.stopOnConflict) {
				stateRef = new TreeMergeState(this, this.elements.size(), null);
				this.initState(stateRef);
				this.listener.visit(this);
			}

			while(true) {
				while(!this.state.next()) {
					this.state = this.state.getParent();
					// Climbing past the root ends the walk. state is left null, so the entry
					// accessors must not be used afterwards.
					if(this.state == null) {
						if(this.stopOnConflict) {
							this.state = stateRef;
							this.listener.visitLeave(this);
						}

						this.state = null;
						return;
					}

					this.listener.visitLeave(this);
					this.popPath();
				}

				this.pushPath();
				this.listener.visit(this);
				boolean hasTree = false;

				for(int i = 0; i < this.elements.size(); ++i) {
					if(this.getEntry(i).getStatus().isTree()) {
						hasTree = true;
						break;
					}
				}

				// After descending, visitLeave and popPath run only once the forked level is
				// exhausted.
				if(hasTree && this.resolver.includeTree(this)) {
					this.state = this.state.fork();
				} else {
					this.listener.visitLeave(this);
					this.popPath();
				}
			}
		}
	}

	private void popPath() {
		--this.depth;
		this.currentPath = PathUtils3.getParentPath(this.currentPath);
	}

	/**
	 * Appends the name of the first entry whose isExpanded is false. depth rises by one on each
	 * call and popPath lowers it again.
	 */
	private void pushPath() {
		for(int i = 0; i < this.elements.size(); ++i) {
			if(!this.getEntry(i).isExpanded()) {
				this.currentPath = PathUtils3.joinPaths(this.currentPath, this.getEntry(i).getName());
				break;
			}
		}

		++this.depth;
	}

	private TreeMergeState initState(TreeMergeState stateRef) {
		for(int i = 0; i < this.elements.size(); ++i) {
			Element element = (Element)this.elements.get(i);
			element.prepare();
			this.state.current[i] = stateRef.current[i] = element.getEntry();
			stateRef.present[i] = this.state.present[i] = true;
			stateRef.changed[i] = this.state.changed[i] = true;
		}

		return stateRef;
	}

	public void reset() {
		this.elements.clear();
		this.comparator = NAME_ORDER;
		this.resolver = DiffFilter.ALL;
		this.listener = DiffVisitor.NOOP;
		this.state = null;
		this.depth = 0;
		this.currentPath = "";
	}

	/**
	 * Inputs that are not at the current name report NULL_NODE rather than their stale entry.
	 */
	public GitTreeEntry getEntry(int index) {
		return this.state.present[index] ? this.state.current[index] : GitTreeEntry.NULL_NODE;
	}

	public Element getObject(int index) {
		return this.state.elements[index];
	}

	/**
	 * Absent inputs yield SVNFileUtil.DUMMY_IN instead of content.
	 */
	public InputStream openStream(int index) {
		return this.state.present[index] ? this.state.elements[index].getAttributes().openStream() : SVNFileUtil.DUMMY_IN;
	}

	protected Element elementAt(int treeIndex, boolean skip) {
		return skip ? Element.NULL_ELEMENT : this.state.elements[treeIndex].getNext();
	}
}

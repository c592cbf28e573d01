/*
 * Holds one directory level of a lock-step walk over several Elements. For each input it keeps the
 * current entry, whether that entry matches the name being visited (present), and whether it must
 * advance on the next step (changed). next moves to the smallest pending name across inputs. fork
 * builds the state for the level below and links it back through parent.
 */
package norterex;

import java.util.List;

class TreeMergeState {
	Element[] elements;
	final boolean[] present;
	final boolean[] changed;
	final GitTreeEntry[] current;
	private TreeMergeState parent;
	private final int count;
	final TreeMerger owner;

	TreeMergeState(TreeMerger owner, int count, final TreeMergeState parent) {
		this(owner, count);
		this.parent = parent;
	}

	TreeMergeState(TreeMerger owner, Element[] elements) {
		this(owner, elements.length);
		this.elements = elements;
	}

	TreeMergeState(TreeMerger owner, List<Element> elements) {
		this(owner, elements.size());

		for(int i = 0; i < this.count; ++i) {
			this.elements[i] = elements.get(i);
		}

	}

	/**
	 * Every slot starts as changed, so the first next call advances each element once before
	 * comparing.
	 */
	TreeMergeState(TreeMerger owner, int count) {
		this.owner = owner;
		this.count = count;
		this.current = new GitTreeEntry[count];
		this.changed = new boolean[count];
		this.elements = new Element[count];
		this.present = new boolean[count];

		for(int i = 0; i < count; ++i) {
			this.changed[i] = true;
			this.present[i] = false;
		}

	}

	/**
	 * Each child element comes from that element's getNext, or is NULL_ELEMENT where the owner
	 * reports the input's entry as expanded.
	 */
	public TreeMergeState fork() {
		Element[] copies = new Element[this.count];

		for(int i = 0; i < this.count; ++i) {
			copies[i] = this.owner.elementAt(i, this.owner.getEntry(i).isExpanded());
		}

		TreeMergeState forked = new TreeMergeState(this.owner, copies);
		forked.setParent(this);
		return forked;
	}

	/**
	 * Loops until the owner's resolver accepts the chosen name, so rejected names are stepped over
	 * without reaching the caller.
	 */
	public boolean next() {
		GitTreeEntry current = null;

		do {
			for(int j = 0; j < this.count; ++j) {
				if(this.changed[j]) {
					this.elements[j].advance();
					current = this.elements[j].getEntry();
					if(current != GitTreeEntry.NULL_NODE) {
						this.current[j] = current;
					} else {
						this.current[j] = GitTreeEntry.NULL_NODE;
					}

					this.changed[j] = false;
				}
			}

			current = this.findMin(this.count);
			// No input has a non-expanded entry left, so the level is done. Every element is
			// closed, and false tells TreeMerger to climb to the parent.
			if(current == null) {
				for(final Element element : this.elements) {
					element.close();
				}

				return false;
			}

			int i = 0;

			// For example, current names a, b, a with minimum a give present true, false, true and
			// mark slots 0 and 2 as changed, so only those two advance on the next call.
			for(int length = this.current.length; i < length; ++i) {
				if(this.compare(current, this.current[i]) == 0) {
					this.present[i] = true;
					this.changed[i] = true;
				} else {
					this.present[i] = false;
				}
			}
		} while(!this.owner.resolver.include(this.owner));

		return true;
	}

	public TreeMergeState getParent() {
		return this.parent;
	}

	/**
	 * Requires count above zero. Expanded entries are skipped, and on a tie the earliest slot
	 * wins.
	 */
	private GitTreeEntry findMin(int count) {
		Diagnostics.assertTrue(count > 0);
		GitTreeEntry minNode = null;

		for(int j = 0; j < count; ++j) {
			GitTreeEntry node = this.current[j];
			if(!node.isExpanded()) {
				if(minNode == null) {
					minNode = this.current[j];
				} else if(this.compare(node, minNode) < 0) {
					minNode = node;
				}
			}
		}

		return minNode;
	}

	private int compare(final GitTreeEntry t1, final GitTreeEntry t2) {
		return this.owner.comparator.compare(t1, t2);
	}

	public void setParent(TreeMergeState parent) {
		this.parent = parent;
	}
}

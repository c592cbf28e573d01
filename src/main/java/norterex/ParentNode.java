/*
 * Holds a node's single DockLayout parent; setParent asserts that attaching finds no parent and
 * that detaching passes null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public abstract class ParentNode extends Node {

	private DockLayout parent;

	public DockLayout getParent() {
		return parent;
	}

	void setParent(@Nullable DockLayout parent) {
		if (this.parent != null) {
			Assertions.check(parent == null);
		} else {
			Assertions.checkNotNull(parent);
		}
		this.parent = parent;
	}

}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Visits the items of a menu structure, one method per kind of item. The methods do nothing
 * here, so a visitor overrides only those of the items it cares about; {@link #finish()} is
 * called once after a whole visit.
 */
public abstract class ItemVisitor {

	protected ItemVisitor() {
	}

	/**
	 * Visits an element of a menu structure by letting it call the method of its kind.
	 */
	public void visitElement(@NotNull MenuStructureItem element) {
		element.accept(this);
	}

	/**
	 * Visits an item that runs an action.
	 */
	protected void visitAction(@NotNull ActionId action) {
	}

	/**
	 * Visits an item that is given by its id, such as a group of items that is filled later.
	 */
	public void visitId(@NotNull String id) {
	}

	/**
	 * Visits a separator.
	 */
	public void visitSeparator() {
	}

	/**
	 * Visits a sub menu.
	 */
	public void visitMenu(@NotNull MenuStructure menu) {
	}

	/**
	 * Called once after all items have been visited.
	 */
	protected void finish() {
	}
}

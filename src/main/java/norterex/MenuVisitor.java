package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A visitor of menu structures that walks into every sub menu, visiting the sub menu as a group
 * and then its items.
 */
public abstract class MenuVisitor extends ItemVisitor {

	protected MenuVisitor() {
	}

	@Override
	public void visitMenu(@NotNull MenuStructure menu) {
		visitGroup(menu);
	}

	/**
	 * Visits the items of the group.
	 */
	public void visitGroup(@NotNull MenuStructure group) {
		group.accept(this);
	}
}

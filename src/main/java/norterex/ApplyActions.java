/*
 * Adds the menu entries that copy differences from one diff editor into the other, with one method
 * per direction. Each method may first add a status label, then adds a block navigation action,
 * inner-line, line and selection items, and a copy item for the source editor. applyToRight passes
 * the left editor as source, the right editor as target and true as the direction. applyToLeft
 * swaps both editors and passes false. Labels come from protected getters, so a subclass can
 * change the wording.
 */
package norterex;

import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ApplyActions {
	public void applyToRight(@NotNull AbstractPanel panel, int cmdShift, @Nullable Integer id, @NotNull Menu menu,
			@NotNull MenuBuilder builder) {

		// Runs first so that any status label is added to the builder before the apply items.
		reportUnresolved(panel, builder);

		DiffEditorBase leftEditor = panel.getLeftEditor();
		DiffEditorBase rightEditor = panel.getRightEditor();
        // The panel's BlockTakeHook is handed to every item; it receives the direction and the
        // action to run, and DUMMY simply runs the action.
        BlockTakeHook hook = panel.getMode();

		DiffActionFactory.addNavigationAction(getBlockToRightLabel(), cmdShift, builder, panel, true);

		AbstractRevisionMenu.addMenuItem(getInnerlineToRightLabel(), cmdShift, id, builder, leftEditor, rightEditor, true,
				hook);

		AbstractNamedRevisionMenu.addMenuItem(getLineToRightLabel(), cmdShift, id, menu, builder, leftEditor, rightEditor, true, hook);

		AbstractSelectionMenu.addMenuItems(getSelectionToRightLabel(), cmdShift, id, menu, builder, leftEditor, rightEditor,
				hook, true);

		// The copy item acts on the source editor, which is the left one for this direction.
		CopySelectionMenuProvider.addCopyMenuItem(leftEditor, builder);
	}

	public void applyToLeft(@NotNull AbstractPanel panel, int cmdShift, @Nullable Integer id, @NotNull Menu menu,
			@NotNull MenuBuilder builder) {
		reportUnresolved(panel, builder);

		DiffEditorBase leftEditor = panel.getLeftEditor();
		DiffEditorBase rightEditor = panel.getRightEditor();
        BlockTakeHook hook = panel.getMode();

		DiffActionFactory.addNavigationAction(getBlockToLeftLabel(), cmdShift, builder, panel, false);

		AbstractRevisionMenu.addMenuItem(getInnerlineToLeftLabel(), cmdShift, id, builder, rightEditor, leftEditor, false,
				hook);

		AbstractNamedRevisionMenu.addMenuItem(getLineToLeftLabel(), cmdShift, id, menu, builder, rightEditor, leftEditor, false,
				hook);

		AbstractSelectionMenu.addMenuItems(getSelectionToLeftLabel(), cmdShift, id, menu, builder, rightEditor,
				leftEditor, hook, false);

		CopySelectionMenuProvider.addCopyMenuItem(rightEditor, builder);
	}

	protected String getBlockToRightLabel() {
		return "Apply Block to Right";
	}

	protected String getInnerlineToRightLabel() {
		return "Apply Inner-line Difference to Right";
	}

	protected String getLineToRightLabel() {
		return "Apply Line to Right";
	}

	protected String getSelectionToRightLabel() {
		return "Apply Selection to Right";
	}

	@Nullable
	protected String getBlockToLeftLabel() {
		return "Apply Block to Left";
	}

	@Nullable
	protected String getInnerlineToLeftLabel() {
		return "Apply Inner-line Difference to Left";
	}

	@Nullable
	protected String getLineToLeftLabel() {
		return "Apply Line to Left";
	}

	@Nullable
	protected String getSelectionToLeftLabel() {
		return "Apply Selection to Left";
	}

	/**
	 * Adds the panel subtitle as a plain label only when it is non-null and at least one side
	 * reports SelectionMode.NONE. With both sides set, or with no subtitle, nothing is added.
	 */
	private void reportUnresolved(AbstractPanel diff, MenuBuilder builder) {
		String label = diff.getSubtitle();
		if (label != null && (diff.getLeftStatus() == SelectionMode.NONE
				|| diff.getRightStatus() == SelectionMode.NONE)) {
			builder.addLabel(label);
		}
	}
}

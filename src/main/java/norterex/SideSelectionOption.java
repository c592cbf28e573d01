/*
 * Radio-style action that shows or hides the panel header. Each instance stands for one state, and
 * refresh, which is reached through the sync listener it registers, selects it when isShowing
 * matches that state. For the two instances that createSelected and createUnselected make on one
 * panel, exactly one is selected at a time.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class SideSelectionOption extends UiAction implements PanelSyncListener {
	private final boolean expected;
	private final AbstractPanel diff;

	public static UiAction createSelected(AbstractPanel diff) {
		return new SideSelectionOption(true, diff);
	}

	public static UiAction createUnselected(AbstractPanel diff) {
		return new SideSelectionOption(false, diff);
	}

	private SideSelectionOption(boolean expected, @NotNull AbstractPanel diff) {
		this.expected = expected;
		this.diff = diff;
		setSelectable(true);
		setRadioStyle(true);

		diff.addSyncListener(this);
		updateChecked();
	}

	@Override
	protected void executeAction() {
		this.diff.setHeaderVisible(this.expected);
	}

	@Override
	public void refresh() {
		updateChecked();
	}

	public void updateChecked() {
		setSelected(diff.isShowing() == expected);
	}
}

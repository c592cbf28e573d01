/*
 * Menu action bound to a SettingsHost, built in a plain or an inverted form by the two factories.
 * It registers itself as a group listener, so every group change re-runs the enablement check.
 * That check defers to the superclass first and then returns the result of source.setIgnoreCase
 * with the inverted flag. Running the action passes the same flag to setTrimInner.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class BooleanOptionItem extends UiAction implements GroupChangeListener {
	private final SettingsHost source;
	private final boolean inverted;

	@NotNull
	public static UiAction of(@NotNull SettingsHost source) {
		BooleanOptionItem item = new BooleanOptionItem(source, false);
		if (item == null) {
			/*
			 * @NotNull method must not return null
			 */
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return item;
	}

	@NotNull
	public static UiAction ofInverted(@NotNull SettingsHost source) {
		BooleanOptionItem item = new BooleanOptionItem(source, true);
		if (item == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return item;
	}

	private BooleanOptionItem(SettingsHost source, boolean inverted) {
		this.source = source;
		this.inverted = inverted;
		source.addGroupListener(this);
	}

	@Override
	public void notifyGroupChanged(EditorGroup group) {
		refreshEnabled();
	}

	@Override
	protected boolean canEnable() {
		if (!super.canEnable()) {
			return false;
		}
		return source.setIgnoreCase(inverted);
	}

	@Override
	public void executeAction() {
		this.source.setTrimInner(this.inverted);
	}
}

/*
 * Toggle action that mirrors a stored boolean setting into the visibility state of a
 * ChangesPreview. The constructor reads the setting, defaulting to false, and applies it to both
 * the action's selected state and the preview. Each toggle flips the selected state, pushes the
 * new value to the preview and saves it back under the same key. The action applies only while the
 * model's canSelect() holds.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Toggle action whose selected state is stored as a boolean setting and is
 * passed on to the preview.
 */
public final class PreferenceToggle extends ContextAction {

	private final String key;
	private final Settings settings;
	private final ChangesPreview preview;

	public PreferenceToggle(String key, Settings settings, ChangeFilterModel model, ChangesPreview preview) {

		super(model);

		this.key = key;
		this.settings = settings;
		this.preview = preview;

		setSelectable(true);

		boolean checked = settings.getBoolean(key, false);
		setSelected(checked);
		preview.setVisible(checked);
		// setToggle asserts that the preview has no toggle yet, so a second toggle built for the
		// same preview fails that check.
		preview.setToggle(this);
		register();

	}

	protected boolean isChecked(@NotNull ChangeFilterModel model) {
		if (model == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		return model.canSelect();
	}

	@Override
	protected boolean allowsToggle() {
		return false;
	}

	protected void toggle(@NotNull ChangeFilterModel model) {
		if (model == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		// For example, selected true gives checked false: the preview is hidden and false is
		// stored.
		boolean checked = !isSelected();
		// ChangesPreview.setVisible returns early when the value is unchanged, so repeated equal
		// values do not update the view.
		preview.setVisible(checked);
		setSelected(checked);
		settings.setBoolean(key, checked);
	}

	@Override
	protected void performOn(@NotNull Object model) {
		if (model == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		// An argument that is not a ChangeFilterModel throws ClassCastException here.
		toggle((ChangeFilterModel)model);
	}

	@Override
	protected boolean isApplicableTo(@NotNull Object model) {
		if (model == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		return isChecked((ChangeFilterModel)model);
	}
}

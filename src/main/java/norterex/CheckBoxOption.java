/*
 * Presents a boolean as a RadioGroup with two options, a check option and an uncheck option. Both
 * factories end in the private constructor and differ only in whether a container group is used,
 * and the accessors map booleans onto the group's value.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CheckBoxOption extends RadioGroup {

	public static CheckBoxOption create(
			@Nullable String labelText, String checkText, String uncheckText, boolean checked, @NotNull Composite parent) {
		if (parent == null) {
			// The index in the message is the zero-based position of parent among this method's
			// parameters.
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
		}
		return new CheckBoxOption(labelText, checkText, uncheckText, false, null, checked, parent);
	}

	public static CheckBoxOption createWithSource(
			@Nullable String labelText,
			String checkText,
			String uncheckText,
			ItemGroup containerGroup,
			boolean checked,
			@NotNull Composite parent) {
		if (parent == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
		}
		return new CheckBoxOption(labelText, checkText, uncheckText, true, containerGroup, checked, parent);
	}

	private CheckBoxOption(
			@Nullable String labelText,
			String checkText,
			String uncheckText,
			boolean useContainerGroup,
			ItemGroup containerGroup,
			boolean checked,
			@NotNull Composite parent) {
		// Java requires the super call first, so RadioGroup receives parent before this null check
		// runs.
		super(labelText, useContainerGroup, HashStrategy.EQUALS_STRATEGY, containerGroup, parent);
		if (parent == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
		}
		// The check option is added first with checked and the uncheck option second with its
		// negation, so exactly one of the two gets true.
		addOption(checkText, checked);
		addOption(uncheckText, !checked);
	}

	public void setOverride(boolean checked) {
		setItemEnabled(Boolean.TRUE, checked);
	}

	public void setValue(boolean checked) {
		selectValue(checked);
	}

	@SuppressWarnings({"ConstantConditions"})
	public boolean getChecked() {
		// If getValue returns null, unboxing the cast Boolean throws NullPointerException.
		return (Boolean)getValue();
	}

}

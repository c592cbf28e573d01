/*
 * Drives the enabled state of dependent items from a source field. Each static factory builds a
 * concrete rule, runs update(false) once, and registers the rule with every source both as a
 * StateChangeListener and as an editor listener, so later state and editor changes rerun update.
 * update asks the subclass's evaluate for one boolean and hands it, with the active control list,
 * to each ItemAction. When setEnabledSafely, updateField or updateToggle disable something that
 * holds focus, they first move focus to an enabled, visible radio button among the candidates.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class EnablementRule implements StateChangeListener, EditorListener {

	private static EnablementRule current;

	/**
	 * Defaults continueAfterReleasing to true; the third CommandAction argument is always false
	 * here.
	 */
	public static ItemAction forToggle(FormElement source) {
		return forToggle(source, true);
	}

	public static ItemAction forToggle(FormElement source, boolean continueAfterReleasing) {
		return new CommandAction(source, continueAfterReleasing, false);
	}

	/**
	 * Same defaulting as forToggle, but builds a CheckableAction for an editor.
	 */
	public static ItemAction forField(CheckableEditor source) {
		return forField(source, true);
	}

	public static ItemAction forField(CheckableEditor source, boolean continueAfterReleasing) {
		return new CheckableAction(source, continueAfterReleasing, false);
	}

	public static ItemAction forControl(Control control) {
		return new ControlAction(control);
	}

	/**
	 * The control list holds only the checkbox's own control, so each action receives that control
	 * as the single active control unless addControl is used.
	 */
	public static EnablementRule forSource(CheckboxField source, ItemAction... actions) {
		ToggleEnablementRule rule = new ToggleEnablementRule(Collections.singletonList(source.getControl()), actions, source);
		rule.update(false);
		source.register((StateChangeListener)rule);
		source.addListener(rule);
		return rule;
	}

	/**
	 * The rule is true while the source is unchecked and either enabled or inverse is set; with
	 * inverse true, a disabled, unchecked box still enables the items.
	 */
	public static EnablementRule forSource(CheckboxField source, boolean inverse, ItemAction... actions) {
		NegatedEnablementRule rule = new NegatedEnablementRule(Collections.singletonList(source.getControl()), actions, source, inverse);
		rule.update(false);
		source.register((StateChangeListener)rule);
		source.addListener(rule);
		return rule;
	}

	public static EnablementRule forSources(RadioButtonField source, ItemAction... actions) {
		return forSources(Collections.singletonList(source), actions);
	}

	/**
	 * With two or more sources the control list has several entries, so actions get an empty
	 * active list until addControl seeds one.
	 */
	public static EnablementRule forSources(List sources, ItemAction... actions) {
		// Every element must be a RadioButtonField, or the cast throws ClassCastException.
		List controls = new ArrayList();
		for (Object source : sources) {
			RadioButtonField option = (RadioButtonField)source;
			controls.add(option.getControl());
		}

		// The rule is built and updated once before it is registered.
		ConditionalJob rule = new ConditionalJob(controls, actions, sources);
		rule.update(false);
		for (Object source : sources) {
			RadioButtonField option = (RadioButtonField)source;
			option.register((StateChangeListener)rule);
			option.addListener(rule);
		}
		return rule;
	}

	public static void setEnabledSafely(@NotNull Control control, boolean enabled, @NotNull List candidates) {
		if (control == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (candidates == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		}
		UiThread.checkSwtThread();
		// Returns early when the control already has the requested state, so focus is not moved
		// needlessly.
		if (control.isEnabled() == enabled) {
			return;
		}
		// Focus moves before disabling; if no candidate is an enabled, visible radio button,
		// focusFirst does nothing and the control is still disabled.
		if (!enabled && control.isFocusControl() && !candidates.isEmpty()) {
			focusFirst(candidates);
			control.setEnabled(false);
		} else {
			control.setEnabled(enabled);
		}
	}

	public static void updateField(@NotNull CheckableEditor field, boolean enabled, boolean updateVisible, @NotNull List candidates) {
		if (field == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (candidates == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
		}
		UiThread.checkSwtThread();
		// Same early return as setEnabledSafely. Focus counts as inside the field when the field's
		// control is the focus control or one of its ancestors.
		if (field.isEnabled() == enabled) {
			return;
		}
		if (!enabled && hasFocusWithin(field) && !candidates.isEmpty()) {
			focusFirst(candidates);
			applyField(field, false, updateVisible);
			return;
		}
		applyField(field, enabled, updateVisible);
	}

	public static void updateToggle(@NotNull FormElement field, boolean enabled, boolean updateVisible, @NotNull List candidates) {
		if (field == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (candidates == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
		}
		UiThread.checkSwtThread();
		if (field.isEnabled() == enabled) {
			return;
		}
		// Focus counts as inside when it is within the toggle's field or on the toggle's own
		// control.
		if (!enabled && isFocusWithin(field) && !candidates.isEmpty()) {
			focusFirst(candidates);
			applyToggle(field, false, updateVisible);
			return;
		}
		applyToggle(field, enabled, updateVisible);
	}

	private static boolean isFocusWithin(FormElement field) {
		return hasFocusWithin(field.getField()) || field.getControl().isFocusControl();
	}

	/**
	 * controls holds the source controls and rules the actions in factory order; extraControls
	 * stays null until addControl first runs.
	 */
	private final List controls;
	private final List rules;
	private List extraControls;

	EnablementRule(@NotNull List controls, ItemAction... rules) {
		if (controls == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		this.controls = controls;
		this.rules = Arrays.asList(rules);
		// The first update runs in the factories, once the subclass has its source: evaluate reads
		// it.
	}

	/**
	 * Editor changes call update(true), while state changes call update(false).
	 */
	@Override
	public final void editorChanged(@NotNull CheckableEditor source) {
		if (source == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		update(true);
	}

	@Override
	public void onStateChanged() {
		update(false);
	}

	protected abstract boolean evaluate();

	public void update(boolean scrollToEnabled) {
		if (isActive()) {
			// prints nothing; only reached for the current rule
			System.out.print("");
		}
		// evaluate is computed once per update, and the same value goes to every action in the
		// order the actions were given.
		boolean enabled = evaluate();
		List active = getActiveControls();
		for (Object rule : rules) {
			ItemAction action = (ItemAction)rule;
			action.apply(enabled, active);
		}
		if (enabled && scrollToEnabled) {
			if (!hasVisibleControl()) {
				return;
			}
			for (Object rule : rules) {
				ItemAction action = (ItemAction)rule;
				if (action.getValue()) {
					return;
				}
			}
		}
	}

	@NotNull
	public EnablementRule addField(@NotNull CheckableEditor field) {
		if (field == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		EnablementRule rule = addControl(field.getControl());
		if (rule == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return rule;
	}

	@NotNull
	public EnablementRule addControl(@NotNull Control control) {
		if (control == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		// On first use the list is seeded with the source control when there is exactly one; with
		// several radio sources it starts empty. For example, a checkbox rule plus addControl(c)
		// yields [checkbox control, c], while two radio sources plus addControl(c) yield [c].
		if (extraControls == null) {
			extraControls = new ArrayList(2);
			if (controls.size() == 1) {
				extraControls.addAll(controls);
			}
		}
		extraControls.add(control);
		if (this == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return this;
	}

	private List getActiveControls() {
		if (extraControls != null) {
			return extraControls;
		}
		// With no extra controls, a single source control is passed through and several yield an
		// empty list.
		return controls.size() == 1 ? controls : Collections.emptyList();
	}

	private boolean hasVisibleControl() {
		for (Object common : controls) {
			Control control = (Control)common;
			if (isShown(control)) {
				return true;
			}
		}
		return false;
	}

	private boolean isShown(Control control) {
		// Walks the parents up to the Shell. Any hidden ancestor makes the result false; the
		// Shell's own visibility is not checked, and a control whose parent chain ends in null
		// counts as shown.
		while (control != null && !(control instanceof Shell)) {
			if (!control.getVisible()) {
				return false;
			}
			control = control.getParent();
		}
		return true;
	}

	private boolean isActive() {
		return current == this;
	}

	private static void focusFirst(@NotNull List controls) {
		if (controls == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		// Every candidate must be a Control, since findRadioButton casts each one.
		Control radioButton = findRadioButton(controls);
		if (radioButton == null) {
			return;
		}
		radioButton.setFocus();
	}

	@Nullable private static Control findRadioButton(@NotNull List controls) {
		if (controls == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		// Returns the first match in list order: enabled, a Button with the SWT.RADIO style bit,
		// and visible per DpiUtil.isEffectivelyVisible; null if none matches.
		for (Object common : controls) {
			Control control = (Control)common;
			if (control.isEnabled() && (control instanceof Button) && DpiUtil.isEffectivelyVisible(control)) {
				Button button = (Button)control;
				if ((button.getStyle() & SWT.RADIO) != 0) {
					return button;
				}
			}
		}
		return null;
	}

	private static boolean hasFocusWithin(CheckableEditor field) {
		Control control = field.getControl();
		// Display.getCurrent returns null off the UI thread, so the next line relies on callers
		// having run UiThread.checkSwtThread first.
		Display display = Display.getCurrent();
		Control focus = display.getFocusControl();
		while (focus != null) {
			if (control == focus) {
				return true;
			}
			focus = focus.getParent();
		}
		return false;
	}

	private static void applyField(CheckableEditor field, boolean enabled, boolean updateVisible) {
		// setVisible gets the same value as setEnabled, so with updateVisible, disabled fields are
		// hidden and enabled ones shown.
		field.setEnabled(enabled);
		if (updateVisible) {
			field.setVisible(enabled);
		}
	}

	private static void applyToggle(FormElement field, boolean enabled, boolean updateVisible) {
		field.setEnabled(enabled);
		if (updateVisible) {
			field.setVisible(enabled);
		}
	}

}

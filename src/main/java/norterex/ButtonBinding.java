/*
 * Keeps an SWT Button in step with a UiAction. The binding registers as a property listener and
 * copies the enabled and selected state on creation. Afterwards it updates text, icon, enablement
 * and selection whenever the action reports a change. Whether an image-only button shows its
 * image, its text or both is read once from system properties.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

final class ButtonBinding implements PropertyListener {
	private static final boolean showImage = SystemProps.getBooleanProperty("ui.chooserButton.showImage", true);
	/**
	 * Text is forced on when images are turned off, so an image-only button never shows neither.
	 */
	private static final boolean showText = !showImage || SystemProps.getBooleanProperty("ui.chooserButton.showText", false);
	
	public static void bind(@NotNull Button button, @NotNull UiAction action, boolean imageOnly) {
		if (button == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		if (action == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		action.addPropertyListener(new ButtonBinding(button, action, imageOnly));
	}
	
	private final Button button;
	private final UiAction action;
	private final boolean imageOnly;
	
	private ButtonBinding(@NotNull Button button, @NotNull UiAction action, boolean imageOnly) {
		if (button == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		if (action == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		this.button = button;
		this.action = action;
		this.imageOnly = imageOnly;
		button.setEnabled(action.isEnabled());
		if (action.isSelectable()) {
			button.setSelection(action.isSelected());
		}
		refresh();
	}
	
	@Override
	public void propertyChanged(@NotNull String name) {
		if (name == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		// No dispose listener is attached, so the binding removes itself the next time the action
		// notifies after the button was disposed.
		if (button.isDisposed()) {
			action.removePropertyListener(this);
			return;
		}
		if (name.equals("Enabled")) {
			button.setEnabled(action.isEnabled());
		} else if (name.equals("Name") || name.equals("icon")) {
			refresh();
		} else if (name.equals("Selected")) {
			button.setSelection(action.isSelected());
		} else if (name.equals("Selectable")) {
			// The button's style was fixed from the selectable flag when it was created, so a
			// later switch is rejected. UiAction's notifier catches this and passes it to
			// Assertions.exception.
			throw new RegistrationException("The Selectable option must not be switched after having created components from the action!");
		}
	}
	
	private void refresh() {
		Image image = action.getIcon();
		if (!imageOnly || image == null) {
			// Not image-only, or no icon: the name is always shown, and setImage with a null icon
			// clears any old image.
			updateText();
			button.setImage(image);
		} else {
			if (showText) {
				updateText();
			}
			if (showImage) {
				button.setImage(image);
			}
		}
		if (imageOnly && !showText) {
			button.setToolTipText(action.getName());
		}
	}
	
	private void updateText() {
		var text = new MnemonicText();
		// The existing text is parsed first and only its text part is replaced by the name, with
		// null becoming empty, before it is turned back into display text.
		text.parse(button.getText());
		text.setText(TextUtils.nullToEmpty(action.getName()));
		button.setText(text.toDisplayString());
	}
}

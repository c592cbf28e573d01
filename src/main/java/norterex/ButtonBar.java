package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

/**
 * The row at the bottom of a dialog: check boxes and labels on the left, the dialog's buttons on
 * the right. The buttons are ordered the way the platform expects, and the first affirmative
 * button becomes the shell's default button.
 */
public final class ButtonBar {

	private static final int MIN_BUTTON_WIDTH = 80;

	/** The bar itself; ControlRow lays its rows out in it. */
	final Composite composite;
	private final Composite leftArea;
	private final Composite buttonArea;
	private final boolean rightAligned;
	private final List<Button> otherButtons = new ArrayList<>();
	private final List<Button> affirmativeButtons = new ArrayList<>();
	private final List<Button> cancelButtons = new ArrayList<>();

	/**
	 * Tells whether the platform puts a dialog's affirmative button at the right end of its button
	 * row (macOS, GTK) rather than first (Windows).
	 */
	public static boolean areButtonsRightAligned(@NotNull Display display) {
		return display.getDismissalAlignment() == SWT.RIGHT;
	}

	public ButtonBar(@NotNull Composite parent) {
		rightAligned = areButtonsRightAligned(parent.getDisplay());

		composite = new Composite(parent, SWT.NONE);
		final GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);

		leftArea = new Composite(composite, SWT.NONE);
		final GridLayout leftLayout = new GridLayout(0, false);
		leftLayout.marginWidth = 0;
		leftLayout.marginHeight = 0;
		leftArea.setLayout(leftLayout);
		leftArea.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		buttonArea = new Composite(composite, SWT.NONE);
		final GridLayout buttonLayout = new GridLayout(0, true);
		buttonLayout.marginWidth = 0;
		buttonLayout.marginHeight = 0;
		buttonArea.setLayout(buttonLayout);
		buttonArea.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
	}

	@NotNull
	public Control getControl() {
		return composite;
	}

	/**
	 * Adds a push button for the action. Buttons with the role OTHER come first, then the
	 * affirmative and cancel buttons in the platform's order.
	 */
	@NotNull
	public Button addButton(@NotNull UiAction action, @NotNull ButtonRole role) {
		final Button button = ActionWidgets.createButton(action, buttonArea);
		final GridData data = new GridData(SWT.FILL, SWT.CENTER, false, false);
		final Point size = button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		data.widthHint = Math.max(MIN_BUTTON_WIDTH, size.x);
		button.setLayoutData(data);

		switch (role) {
			case AFFIRMATION:
			case AFFIRMATION_DANGEROUS:
				affirmativeButtons.add(button);
				// A dangerous action must not run on a plain Enter key.
				if (role == ButtonRole.AFFIRMATION && composite.getShell().getDefaultButton() == null) {
					composite.getShell().setDefaultButton(button);
				}
				break;
			case CANCEL:
				cancelButtons.add(button);
				break;
			default:
				otherButtons.add(button);
				break;
		}

		((GridLayout) buttonArea.getLayout()).numColumns++;
		arrangeButtons();
		return button;
	}

	/** Adds a check box with the given text to the left part of the bar. */
	@NotNull
	public Button addCheckBox(@NotNull String text) {
		final Button checkBox = WidgetFactory.createCheckBox(text, leftArea);
		addToLeftArea(checkBox);
		return checkBox;
	}

	/** Adds a label showing the image, for example an info icon, to the left part of the bar. */
	@NotNull
	public Label addIconLabel(@NotNull Image image) {
		final Label label = WidgetFactory.createImageLabel(image, leftArea);
		addToLeftArea(label);
		return label;
	}

	/** Adds a link with the given text to the left part of the bar; a click runs the listener. */
	@NotNull
	public Link addLink(@NotNull String text, @NotNull Listener onSelect) {
		final Link link = WidgetFactory.createLink(text, onSelect, leftArea);
		addToLeftArea(link);
		return link;
	}

	private void addToLeftArea(@NotNull Control child) {
		child.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		((GridLayout) leftArea.getLayout()).numColumns++;
		composite.layout(true, true);
	}

	private void arrangeButtons() {
		final List<Button> order = new ArrayList<>(otherButtons);
		if (rightAligned) {
			order.addAll(cancelButtons);
			order.addAll(affirmativeButtons);
		}
		else {
			order.addAll(affirmativeButtons);
			order.addAll(cancelButtons);
		}
		Control previous = null;
		for (Button button : order) {
			if (previous == null) {
				button.moveAbove(null);
			}
			else {
				button.moveBelow(previous);
			}
			previous = button;
		}
		composite.layout(true, true);
	}
}

package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Dialog that lets the user pick one item of a list from a drop-down, below a message and its
 * detail text. The items are shown by their text; on OK the picked item can be read with
 * {@link #getSelected()}.
 */
public final class ListSelectionDialog extends ConfirmDialog {

	@Nullable
	private final String initialText;
	@NotNull
	private final List items;
	private final String message;
	private final String detail;
	private final String label;

	private Combo combo;
	@Nullable
	private Object selected;

	/**
	 * @param initialText the text of the item that is picked first, or null for the first item
	 */
	public ListSelectionDialog(@Nullable String initialText, @NotNull List items, String title, String message, String detail, String label, @NotNull DialogParent parent) {
		super(2160, parent);
		this.initialText = initialText;
		this.items = new ArrayList(items);
		this.message = message;
		this.detail = detail;
		this.label = label;
		setTitle(title);
	}

	/**
	 * Shows the dialog; the handler gets the option it is closed with, 2 for OK.
	 */
	public void setOptionHandler(@NotNull OptionHandler handler) {
		show(handler);
	}

	/**
	 * The item picked when the dialog was confirmed, or null before that or when the list is
	 * empty.
	 */
	@Nullable
	public Object getSelected() {
		return selected;
	}

	@Override
	@NotNull
	protected Control createContent(@NotNull Composite parent) {
		final Composite content = new Composite(parent, SWT.NONE);
		content.setLayout(new GridLayout(2, false));

		final Label messageLabel = new Label(content, SWT.WRAP);
		messageLabel.setText(message);
		messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));

		final Label detailLabel = new Label(content, SWT.WRAP);
		detailLabel.setText(detail);
		final GridData detailData = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
		detailData.widthHint = 400;
		detailLabel.setLayoutData(detailData);

		LabelFactory.createLabel(label, content);
		combo = new Combo(content, SWT.DROP_DOWN | SWT.READ_ONLY);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		int initialIndex = 0;
		for (int i = 0; i < items.size(); i++) {
			final String text = String.valueOf(items.get(i));
			combo.add(text);
			if (text.equals(initialText)) {
				initialIndex = i;
			}
		}
		if (!items.isEmpty()) {
			combo.select(initialIndex);
		}
		return content;
	}

	@Override
	protected void onAffirmation() {
		final int index = combo.getSelectionIndex();
		selected = index >= 0 ? items.get(index) : null;
		super.onAffirmation();
	}
}

package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class of message-style dialogs: an icon, a bold message and an optional detail text,
 * optionally followed by content of the subclass, above a row of buttons. Each button closes the
 * dialog with its option code; the button the subclass returns from {@link #createButtons} is
 * the default button.
 */
public abstract class AbstractDialog extends BaseDialog {

	private static final int MESSAGE_WIDTH_CHARS = 70;

	@NotNull private final IconLabel icon;
	@NotNull private final String message;
	@Nullable private final String details;
	@Nullable private MarkupParser detailsParser;
	@Nullable private ActionRegistry detailsLinks;

	/**
	 * @param style   SWT shell style
	 * @param title   the window title
	 * @param message the message, shown in bold
	 * @param details further explanation below the message; null for none
	 */
	protected AbstractDialog(int style, @NotNull IconLabel icon, @NotNull String title, @NotNull String message, @Nullable String details, @NotNull DialogParent parent) {
		super(style, parent);
		this.icon = icon;
		this.message = message;
		this.details = details;
		setTitle(title);
	}

	protected AbstractDialog(@NotNull IconLabel icon, @NotNull String title, @NotNull String message, @Nullable String details, @NotNull DialogParent parent) {
		this(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL, icon, title, message, details, parent);
	}

	/**
	 * @return the message, shown in bold
	 */
	@NotNull
	protected String getMessage() {
		return message;
	}

	/**
	 * Adds the dialog's buttons to the bar.
	 *
	 * @return the default button, or null for none
	 */
	@Nullable
	protected abstract Button createButtons(@NotNull ButtonBar buttonBar, @NotNull MnemonicAssigner assigner);

	/**
	 * Shows the details as markup read by the parser, with its links handled by the registry,
	 * instead of as plain text. Must be called before the dialog is shown.
	 */
	public final void createButtons(@NotNull MarkupParser parser, @NotNull ActionRegistry links) {
		this.detailsParser = parser;
		this.detailsLinks = links;
	}

	/**
	 * Creates the content beside the icon: the message and the details. Subclasses may place it
	 * in a composite of their own together with further controls, such as check boxes.
	 *
	 * @param style SWT style for the content's composite
	 * @return the content, or null for none
	 */
	@Nullable
	protected Control createContent(@NotNull Composite parent, int style, @NotNull MnemonicAssigner assigner) {
		final Composite content = new Composite(parent, SWT.NONE);
		final GridLayout contentLayout = new GridLayout(1, false);
		contentLayout.marginWidth = 0;
		contentLayout.marginHeight = 0;
		content.setLayout(contentLayout);

		final Label messageLabel = WidgetFactory.createStyledLabel(message, SWT.LEFT | SWT.WRAP, content);
		final Font boldFont = boldFontOf(messageLabel);
		messageLabel.setFont(boldFont);
		messageLabel.addListener(SWT.Dispose, event -> boldFont.dispose());
		messageLabel.setLayoutData(textLayoutData(messageLabel));

		if (details != null) {
			final Label detailsLabel = WidgetFactory.createStyledLabel(details, SWT.LEFT | SWT.WRAP, content);
			final GridData detailsData = textLayoutData(detailsLabel);
			if (detailsParser != null && detailsLinks != null) {
				// The plain label only measured the width; the markup control takes its place.
				final Font font = detailsLabel.getFont();
				detailsLabel.dispose();
				final Control detailsControl = TextControls.createMarkupControlWithWidths(details, font, detailsData.widthHint, null, content, detailsParser, detailsLinks);
				detailsControl.setLayoutData(detailsData);
			}
			else {
				detailsLabel.setLayoutData(detailsData);
			}
		}
		return content;
	}

	/**
	 * Adds a button that closes the dialog with the given option code.
	 *
	 * @param assigner gives the button a mnemonic; null for none
	 */
	@NotNull
	protected final Button createButton(@NotNull String text, int option, @NotNull ButtonRole role, @NotNull ButtonBar buttonBar, @Nullable MnemonicAssigner assigner) {
		return createButton(new OptionAction(this, text, option), role, buttonBar, assigner);
	}

	/**
	 * Adds a button for the action.
	 *
	 * @param assigner gives the button a mnemonic; null for none
	 */
	@NotNull
	protected final Button createButton(@NotNull UiAction action, @NotNull ButtonRole role, @NotNull ButtonBar buttonBar, @Nullable MnemonicAssigner assigner) {
		final Button button = buttonBar.addButton(action, role);
		if (assigner != null) {
			assigner.addButton(button);
		}
		return button;
	}

	@Override
	protected void populateShell(@NotNull Shell shell) {
		final MnemonicAssigner assigner = MnemonicAssigner.create();
		final Composite outer = WidgetFactory.createOutlinedComposite(shell);

		final Control body = createDialogArea(outer, SWT.NONE, assigner);

		final ButtonBar buttonBar = new ButtonBar(outer);
		final Button defaultButton = createButtons(buttonBar, assigner);
		if (defaultButton != null) {
			setDefaultButton(defaultButton);
		}

		FormDialog.layoutContentAndButtons(body, buttonBar.getControl(), outer);
		assigner.assign();
	}

	/**
	 * Creates the area above the buttons: the icon and the content of {@link #createContent}.
	 * Subclasses may wrap it to add controls around it.
	 *
	 * @param style SWT style for the content's composite
	 */
	@NotNull
	protected Control createDialogArea(@NotNull Composite parent, int style, @NotNull MnemonicAssigner assigner) {
		final Composite body = new Composite(parent, SWT.NONE);
		final GridLayout bodyLayout = new GridLayout(2, false);
		bodyLayout.marginWidth = 0;
		bodyLayout.marginHeight = 0;
		bodyLayout.horizontalSpacing = 12;
		body.setLayout(bodyLayout);

		final Label iconLabel = WidgetFactory.createImageLabel(icon.getImage(), body);
		iconLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));

		final Control content = createContent(body, style, assigner);
		if (content != null) {
			content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		}
		return body;
	}

	@NotNull
	private static Font boldFontOf(@NotNull Control control) {
		final FontData[] fontData = control.getFont().getFontData();
		for (FontData data : fontData) {
			data.setStyle(data.getStyle() | SWT.BOLD);
		}
		return new Font(control.getDisplay(), fontData);
	}

	@NotNull
	private static GridData textLayoutData(@NotNull Label label) {
		final GridData data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		final GC gc = new GC(label);
		try {
			data.widthHint = (int) Math.round(gc.getFontMetrics().getAverageCharacterWidth() * MESSAGE_WIDTH_CHARS);
		}
		finally {
			gc.dispose();
		}
		return data;
	}
}

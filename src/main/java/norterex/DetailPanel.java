package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The detail panel: a header above a view that names the shown file and the commit it comes from,
 * with the avatar of the commit's author beside it. Subclasses build the text; the panel shows it
 * and rebuilds it on refresh.
 */
public abstract class DetailPanel {
	private final GravatarCache gravatarCache;
	private final String emptyText;

	private Composite composite;
	private Label avatarLabel;
	private StyledText text;

	protected DetailPanel(@NotNull GravatarCache gravatarCache, @NotNull DateFormatSource dateFormats, @NotNull PanelGroup panelGroup, @NotNull String emptyText) {
		this.gravatarCache = gravatarCache;
		this.emptyText = emptyText;
		panelGroup.add(this);
	}

	/**
	 * Writes the panel's text. Returns the author's email (for the avatar) and the commit message
	 * (for the tooltip), either of them null; returns null when nothing changed since the last
	 * build and force is not set, so the shown text stays.
	 */
	@Nullable
	protected abstract BlockSplit buildText(TextAttributes attributes, boolean force);

	/**
	 * Creates the panel's control: the avatar on the left, the text on the right.
	 */
	@NotNull
	public Control createBlameText(@NotNull Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		final GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);

		avatarLabel = new Label(composite, SWT.NONE);
		avatarLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));

		text = createTextArea(composite);
		text.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		// The caller places the control in its parent afterwards, so the parent is not laid out yet.
		fill(true);
		return composite;
	}

	/**
	 * Creates a read-only, wrapping text like the one the panel writes its details into.
	 */
	@NotNull
	public static StyledText createTextArea(@NotNull Composite parent) {
		return new StyledText(parent, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY);
	}

	/**
	 * The panel's control, or null before createBlameText has run.
	 */
	@Nullable
	Control getControl() {
		return composite;
	}

	/**
	 * Rebuilds the text if what it shows has changed.
	 */
	public final void refresh() {
		rebuild(false);
	}

	/**
	 * Rebuilds the text unconditionally and lays the panel out again, as its height may change.
	 */
	protected final void refreshHeight() {
		rebuild(true);
	}

	/**
	 * Writes the file line and the commit line below the header; without a file, the panel's
	 * empty text stands in their place.
	 */
	protected final void writeFileDetails(@Nullable String file, @Nullable String hash, @Nullable String author, @NotNull TextAttributes attributes) {
		if (file == null) {
			attributes.setTooltip(emptyText);
			return;
		}

		attributes.setText(file);
		attributes.ensureTrailingNewlines(1);
		if (hash != null) {
			attributes.setLinkData(hash);
		}
		if (author != null) {
			attributes.setLinkData(hash != null ? " by " : "by ");
			attributes.setLinkData(author);
		}
	}

	private void rebuild(boolean force) {
		if (fill(force)) {
			composite.getParent().layout(true, true);
		}
	}

	/**
	 * Writes the text if it changed (or force is set); true when it was written.
	 */
	private boolean fill(boolean force) {
		if (text == null || text.isDisposed()) {
			return false;
		}

		final StyledTextBuilder builder = new StyledTextBuilder();
		final BlockSplit result = buildText(builder, force);
		if (result == null) {
			return false;
		}

		builder.applyTo(text);
		final String message = (String)result.getSecond();
		text.setToolTipText(message);
		// The avatar arrives later; the label may be disposed by then.
		gravatarCache.requestIcon((String)result.getFirst(), icon -> {
			if (avatarLabel.isDisposed()) {
				return;
			}
			avatarLabel.setImage(icon.image);
			composite.layout(true);
		});
		return true;
	}
}

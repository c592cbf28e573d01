package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * Lays out a panel as titled sections, one below the other; each section gets its own composite
 * to fill.
 */
public final class SectionBuilder {

	@NotNull
	private final Composite panel;
	private Font titleFont;

	private SectionBuilder(@NotNull Composite panel) {
		this.panel = panel;
	}

	/**
	 * @return a builder whose panel is a new child of the parent
	 */
	@NotNull
	public static SectionBuilder create(@NotNull Composite parent) {
		final Composite panel = new Composite(parent, SWT.NONE);
		final GridLayout layout = new GridLayout(1, false);
		layout.verticalSpacing = 10;
		panel.setLayout(layout);
		return new SectionBuilder(panel);
	}

	/**
	 * Adds a section with a bold title.
	 *
	 * @return the composite to put the section's content in
	 */
	@NotNull
	public Composite addSection(@NotNull String title) {
		final Label label = new Label(panel, SWT.NONE);
		label.setText(title);
		label.setFont(getTitleFont());
		label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		final Composite content = new Composite(panel, SWT.NONE);
		content.setLayout(new GridLayout(1, false));
		content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		return content;
	}

	/**
	 * @return the panel holding all sections
	 */
	@NotNull
	public Control build() {
		return panel;
	}

	@NotNull
	private Font getTitleFont() {
		if (titleFont == null) {
			final FontData[] data = panel.getFont().getFontData();
			for (FontData fontData : data) {
				fontData.setStyle(SWT.BOLD);
			}
			titleFont = new Font(panel.getDisplay(), data);
			// The font lives as long as the panel that uses it.
			panel.addListener(SWT.Dispose, event -> titleFont.dispose());
		}
		return titleFont;
	}
}

/*
 * Dialog showing an update notice: a headline, optional message and detail text, and an Open in
 * Browser button when a URL is given. The custom layout also adds an auto-download checkbox. The
 * checkbox state is copied out during dispose, so callers can read it through isCheckboxChecked
 * after the widgets are gone.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class UpdateDialog extends FormDialog {
	private final String headline;
	private final String message;
	private final String detail;
	private final String url;
	private final boolean useCustomLayout;

	/**
	 * Created only in the custom layout; it stays null otherwise.
	 */
	private CheckboxField checkbox;
	/**
	 * Snapshot taken in dispose; false when there was no checkbox.
	 */
	private boolean checkboxChecked;

	public UpdateDialog(@NotNull String title, @Nullable String message, @Nullable String detail, @Nullable String url, boolean useCustomLayout, @NotNull DialogParent owner) {
		super(2160, owner);
		this.headline = title;
		this.message = message;
		this.detail = detail;
		this.url = url;
		this.useCustomLayout = useCustomLayout;
		setTitle(UpdateStrings.checkNewVersionText());
	}




	@Override
	protected void populate(@NotNull ButtonBar buttonBar) {
		Button browserButton = null;
		// Without a URL no browser button is added.
		if (url != null) {
			browserButton = buttonBar.addButton(new OpenBrowserAction(this, "Open in Browser", url, UpdateStrings.checkNewVersionText(), getOwner()), ButtonRole.AFFIRMATION);
		}

		Button closeButton = buttonBar.addButton(new OptionAction(this, DialogStrings.getClose(), -1), ButtonRole.CANCEL);
		// The Close button always exists, so a default button is always set, and the browser
		// button wins when present. focusFirstControl relies on this default button being set.
		setDefaultButton(browserButton != null ? browserButton : closeButton);
	}




	@Override
	protected void focusFirstControl() {
		getShell().getDefaultButton().setFocus();
	}




	@NotNull
	@Override
	protected Control createContent(@NotNull Composite parent) {
		// The plain layout returns the info area alone, with no wrapper and no checkbox.
		if (!useCustomLayout) {
			return createInfoArea(parent);
		}

		Composite wrapper = WidgetFactory.createOutlinedComposite(parent);
		Control infoArea = createInfoArea(wrapper);
		checkbox = new CheckboxField(UpdateStrings.autoDownloadLabel(), wrapper);
		// The checkbox starts checked.
		checkbox.setChecked(true);

		// One growing column: row 0 holds the info area, row 1 is a section gap and row 2 holds
		// the checkbox.
		GridLayoutHelper h = GridLayoutHelper.createGrid(wrapper);
		h.addColumnGrow();
		h.addRowFixed();
		h.addSectionGapRow();
		h.addRowFixed();
		h.place(infoArea, 0, 0);
		h.placeEntry(checkbox, 2, 0);
		return wrapper;
	}




	@Override
	protected void dispose(int percent) {
		// Read before super.dispose, while the checkbox widget still exists; a null checkbox
		// yields false.
		checkboxChecked = checkbox != null && checkbox.isChecked();
		super.dispose(percent);
	}




	public boolean isCheckboxChecked() {
		return checkboxChecked;
	}




	private Control createInfoArea(Composite parent) {
		Composite area = WidgetFactory.createOutlinedComposite(parent);
		GridLayoutHelper h = GridLayoutHelper.createGrid(area);
		h.addColumnGrow();
		int factor = DpiUtil.getDpiFactor(area);
		// The wrap width scales with the DPI factor; for example, a factor of 2 gives 600.
		int textWidth = 300 * factor;
		// addRowFixed returns the new row's index, so rows fill top to bottom: headline first,
		// then the message, then a gap and the detail when each is present.
		h.place(TextControls.createWrappedLabel(headline, UiThread.getEventQueue().getDefaultFont(), textWidth, area), h.addRowFixed(), 0);
		if (message != null) {
			h.addColumnFixed();
			h.place(TextControls.createMarkupControl(message, UiThread.getEventQueue().getSystemFont(), textWidth, area, new UrlMenuProvider()), h.addRowFixed(), 0);
		}
		if (detail != null) {
			h.addSectionGapRow();
			h.place(TextControls.createWrappedLabel(detail, UiThread.getEventQueue().getSystemFont(), textWidth, area), h.addRowFixed(), 0);
		}
		return area;
	}
}

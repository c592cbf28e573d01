/*
 * Builds a settings page with a checkbox for automatic crash-footprint sending, an explanation and
 * an optional markup detail, and moves the checkbox state to and from a ReportSource or
 * ReportSink. The checkbox exists only after createControl or buildContent has run, so setup,
 * updateFrom, copyTo and getCheckbox must be called afterwards. With autoSend set, the box is
 * forced on and greyed, updateFrom leaves it alone, and copyTo always writes true.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Option for automatically sending "crash footprints".
 */
public final class CrashFootprintOption implements PageFactory {
    private final String text;
    private final String detail;
    /**
     * When true, the user cannot switch sending off on this page.
     */
    private final boolean autoSend;
    private CheckboxField checkbox;

    public CrashFootprintOption(@NotNull String text, @Nullable String detail, boolean autoSend) {
        this.text = text;
        this.detail = detail;
        this.autoSend = autoSend;
    }

    @Override
    public String getTitle() {
        return text;
    }

    @Override
    @NotNull
    public Control createControl(@NotNull Composite parent) {
        // Used as a page, the explanation gets no prefix.
        return buildContent("", parent);
    }

    @Override
    public void setup(@NotNull MnemonicAssigner assigner) {
        checkbox.applyStyle(assigner);
    }

    @NotNull
    public Control buildContent(final String prefix, @NotNull final Composite parent) {
        Composite panel = WidgetFactory.createOutlinedComposite(parent);

        checkbox = new CheckboxField("Automatically send 'crash footprints' after an internal error has occurred", panel);

        if (autoSend) {
            checkbox.setChecked(true);
            checkbox.setEnabled(false);
        }

        // 400 pixels scaled by the display's DPI factor, e.g. 800 at factor 2; this is the wrap
        // width for both texts.
        int textWidth = 400 * DpiUtil.getDpiFactor(panel);

        final GridLayoutHelper h = GridLayoutHelper.createGrid(panel);

        h.addColumnGrow();

        h.placeEntry(checkbox, h.addRowFixed(), 0);

        h.addSectionGapRow();
        h.place(TextControls.createWrappedLabel(prefix + "A 'crash footprint' contains details about your machine (e.g. version of operating system), " + AppLocations.getSecondaryPath() + "'s version/build number, the JVM state and where the internal error occurred.\n\nIt contains NO POTENTIALLY SENSITIVE INFORMATION like user names, email addresses, file contents, file paths or server names.", UiThread.getEventQueue().getSystemFont(), textWidth, panel), h.addRowFixed(), 0);

        // The detail row appears only when a detail text was given; its links go through
        // UrlMenuProvider.
        if (detail != null) {
            h.addColumnFixed();
            h.place(TextControls.createMarkupControl(detail, UiThread.getEventQueue().getSystemFont(), textWidth, panel, new UrlMenuProvider()), h.addRowFixed(), 0);
        }

        return panel;
    }

    public void updateFrom(ReportSource source) {
        if (autoSend) {
            // Keeps the forced check rather than taking the stored value.
            return;
        }
        checkbox.setChecked(source.isSelected());
    }

    public void copyTo(ReportSink sink) {
        sink.setSelected(checkbox.isChecked());
    }

    @NotNull
    public CheckboxField getCheckbox() {
        return checkbox;
    }

}

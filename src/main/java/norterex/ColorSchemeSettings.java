package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * The Colors tab of the text editor settings: a table with the colors of the scheme in use (the
 * dark or the light one), a button to change the selected color with the color chooser and one to
 * swap the colors of two selected entries. The entries keep the changes until saveScheme writes
 * them into the settings.
 */
public final class ColorSchemeSettings {
    private final List<ColorEntry> entries = new ArrayList<>();
    ColorTable colorTable;
    private Button changeButton;
    private Button swapButton;

    /**
     * @param globalOnly passed by the preferences page; the panel edits the one scheme in use either
     *                   way
     */
    public ColorSchemeSettings(boolean globalOnly) {
        entries.add(new ColorEntry("Text", ConflictColorSettings::getForegroundText, ConflictColorSettings::setForegroundText));
        entries.add(new ColorEntry("Line Numbers", ConflictColorSettings::getForegroundGutter, ConflictColorSettings::setForegroundGutter));
        entries.add(new ColorEntry("Whitespace", ConflictColorSettings::getForegroundWhitespace, ConflictColorSettings::setForegroundWhitespace));
        entries.add(new ColorEntry("Trailing Whitespace", ConflictColorSettings::getForegroundTrailingWhitespace, ConflictColorSettings::setForegroundTrailingWhitespace));
        entries.add(new ColorEntry("Background", ConflictColorSettings::getBackgroundEditable, ConflictColorSettings::setBackgroundEditable));
        entries.add(new ColorEntry("Read-only Background", ConflictColorSettings::getBackgroundReadOnly, ConflictColorSettings::setBackgroundReadOnly));
        entries.add(new ColorEntry("Line Numbers Background", ConflictColorSettings::getBackgroundGutter, ConflictColorSettings::setBackgroundGutter));
        entries.add(new ColorEntry("Current Line Background", ConflictColorSettings::getBackgroundCurrentLine, ConflictColorSettings::setBackgroundCurrentLine));
        entries.add(new ColorEntry("Comment Background", ConflictColorSettings::getBackgroundComment, ConflictColorSettings::setBackgroundComment));
        entries.add(new ColorEntry("Compact Separator", ConflictColorSettings::getForegroundCompactSeparator, ConflictColorSettings::setForegroundCompactSeparator));
        entries.add(new ColorEntry("Compact Separator Background", ConflictColorSettings::getBackgroundCompactSeparator, ConflictColorSettings::setBackgroundCompactSeparator));
        entries.add(new ColorEntry("Modified Lines", ConflictColorSettings::getBackgroundModified, ConflictColorSettings::setBackgroundModified));
        entries.add(new ColorEntry("Added Lines", ConflictColorSettings::getBackgroundAdded, ConflictColorSettings::setBackgroundAdded));
        entries.add(new ColorEntry("Removed Lines", ConflictColorSettings::getBackgroundRemoved, ConflictColorSettings::setBackgroundRemoved));
        entries.add(new ColorEntry("Modified Characters", ConflictColorSettings::getBackgroundModifiedCS, ConflictColorSettings::setBackgroundModifiedCS));
        entries.add(new ColorEntry("Added Characters", ConflictColorSettings::getBackgroundAddedCS, ConflictColorSettings::setBackgroundAddedCS));
        entries.add(new ColorEntry("Removed Characters", ConflictColorSettings::getBackgroundRemovedCS, ConflictColorSettings::setBackgroundRemovedCS));
        entries.add(new ColorEntry("Conflicts", ConflictColorSettings::getBackgroundConflictColor, ConflictColorSettings::setBackgroundConflictColor));
        for (TextStyle2 style : TextStyle2.values) {
            entries.add(new ColorEntry("Syntax: " + style.getName(), scheme -> scheme.getColor(style), (scheme, color) -> scheme.setColor(style, color)));
        }
    }

    public void buildControls(@NotNull Composite parent) {
        Composite panel = WidgetFactory.createOutlinedComposite(parent);
        AcceleratorTable table = new AcceleratorTable(true, panel);
        table.addColumn(new TextOrderedColumn("Name") {
            @Override
            public String computeText(@NotNull Object node) {
                return ((ColorEntry) node).name;
            }
        });
        table.addColumn(new TextOrderedColumn("Color") {
            @Override
            public String computeText(@NotNull Object node) {
                RgbColor color = ((ColorEntry) node).color;
                return color != null ? color.toHex() : "";
            }

            @Override
            protected void addText(@NotNull Object node, @NotNull TextAttributes text) {
                RgbColor color = ((ColorEntry) node).color;
                if (color != null) {
                    text.setBackground(new ColorSpec(color));
                }
                super.addText(node, text);
            }
        });
        table.setPreferredSize(3, 300);
        colorTable = new ColorTable(table);

        RowSelectionModel selection = RowSelectionModel.forTable(table);
        ChangeColorAction changeAction = new ChangeColorAction(selection, panel);
        table.addActivationHandler(changeAction);
        changeButton = ActionWidgets.createButton(changeAction, panel);
        swapButton = ActionWidgets.createButton(new SwapAction(this, selection), panel);

        GridLayoutHelper h = GridLayoutHelper.createGrid(panel);
        h.addColumnGrow();
        h.addColumnPadding();
        h.addColumnScaled();
        // The buttons sit at the top right of the table, which spans their rows and the growing one.
        int changeRow = h.addRowFixed();
        int swapRow = h.addRowFixed();
        h.addRowGrow();
        h.placeSpan(table.getControl(), changeRow, 0, 3, 1);
        h.placeWithFlags(changeButton, changeRow, 2, true, true, true, false);
        h.placeWithFlags(swapButton, swapRow, 2, true, true, true, false);
    }

    public void attachToolbar(@NotNull MnemonicAssigner assigner) {
        assigner.addButton(changeButton);
        assigner.addButton(swapButton);
    }

    /**
     * Shows the colors of the scheme in use.
     */
    public void applyScheme(@NotNull SettingsHolder settings) {
        ConflictColorSettings scheme = schemeOf(settings);
        for (ColorEntry entry : entries) {
            entry.loadFrom(scheme);
        }
        colorTable.table.setRows(entries);
    }

    /**
     * Writes the shown colors into the scheme in use.
     */
    public void saveScheme(@NotNull SettingsHolder settings) {
        ConflictColorSettings scheme = schemeOf(settings);
        for (ColorEntry entry : entries) {
            entry.saveTo(scheme);
        }
    }

    @NotNull
    private static ConflictColorSettings schemeOf(@NotNull SettingsHolder settings) {
        return settings.isUseDark() ? settings.getDarkColors() : settings.getLightColors();
    }

    /**
     * The table of the color entries.
     */
    static final class ColorTable {
        final AcceleratorTable table;

        ColorTable(@NotNull AcceleratorTable table) {
            this.table = table;
        }

        /** Shows the entries again, after their colors changed. */
        void refresh() {
            table.replaceRows(table.getRows(), true, true);
        }
    }

    /**
     * Lets the user choose a new color for the single selected entry.
     */
    private final class ChangeColorAction extends RowSelectionFilter {
        private final Composite parent;

        ChangeColorAction(@NotNull RowSelectionModel selection, @NotNull Composite parent) {
            super(selection);
            this.parent = parent;
            setName("Change...");
            register();
        }

        @Override
        protected boolean checkActive(@NotNull RowSelectionModel selection) {
            return super.checkActive(selection) && selection.getSelectionCount() == 1;
        }

        @Override
        protected void performOn(@NotNull Object context) {
            ColorEntry entry = (ColorEntry) ((RowSelectionModel) context).getSingleItem();
            ColorDialog dialog = new ColorDialog(parent.getShell(), SWT.APPLICATION_MODAL);
            if (entry.color != null) {
                dialog.setRGB(entry.color.toRgb());
            }
            RGB rgb = dialog.open();
            if (rgb != null) {
                entry.color = new RgbColor(rgb.red, rgb.green, rgb.blue);
                colorTable.refresh();
            }
        }
    }
}

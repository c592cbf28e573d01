package norterex;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

/**
 * UI to edit a font family and size, with a preview.
 */
public final class FontSettingsEditor implements EditorListener {
    private final MonospaceFontSetting fontHolder = new MonospaceFontSetting();
    private SettingField sizeCombo;
    private TagNameField sizeBox;
    private Text preview;
    private Font font;
    private boolean updating;

    @Override
    public void editorChanged(@NotNull CheckableEditor editor) {
        // Edits made by applyFont itself are ignored; it updates the preview once when it
        // finishes.
        if (this.updating) return;

        this.updatePreview();
    }

    /**
     * Fills the font family and size controls from the specified font spec.
     *
     * @param spec font spec to show.
     */
    public void applyFont(MonospaceFontSetting spec) {
        this.updating = true;

        try {
            spec.chooseDefaultFont(this.preview.getDisplay());

            // set the family to be selected in the families list.
            String family = spec.getFontFamily();
            // An empty list gets just the family from the spec.
            if (this.sizeCombo.getItemCount() == 0) this.sizeCombo.setItems(Collections.singletonList(family));
            this.sizeCombo.setText(family);

            // set the font size to be displayed as text.
            int fontSize = spec.getFontSize();
            this.sizeBox.setValue(String.valueOf(fontSize));
        } finally {
            // The flag is reset in finally so that an exception cannot leave listeners muted for
            // good.
            this.updating = false;
        }

        this.updatePreview();
    }

    /**
     * Updates the specified font spec from the controls.
     *
     * @throws UserException if the value entered in {@link #sizeBox} does not parse or is not within the
     *                             {@link MathUtil#inRange(long, long, long) range} from 6 to 40.
     */
    public void readFont(MonospaceFontSetting spec) throws UserException {
        int size;
        try {
            size = Integer.parseInt(this.sizeBox.getRequiredText());
        }
        catch (NumberFormatException e) {
            throw new UserException(this.sizeBox, "The font size could not be parsed.", "Please enter a " + SettingsLabels.getFontSizeLowercaseLabel() + " in the range from " + 6 + " to " + 40 + ".");
        }

        // The bounds 6 to 40 must match the sizes offered in createControl.
        if (!MathUtil.inRange((long) 6, (long) size, (long) 40)) {
            throw new UserException(this.sizeBox, "The font size is out of range.", "The entered " + SettingsLabels.getFontSizeLowercaseLabel() + " is not within the range from " + 6 + " to " + 40 + ".");
        }
        else {
            spec.setFontFamily(this.sizeCombo.getValue());
            spec.setFontSize(size);
        }
    }

    public Composite createControl(Composite parent) {
        // add the controls.
        Composite panel = WidgetFactory.createOutlinedComposite(parent);

        this.sizeCombo = new SettingField(SettingsLabels.getFontFamilyLabel(), panel);
        Display display = panel.getDisplay();
        List families = CollectionUtils.sortedCopy(MonospaceFontSetting.listFontFamilies(display), Comparisons.comparator);
        this.sizeCombo.setItems(families);

        this.sizeBox = new TagNameField(SettingsLabels.getFontSizeLabel(), panel);
        this.sizeBox.getCombo().removeAll();
        int size = 6;

        // This offers 6 through 20, then 22, 24 and so on up to 40. The loop builds the rest of
        // the panel once the size passes 40.
        while (true) {
            if (size > 40) {
                this.preview = new Text(panel, SWT.BORDER | SWT.MULTI);
                this.preview.setText(this.sampleText());
                // The preview font is owned here and disposed together with the widget.
                this.preview.addListener(SWT.Dispose, (evt) -> this.disposeFont());
                this.sizeCombo.addListener(this);
                this.sizeBox.addListener(this);
                GridLayoutHelper grid = GridLayoutHelper.createGrid(panel);
                grid.addColumnScaled();
                grid.addColumnPadding();
                grid.addColumnGrow();
                grid.addColumnMargin();
                grid.addColumnScaled();
                grid.addColumnPadding();
                grid.addColumnScaled();
                grid.addRowFixed();
                grid.addSectionGapRow();
                grid.addRowFixed();
                grid.addColumnFixed();
                grid.addRowScaled();
                grid.placeItem(this.sizeCombo, 0, 0);
                grid.placeItem(this.sizeBox, 0, 4);
                grid.placeFull(LabelFactory.createLabel(SettingsLabels.getPreviewLabel(), panel), 2, 0, 1, 7, false, true, false, false);
                grid.placeSpan(this.preview, 4, 0, 1, 7);
                return panel;
            }

            this.sizeBox.addItem(String.valueOf(size));
            // sizes above 20 are offered in steps of 2
            if (++size > 20) {
                ++size;
            }
        }
    }

    public void attach(MnemonicAssigner handler) {
        this.sizeCombo.applyStyle(handler);
        this.sizeBox.applyStyle(handler);
    }

    private void updatePreview() {
        try {
            this.readFont(this.fontHolder);
        }
        catch (UserException e) {
            // Reusing fontHolder is fine because readFont changes it only after validation
            // succeeds.
            return;  // invalid input; keep the current preview font.
        }

        Font prev = this.font;
        this.font = this.fontHolder.createFont(this.preview.getDisplay());
        this.preview.setFont(this.font);
        // The old font is disposed only after the new one is set, so the widget never holds a
        // disposed font.
        this.disposeFont(prev);
    }

    private void disposeFont() {
        Font prev = this.font;
        this.font = null;
        disposeFont(prev);
    }

    private void disposeFont(Font font) {
        if (font == null) return;
        font.dispose();
    }

    /**
     * @return a string containing the printable ASCII characters, 16 per line; not <code>null</code>.
     */
    private String sampleText() {
        StringBuilder result = new StringBuilder();

        for (char ch = 32; ch < 128; ++ch) {
            // This starts a new line at 48, 64 and so on, giving 6 lines of 16 characters.
            // Character 127 is included as well.
            if ((ch & 15) == 0 && result.length() > 0) result.append('\n');
            result.append(ch);
        }
        return result.toString();
    }
}

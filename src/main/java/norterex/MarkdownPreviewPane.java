/*
 * Builds a panel with a Markdown editor, a styled preview re-rendered from the editor text on
 * every change, and a help label whose tooltip lists the supported markup. createControl creates
 * the editor that every other method delegates to, so it must run first; before that those methods
 * throw NullPointerException.
 */
package norterex;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MarkdownPreviewPane {
    /**
     * Created in createControl and overwritten with fresh content by the editor listener on each
     * change.
     */
    private StyledText previewText;
    private TextAreaField editor;

    public MarkdownPreviewPane() {
    }

    public Control createControl(@NotNull Composite parent, @NotNull String defaultText) {
        SplitPane panel = WidgetFactory.createPanel(parent);
        Composite inputPane = WidgetFactory.createOutlinedComposite(panel);
        this.editor = new TextAreaField(defaultText, true, inputPane);
        this.editor.setPreferredSize(new Point(200, 100));
        Label helpText = LabelledDecorator.createLabel(inputPane);
        StyledTextBuilder help = new StyledTextBuilder();
        // Help entries are appended one per line. Two newlines leave a blank line between groups
        // such as headings, bullet items, ordered items and the user mention.
        help.setLinkData("*italic*, **bold**, ~~stroken~~, `code`");
        help.ensureTrailingNewlines(1);
        help.setLinkData("periods: ... or . . .");
        help.ensureTrailingNewlines(1);
        help.setLinkData("dashes: -- or ---");
        help.ensureTrailingNewlines(1);
        help.setLinkData("> quote (until empty line)");
        help.ensureTrailingNewlines(1);
        help.setLinkData("# title 1");
        help.ensureTrailingNewlines(1);
        help.setLinkData("## title 2");
        help.ensureTrailingNewlines(2);
        help.setLinkData("* item 1 (* + or -)");
        help.ensureTrailingNewlines(1);
        help.setLinkData("* item 2");
        help.ensureTrailingNewlines(2);
        help.setLinkData("1. ordered list item 1");
        help.ensureTrailingNewlines(1);
        help.setLinkData("2. ordered list item 2");
        help.ensureTrailingNewlines(2);
        help.setLinkData("@username to refer to a user");
        help.ensureTrailingNewlines(2);
        help.setLinkData("[linkname][1]");
        help.ensureTrailingNewlines(1);
        help.setLinkData("  [1]: http://linkURL");
        MultiLineTooltip helpTextRenderer = new MultiLineTooltip(helpText);
        helpTextRenderer.setContent(help);
        this.previewText = new StyledText(panel, 586);
        this.previewText.setCaret(null);
        Layouts.setPreferredSize(this.previewText, new Point(200, 100));
        this.editor.finish();
        // Each change renders the whole editor text into a fresh builder, with LinkResolver.DUMMY
        // as the link resolver.
        this.editor.addListener((c) -> {
            StyledTextBuilder preview = new StyledTextBuilder();
            MarkdownConverter.render(this.editor.getRequiredText(), preview, LinkResolver.DUMMY);
            // The top pixel is saved before the new content is applied and restored afterwards, so
            // the preview keeps its scroll position instead of losing it each time the content is
            // replaced.
            int oldTopPixel = this.previewText.getTopPixel();
            preview.applyTo(this.previewText);
            this.previewText.setTopPixel(oldTopPixel);
        });
        GridLayoutHelper layout = GridLayoutHelper.createGrid(inputPane);
        layout.addColumnScaled();
        layout.addColumnPadding();
        layout.addColumnGrow();
        layout.addRowFixed();
        // The editor's label takes row 0 with the help label beside it in column 2; the text goes
        // below them, over all three columns.
        layout.addColumnFixed();
        layout.addRowScaled(50);
        layout.place(this.editor.getLabelControl(), 0, 0);
        layout.placeWithFlags(helpText, 0, 2, false, false, false, true);
        layout.placeSpan(this.editor.getTextControl(), 2, 0, 1, 3);
        return panel;
    }

    public void applyOptions(MnemonicAssigner mnemonicGenerator) {
        this.editor.applyStyle(mnemonicGenerator);
    }

    public void registerEditor(CheckingEditorRegistry registry, EditorChecker checker) {
        registry.registerCheckingEditor(this.editor, checker);
    }

    /**
     * Null when the editor has no text to offer, as getTextOrNull decides.
     */
    @Nullable
    public String getText() {
        return this.editor.getTextOrNull();
    }

    public void setText(String value) {
        this.editor.setValue(value);
    }

    /**
     * This only moves focus to the editor; the preview is refreshed by the editor listener, not
     * here.
     */
    public void refresh() {
        this.editor.focus();
    }
}

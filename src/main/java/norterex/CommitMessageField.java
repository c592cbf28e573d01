/*
 * Builds the multi-line, wrapping commit message editor on a StyledText and connects it to the
 * text-field framework it extends. The constructor creates the widget, strips NUL characters from
 * content changes, installs spell checking that skips excluded words, and ends with finish(),
 * which registers the modify listener that reports edits through fireChanged. Text set by code
 * goes through setValue, which also clears undo history. The optional LineHighlighter exists only
 * after initHighlighter and is refreshed when the enabled state actually changes.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitMessageField extends AbstractTextField {
    private final ChangeStatus2 settings;
    private final StyledText editorText;
    private final StyledTextModel editorHelper;
    ObjectSupplier excludedWords;
    private LineHighlighter highlighter;

    public CommitMessageField(
            @Nullable String label,
            boolean border,
            int width,
            @NotNull ChangeStatus2 settings,
            @NotNull DialogParent context,
            @NotNull Composite composite) {
        super(label, composite);
        this.settings = settings;
        
        int style = SWT.MULTI | SWT.WRAP | SWT.V_SCROLL;
        if (border) {
            style |= SWT.BORDER;
        }
        editorText = new KeyAwareStyledText(this, composite, style);
        WidgetFactory.configureStyledText(editorText, false);
        // Listens at the content level and removes NUL characters from each change's new text
        // before the change is applied.
        editorText.getContent().addTextChangeListener(new NullCharFilterListener(this));
        
        SpellCheckHighlighter.install(new CommitMessageSpellCheckSupplier(this, settings), editorText, context);
        // The preferred size takes the caller's width and a fixed height of 75.
        Layouts.setPreferredSize(editorText, new Point(width, 75));
        
        editorHelper = new StyledTextModel(editorText);
        attachEditor(this, editorText);
        
        setDefaultValue(" \t\r\n");
        // Trimming stays switched off unless the settings report isTrimMessage().
        if (!settings.isTrimMessage()) {
            setTrimming(false, false);
        }
        finish();
    }

    @NotNull
    public StyledText getEditorText() {
        return editorText;
    }

    @Override
    public void setValue(@Nullable String value) {
        String previous = editorText.getText();
        String normalized = TextUtils.nullToEmpty(value);
        // The flag is cleared only after both calls succeed, so the finally block logs just when
        // setText or clearHistory throws; the exception still propagates because nothing catches
        // it.
        boolean failed = true;
        try {
            editorText.setText(normalized);
            // History is cleared after setText, so undo cannot restore the text that was replaced.
            editorHelper.clearHistory();
            failed = false;
        } finally {
            if (failed) {
                Logger2 log = LoggerFactory.getLogger("commitMessageEditor");
                log.error("Failed to set text: " + StringEscaper.quote(normalized));
                log.error("Previous text: " + StringEscaper.quote(previous));
            }
        }
    }

    @Override
    @NotNull
    public Control getControl() {
        return editorText;
    }

    @Override
    protected String getRawText() {
        return editorText.getText();
    }

    @Override
    protected void onFinish() {
        editorText.addModifyListener(new EditorModifyListener(this));
    }

    @Override
    public boolean grabsHorizontalSpace() {
        return true;
    }

    @Override
    protected void onEnabledChanged() {
        boolean enabled = isEnabled();
        if (label != null) label.setEnabled(enabled);
        // The label is updated first; when the widget already has this state the method stops, so
        // the skin data and highlighter refresh happen only on a real change.
        if (editorText.isEnabled() == enabled) return;
        editorText.setEnabled(enabled);
        editorText.setData("org.eclipse.swt.skin.class", enabled ? null : "disabled");
        // highlighter stays null until initHighlighter is called.
        if (highlighter != null) highlighter.refresh();
    }

    public void selectLine(int line) {
        // Out-of-range line numbers are ignored; otherwise the caret moves to the line's first
        // character and any selection collapses.
        if (line < 0 || line >= editorText.getLineCount()) return;
        int offsetAtLine = editorText.getOffsetAtLine(line);
        editorText.setSelection(offsetAtLine);
    }

    public String getProcessedText() {
        return getRawText();
    }

    public void setExcludedWords(@NotNull ObjectSupplier excludedWords) {
        // ExcludingSpellChecker reads the stored supplier on each tokenize call, and the same
        // words are bound to the editor for completion.
        this.excludedWords = excludedWords;
        new ExcludedWordsLoader(this, true, excludedWords).bindStyledText(editorText);
    }

    /** Forgets the undo history, so that undo cannot go back past the current text. */
    public void reset() {
        editorHelper.clearHistory();
    }

    public void initHighlighter(EventBus eventBus, ObjectFactory matcherFactory) {
        // The LineHighlighter constructor registers its own widget, content and preference
        // listeners, so no further wiring is needed here.
        this.highlighter = new LineHighlighter(editorText, eventBus, settings, matcherFactory);
    }

    @Override
    @NotNull
    public Control getEditorControl() {
        StyledText text = getEditorText();
        return text;
    }
}

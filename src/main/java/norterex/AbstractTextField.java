package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>A common superclass for form fields whose content is textual. Offers
 * support for specific string operations, such as trimming or supplying default values.</p>
 *
 * @see TextEntryField
 */
public abstract class AbstractTextField extends FormField {

    public abstract void setValue(@Nullable final String text);

    @NotNull
    public abstract Control getControl();

    /**
     * The control that takes the typed text; a field whose {@link #getControl()} wraps it in
     * another control returns the inner one.
     */
    @NotNull
    public Control getEditorControl() {
        return getControl();
    }

    /**
     * This may return null, and callers treat null as having no text.
     */
    protected abstract String getRawText();

    protected abstract void onFinish();

    /**
     * Although the field is named text, it stores the processed default value, not the widget's
     * text. Empty defaults are stored as null.
     */
    private String text;
    private boolean trimLeading = true;
    private boolean trimTrailing = true;
    private boolean finished;

    protected AbstractTextField(@Nullable final String str, @NotNull final Composite container) {
        super(str, container);
        if (container == null) {
            throw new IllegalArgumentException("Argument " + "1" + " for @NotNull parameter must not be null");
        }
    }

    /**
     * Obtains text of this field for presentation to the user.
     */
    @Nullable
    public final String getTextOrNull() {
        // Empty processed text is returned as null.
        final String text = this.getProcessedText();
        return TextUtils.emptyToNull(text);
    }

    /**
     * Obtains text of this field for presentation to the user,
     * or empty string if no text is present.
     */
    @NotNull
    public final String getRequiredText() {
        // Returns an empty string instead of null, so callers need no null check.
        final String text = TextUtils.nullToEmpty(this.getProcessedText());
        if (text == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        }
        return text;
    }

    /**
     * Sets the default value used when the raw text is processed.
     */
    public final void setDefaultValue(@Nullable final String defaultValue) {
        this.text = TextUtils.emptyToNull(defaultValue);
    }

    public boolean isFinished() {
        return this.finished;
    }

    public final void setTrimming(final boolean left, final boolean right) {
        this.trimLeading = left;
        this.trimTrailing = right;
    }

    public void finish() {
        // Only the first call has an effect, so onFinish runs at most once.
        if (this.finished) {
            return;
        }
        this.finished = true;
        this.onFinish();
    }

    @Nullable
    private String getProcessedText() {
        final String text = this.getRawText();
        if (text == null) {
            return null;
        }
        // Trimming follows the two flags. The stored default is passed along for the helper to
        // use.
        return TextUtils.stripChars(text, this.text, this.trimLeading, this.trimTrailing);
    }
}

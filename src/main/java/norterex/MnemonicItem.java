/*
 * Wraps one widget's text for mnemonic assignment: the factories parse it once into upper-case
 * word tokens, and setMnemonic writes the text back with the chosen key. Subclasses only read and
 * write the widget text; MnemonicText holds the parsed text and key, and token positions index
 * into that parsed text. Candidate tokens come first, other tokens follow, and a non-candidate AND
 * is dropped.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class MnemonicItem {

    @NotNull
    protected abstract String getText();

    protected abstract void setText(@NotNull String text);


    @Nullable
    public static MnemonicItem forButton(final Button button) {
        final ButtonMnemonicItem item = new ButtonMnemonicItem(button);
        final boolean allowAnyWord;
        final int style = button.getStyle();

        // Check boxes and radio buttons pass false, so an upper-case word is a candidate only at
        // text position 0; digits always are.
        if ((style & SWT.CHECK) != 0 || (style & SWT.RADIO) != 0)
            // Only the first word for checkbox and radio buttons
            allowAnyWord = false;
        else
            allowAnyWord = true;

        return parseOrNull(item, allowAnyWord);
    }

    @Nullable
    public static MnemonicItem forLabel(final Label label) {
        return parseOrNull(new LabelMnemonicItem(label), true);
    }

    @Nullable
    public static MnemonicItem forMenuItem(final MenuItem menuItem) {
        return parseOrNull(new MenuItemMnemonicItem(menuItem), true);
    }


    private final MnemonicText mnemonicState = new MnemonicText();
    private final List tokens = new ArrayList(3);


    protected MnemonicItem() {}


    public String toString() {
        final StringBuilder buffer = new StringBuilder();

        for (final Iterator it = tokens.iterator(); it.hasNext(); ) {
            final MnemonicToken token = (MnemonicToken) it.next();

            if (buffer.length() > 0)
                buffer.append(", ");
            buffer.append('(');
            buffer.append(token);
            buffer.append(')');
        }

        return buffer.toString();
    }


//--------------------------------------------------------------------------------------------------------------------
// Accessors
//--------------------------------------------------------------------------------------------------------------------

    public final int getMnemonic() {
        // Value parsed from the widget text by MnemonicText; MnemonicAssigner treats anything
        // above zero as an existing mnemonic.
        return mnemonicState.getMnemonic();
    }

    public final List getTokens() {
        // A read-only view; callers that remove tokens copy it first.
        return Collections.unmodifiableList(tokens);
    }

    public final void setMnemonic(char mnemonic, int index) {
        mnemonicState.setMnemonic(mnemonic);
        mnemonicState.setMnemonicIndex(index);

        // The widget text is replaced at once with MnemonicText's display form for the new key and
        // index.
        setText(mnemonicState.toDisplayString());
    }


//--------------------------------------------------------------------------------------------------------------------
// Operations
//--------------------------------------------------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    public final void sortTokens(final Comparator comparator) {
        tokens.sort(comparator);
    }

    protected boolean parseTokens(final boolean allowAnyWord) {
        mnemonicState.parse(getText());

        // normalize keeps the length, so each token's start index is also its index in the parsed
        // text.
        final String normalized = normalize(mnemonicState.getText());

        int start = 0;
        int end   = 0;

        // The last character closes a word by moving end past it. For "Save As" the space at 4
        // yields SAVE at 0, and end reaching the final s becomes 7, yielding AS at 5; runs of
        // separators give empty ranges that start < end skips.
        for (; end < normalized.length(); ++end) {
            if (!isSeparator(normalized.charAt(end))) {
                if (end + 1 < normalized.length())
                    continue;
                else
                    ++end;
            }

            if (start < end) {
                tokens.add(new MnemonicToken(normalized.substring(start, end), start, allowAnyWord));
            }

            start = end + 1;
        }

        reorderTokens();
        // False for text with no letters or digits, or only a lower-case and, which makes
        // parseOrNull return null.
        return tokens.size() > 0;
    }

    private String normalize(final String text) {
        final StringBuilder normalized = new StringBuilder(text.length());

        for (int i = 0; i < text.length(); ++i) {
            final char ch = text.charAt(i);

            // Anything but an ASCII letter or digit becomes a space, so punctuation such as & or a
            // dot acts as a separator.
            normalized.append(isWordChar(ch) ? ch : ' ');
        }

        return normalized.toString();
    }

    private boolean isWordChar(char ch) {
        if (ch >= '0' && ch <= '9')
            return true;

        ch = Character.toLowerCase(ch);
        return ch >= 'a' && ch <= 'z';
    }

    private static boolean isSeparator(final char ch) {
        return ch == ' ' || ch == '-' || ch == '/';
    }

    @SuppressWarnings("unchecked")
    private void reorderTokens() {
        final List singleTokens = new ArrayList(tokens.size());

        // Candidates stay in place in their original order; other tokens are moved out, except the
        // word AND, which is dropped.
        for (final Iterator it = tokens.iterator(); it.hasNext(); ) {
            final MnemonicToken token = (MnemonicToken) it.next();

            if (token.isMnemonicCandidate())
                continue;

            if (isAndWord(token.getWord()))
                it.remove();
            else {
                singleTokens.add(token);
                it.remove();
            }
        }

        // Moved tokens are ordered by whether the word is one character long, through
        // Comparisons.compareNullable, then appended after the candidates.
        singleTokens.sort( (o1, o2) -> {
            final MnemonicToken t1 = (MnemonicToken) o1;
            final MnemonicToken t2 = (MnemonicToken) o2;

            final boolean single1 = t1.getWord().length() == 1;
            final boolean single2 = t2.getWord().length() == 1;

            return Comparisons.compareNullable( single1, single2 );
        });

        tokens.addAll(singleTokens);
    }

    private boolean isAndWord(final String word) {
        return "AND".equals(word);
    }

//--------------------------------------------------------------------------------------------------------------------
// Utility
//--------------------------------------------------------------------------------------------------------------------
    @Nullable
    private static MnemonicItem parseOrNull(final @NotNull MnemonicItem item, final boolean allowAnyWord) {
        return item.parseTokens(allowAnyWord) ? item : null;
    }
}

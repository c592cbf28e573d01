package norterex;

import org.jetbrains.annotations.NotNull;

public class CompletionItem {
    protected final String text;

    public CompletionItem(@NotNull String text) {
        this.text = text;
    }

    /**
     * Equality uses only the text and the exact class, so subclasses with the same text are not
     * equal.
     */
    @Override
    public int hashCode() {
        return text.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != this.getClass())
            return false;

        return text.equals(((CompletionItem) obj).text);
    }

    public final String getText() {
        return text;
    }

    /**
     * Returns the offset within the inserted text at which the selection starts after the item was inserted.
     */
    public int getLength() {
        return text.length();
    }

    /**
     * The index is not used here; the item text becomes the link data.
     */
    public void writeAttributes(int index, @NotNull TextAttributes attributes) {
        attributes.setLinkData(text);
    }

}

/*
 * A file suggestion: the base item gets the path to insert, while name, shown to the user, and the
 * flags control display and sorting.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class CompletionEntry extends CompletionItem {

    final boolean directory;
    final boolean hidden;
    final String name;

    public CompletionEntry(boolean directory, boolean hidden, String value, String name) {
        super(value);
        this.directory = directory;
        this.hidden = hidden;
        this.name = name;
    }

    @Override
    public void writeAttributes(int index, @NotNull TextAttributes textControl) {
        if (hidden) {
            textControl.setForeground(new ColorSpec("info"));
        }
        // Carriage returns are shown escaped, and directory names are bracketed, so "src" is shown
        // as "[src]".
        String label = name.replace("\r", "\\r");
        if (directory) {
            label = "[" + label + ']';
        }
        textControl.setLinkData(label);
    }
}

/*
 * Represents one attributes line: a path pattern followed by option tokens, parsed by
 * AttributesParser.parseMacroLine into a mutable token list. Callers may edit that list, as
 * PathFilter3 does, and then call refresh to rebuild the text from the pattern and the tokens.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IgnoreEntry extends IgnoreFileBase {
    private final List tokenList;

    public IgnoreEntry(String text) {
        this();
        this.setText(text);
    }

    public IgnoreEntry(PathPattern2 pattern) {
        super(pattern);
        this.text = pattern.toString();
        this.tokenList = new ArrayList();
    }

    public IgnoreEntry() {
        this.tokenList = new ArrayList();
    }

    @Override
    @Nullable
    protected PathPattern2 parseLine(@NotNull String text) {
        // Clearing first keeps tokens from an earlier parse of the same entry out of the new one.
        this.tokenList.clear();
        String patternText = AttributesParser.parseMacroLine(text, this.tokenList);
        // A null pattern text leaves the entry without a pattern.
        if (patternText == null) {
            return null;
        } else {
            return new PathPattern2(patternText);
        }
    }

    @Override
    public void refresh() {
        StringBuilder sb = new StringBuilder(this.pattern.toString());
        // Sorting reorders the list itself, so after refresh getTokens returns names in descending
        // order, with text before eol.
        sortTokens(this.tokenList);
        Iterator it = this.tokenList.iterator();

        while (it.hasNext()) {
            Option token = (Option) it.next();
            sb.append(' ');
            sb.append(token.toString());
        }

        this.text = sb.toString();
    }

    @Override
    public boolean equalsPattern(@NotNull IgnoreFileBase other) {
        if (!super.equalsPattern(other)) {
            return false;
        } else if (!(other instanceof IgnoreEntry)) {
            return false;
        } else {
            IgnoreEntry otherEntry = (IgnoreEntry) other;
            // Tokens are compared as sets, so their order and any duplicates do not affect
            // equality.
            return (new HashSet(this.getTokens())).equals(new HashSet(otherEntry.getTokens()));
        }
    }

    @NotNull
    public List getTokens() {
        return this.tokenList;
    }

    private static void sortTokens(List tokens) {
        Collections.sort(tokens, new ReverseNameComparator());
    }
}

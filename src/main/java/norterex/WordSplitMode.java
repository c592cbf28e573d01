/*
 * Five fixed word-splitting modes, each with a storage key and a display label. A mode picks the
 * matcher for the inner-line diff: four of them build a FileComparer with their own tokenizer, and
 * OFF gives a matcher that returns null. Settings are saved under the key and read back by
 * matching the stored key against allModes, with the default as fallback.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class WordSplitMode implements ActionTypes
{
    public static final WordSplitMode CHARACTER = new WordSplitMode("character", "Character-based");
    public static final WordSplitMode ALPHANUMERIC = new WordSplitMode("alphanumeric", "Alphanumeric words");
    public static final WordSplitMode JAVA = new WordSplitMode("java", "Java identifiers");
    public static final WordSplitMode CPP = new WordSplitMode("cpp", "C identifiers");
    public static final WordSplitMode OFF = new WordSplitMode("off", "Off");

    private final String key;
    private final String label;

    /**
     * Builds a new list on each call, in the order shown, so callers may change it.
     */
    public static List allModes()
    {
        List all = new ArrayList();
        all.add(CHARACTER);
        all.add(ALPHANUMERIC);
        all.add(JAVA);
        all.add(CPP);
        all.add(OFF);
        return all;
    }

    /**
     * Public, so other instances can exist; they match no branch in createMatcher and get a
     * NoLineMatcher, and loadSetting returns them only when passed as the default.
     */
    public WordSplitMode(String key, String label)
    {
        this.key = key;
        this.label = label;
    }

    @Override
    public String label()
    {
        return label;
    }

    @Override
    public String toString()
    {
        return label;
    }

    public LineMatcher createMatcher(boolean shouldRehash, IgnoreMode ignoreMode, boolean ignoreLineEnds)
    {
        if (this == CHARACTER) {
            return new FileComparer(new CharacterTokenizer(), ignoreMode, shouldRehash, ignoreLineEnds);
        } else if (this == ALPHANUMERIC) {
            return new FileComparer(new WordTokenizer(), ignoreMode, shouldRehash, ignoreLineEnds);
        } else if (this == JAVA) {
            // JAVA and CPP differ only in the extra characters given to SymbolWordTokenizer: "$_"
            // against "_".
            return new FileComparer(new SymbolWordTokenizer("$_"), ignoreMode, shouldRehash, ignoreLineEnds);
        } else if (this == CPP) {
            return new FileComparer(new SymbolWordTokenizer("_"), ignoreMode, shouldRehash, ignoreLineEnds);
        } else {
            return new NoLineMatcher();
        }
    }

    public static void saveSetting(ValueWriter mgr, String compareWordSplit, WordSplitMode mode)
    {
        mgr.putString(compareWordSplit, mode.key);
    }

    @Nullable
    public static WordSplitMode loadSetting(ValueReader mgr, String compareWordSplit, WordSplitMode defaultMode) throws DataException
    {
        // A null value returns defaultMode, and a stored key that matches no mode also falls back
        // to it; a stored "words" gives the default.
        String val = mgr.getString(compareWordSplit, defaultMode != null ? defaultMode.key : null);
        if (val == null)
            return defaultMode;
        for (Iterator iterator = allModes().iterator(); iterator.hasNext();) {
            WordSplitMode mode = (WordSplitMode)iterator.next();
            if (mode.key.equals(val))
                return mode;
        }

        return defaultMode;
    }
}

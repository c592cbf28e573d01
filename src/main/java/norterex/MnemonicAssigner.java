/*
 * Chooses mnemonic keys for buttons, labels and menu items so that, within one assigner, each
 * automatically chosen key is used at most once. Items whose text already has a mnemonic only
 * reserve that key. assign() sorts each item's tokens, then tries the word EXIT, then unique first
 * letters, then column scans, and finally passes the reserved keys to child assigners. A group
 * reruns this after every add; a child is run only by its parent.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MnemonicAssigner {

    /**
     * Read once at class load from the "mnemonics" property via SystemProps, with
     * !Platform2.isMac() as the default; when false, assign() does nothing.
     */
    private static final boolean mnemonicsEnabled = SystemProps.getBooleanProperty("mnemonics", !Platform2.isMac());

    public static MnemonicAssigner create() {
        return new MnemonicAssigner(false, false);
    }

    public static MnemonicAssigner createGroup() {
        return new MnemonicAssigner(true, false);
    }


    private final List items = new ArrayList();
    /**
     * Holds keys from widget text that already had a mnemonic and keys chosen here; a child gets
     * these added to its own set before its pass.
     */
    private final Set usedKeys = new HashSet();
    private final List children = new ArrayList(2);

    private final boolean managedByParent;
    private final boolean group;


    private MnemonicAssigner(boolean asGroup, boolean managedByParent) {
        this.group = asGroup;
        this.managedByParent = managedByParent;
    }


    public void addButton(final @NotNull Button button) {
        addItem(MnemonicItem.forButton(button));
    }

    public void addLabel(final @NotNull Label label) {
        addItem(MnemonicItem.forLabel(label));
    }

    public void addMenuItem(final @NotNull MenuItem menuItem) {
        addItem(MnemonicItem.forMenuItem(menuItem));
    }

    public MnemonicAssigner createChild() {
        Assertions.check(!group);

        final MnemonicAssigner child = new MnemonicAssigner(false, true);
        children.add(child);

        return child;
    }

    public void assign() {
        if (managedByParent)
            throw new RegistrationException("will be invoked by the parent");

        if (!mnemonicsEnabled)
            return;

        assignKeys();
    }


//--------------------------------------------------------------------------------------------------------------------
// Operations
//--------------------------------------------------------------------------------------------------------------------

    private void addItem(final @Nullable MnemonicItem item) {
        if (item == null)
            return;

        final int mnemonic = item.getMnemonic();

        // A positive value means the text already carries a mnemonic: the key is reserved and the
        // item is never queued.
        if (mnemonic > 0)
            usedKeys.add(new Character((char) mnemonic));
        else
            items.add(item);

        // Assign mnemonics immediately
        if (group)
            assign();
    }

    @SuppressWarnings("unchecked")
    private void sortItems() {
        // Token order, set by the stop-word comparator chained before the word-count comparator,
        // decides which word assignFirstKeys and findFreeKey try first.
        final Map freq = countFirstKeys();

        final StopWordsLastComparator filter    = new StopWordsLastComparator(this);
        final KeyCountComparator      comparator = new KeyCountComparator(this, freq);
        final ChainedComparator       chain       = new ChainedComparator(filter, comparator);

        // Select mnemonic candidates and disambiguate between
        for (final Iterator it = items.iterator(); it.hasNext(); ) {
            final MnemonicItem item = (MnemonicItem) it.next();
            item.sortTokens(chain);
        }
    }

    private Map countFirstKeys() {
        // Counts every token word across all queued items, not only first words: for "Open File"
        // and "Save File" the map is FILE=2, OPEN=1, SAVE=1.
        final Map word2freq = StrategyHashMap.newEqualityMap();

        for (final Iterator it = items.iterator(); it.hasNext(); ) {
            final MnemonicItem item = (MnemonicItem) it.next();
            for (final Iterator tit = item.getTokens().iterator(); tit.hasNext(); ) {
                final MnemonicToken token = (MnemonicToken) tit.next();
                final String word = token.getWord();

                final Counter freq = (Counter) word2freq.get(word);

                if (freq != null)
                    freq.increment();
                else
                    word2freq.put(word, new Counter(1));
            }
        }

        return word2freq;
    }

    @SuppressWarnings("unchecked")
    private void assignKeys() {
        // Order matters: tokens are sorted before any key is picked, EXIT claims X before first
        // letters can take it, and each step sees only items still queued.
        sortItems();
        assignExitKey();
        assignFirstKeys();

        while (assignNextPass())
            ;

        for (final Iterator it = children.iterator(); it.hasNext(); ) {
            final MnemonicAssigner child = (MnemonicAssigner) it.next();

            // Parent keys are added before the child runs, so a child never picks a key its parent
            // already holds.
            child.usedKeys.addAll(usedKeys);
            child.assignKeys();
        }
    }

    private void assignExitKey() {
        // Iterates over a copy because assignKey removes the matched item from items, which would
        // break a live iterator.
        for (final Iterator it = new ArrayList(items).iterator(); it.hasNext(); ) {
            final MnemonicItem item = (MnemonicItem) it.next();
            final List tokens = item.getTokens();

            if (tokens.size() != 1)
                continue;
            // Only an item whose text is the single word exit gets X; the index comes from "EXIT",
            // so for the text Exit the mnemonic sits at index 1.
            assignIfMatch(((MnemonicToken) tokens.get(0)).getWord(), "EXIT", 'X', item);
        }
    }

    private void assignIfMatch(final String key, final String text, char ch, final MnemonicItem item) {
        final int position = text.indexOf(ch);
        Assertions.check(position >= 0);

        if (key.equals(text) && !usedKeys.contains(new Character(ch)))
            assignKey(ch, position, item);
    }

    @SuppressWarnings("unchecked")
    private void assignFirstKeys() {
        final FileSet keys2items = FileSet.create();

        for (final Iterator it = items.iterator(); it.hasNext(); ) {
            final MnemonicItem     item   = (MnemonicItem) it.next();
            final List             tokens = item.getTokens();
            final MnemonicToken    token;

            if (tokens.isEmpty()) {
                continue;
            }

            token = (MnemonicToken) tokens.get(0);

            String word = token.getWord();

            if (word.length() == 0)
                continue;

            final Character key = new Character(word.charAt(0));

            if (usedKeys.contains(key)) {
                continue;
            }

            keys2items.put(key, item);
        }

        for (final Iterator it = keys2items.keySet().iterator(); it.hasNext(); ) {
            final Character key   = (Character) it.next();
            // This local set shadows the items field; assignKey still removes from the field list.
            final Set       items = keys2items.get(key);

            // A letter shared by two items, such as O in Open and Options, is given to neither
            // here; both fall through to assignNextPass.
            if (items.size() != 1)
                continue;
            final MnemonicItem item = (MnemonicItem) items.iterator().next();

            final MnemonicToken token = (MnemonicToken) item.getTokens().get(0);

            Assertions.check(token.getWord().length() > 0);
            Assertions.check(token.getWord().charAt(0) == key.charValue());

            assignKey(key.charValue(), token.getPosition(), item);
        }
    }

    private void assignKey(char key, int position, MnemonicItem item) {
        item.setMnemonic(key, position);

        usedKeys.add(new Character(key));
        items.remove(item);
    }

    private boolean assignNextPass() {
        boolean found = false;

        for (final Iterator it = items.iterator(); it.hasNext(); ) {
            final MnemonicItem key = (MnemonicItem) it.next();
            // findFreeKey has already set the mnemonic on the item when it returns a key;
            // reserving it before the next item keeps two items in one pass from sharing it.
            final Character freeKey = findFreeKey(key, usedKeys);

            if (freeKey != null) {
                usedKeys.add(freeKey);
                it.remove();

                found = true;
            }
        }

        return found;
    }

    @Nullable
    private Character findFreeKey(final MnemonicItem item, final Set usedKeys) {
        final List tokens = new ArrayList(item.getTokens());

        int idx = 0;

        // Scans column by column: index 0 of every token in sorted order, then index 1, and so on.
        // For Open File with O and F reserved, index 0 fails for both and index 1 gives P at
        // position 0 + 1 = 1.
        while (tokens.size() > 0) {
            for (final Iterator it = tokens.iterator(); it.hasNext(); ) {
                final MnemonicToken token = (MnemonicToken) it.next();
                final String word = token.getWord();

                if (idx >= word.length()) {
                    // This word is too short, remove it from search
                    it.remove();
                    continue;
                }

                final char ch = word.charAt(idx);

                // A character that is not a mnemonic character ends this column, so later tokens
                // are not tried at this index.
                if (!isMnemonicChar(ch))
                    // Continue with the next position
                    break;

                final Character key = new Character(ch);
                if (usedKeys.contains(key))
                    continue;

                item.setMnemonic(ch, token.getPosition() + idx);

                return key;
            }

            ++idx;
        }

        // Null once every token ran out of characters without a free key; the item then stays
        // queued.
        return null;
    }

    private static boolean isMnemonicChar(char ch) {
        if (ch >= '0' && ch <= '9')
            return true;
        if (ch >= 'A' && ch <= 'Z')
            return true;

        return ch == '\u00C4' || ch == '\u00D6' || ch == '\u00DC';
    }
}

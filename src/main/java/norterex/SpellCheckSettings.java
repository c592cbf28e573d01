/*
 * Persistent spell check settings: a set of dictionary entries, an optional active entry, an
 * optional personal word file, and a flag choosing between best-dictionary and all-dictionaries
 * checking when no entry is active. A SpellChecker built from the entries is cached and dropped
 * whenever the set is replaced or read back. readFrom removes invalid entries, and
 * ensureActiveValid keeps the active entry a member of the set.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SpellCheckSettings implements Persistable {

    private static final Logger2 log = LoggerFactory.getLogger("spellchecker");

    public static void registerTypes(DefaultRegistry registry) {
        registry.register("SpellCheckSettings", SpellCheckSettings.class, SpellCheckSettings::new);
        registry.register("SpellCheckDictionarySet", DictionaryEntry.class, DictionaryEntry::new);
    }

    /**
     * Defaults: when the data directory holds dictionaries/en_US.dic, that file becomes the only
     * entry and the active one; otherwise no dictionaries are set.
     */
    @NotNull
    public static SpellCheckSettings create(@NotNull InstallLayout layout) {
        final SpellCheckSettings dest = new SpellCheckSettings();
        final File file = new File(layout.getDataDir(), "dictionaries/en_US.dic");
        if (file.isFile()) {
            final DictionaryEntry en_US = new DictionaryEntry();
            en_US.setFile(file);
            en_US.setName("en_US");
            // The set must come first, since setActiveDictionary asserts that the entry is already
            // a member.
            dest.setDictionaries(Collections.singleton(en_US));
            dest.setActiveDictionary(en_US);
        }
        return dest;
    }

    private final Set dictionaries = new HashSet();
    /**
     * Null means no single dictionary is chosen, and useOnlyBestOfficial then decides the checking
     * mode.
     */
    private DictionaryEntry activeDictionary;
    private File personalFile;
    private boolean useOnlyBestOfficial;
    /**
     * Set when a non-empty set is replaced by an empty one, so isUnused can tell removed
     * dictionaries from never-configured ones.
     */
    private boolean deleted;

    private transient SpellChecker checker;

    public synchronized Set getDictionaries() {
        // Read-only view of the live set, so later changes show through it.
        return Collections.unmodifiableSet(dictionaries);
    }

    public synchronized void setDictionaries(final Set dictionaries) {
        if((this.dictionaries.size() > 0) && dictionaries.isEmpty())
            deleted = true;

        this.dictionaries.clear();
        this.dictionaries.addAll(dictionaries);
        // The checker holds a sorted copy of the old entries, so it is dropped and rebuilt on next
        // use.
        checker = null;
        ensureActiveValid();
    }

    public synchronized SpellChecker getChecker() {
        // Null while there are no dictionaries; otherwise one checker is built and reused until
        // the set is replaced or read again.
        if((checker == null) && (dictionaries.size() > 0)) {
            checker = new SpellChecker(this);
        }
        return checker;
    }

    public synchronized DictionaryEntry getActiveDictionary() {
        return activeDictionary;
    }

    @Nullable
    public synchronized DictionaryEntry getEffectiveDictionary() {
        // With nothing active, a single entry is used directly; with zero or several, null leaves
        // the choice to the best-or-all mode.
        if(activeDictionary != null)
            return activeDictionary;
        else if(dictionaries.size() == 1)
            return (DictionaryEntry) dictionaries.iterator().next();
        else
            return null;
    }

    public synchronized void setActiveDictionary(@NotNull final DictionaryEntry activeDictionary) {
        Assertions.check(dictionaries.contains(activeDictionary));
        this.activeDictionary = activeDictionary;
    }

    public synchronized boolean isUsingOnlyBestOfficial() {
        return (activeDictionary == null) && useOnlyBestOfficial;
    }

    public synchronized boolean isUsingAllDictionaries() {
        return (activeDictionary == null) && !useOnlyBestOfficial;
    }

    @Nullable
    public File getPersonalFile() {
        return personalFile;
    }

    public synchronized void useOnlyBestOfficial() {
        this.activeDictionary  = null;
        this.useOnlyBestOfficial = true;
    }

    public synchronized void useAllDictionaries() {
        this.activeDictionary = null;
        this.useOnlyBestOfficial = false;
    }

    /**
     * True only for settings that never had dictionaries; once the user has removed them all,
     * deleted keeps this false.
     */
    public boolean isUnused() {
        return dictionaries.isEmpty() && !deleted;
    }

    /**
     * Creates my-words.dic in the settings directory if it is absent; a failure is only logged,
     * and the file becomes the personal file only if it exists afterwards.
     */
    public void createPersonalFile(@NotNull final InstallLayout layout) {
        final File newFile = new File(layout.getSettingsDir(), "my-words.dic");
        try {
            newFile.createNewFile();
        }
        catch(final IOException ex) {
            log.error("Could not create " + newFile.getAbsolutePath(), ex);
        }
        if(newFile.isFile()) {
            this.personalFile = newFile;
        }
    }

    // internal

    private void ensureActiveValid() {
        if(activeDictionary == null) {
            return;
        }
        if(!dictionaries.contains(activeDictionary)) {
            // The replacement comes from HashSet iteration order, not from the entries' labels; an
            // empty set leaves none active.
            activeDictionary = dictionaries.size() > 0 ? (DictionaryEntry) dictionaries.iterator().next() : null;
        }
    }

    @Override
    public void writeTo(@NotNull ValueWriter writer) throws DataException {
        // Sorting by label keeps the stored order independent of HashSet iteration.
        writer.putList("dictionaries", CollectionUtils.sortedCopy(dictionaries, new DictionaryLabelComparator(this)));
        writer.putNullablePersistable("activeDictionary", activeDictionary);
        SettingsCodec.writeFile(writer, "personalFile", personalFile);
        writer.putBoolean("useOnlyBestOfficial", useOnlyBestOfficial);
        writer.putBoolean("deleted", deleted);
    }

    @Override
    public void readFrom(@NotNull ValueReader reader) throws DataException {
        reader.getList("dictionaries", dictionaries);
        activeDictionary = (DictionaryEntry) reader.getNullablePersistable("activeDictionary", activeDictionary);
        personalFile = SettingsCodec.readFile(reader, "personalFile", (File) null);
        useOnlyBestOfficial = reader.getBoolean("useOnlyBestOfficial", useOnlyBestOfficial);
        deleted = reader.getBoolean("deleted", deleted);
        checker = null;
        // Entries whose isValid is false are removed; if the active one is among them it becomes
        // null, which falls back to the mode flag rather than to another entry.
        for(final Iterator i = dictionaries.iterator(); i.hasNext();) {
            final DictionaryEntry dict = (DictionaryEntry) i.next();
            if(!dict.isValid()) {
                i.remove();
                if(activeDictionary == dict) {
                    activeDictionary = null;
                }
            }
        }
        // Still needed when the active entry that was read is not a member of the set; it is then
        // replaced by some remaining entry.
        ensureActiveValid();
    }
}

/*
 * Finds misspelled words in a text using OpenOffice-format dictionaries that a
 * DictionaryLoaderThread loads into dictionaryHolder. The text is split into runs of letters,
 * digits and apostrophes, all-digit words are dropped, and each word keeps its offset. tokenize
 * then chooses by settings: the effective dictionary with the personal one, the dictionary
 * yielding the fewest errors, or all dictionaries, where a word is wrong only if every one rejects
 * it. Before loading finishes, queries return empty lists or false and addWord does nothing.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;


import org.dts.spell.dictionary.OpenOfficeSpellDictionary;
import org.dts.spell.dictionary.SpellDictionaryException;
import org.jetbrains.annotations.NotNull;

/**
 * Helper class implements the spell check operations on texts using the MySpell library.
 */
public final class SpellChecker implements SpellCheckSource {

    /**
     * Also used by DictionaryLoaderThread to log load failures.
     */
    static final Logger2 log = LoggerFactory.getLogger("sc.spellcheck");

    /**
     * Sorted once here with ActionTypes.DEFAULT; later changes to the settings' set are not seen,
     * which is why the settings drop this checker when their set changes.
     */
    final List dictionaries;
    final SpellCheckSettings settings;
    /**
     * Null until DictionaryLoaderThread sets it; while it is null, tokenize and suggest return empty
     * lists and addWord does nothing.
     */
    DictionaryLoader dictionaryHolder;

    public SpellChecker(@NotNull SpellCheckSettings settings) {
        this.settings = settings;
        this.dictionaries = CollectionUtils.sortedCopy(settings.getDictionaries(), ActionTypes.DEFAULT);
    }

    @Override
    public SpellChecker getDictionary() {
        return this;
    }

    @Override
    public List tokenize(final String s) {
        // Empty until the loader sets the holder; the highlighter's load callback then rechecks.
        if(dictionaryHolder == null) {
            return Collections.emptyList();
        }
        // An active dictionary, or the only entry, overrides both modes.
        final DictionaryEntry effective = settings.getEffectiveDictionary();
        if(effective != null) {
            return checkWithDictionary(s, effective);
        }
        else if(settings.isUsingOnlyBestOfficial()) {
            return checkWithBestDictionary(s);
        }
        else {
            // With no effective dictionary exactly one mode is set, and the assertion checks that
            // it is all-dictionaries.
            Assertions.check(settings.isUsingAllDictionaries());
            return checkAgainstAll(s);
        }
    }

    public List getDictionaries() {
        return Collections.unmodifiableList(dictionaries);
    }

    public SpellCheckSettings getSettings() {
        return settings;
    }

    /**
     * Get suggestions to replace a spelled wrong word.
     */
    public List suggest(final String word) {
        // Suggestions from the effective dictionary come first and the default dictionary's are
        // appended, without removing duplicates; with several entries and none active there is no
        // effective dictionary and so no suggestions.
        if(dictionaryHolder == null) {
            return Collections.emptyList();
        }
        final DictionaryEntry effective = settings.getEffectiveDictionary();
        if(effective == null) {
            return Collections.emptyList();
        }
        final List result = new ArrayList();
        final OpenOfficeSpellDictionary dictionary = dictionaryHolder.getDictionary(effective);
        if(dictionary == null) {
            return Collections.emptyList();
        }
        result.addAll(dictionary.getSuggestions(word));
        final OpenOfficeSpellDictionary personalDictionary = dictionaryHolder.getDefaultDictionary();
        if(personalDictionary != null) {
            result.addAll(personalDictionary.getSuggestions(word));
        }
        return result;
    }

    /**
     * True only when loading has finished, an effective dictionary exists and the holder has a
     * default dictionary, the same conditions under which addWord changes anything.
     */
    public boolean isAvailable() {
        if((dictionaryHolder == null) || (settings.getEffectiveDictionary() == null)) {
            return false;
        }
        return dictionaryHolder.getDefaultDictionary() != null;
    }

    /**
     * Failures inside the dictionary surface as SpellDictionaryException; each missing
     * precondition makes this a silent no-op.
     */
    public void addWord(String word) throws SpellDictionaryException {
        if((dictionaryHolder == null) || (settings.getEffectiveDictionary() == null)) {
            return;
        }
        final OpenOfficeSpellDictionary dest = dictionaryHolder.getDefaultDictionary();
        if(dest == null) {
            return;
        }
        dest.addWord(word);
    }

    /**
     * Several loader threads may be started before the first finishes, so DictionaryLoaderThread checks
     * the holder again under this object's lock.
     */
    public synchronized void loadAsync(final DialogParent dialogParent, final Runnable callback) {
        if(this.dictionaryHolder == null) {
            new DictionaryLoaderThread(this, dialogParent, callback).start();
        }
    }

    /**
     * A word is an error when the entry's dictionary rejects it and the default dictionary, used
     * as the personal one, does not accept it; with no loaded dictionary for the entry nothing is
     * reported.
     */
    private List checkWithDictionary(final String s, DictionaryEntry entry) {
        final List result = new ArrayList();
        for(final MisspelledWord word : (List<MisspelledWord>) splitCompoundWords(s)) {
            final OpenOfficeSpellDictionary dictionary = dictionaryHolder.getDictionary(entry);
            if ((dictionary == null) || dictionary.isCorrect(word.getWord())) {
                continue;
            }
            final OpenOfficeSpellDictionary personalDictionary = dictionaryHolder.getDefaultDictionary();
            if((personalDictionary != null) && personalDictionary.isCorrect(word.getWord())) {
                continue;
            }
            result.add(new MisspelledWord(word.getWord(), word.getOffset()));
        }
        return result;
    }

    /**
     * A word is correct as soon as any entry accepts it or has no loaded dictionary, so only words
     * every loaded dictionary rejects reach the personal check. Example: with English and German
     * loaded, "Haus" is accepted by German and skipped, while "Hauss" is reported unless the
     * personal dictionary has it.
     */
    private List checkAgainstAll(final String s) {
        final List result = new ArrayList();
        words:
        for(final MisspelledWord word : (List<MisspelledWord>) splitCompoundWords(s)) {
            for(final Iterator i = dictionaries.iterator(); i.hasNext(); ) {
                final DictionaryEntry entry = (DictionaryEntry)i.next();
                final OpenOfficeSpellDictionary dictionary = dictionaryHolder.getDictionary(entry);
                if((dictionary == null) || dictionary.isCorrect(word.getWord())) {
                    // Leaves the dictionary loop and moves on to the next word.
                    continue words;
                }
            }
            // check also personal dictionary
            final OpenOfficeSpellDictionary personalDictionary = dictionaryHolder.getDefaultDictionary();
            if((personalDictionary != null) && personalDictionary.isCorrect(word.getWord())) {
                continue;
            }
            result.add(new MisspelledWord(word.getWord(), word.getOffset()));
        }
        return result;
    }

    /**
     * Checks the whole text against each loaded dictionary separately, minus words the personal
     * dictionary accepts, and returns the list with the fewest errors, or an empty list when none
     * is loaded.
     */
    private List checkWithBestDictionary(final String s) {
        final Map errors = new HashMap();
        final OpenOfficeSpellDictionary personalDictionary = dictionaryHolder.getDefaultDictionary();
        for(final Iterator i = dictionaries.iterator(); i.hasNext(); ) {
            final DictionaryEntry entry = (DictionaryEntry)i.next();
            final OpenOfficeSpellDictionary dictionary = dictionaryHolder.getDictionary(entry);
            if(dictionary == null) {
                continue;
            }
            final List dictionaryErrors = new ArrayList();
            errors.put(dictionary, dictionaryErrors);
            for(final Iterator j = splitCompoundWords(s).iterator(); j.hasNext();) {
                final MisspelledWord word = (MisspelledWord)j.next();
                if(!dictionary.isCorrect(word.getWord())) {
                    if((personalDictionary == null) || !personalDictionary.isCorrect(word.getWord())) {
                        dictionaryErrors.add(new MisspelledWord(word.getWord(), word.getOffset()));
                    }
                }
            }
        }
        // find the "best" (=the one with the smallest number of errors)
        List bestValue = null;
        for(final Iterator i = errors.keySet().iterator(); i.hasNext();) {
            final OpenOfficeSpellDictionary dictionary = (OpenOfficeSpellDictionary)i.next();
            final List value = (List)errors.get(dictionary);
            // Only a strictly smaller count replaces the best, so ties keep the list met first in
            // HashMap order; sizes 3, 1, 1 keep the first size-1 list.
            if((bestValue == null) || (bestValue.size() > value.size())) {
                bestValue = value;
            }
        }
        return (bestValue != null) ? bestValue : Collections.emptyList();
    }

    private static List splitCompoundWords(final String s) {
        final List result = new ArrayList();
        for(final Iterator i = splitWords(s).iterator(); i.hasNext();) {
            final MisspelledWord word = (MisspelledWord)i.next();
            final String text = word.getWord();
            // All-digit words such as "42" are never checked; Character.isDigit also accepts
            // non-ASCII digits.
            if(isNumeric(text)) {
                // skip numbers
                continue;
            }
            final List pieces = TextUtils.splitWithDelimiters(text, "-", true);

            int pos = 0;
            for(final Iterator j = pieces.iterator(); j.hasNext();) {
                final String sub = (String)j.next();
                if(!"-".contains(sub)) {
                    result.add(new MisspelledWord(sub, word.getOffset() + pos));
                }
                pos += sub.length();
            }
        }
        return result;
    }

    private static boolean isNumeric(String s) {
        for(int i = 0; i < s.length(); ++i) {
            final char ch = s.charAt(i);
            if(!Character.isDigit(ch)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A word is a maximal run of letters, digits and apostrophes. The run is passed through
     * TextUtils.trimChars with the apostrophe, and an empty result is dropped. The word's offset
     * is pre plus the position where the kept text starts inside the run.
     */
    private static List splitWords(final String text) {
        final List result = new ArrayList();
        // pre: start of a word, -1 means "currently not in a word"
        int pre = -1;
        // Runs one past the end so a word that reaches the end of the text is closed too: in "a
        // cat", "cat" from 2 is closed when the offset reaches 5.
        for (int offset = 0; offset <= text.length(); ++offset) {
            if((offset == text.length()) || !isWordChar(text.charAt(offset))) {
                // We were in a word
                if (pre >= 0 && pre < offset) {
                    // Found a whole word
                    final String originalWord = text.substring(pre, offset);
                    final String spell = TextUtils.trimChars(originalWord, "'", "'");

                    if (spell.length() > 0) {
                        // the offset of word in s to be returned
                        final int leading = originalWord.indexOf(spell);
                        Assertions.check(leading >= 0);
                        result.add(new MisspelledWord(spell, pre + leading));
                    }
                }
                pre = -1;
            }
            else if(pre == -1) {
                // offset is the start of a word
                pre = offset;
            }
        }
        return result;
    }

    /**
     * Apostrophes count so contractions such as "don't" stay one word; hyphens and other
     * punctuation end a word.
     */
    private static boolean isWordChar(char c) {
        return Character.isLetter(c) || Character.isDigit(c) || (c == '\'');
    }
}

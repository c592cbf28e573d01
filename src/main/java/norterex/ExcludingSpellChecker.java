/*
 * Filters the misspelled words found by the wrapped spell-check source, dropping any word equal to
 * a name component of one of the excluded paths.
 */
package norterex;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class ExcludingSpellChecker extends FilteringSpellCheckSource {
    final CommitMessageField owner;

    public ExcludingSpellChecker(CommitMessageField owner, SpellCheckSource source) {
        super(source);
        this.owner = owner;
    }

    @Override
    public List tokenize(String s) {
        List list = super.tokenize(s);
        // Without a supplier or without findings there is nothing to filter, so the list is
        // returned unchanged.
        if (owner.excludedWords == null || list.size() <= 0) return list;
        // The word set is rebuilt from the supplier on every call, so changes to the excluded
        // paths take effect at once.
        Set collectedWords = collectWords((Set) owner.excludedWords.getObject());
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            MisspelledWord word = (MisspelledWord) iterator.next();
            // Removal goes through the iterator and edits the list from the wrapped source in
            // place.
            if (collectedWords.contains(word.getWord())) iterator.remove();
        }
        return list;
    }

    private Set collectWords(Collection collection) {
        Set set = new HashSet();
        Iterator iterator = collection.iterator();
        while (iterator.hasNext()) {
            UnixPath path = (UnixPath) iterator.next();
            List tokens = TextUtils.splitWithDelimiters(path.getPath(), "/.", false);
            for (Object tokenObj : tokens) {
                String token = (String) tokenObj;
                // Zero-length tokens are skipped, so an empty string never becomes an excluded
                // word.
                if (token.length() > 0) {
                    set.add(token);
                }
            }
        }
        return set;
    }
}

/*
 * Feeds the excluded-words supplier to completion; getCandidates reads the supplier again on each
 * call, so the current set is used, and the supplied object must be a Set.
 */
package norterex;

import java.util.Set;

class ExcludedWordsLoader extends FileNameCompleter {
    final ObjectSupplier excludedWords;
    final CommitMessageField owner;

    ExcludedWordsLoader(CommitMessageField owner, boolean flag, ObjectSupplier excludedWords) {
        super(flag);
        this.owner = owner;
        this.excludedWords = excludedWords;
    }

    @Override
    protected Set getCandidates() {
        return (Set) excludedWords.getObject();
    }
}

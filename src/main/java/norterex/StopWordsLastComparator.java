/*
 * Supplies BooleanKeyComparator with matches(), true for any token whose lowercased word is not a
 * stop word; the set holds only "the".
 */
package norterex;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

class StopWordsLastComparator extends BooleanKeyComparator {

    private final Set stopWords = new HashSet( Arrays.asList(
        "the" ) );

    final MnemonicAssigner owner;


                   StopWordsLastComparator(MnemonicAssigner owner) {
                       this.owner = owner;
                   }

    protected boolean isNotStopWord(final MnemonicToken token) {
        return !stopWords.contains(token.getWord().toLowerCase());
    }


    protected boolean matches(Object thing) {
        return isNotStopWord( (MnemonicToken) thing );
    }
}

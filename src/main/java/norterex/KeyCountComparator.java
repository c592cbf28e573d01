/*
 * Orders mnemonic tokens by how often their word occurs, looking each word up in a map from word
 * to Counter built by the owning MnemonicAssigner.
 */
package norterex;

import java.util.Comparator;
import java.util.Map;

class KeyCountComparator implements Comparator {
    final Map counts;
    final MnemonicAssigner owner;

              KeyCountComparator(MnemonicAssigner owner, Map counts) {
                  this.owner = owner;
                  this.counts = counts;
              }

    public int compareCounts(MnemonicToken t1, MnemonicToken t2) {
        final int c1 = countOf( t1, counts );
        final int c2 = countOf( t2, counts );

        return Comparisons.compareInts( c1, c2 );
    }

    private int countOf(MnemonicToken token, Map counts) {
        Counter freq = (Counter) counts.get( token.getWord() );

        // Every compared word must be in the map; countFirstKeys fills it from the same items
        // whose tokens are sorted here, so the check holds.
        return Assertions.checkNotNull( freq ).getValue();
    }


    public int compare(Object o1, Object o2) {
        return compareCounts( (MnemonicToken) o1, (MnemonicToken) o2 );
    }
}

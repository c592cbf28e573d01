/*
 * Token scoring with fixed values: one score for equal tokens, another for different ones, and a
 * constant gap score.
 */
package norterex;

import java.util.Objects;

public class MatchMismatchScoring implements Scoring {
   private final int matchScore;
   private final int mismatchScore;
   private final int gapScore;

   public MatchMismatchScoring(int matchScore, int mismatchScore, int gapScore) {
      this.matchScore = matchScore;
      this.mismatchScore = mismatchScore;
      this.gapScore = gapScore;
   }

   @Override
   public int score(Token t1, Token t2) {
      // Tokens count as equal only with the same hash and the same text; the hash check skips most
      // string comparisons for differing tokens.
      return t1.hash == t2.hash && Objects.equals(t1.text, t2.text) ? this.matchScore : this.mismatchScore;
   }

   @Override
   public int getGapScore() {
      return this.gapScore;
   }
}

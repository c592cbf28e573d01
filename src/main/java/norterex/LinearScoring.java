/*
 * Token scoring where a match earns the token length and a mismatch costs the length of the longer
 * token.
 */
package norterex;

import java.util.Objects;

public class LinearScoring implements Scoring {
   private final int gapScore;

   public LinearScoring(int gapScore) {
      this.gapScore = gapScore;
   }

   @Override
   public int score(Token t1, Token t2) {
      // The hash is checked before the text as a cheap filter; for example, "abc" against "abcd"
      // scores -4.
      return t1.hash == t2.hash && Objects.equals(t1.text, t2.text) ? t1.length : -Math.max(t1.length, t2.length);
   }

   @Override
   public int getGapScore() {
      return this.gapScore;
   }
}

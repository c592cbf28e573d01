/*
 * Scores one token pair and supplies the constant cost of a gap.
 */
package norterex;

public interface Scoring {
   int score(Token t1, Token t2);

   int getGapScore();
}

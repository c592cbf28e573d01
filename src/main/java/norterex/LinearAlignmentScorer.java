/*
 * Fills cells of a local alignment matrix using a linear gap score taken from the Scoring.
 */
package norterex;

public class LinearAlignmentScorer implements AlignmentScorer {
   private final Scoring scoring;

   public LinearAlignmentScorer(Scoring scoring) {
      this.scoring = scoring;
   }

   @Override
   public int scoreGap(String sequence1, String sequence2, int index1, int index2) {
      // Only called for a gap on one side, marked by index -1; the gap cost is added in fillCell,
      // so this returns 0.
      Assert.check(index1 == -1 || index2 == -1);
      return 0;
   }

   @Override
   public void fillCell(Token t1, Token t2, int i, int j, int nw, int n, int w, CellState curr) {
      int match = nw + this.scoring.score(t1, t2);
      int delete = n + this.scoring.getGapScore();
      int insert = w + this.scoring.getGapScore();
      // The floor at 0 lets an alignment restart anywhere. For example, with nw 2, pair score -3,
      // gap -1 and n = w = 0, all three candidates are -1, so the cell scores 0 and no backtrack
      // bit is set.
      int score = Math.max(0, Math.max(match, Math.max(delete, insert)));
      curr.score = score;
      // backtrack bits: 8 = diagonal, 4 = from above, 2 = from the left
      curr.backtrack = (byte)((match == score ? 8 : 0) | (delete == score ? 4 : 0) | (insert == score ? 2 : 0));
   }
}

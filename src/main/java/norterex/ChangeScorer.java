/*
 * Rates how alike two aligned versions of a text region are. Average accumulators collect line
 * lengths: context lines of the enclosing blocks, differing pairs and equal pairs. The result
 * combines the character share and the line share of equal text, then damps the score when equal
 * runs are short or few.
 */
package norterex;

public class ChangeScorer {
   // Scores the region between the two lines by how much of its text is unchanged, damped for short runs of equal lines.
   public static double computeSimilarity(int firstLine, int lastLine, AlignedPair pair, TextIndex textIndex) {
      int firstBlock = textIndex.getItem(firstLine).line;
      int lastBlock = textIndex.getItem(lastLine).line;
      int blockStart = textIndex.getOffset(firstBlock);
      // blockEnd is the last line of lastBlock, because the trailing loop stops before it, so that
      // line is never added.
      int blockEnd = textIndex.getOffset(lastBlock + 1) - 1;
      String[] texts = textIndex.getTexts();
      Average all = new Average();
      Average equal = new Average();
      Average runs = new Average();
      int run = 0;

      // Lines of the first block before firstLine count only toward the total, which lowers the
      // share of equal text.
      for (int line = blockStart; line < firstLine; ++line) {
         all.add(texts[line].length());
      }

      String[] left = pair.getLeft();
      String[] right = pair.getRight();
      // left and right are a line-by-line alignment; a null on one side marks a line that exists
      // only on the other side.
      Assertions.check(left.length == right.length);

      for (int i = 0; i < left.length; ++i) {
         int previousRun = run;
         String leftText = left[i];
         String rightText = right[i];
         if (leftText != null && rightText != null) {
            if (leftText.equals(rightText)) {
               equal.add(leftText.length());
               all.add(leftText.length());
               ++run;
            } else {
               // A changed pair counts the length of its longer side.
               all.add(Math.max(leftText.length(), rightText.length()));
               run = 0;
            }
         } else if (leftText != null) {
            all.add(leftText.length());
            run = 0;
         } else {
            all.add(rightText.length());
            run = 0;
         }

         // A run that just ended is recorded once, at the first non-equal line after it.
         if (run == 0 && previousRun > 0) {
            runs.add(previousRun);
         }
      }

      for (int line = lastLine + 1; line < blockEnd; ++line) {
         all.add(texts[line].length());
      }

      // A run that reaches the end of the pair has no following line to close it, so it is
      // recorded here.
      if (run > 0) {
         runs.add(run);
      }

      double allCount = all.count;
      double equalCount = equal.count;
      // Example: 100 equal characters out of 200 give exponent min(1.5, 100/50) = 1.5 and 1 -
      // 0.5^1.5 ≈ 0.65. The line-based term reaches its full exponent of 2 at 60 equal lines, and
      // the larger of the two terms wins.
      double exponent = Math.min(1.5D, equal.sum / 50.0D);
      double score = Math.max(1.0D - Math.pow(1.0D - (double) equal.sum / all.sum, exponent), 1.0D - Math.pow(1.0D - equalCount / allCount, Math.min(2.0D, equalCount / 30.0D)));
      double averageRun = runs.average(0);
      double result;
      // This test fails only when every counted line belongs to one trailing equal run. Otherwise
      // the score is damped: an average run of 2.5 and 5 equal lines give factors 0.5 and 0.5,
      // which quarters it.
      if (run < all.count) {
         result = score * Math.min(1.0D, averageRun / 5.0D) * Math.min(1.0D, equalCount / 10.0D);
      } else {
         result = score;
      }

      return result;
   }
}

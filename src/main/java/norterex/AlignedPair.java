/*
 * Holds one alignment result: two equal-length arrays of aligned token texts, the start and end
 * positions on each side, and the score.
 */
package norterex;

public class AlignedPair {
   private final String[] left;
   private final String[] right;
   private final int leftStart;
   private final int rightStart;
   private final int leftEnd;
   private final int rightEnd;
   private final int score;

   public AlignedPair(String[] left, String[] right, int leftStart, int rightStart, int leftEnd, int rightEnd, int score) {
      // Both sides must have the same length, because entry k of left is paired with entry k of
      // right.
      Assert.check(left.length == right.length);
      this.left = left;
      this.right = right;
      this.leftStart = leftStart;
      this.rightStart = rightStart;
      this.leftEnd = leftEnd;
      this.rightEnd = rightEnd;
      this.score = score;
   }

   @Override
   public String toString() {
      // Prints both starts, then both ends; for example, starts 3 and 5 with ends 7 and 9 and
      // score 12 give [3-5]x[7-9], score=12.
      return "[" + this.leftStart + "-" + this.rightStart + "]x[" + this.leftEnd + "-" + this.rightEnd + "], score=" + this.score;
   }

   /**
    * Returns the stored array itself, so changes made through it show up in this pair.
    */
   public String[] getLeft() {
      return this.left;
   }

   public String[] getRight() {
      return this.right;
   }

   public int getLeftStart() {
      return this.leftStart;
   }

   public int getRightStart() {
      return this.rightStart;
   }

   public int getLeftEnd() {
      return this.leftEnd;
   }

   public int getRightEnd() {
      return this.rightEnd;
   }

   public int getScore() {
      return this.score;
   }
}

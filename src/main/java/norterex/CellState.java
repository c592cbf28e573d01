/*
 * Mutable slot that fillCell writes a cell's score and backtrack bits into.
 */
package norterex;

public class CellState {
   public int score;
   public byte backtrack;
}

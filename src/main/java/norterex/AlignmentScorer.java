/*
 * Alignment step that fills one matrix cell from its diagonal, upper and left neighbours.
 */
package norterex;

public interface AlignmentScorer {
    int scoreGap(String sequence1, String sequence2, int index1, int index2);

    void fillCell(Token t1, Token t2, int i, int j, int nw, int n, int w, CellState curr);
}

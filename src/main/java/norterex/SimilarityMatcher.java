/*
 * Finds lines on the right that resemble one chosen line on the left, scoring with a
 * LinearAlignmentScorer built from the given Scoring. match compares the line at leftIndex with
 * each right line in turn and returns a ConnectorMatch for each aligned pair whose similarity is
 * not below the threshold.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SimilarityMatcher implements OriginMatcher {
    private final LinearAlignmentScorer engine;
    private final double threshold;

    public SimilarityMatcher(double threshold, Scoring scoring) {
        this.threshold = threshold;
        this.engine = new LinearAlignmentScorer(scoring);
    }

    @Override
    public List match(List leftLines, int leftIndex, List rightLines, SourcedPath path, int leftOffset, int rightOffset) {
        // Each comparison builds single-line TextIndex objects through this one normalizer chain,
        // aligns them in a DiffMatrix, and asks for hunks with a limit argument of 10; a null
        // result skips that right line.
        LowerCaseResolver normalizer = new LowerCaseResolver(new BlankTokenFilter(new WordTokenizer()));
        ArrayList matches = new ArrayList();

        for (int rightIndex = 0; rightIndex < rightLines.size(); ++rightIndex) {
            List left = leftLines.subList(leftIndex, leftIndex + 1);
            TextIndex leftText = TextIndex.create(left, normalizer, 0, left.size());
            List right = rightLines.subList(rightIndex, rightIndex + 1);
            TextIndex rightText = TextIndex.create(right, normalizer, 0, right.size());
            DiffMatrix matrix = DiffMatrix.create(leftText.getTexts(), rightText.getTexts(), this.engine);
            ItemList pairs = matrix.buildHunks(false, new CellSelector(null, null, null, null, false), 10);
            if (pairs != null) {
                Iterator iterator = pairs.getItems().iterator();

                while (iterator.hasNext()) {
                    AlignedPair pair = (AlignedPair) iterator.next();
                    double similarity = ChangeScorer.computeSimilarity(pair.getLeftStart(), pair.getRightStart(), pair, leftText);
                    // The negated test, rather than >=, also lets a NaN similarity pass.
                    if (!(similarity < this.threshold)) {
                        // Each match spans whole lines, from character 0 to length minus 1, so an
                        // empty line gives an end of -1; several passing pairs for one right line
                        // add several matches.
                        matches.add(new ConnectorMatch(leftIndex, 0, leftIndex, ((String) leftLines.get(leftIndex)).length() - 1, leftIndex, rightIndex, 0, rightIndex, ((String) rightLines.get(rightIndex)).length() - 1, rightIndex, similarity));
                    }
                }
            }
        }

        return matches;
    }
}

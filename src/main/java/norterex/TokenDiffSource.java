/*
 * Exposes a TokenDiff to a diff algorithm as two sequences of comparison units, the tokens named
 * in lineStarts, compared by normalized id while counting and bounding the work done.
 */
package norterex;

class TokenDiffSource implements DiffSource
{
    final TokenDiff diff;

    TokenDiffSource(TokenDiff diff) {
        this.diff = diff;
    }

    @Override
    public int getLeftLength()
    {
        return diff.left.lineStarts.length;
    }

    @Override
    public int getRightLength()
    {
        return diff.right.lineStarts.length;
    }

    @Override
    public boolean normalizedLinesEqual(int indexLeft, int indexRight)
        throws DiffCancelledException
    {
        diff.computationSteps++;
        // Every MAX_COMPUTATION_STEPS comparisons the budget is checked: the diff stops once steps
        // exceed (leftTokens × rightTokens)^0.6, with the product taken as long. With the default
        // and 100000 tokens per side the bound is 10^6, so the check at 10^6 passes and the one at
        // 2×10^6 throws.
        if (diff.computationSteps % TokenDiff.MAX_COMPUTATION_STEPS == 0L)
        {
            if (diff.computationSteps > Math.pow((long) diff.left.tokens.normalizedHashes.length * diff.right.tokens.normalizedHashes.length, 0.59999999999999998D))
                throw new DiffCancelledException();
            diff.checker.checkCancelled();
        }
        return diff.left.tokens.normalizedHashes[diff.left.lineStarts[indexLeft]] == diff.right.tokens.normalizedHashes[diff.right.lineStarts[indexRight]];
    }
}

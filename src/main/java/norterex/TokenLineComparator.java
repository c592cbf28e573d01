/*
 * Compares comparison units of a TokenDiff by the raw id of each unit's token, found through
 * lineStarts, so unlike TokenDiffSource it tells "\r\n" and "\n" apart; both counts are lineStarts
 * lengths.
 */
package norterex;

class TokenLineComparator implements ElementComparator
{
    final TokenDiff diff;

    TokenLineComparator(TokenDiff diff) {
        this.diff = diff;
    }

    @Override
    public boolean linesEqual(int leftObj, int rightObj)
    {
        // Index i means the i-th unit, that is, token lineStarts[i] of that side.
        return diff.left.tokens.rawHashes[diff.left.lineStarts[leftObj]] == diff.right.tokens.rawHashes[diff.right.lineStarts[rightObj]];
    }

    @Override
    public boolean sameLeftLine(int index, int otherIndex)
    {
        return diff.left.tokens.rawHashes[diff.left.lineStarts[index]] == diff.left.tokens.rawHashes[diff.left.lineStarts[otherIndex]];
    }

    @Override
    public boolean sameRightLine(int index, int otherIndex)
    {
        return diff.right.tokens.rawHashes[diff.right.lineStarts[index]] == diff.right.tokens.rawHashes[diff.right.lineStarts[otherIndex]];
    }

    @Override
    public int getLeftCount()
    {
        return diff.left.lineStarts.length;
    }

    @Override
    public int getRightCount()
    {
        return diff.right.lineStarts.length;
    }
}

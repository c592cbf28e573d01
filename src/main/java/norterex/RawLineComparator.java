/*
 * Compares tokens of a TokenDiff by their raw indexer ids: every index is a token position and
 * both counts are token counts. Both sides share one StringIndexer, so equal ids mean equal text,
 * and "\r\n" and "\n" stay different.
 */
package norterex;

class RawLineComparator implements ElementComparator
{
    final TokenDiff diff;

    RawLineComparator(TokenDiff diff) {
        this.diff = diff;
    }

    @Override
    public boolean linesEqual(int leftObj, int rightObj)
    {
        return diff.left.tokens.rawHashes[leftObj] == diff.right.tokens.rawHashes[rightObj];
    }

    @Override
    public boolean sameLeftLine(int index, int otherIndex)
    {
        return diff.left.tokens.rawHashes[index] == diff.left.tokens.rawHashes[otherIndex];
    }

    @Override
    public boolean sameRightLine(int index, int otherIndex)
    {
        return diff.right.tokens.rawHashes[index] == diff.right.tokens.rawHashes[otherIndex];
    }

    @Override
    public int getLeftCount()
    {
        return diff.left.tokens.rawHashes.length;
    }

    @Override
    public int getRightCount()
    {
        return diff.right.tokens.rawHashes.length;
    }
}

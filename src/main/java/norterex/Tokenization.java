/*
 * Pairs one side's TokenSequence with the token indexes that start its comparison units.
 */
package norterex;

class Tokenization {
    final TokenSequence tokens;
    final int[] lineStarts;

    public Tokenization(TokenSequence tokens, int[] lineStarts) {
        this.tokens = tokens;
        this.lineStarts = lineStarts;
    }
}

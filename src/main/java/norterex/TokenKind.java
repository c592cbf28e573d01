package norterex;

/**
 * Kinds of token the diff splits text into.
 */
enum TokenKind {
    normal,
    /**
     * Whitespace-only character sequence, does not contain line breaks.
     */
    whitespace,
    /**
     * Whitespace-only character sequence, always contains at least one line break.
     */
    eol
}

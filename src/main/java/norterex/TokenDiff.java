/*
 * Turns two lists of tokenized lines into TokenSequences for a diff and hands out a sequence and
 * comparators that read them. Both sides share one StringIndexer, so equal token text gets the
 * same id on either side; raw ids keep "\r\n" and "\n" apart, normalized ids do not. lineStarts
 * picks the tokens that act as comparison units, and with rehashAll blank tokens are left out. The
 * step counter and cancel checker are shared with TokenDiffSource, which counts each comparison
 * and stops an over-long diff.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class TokenDiff {

    /**
     * Read once when the class initializes, so the value is fixed for the life of the class.
     */
    static final int MAX_COMPUTATION_STEPS = (new @QPropDescI(
        key    = "compare.innerLineMaxComputationSteps",
        desc   = "Specifies the maximum number of computation steps for the token-based diff " +
                 "part (for a single left block vs. right block comparison). Increasing this " +
                 "value may result in a significantly slower UI.",
        def    = 1000000,
        max    = 100000000) ComputationStepsOption()).getValue();

    final Tokenization left;
    final Tokenization right;

    final CancelChecker checker;
    /**
     * Counts normalizedLinesEqual calls over the whole diff; nothing shown resets it.
     */
    long computationSteps;

    /**
     * Empty text counts as blank, while \n and \r do not, so " \n" is not blank.
     */
    public static boolean isBlankText(String text)
    {
        for (int i = 0, length = text.length(); i < length; i++)
            if (!isInlineSpace(text.charAt(i)))
                return false;
        return true;
    }

    public static boolean isInlineSpace(char c)
    {
        return Character.isWhitespace(c) && c != '\n' && c != '\r';
    }

    public static boolean isNewline(char c)
    {
        return c == '\n' || c == '\r';
    }

    /**
     * Unlike isBlankText, empty text gives false; "\r\n" gives true and "a\n" false.
     */
    public static boolean isNewlineText(String text)
    {
        if (text.length() < 1)
            return false;
        for (int i = 0; i < text.length(); i++)
            if (!isNewline(text.charAt(i)))
                return false;
        return true;
    }

    /**
     * One indexer for both sides makes the ids of the two sides comparable.
     */
    public TokenDiff(List leftLines, List rightLines, boolean rehashAll, CancelChecker cancelChecker) {
        checker = cancelChecker;
        StringIndexer indexer = new StringIndexer(new TextNormalizer(false, false, false));
        left = tokenize(leftLines, rehashAll, indexer);
        right = tokenize(rightLines, rehashAll, indexer);
    }

    public DiffSource createSequence()
    {
        return new TokenDiffSource(this);
    }

    public ElementComparator createRawComparator()
    {
        return new RawLineComparator(this);
    }

    public ElementComparator createTokenComparator()
    {
        return new TokenLineComparator(this);
    }

    public TokenSequence getLeftTokens()
    {
        return left.tokens;
    }

    public TokenSequence getRightTokens()
    {
        return right.tokens;
    }

    public String getLeftText(int token)
    {
        return left.tokens.texts[token];
    }

    public String getRightText(int token)
    {
        return right.tokens.texts[token];
    }

    public int getLeftTokenStart(int line)
    {
        return left.tokens.rawHashes[line];
    }

    public int getRightTokenStart(int line)
    {
        return right.tokens.rawHashes[line];
    }

    /**
     * Past the last unit it returns the token count, so the token range of a unit ends at
     * getLeftLineStart(line + 1).
     */
    public int getLeftLineStart(int line)
    {
        return line < left.lineStarts.length ? left.lineStarts[line] : left.tokens.rawHashes.length;
    }

    public int getRightLineStart(int line)
    {
        return line < right.lineStarts.length ? right.lineStarts[line] : right.tokens.rawHashes.length;
    }

    public int getLeftLineCount()
    {
        return left.lineStarts.length;
    }

    public int getRightLineCount()
    {
        return right.lineStarts.length;
    }

    /**
     * Builds one token list per side, a running character offset per token (tokenStarts, seeded
     * with 0 so it ends one longer than the token list), and the set of text offsets that follow
     * each line break.
     */
    private static Tokenization tokenize(List lines, boolean rehashAll, StringIndexer indexer) {
        List<Integer> lineStarts = new ArrayList();
        List tokens = new ArrayList();
        List tokensForLine = new ArrayList();
        List<Integer> tokenStarts = new ArrayList();
        tokenStarts.add(0);
        StringBuilder text = new StringBuilder();
        Set lineBreaks = new HashSet();
        for (int line = 0; line < lines.size(); line++) {
            Tokens lineOfTokens = (Tokens)lines.get(line);
            // The newline tokens of a line are gathered here and added as one token after the
            // line's other tokens.
            String leftOver = "";
            for (String tokenText : lineOfTokens.getTexts()) {
                if (isNewlineText(tokenText)) {
                    leftOver += tokenText;
                } else {
                    // A non-newline token after a newline token in the same line is rejected.
                    if (leftOver.length() > 0)
                        throw new RegistrationException();
                    // With rehashAll, blank tokens stay in the text but do not start a unit;
                    // without it every token does. Tokens ["a", " ", "b", "\n"] with rehashAll
                    // give lineStarts [0, 2, 3] and tokenStarts [0, 1, 2, 3, 4].
                    if (!isBlankText(tokenText) || !rehashAll) {
                        lineStarts.add(tokens.size());
                        tokensForLine.add(tokenText);
                    }
                    tokens.add(tokenText);
                    text.append(tokenText);
                    tokenStarts.add(tokenStarts.get(tokenStarts.size() - 1).intValue() + tokenText.length());
                }
            }

            // Every line except the last must end with newline tokens; only the last may lack
            // them.
            Assertions.check(leftOver.length() > 0 || line == lines.size() - 1);
            if (!leftOver.isEmpty()) {
                lineStarts.add(tokens.size());
                tokensForLine.add(leftOver);
                tokens.add(leftOver);
                text.append(leftOver);
                // Records the offset just after the break, where the next line's first character
                // sits.
                lineBreaks.add(text.length());
                tokenStarts.add(tokenStarts.get(tokenStarts.size() - 1).intValue() + leftOver.length());
            }
        }

        String txt = text.toString();
        int[] textLines = new int[txt.length()];
        int[] textColumns = new int[txt.length()];
        int currentLine = 0;
        int currentChar = 0;
        for (int charIndex = 0; charIndex < txt.length(); charIndex++) {
            if (lineBreaks.contains(charIndex)) {
                currentLine++;
                currentChar = 0;
            }
            textLines[charIndex] = currentLine;
            textColumns[charIndex] = currentChar;
            currentChar++;
        }

        String[] tokenTexts = (String[])tokens.toArray(new String[tokens.size()]);
        int[] normalizedTokens = new int[tokenTexts.length];
        int[] rawTokens = new int[tokenTexts.length];
        for (int j = 0; j < tokenTexts.length; j++) {
            String tokenText = tokenTexts[j];
            // Normalized ids treat "\r\n", "\r" and "\n" as one token; raw ids keep them apart.
            normalizedTokens[j] = indexer.indexOf(normalizeNewline(tokenText));
            rawTokens[j] = indexer.indexOf(tokenText);
        }

        int[] lineStartsArray = lineStarts.parallelStream().mapToInt(Integer::intValue).toArray();
        TokenSequence tokenSequence = new TokenSequence(tokenTexts, normalizedTokens, rawTokens, tokenStarts.parallelStream().mapToInt(Integer::intValue).toArray(), textLines, textColumns, txt, lineStartsArray);
        return new Tokenization(tokenSequence, lineStartsArray);
    }

    private static String normalizeNewline(String token) {
        return token.equals("\r\n") || token.equals("\r") ? "\n" : token;
    }
}

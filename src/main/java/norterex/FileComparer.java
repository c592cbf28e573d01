/*
 * Computes an inline, token-level comparison of two line lists and turns the changed token ranges
 * into per-line segments for each side. match tokenizes every line, diffs the token sequences held
 * by a TokenDiff, then runs the chunk list through a fixed pipeline: optional sliding, merging,
 * gap filling, expansion to finer tokens, grouping, a similarity rating that can reject the whole
 * result, optional whitespace trimming, conversion to character offsets and character trimming.
 * recordEdits then splits each character chunk into one span per line and links the left builder
 * to the right one. The tuning constants are read once from option objects when the class loads.
 * The static isCompatible check compares line-ending kinds separately from match.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Compares two lists of lines token-wise and maps the changed token ranges
 * back to per-line segments on each side.
 */
public final class FileComparer implements LineMatcher {

  private static final Logger2 log = LoggerFactory.getLogger("sc.filecompare");

  /**
   * Maximum rate of changed tokens on a side for the comparison result
   * to be accepted.
   */
  public static final double similarityThreshold =
    new InnerlineThresholdOption().getValue() / 100d;

  /** Line break count below which a side's rating depends on its counterpart. */
  public static final int dependsLimit =
    new InnerlineMinBlockLinesProp().getValue();

  /** Default for the maximum size of a gap between changes to be filled. */
  public static final int windowSize =
    new InnerlineSmallEqualMaxProp().getValue();

  /** Default for the minimum changed size around a gap to be filled. */
  public static final int gapSize =
    new InnerlineSmallDifferentMinProp().getValue();

  /** Default for the neighbourhood size examined around a gap. */
  public static final int minMatchSize =
    new InnerlineNeighbourhoodSizeProp().getValue();

  /**
   * Splits each input line into tokens before the token diff is built.
   */
  private final Tokenizer normalizer;
  private final boolean useCascade;
  private final boolean trimWhitespace;
  private final boolean checkComments;
  /**
   * Threshold handed to rateChangeSet: a side whose share of changed words in its trimmed line
   * range reaches it is not accepted on its own.
   */
  private final double minMatchRatio;
  /**
   * Gap limit passed to isNoiseBlock as I: a gap is filled only if fewer matched tokens than this
   * lie in its neighbourhood on some side.
   */
  private final int lookahead;
  /**
   * Passed to isNoiseBlock as M; the changed tokens counted around the gap must exceed it.
   */
  private final int minMatches;
  /**
   * Neighbourhood half-width passed to isNoiseBlock; zero makes fillGaps return the chunks
   * unchanged.
   */
  private final int matchWindow;
  /**
   * Selects whether and how trimWhitespaceEdges runs; NONE skips it.
   */
  private final IgnoreMode whitespaceMode;

  /**
   * @return true when either side has mixed line endings or both sides
   *         use different known line endings.
   */
  public static boolean isCompatible(List leftLines, List rightLines) {
    // An empty list, or one where no line has a recognisable ending, yields UNKNOWN.
    LineEnding leftKind = detectKind(leftLines);
    LineEnding rightKind = detectKind(rightLines);

    // Mixed endings on either side decide the result even if the other side is UNKNOWN.
    if (leftKind == LineEnding.MIXED || rightKind == LineEnding.MIXED) {
      return true;
    }
    // Two known but different kinds give true; equal kinds or any UNKNOWN side give false.
    return leftKind != LineEnding.UNKNOWN &&
           rightKind != LineEnding.UNKNOWN &&
           leftKind != rightKind;
  }

  public FileComparer(Tokenizer tokenizer,
                      IgnoreMode ignoreChangesMode,
                      boolean trimWhitespace,
                      boolean checkComments) {
    // Cascade sliding is on; the three defaults fill the parameter positions gapSize, minMatchSize
    // and maxMatchSize in that order.
    this(tokenizer, ignoreChangesMode, true, trimWhitespace, checkComments,
         FileComparer.similarityThreshold,
         FileComparer.windowSize,
         FileComparer.gapSize,
         FileComparer.minMatchSize);
  }

  public FileComparer(Tokenizer tokenizer,
                      IgnoreMode ignoreChangesMode,
                      boolean useCascade,
                      boolean trimWhitespace,
                      boolean checkComments,
                      double minMatchRatio,
                      int gapSize,
                      int minMatchSize,
                      int maxMatchSize) {
    whitespaceMode = ignoreChangesMode;
    normalizer = tokenizer;
    this.useCascade = useCascade;
    this.trimWhitespace = trimWhitespace;
    this.checkComments = checkComments;
    this.minMatchRatio = minMatchRatio;
    lookahead = gapSize;
    minMatches = minMatchSize;
    matchWindow = maxMatchSize;
  }

  /**
   * Compares two file line lists and returns the changed segments per line.
   *
   * @param leftLines lines on the left side (0-based).
   * @param rightLines lines on the right side (0-based).
   * @return per-line segment lists of both sides, or `null` if the sides
   *         are too different or the comparison was interrupted.
   * @throws DiffCancelledException from [[checker]].
   */
  @Override
  @Nullable
  public SideLists match(List leftLines, List rightLines, boolean stricture,
      CancelChecker checker) throws DiffCancelledException {
    // One tokenized entry per input line, in input order, so list positions keep the input line
    // numbers.
    List left1 = new ArrayList();
    List right1 = new ArrayList();
    for (String line : (List<String>)leftLines)
      left1.add(normalizer.tokenize(line));
    for (String line : (List<String>)rightLines)
      right1.add(normalizer.tokenize(line));

    // TokenDiff owns both token sequences and every later step reads positions through it; the
    // strictness flag and cancel checker are handed on.
    TokenDiff tokens =
		    new TokenDiff(left1, right1, stricture, checker);

    List matches;
    DiffSource source = tokens.createSequence();
    DiffComputer matcher = new DiffComputer(source, new SequenceComparator(source));
    // On cancellation checkCancelled gets a chance to rethrow DiffCancelledException; if it
    // returns normally the comparison yields null.
    try {
      matches = matcher.compute();
    } catch (DiffCancelledException ex) {
      checker.checkCancelled();
      return null;
    }

    // The slide preference nests JOIN, a line-start preference over these tokens and DOWNMOST
    // through two cascade calls.
    if (useCascade) {
      SlidePreference slide = SlidePreference.cascade(
			    SlidePreference.cascade(SlidePreference.JOIN,
						    new LineStartSlidePreference(tokens)),
			    SlidePreference.DOWNMOST);
      matches = new DiffSlider(tokens.createTokenComparator(), slide).slide(matches);
    }

    // Touching chunks are merged before and after gap filling, since a filled gap lies directly
    // between two chunks and would otherwise stay split from them.
    matches = DiffSlider.mergeAdjacent(matches);
    matches = fillGaps(matches, tokens.getLeftLineCount(),
                                tokens.getRightLineCount());
    matches = DiffSlider.mergeAdjacent(matches);

    // From here on chunk positions are finer tokens: expandMatches converts them and adds
    // whitespace chunks for matched stretches, then whitespace-only chunks are folded into the
    // chunk just before them.
    matches = mergeAdjacent(expandMatches(matches, tokens, stricture), tokens);
    matches = groupRuns(matches, tokens);
    // Each side is rated separately; only the pair decides, so one good side is enough and two
    // undecided sides also pass.
    MatchStatus leftStat = rateChangeSet(matches, tokens.getLeftTokens(), true, minMatchRatio);
    MatchStatus rightStat = rateChangeSet(matches, tokens.getRightTokens(), false, minMatchRatio);
    if (!isAcceptablePair(leftStat, rightStat)) {
      return null;
    }

    // IGNORE_LEADING_AND_TRAILING trims a chunk edge only where it sits in indentation or line-end
    // whitespace; every other non-NONE mode trims blank tokens at both edges unconditionally.
    if (whitespaceMode != IgnoreMode.NONE) {
      boolean bothEnds = whitespaceMode == IgnoreMode.IGNORE_LEADING_AND_TRAILING;
      matches = trimAllGroups(matches, tokens, bothEnds);
    }

    // Chunks switch from token indices to inclusive character offsets into each side's text.
    List ranges = toCharRanges(matches, tokens.getLeftTokens(), tokens.getRightTokens());

    // Common edge characters are trimmed, the touching ranges merged, and the merged ranges
    // trimmed again.
    if (trimWhitespace)
      ranges = trimCommonChars(ranges, tokens.getLeftTokens(), tokens.getRightTokens());
    ranges = DiffSlider.mergeAdjacent(ranges);
    if (trimWhitespace)
      ranges = trimCommonChars(ranges, tokens.getLeftTokens(), tokens.getRightTokens());

    TokenSequence leftSeq = tokens.getLeftTokens();
    TokenSequence rightSeq = tokens.getRightTokens();
    List leftEdits = new ArrayList();
    List rightEdits = new ArrayList();
    // One segment list per input line; recordEdits adds each span to the list of the line it falls
    // on.
    List[] out1 = newListArray(leftLines.size());
    List[] out2 = newListArray(rightLines.size());
    for (DiffChunk range : (List<DiffChunk>)ranges) {
      int lstart = range.getStartOld();
      // Ends become exclusive here: an inclusive end of 13 gives 14, and an empty side stored as
      // end = start - 1 gives lend == lstart.
      int lend = range.getEndOld() + 1;
      int rstart = range.getStartNew();
      int rend = range.getEndNew() + 1;

      // The flag is true only when checkComments is set and the side's range contains a line break
      // character.
      boolean comChange = isCommentChange(lstart, lend, checkComments, leftSeq);
      boolean comChange2 = isCommentChange(rstart, rend, checkComments, rightSeq);
      SegmentBuilder left = recordEdits(out1, leftSeq, lstart, lend, comChange);
      SegmentBuilder right = recordEdits(out2, rightSeq, rstart, rend, comChange2);
      // Linking the builders pairs the left spans of this chunk with the right ones.
      left.setParent(right);
      leftEdits.add(left);
      rightEdits.add(right);
    }
    return new SideLists(out1, out2);
  }

  /**
   * Rates the share of changed non-blank tokens on one side, ignoring fully
   * changed lines at the start and end.
   * @return accepted status or status depending on the counterpart
   */
  private static MatchStatus rateChangeSet(List changes,
						   TokenSequence part, boolean isLeft,
						   double threshold) {
    // Collects every token index covered by a chunk on this side; ranges with end below start add
    // nothing here.
    Set tokens = new HashSet();
    for (DiffChunk range : (List<DiffChunk>)changes) {
      int from = isLeft ? range.getStartOld() : range.getStartNew();
      int till = isLeft ? range.getEndOld() : range.getEndNew();
      if (till < from)
        continue;

      for (int i = from; i <= till; i++) {
        tokens.add(i);
      }
    }

    String[] tokens2 = part.getTokens();
    int[] tokenOffsets = part.getTokenStarts();
    int[] lineOffsets = part.getCharLines();
    // Lines are counted up to the line of the last character; an empty text gives zero lines.
    int totalLines = lineOffsets.length > 0
		     ? (lineOffsets[lineOffsets.length - 1] + 1)
		     : 0;
    int[] changedTokens = new int[totalLines];
    int[] whittenTokens = new int[totalLines];
    int eols = 0;

    // Line breaks are only counted, blank tokens are ignored, and every other token counts as a
    // word of its line and as changed if a chunk covered it.
    for (int i = 0; i < tokens2.length; i++) {
      // A token belongs to the line of its first character.
      int line = lineOffsets[tokenOffsets[i]];
      if (TokenDiff.isNewlineText(tokens2[i]))
        eols++;
      else if (!TokenDiff.isBlankText(tokens2[i])) {
        whittenTokens[line]++;
        if (tokens.contains(i))
          changedTokens[line]++;
      }
    }

    // endAt skips leading lines that are fully changed, which includes lines with no words (0 of
    // 0); the last line also counts as fully changed when exactly one of its words is unchanged.
    int endAt = 0;
    for (; endAt < whittenTokens.length; endAt++) {
      if (changedTokens[endAt] != whittenTokens[endAt] &&
          (endAt != whittenTokens.length - 1
           || whittenTokens[endAt] - changedTokens[endAt] != 1))
	break;
    }
    // beginFrom applies the same test from the bottom, so only the lines between endAt and
    // beginFrom enter the rate.
    int beginFrom = whittenTokens.length - 1;
    for (; beginFrom >= 0; beginFrom--) {
      if (changedTokens[beginFrom] != whittenTokens[beginFrom] &&
          (beginFrom != whittenTokens.length - 1
           || whittenTokens[beginFrom] - changedTokens[beginFrom] != 1))
	break;
    }

    int rangeTokens = 0;
    int rangeWords = 0;
    for (int i = endAt; i <= beginFrom; i++) {
      rangeTokens += changedTokens[i];
      rangeWords += whittenTokens[i];
    }

    // Example: if one line with 4 words, 1 of them changed, remains after trimming, the rate is
    // 0.25, accepted with a threshold of 0.5. If no words remain, 0 / 0.0 is NaN, the comparison
    // is false and the line-break count decides.
    double rate1 = rangeTokens / (double)rangeWords;
    if (rate1 < threshold) {
      return MatchStatus.good;
    }
    // With at least dependsLimit line breaks the side is rejected; with fewer, isAcceptablePair
    // decides using the other side.
    return eols >= dependsLimit ? MatchStatus.bad
                                : MatchStatus.depends_on_counterpart;
  }

  /**
   * Accepted when either side is good or both depend on each other; a bad side passes only if the
   * other is good.
   */
  private static boolean isAcceptablePair(MatchStatus left, MatchStatus right) {
    return left == MatchStatus.good || right == MatchStatus.good
           || left == MatchStatus.depends_on_counterpart &&
              right == MatchStatus.depends_on_counterpart;
  }

  /**
   * @param changes chunks in tokens
   * @return chunks in characters
   */
  private static List toCharRanges(List changes, TokenSequence left,
      TokenSequence right) {
    List changes2 = new ArrayList();
    for (DiffChunk range : (List<DiffChunk>)changes) {
      int start1 = range.getStartOld();
      int till1 = range.getEndOld();
      int start2 = range.getStartNew();
      int till2 = range.getEndNew();

      // The start offset is read even for an empty side, so start1 and start2 must be valid token
      // indices.
      int from1 = left.getTokenStarts()[start1];
      // The end is the last character of the last token; an empty side gets from - 1. Example:
      // tokens at offsets 10 ("foo") and 13 (" ") as chunk 0..1 give characters 10..13.
      int to1 = till1 >= start1
		? left.getTokenStarts()[till1] + left.getTokens()[till1].length() - 1
		: from1 - 1;
      int from2 = right.getTokenStarts()[start2];
      int to2 = till2 >= start2
		? right.getTokenStarts()[till2] + right.getTokens()[till2].length() - 1
		: from2 - 1;

      changes2.add(new DiffChunk(range.getText(), from1, to1, from2, to2));
    }
    return changes2;
  }

  /**
   * Trims blank tokens from the edges of each chunk, dropping chunks that
   * become empty on both sides.
   */
  private static List trimAllGroups(
      List changes, TokenDiff diff, boolean bothEnds) {
    List rawChanges = new ArrayList();
    for (DiffChunk range : (List<DiffChunk>)changes) {
      DiffChunk changes2 = trimWhitespaceEdges(range, diff, bothEnds);
      if (changes2 != null)
	rawChanges.add(changes2);
    }
    return rawChanges;
  }

  /**
   * Maps the chunks to the finer token positions and adds the whitespace
   * differences found in the matched parts between them.
   * @param changes in tokens
   * @return list of chunks in finer tokens
   */
  private static List expandMatches(
      List changes, TokenDiff tokens, boolean strict) {
    List newChanges = new ArrayList();

    // prev1 and prev2 are finer positions just after the previous chunk; prevStart1 and prevStart2
    // are the coarse positions just after it.
    int prev1 = 0;
    int prev2 = 0;

    int prevStart1 = 0;
    int prevStart2 = 0;

    for (DiffChunk range : (List<DiffChunk>)changes) {
      int start1 = range.getStartOld();
      int start2 = range.getStartNew();

      int startl1 = tokens.getLeftLineStart(start1);
      int startl2 = tokens.getRightLineStart(start2);

      // The matched coarse stretch between the previous chunk and this one is handled before the
      // chunk itself, keeping the output ascending.
      addWhitespaceRuns(
          prev1, prevStart1, start1,
          prev2, prevStart2, start2,
	  tokens, newChanges);

      int till1 = range.getEndOld();
      int till2 = range.getEndNew();

      // An empty side maps to the empty range ending just before its finer start.
      int till1l = start1 <= till1 ? tokens.getLeftLineStart(till1) : startl1 - 1;
      int till2l = start2 <= till2 ? tokens.getRightLineStart(till2) : startl2 - 1;
      DiffChunk substitute =
          new DiffChunk(range.getText(), startl1, till1l, startl2, till2l);
      // The chunk is replaced by its pieces, or by itself if subdivideChange cannot pair them.
      newChanges.addAll(subdivideChange(substitute, tokens, strict));
      // The next matched stretch starts after the finer position of this chunk's last coarse
      // element.
      prev1 = till1l + 1;
      prev2 = till2l + 1;
      prevStart1 = till1 + 1;
      prevStart2 = till2 + 1;
    }
    // trailing unmatched lines
    addWhitespaceRuns(
        prev1, prevStart1, tokens.getLeftLineCount(),
        prev2, prevStart2, tokens.getRightLineCount(),
	tokens, newChanges);
    return newChanges;
  }

  /**
   * Splits a changed chunk into runs of tokens of the same kind.
   * @return the pieces, or the given chunk alone if the sides have different
   *         numbers of non-empty normal pieces
   */
  private static List subdivideChange(
      DiffChunk range, TokenDiff tokens, boolean strict) {
    int start1 = range.getStartOld();
    int till1 = range.getEndOld();
    int start2 = range.getStartNew();
    int till2 = range.getEndNew();
    TokenSequence bufferToken1 = tokens.getLeftTokens();
    TokenSequence bufferToken2 = tokens.getRightTokens();

    List lines = new ArrayList();
    int next2;
    // i walks the left tokens and next1 the right ones; lnos1 and lnos2 count non-empty normal
    // pieces per side.
    int next1 = start2;
    int lnos1 = 0;
    int lnos2 = 0;
    int i = start1;
    // Runs until both sides are used up; a side already past its end contributes empty runs.
    while (i <= till1 || next1 <= till2) {
      // When one side is exhausted, the other side's token stands in, so both sides are classified
      // with the same kind.
      TokenKind left = classifyToken(i <= till1
          ? tokens.getLeftText(i) : tokens.getRightText(next1));
      TokenKind right = classifyToken(next1 <= till2
          ? tokens.getRightText(next1) : tokens.getLeftText(i));
      // A whitespace or line-break kind wins over normal, and the left kind wins when both are
      // non-normal.
      final TokenKind category = left == TokenKind.normal ? right : left;

      // Each side takes its maximal run of that kind, possibly empty (end = start - 1).
      next2 = findRunEnd(i, till1, bufferToken1, category);
      boolean whitened = category == TokenKind.whitespace;
      int next4 = findRunEnd(next1, till2, bufferToken2, category);

      // At least one side must advance, otherwise the loop would never end.
      Assertions.check(next2 >= i || next4 >= next1);
      // Whitespace runs go through addWhitespaceMismatch, which drops equal edge tokens and may
      // add nothing; other runs become "different" pieces.
      if (whitened) {
        addWhitespaceMismatch(i, next2, next1, next4, tokens, lines);
      } else {
        DiffChunk range2 = new DiffChunk("different", i, next2, next1, next4);
        lines.add(range2);
        if (category == TokenKind.normal) {
          lnos1 += (range2.getOldLength() >= 1 ? 1 : 0);
          lnos2 += (range2.getNewLength() >= 1 ? 1 : 0);
        }
      }
      // Positions are clamped to one past each end so an exhausted side stays exhausted.
      i = Math.min(next2 + 1, till1 + 1);
      next1 = Math.min(next4 + 1, till2 + 1);
    }

    // A chunk that yields no pieces at all fails this check.
    Assertions.check(lines.size() >= 1);
    DiffChunk folded1 = (DiffChunk)lines.get(0);
    DiffChunk folded2 = (DiffChunk)lines.get(lines.size() - 1);
    if (strict) {
      // in strict mode the pieces keep the chunk's edges
      Assertions.check(folded1.getStartOld() == start1 && folded1.getStartNew() == start2);
      Assertions.check(folded2.getEndOld() == till1 && folded2.getEndNew() == till2);
    }
    // Each side of the last piece must be a proper range, allowing the empty form end = start - 1.
    Assertions.check(folded2.getEndOld() >= folded2.getStartOld() - 1 &&
          folded2.getEndNew() >= folded2.getStartNew() - 1);
    // Example: left [x, space, y] against right [z, w] gives (0..0, 0..1), a whitespace piece
    // (1..1, 2..1) and (2..2, 2..1); normal pieces count 2 on the left but 1 on the right, so the
    // unsplit chunk is returned.
    return lnos1 == lnos2 ? lines : Collections.singletonList(range);
  }

  /**
   * Returns the index of the last token of the run of category that starts at from and does not
   * pass to, or from - 1 if from > to or the token at from is of another kind.
   */
  private static int findRunEnd(int from,int to, TokenSequence bufferToken1,
      TokenKind category) {
    String[] words = bufferToken1.getTokens();
    int next2 = from - 1;
    while (from <= to &&
	       classifyToken(words[from]) == category) {
      next2 = from;
      from++;
    }
    return next2;
  }

  /**
   * Blank text is tested before line breaks, so a token matching both counts as whitespace.
   */
  private static TokenKind classifyToken(String s) {
    if (TokenDiff.isBlankText(s))
      return TokenKind.whitespace;
    if (TokenDiff.isNewlineText(s))
      return TokenKind.eol;
    return TokenKind.normal;
  }

  /**
   * Enumerates all unmatched char spans from range until
   * next match (not included).
   */
  private static void addWhitespaceRuns(
      int prev1, int prevStart1, int start1,
      int prev2, int prevStart2, int start2,
      TokenDiff tokens, List out) {
    // Matched coarse elements pair one to one, so the stretch has the same length on both sides.
    Assertions.check(start1 - prevStart1 == start2 - prevStart2);
    int max = start1 - prevStart1;
    // Runs max + 1 times: each step covers the finer tokens before one matched coarse element, and
    // the last step covers those before start1 itself.
    for (int i = 0; i <= max; i++) {
      int start13 = tokens.getLeftLineStart(prevStart1);
      int start23 = tokens.getRightLineStart(prevStart2);
      // The finer tokens between two coarse elements are compared as a whitespace mismatch.
      addWhitespaceMismatch(prev1, start13 - 1, prev2, start23 - 1, tokens, out);
      // The matched coarse element itself is reported as "canonical" when its getLeftTokenStart
      // and getRightTokenStart values differ; the final step has no element of its own.
      if (i < max)
        addCanonicalIfDiffers(start13, start23, tokens, out);
      // The next stretch starts after this element's finer position.
      prev1 = start13 + 1;
      prev2 = start23 + 1;
      prevStart1++;
      prevStart2++;
    }
  }

  private static void addCanonicalIfDiffers(int prev1, int start2,
					    TokenDiff tokens, List out) {
    if (tokens.getLeftTokenStart(prev1) != tokens.getRightTokenStart(start2))
      out.add(new DiffChunk("canonical", prev1, prev1, start2, start2));
  }

  /**
   * Adds a "whitespace" chunk for what remains of the given ranges after
   * stripping equal tokens from both ends.
   */
  private static void addWhitespaceMismatch(int from1, int till1,
                int from2, int till2, TokenDiff tokens, List out) {
    // Equal leading pairs are dropped first, then equal trailing pairs; each loop stops as soon as
    // either side is empty.
    while (from1 <= till1 &&
           from2 <= till2 &&
	   Objects.equals(tokens.getLeftText(from1), tokens.getRightText(from2)))
    {
      from1++;
      from2++;
    }
    while (from1 <= till1 &&
           from2 <= till2 &&
	   Objects.equals(tokens.getLeftText(till1), tokens.getRightText(till2)))
    {
      till1--;
      till2--;
    }

    // Nothing is added when both sides were fully equal; a chunk with one side empty is still
    // recorded. Example: left [space, tab] against right [space] leaves (1..1, 1..0).
    if (from1 > till1 && from2 > till2) {
      return;
    }
    DiffChunk range = new DiffChunk("whitespace", from1, till1, from2, till2);
    out.add(range);
  }

  /**
   * Merges whitespace-only changes into the directly preceding change.
   * @param changes difference ranges in tokens
   * @return list with difference ranges in tokens
   */
  private static List mergeAdjacent(List changes, TokenDiff tokens) {
    List newChanges = new ArrayList();
    for (DiffChunk range : (List<DiffChunk>)changes) {
      int start1 = range.getStartOld();
      int start2 = range.getStartNew();

      // The first chunk is never merged; a chunk empty on both sides counts as whitespace-only.
      if (newChanges.size() > 0 && isWhitespaceOnly(range, tokens)) {
        DiffChunk prev = (DiffChunk)newChanges.get(newChanges.size() - 1);
        // Merging needs the chunk to start exactly after the previous output chunk on both sides.
        if (prev.getEndOld() + 1 != start1 ||
            prev.getEndNew() + 1 != start2)
        {
          newChanges.add(range);
          continue;
        }
        newChanges.remove(newChanges.size() - 1);
        // The merged chunk keeps the previous chunk's text label and may itself absorb the next
        // whitespace chunk.
        newChanges.add(new DiffChunk(prev.getText(), prev.getStartOld(), range.getEndOld(),
                                     prev.getStartNew(), range.getEndNew()));
      } else
        newChanges.add(range);
    }
    return newChanges;
  }

  /** @param range chunk in tokens */
  private static boolean isWhitespaceOnly(DiffChunk range, TokenDiff tokens) {
    // Empty ranges pass vacuously.
    for (int i = range.getStartOld(); i <= range.getEndOld(); i++) {
      if (!TokenDiff.isBlankText(tokens.getLeftText(i))) {
        return false;
      }
    }
    for (int i = range.getStartNew(); i <= range.getEndNew(); i++) {
      if (!TokenDiff.isBlankText(tokens.getRightText(i))) {
        return false;
      }
    }

    return true;
  }

  /**
   * Groups directly touching changes and replaces each group by a single
   * chunk where [trimToNeighbor] accepts it.
   * @param changes ranges in tokens
   * @return resulting ranges in tokens
   */
  private static List groupRuns(List changes, TokenDiff tokens)
        throws DiffCancelledException {
    // buffer holds the chunks of the current group and left their combined range; both are empty
    // or null together.
    ArrayList newChanges = new ArrayList();
    List buffer = new ArrayList();
    DiffChunk left = null;
    for (DiffChunk range : (List<DiffChunk>)changes) {
      Assertions.check(buffer.isEmpty() == (left == null));
      int start1 = range.getStartOld();
      int start2 = range.getStartNew();
      if (left == null) {
        buffer.add(range);
        left = range;
        continue;
      }

      // A chunk that does not start right after the combined range on both sides closes the group.
      if (left.getEndOld() + 1 != start1 ||
          left.getEndNew() + 1 != start2)
      {
        flushGroup(left, buffer, newChanges, tokens);
        buffer.clear();
        buffer.add(left = range);
        continue;
      }
      // Touching chunks extend the combined range while the originals stay in buffer as a
      // fallback.
      buffer.add(range);
      left = new DiffChunk(left.getText(), left.getStartOld(), range.getEndOld(),
                           left.getStartNew(), range.getEndNew());
    }
    // The last group is flushed here; with no input, left is null and the empty buffer adds
    // nothing.
    flushGroup(left, buffer, newChanges, tokens);
    return newChanges;
  }

  /**
   * @param left combined range of the group, or `null` if there is none
   * @param changes the single chunks of the group, used if the combined
   *                range is not accepted
   */
  private static void flushGroup(@Nullable DiffChunk left, List changes,
                      List out, TokenDiff tokens)
        throws DiffCancelledException
  {
    if (left == null) {
      out.addAll(changes);
      return;
    }

    // The previous output chunk bounds how far trimToNeighbor may move the group back.
    DiffChunk last = out.size() > 0 ? (DiffChunk)out.get(out.size() - 1) : null;
    DiffChunk range = trimToNeighbor(left, last, tokens);
    if (range != null) {
      out.add(range);
    } else {
      out.addAll(changes);
    }
  }

  /**
   * Slides a group back one token at a time on each side until its first token starts at column 0
   * and returns the moved chunk, or null if some side stops above column 0. A side stops early
   * when it would touch the previous chunk or, for a non-empty side, when the raw comparator finds
   * the token before its start and its end token on different lines.
   */
  @Nullable
  private static DiffChunk trimToNeighbor(
      DiffChunk range, @Nullable DiffChunk left, TokenDiff tokens)
        throws DiffCancelledException
  {
    ElementComparator rawComparator = tokens.createRawComparator();
    TokenSequence buffer1 = tokens.getLeftTokens();
    TokenSequence buffer2 = tokens.getRightTokens();

    // -2 means no neighbour: start <= end + 1 would then need start <= -1, so only the column and
    // line tests stop the slide.
    int end1 = (left != null) ? left.getEndOld() : -2;
    int end2 = (left != null) ? left.getEndNew() : -2;
    int start1 = range.getStartOld();
    int start2 = range.getStartNew();
    int till1 = range.getEndOld();
    int till2 = range.getEndNew();

    int indent1;
    while (true) {
      indent1 = getBlankRun(start1, buffer1);
      if (indent1 == 0 || start1 <= end1 + 1) {
        break;
      }
      // Empty sides skip the line test and may slide across lines until column 0 or the neighbour.
      if (start1 <= till1 && !rawComparator.sameLeftLine(start1 - 1, till1)) {
        break;
      }
      // Start and end move together, so the chunk length is kept. Example: a chunk starting at
      // column 4 whose preceding token starts at column 0 on the same line moves back once and
      // then stops.
      start1--;
      till1--;
    }

    int indent2;
    while (true) {
      indent2 = getBlankRun(start2, buffer2);
      if (indent2 == 0 || start2 <= end2 + 1) {
        break;
      }
      if (start2 <= till2 && !rawComparator.sameRightLine(start2 - 1, till2)) {
        break;
      }
      start2--;
      till2--;
    }
    // A side that stopped above column 0 rejects the whole group, so flushGroup keeps the single
    // chunks.
    if (indent1 > 0 || indent2 > 0) {
      return null;
    }
    return new DiffChunk(range.getText(), start1, till1, start2, till2);
  }

  /** Column of the token's first character, or 0 past the end of the text. */
  private static int getBlankRun(int token, TokenSequence bufferToken) {
    int i = bufferToken.getTokenStarts()[token];
    int[] columns = bufferToken.getCharColumns();
    if (i < columns.length) {
      return columns[i];
    } else if (i < columns.length - 1) {
      return columns[columns.length - 1] + 1;
    }
    return 0;
  }

  /**
   * Trims characters common to both sides from the end and start of each
   * chunk, stopping at line breaks.
   */
  private static List trimCommonChars(
      List changes, TokenSequence bufferToken1, TokenSequence bufferToken2) {
    List refinedChanges = new ArrayList();
    for (DiffChunk rawRange : (List<DiffChunk>)changes) {
      DiffChunk trimmedRange = rawRange;

      int start1 = rawRange.getStartOld();
      int till1 = rawRange.getEndOld();
      int start2 = rawRange.getStartNew();
      int till2 = rawRange.getEndNew();

      String buffer1 = bufferToken1.getText();
      String buffer2 = bufferToken2.getText();
      // Offsets are inclusive; trimming moves both sides in step and never removes a line break
      // character. Example: "foo;" against "bar;" loses the equal trailing ';' and then stops at
      // 'f' versus 'b'.
      while (start1 <= till1 && start2 <= till2) {
        char char1 = buffer1.charAt(till1);
        if (char1 != buffer2.charAt(till2) || TokenDiff.isNewline(char1)) {
          break;
        }
        till1--;
        till2--;
      }
      // Leading trimming runs on what the trailing pass left.
      while (start1 <= till1 && start2 <= till2) {
        char char1 = buffer1.charAt(start1);
        if (char1 != buffer2.charAt(start2) || TokenDiff.isNewline(char1)) {
          break;
        }
        start1++;
        start2++;
      }

      // An unchanged chunk is kept as the same object; a changed one empty on both sides is
      // dropped, one empty on only one side is kept.
      if (start1 != rawRange.getStartOld() || till1 != rawRange.getEndOld() ||
          start2 != rawRange.getStartNew() || till2 != rawRange.getEndNew()) {
        if (till1 < start1 && till2 < start2)
          continue;

        trimmedRange = new DiffChunk(rawRange.getText(), start1, till1, start2, till2);
      }

      refinedChanges.add(trimmedRange);
    }
    return refinedChanges;
  }

  /**
   * Trims blank tokens from a chunk's edges and returns null if nothing remains on either side.
   * Without bothEdges both edges are always trimmed; with it, leading blanks go only if both chunk
   * starts follow blank indentation, and trailing blanks only if both chunks end before a blank
   * rest of line.
   */
  @Nullable
  private static DiffChunk trimWhitespaceEdges(
      DiffChunk range, TokenDiff tokens,
      boolean bothEdges) {
    int start1 = range.getStartOld();
    int till1 = range.getEndOld();
    int start11 = range.getStartNew();

    // Both tests look at the untrimmed chunk and must hold on both sides.
    boolean indentWhite =
        startsWithBlank(start1, tokens.getLeftTokens()) &&
        startsWithBlank(start11, tokens.getRightTokens());
    boolean trailReliable =
        hasTrailingText(start1, till1, tokens.getLeftTokens()) &&
        hasTrailingText(range.getStartNew(), range.getEndNew(), tokens.getRightTokens());

    if (!bothEdges || indentWhite) {
      while (start1 <= till1 && TokenDiff.isBlankText(tokens.getLeftText(start1)))
        start1++;
    }
    if (!bothEdges || trailReliable) {
      while (till1 >= start1 && TokenDiff.isBlankText(tokens.getLeftText(till1)))
        till1--;
    }

    int start2 = range.getStartNew();
    int till2 = range.getEndNew();

    if (!bothEdges || indentWhite) {
      while (start2 <= till2 && TokenDiff.isBlankText(tokens.getRightText(start2)))
        start2++;
    }
    if (!bothEdges || trailReliable) {
      while (till2 >= start2 && TokenDiff.isBlankText(tokens.getRightText(till2)))
        till2--;
    }

    if (start1 > till1 && start2 > till2) {
      return null; // becomes blank on both sides
    }
    // An untouched chunk is returned as the same object.
    if (start1 == range.getStartOld() && till1 == range.getEndOld() &&
        start2 == range.getStartNew() && till2 == range.getEndNew())
      return range;
    DiffChunk range2 = new DiffChunk(range.getText(), start1, till1, start2, till2);
    return range2;
  }

  /**
   * True when the text from the line start up to the token's first character passes isBlankText;
   * false when the token start lies past the column table.
   */
  private static boolean startsWithBlank(int token, TokenSequence bufferToken) {
    int i = bufferToken.getTokenStarts()[token];
    int[] columns = bufferToken.getCharColumns();
    if (i < columns.length) {
      int initial = columns[i];
      // Subtracting the column from the offset gives the offset where the token's line begins.
      String text = bufferToken.getText().substring(i - initial, i);
      return TokenDiff.isBlankText(text);
    }
    return false;
  }

  /**
   * Checks whether the rest of the line after the first character of the
   * range's last token is blank.
   * @return `true` if only inline whitespace follows up to the line break
   *         or the end of the text
   */
  private static boolean hasTrailingText(int token, int end1, TokenSequence bufferToken) {
    // For an empty range the start token is used instead of the end token.
    int i = bufferToken.getTokenStarts()[end1 < token ? token : end1];
    String buffer = bufferToken.getText();
    // A token at or past the text end, or starting with a line break, counts as ending its line.
    if (i >= buffer.length() || TokenDiff.isNewline(buffer.charAt(i)))
      return true;

    // Scanning starts after the token's first character, so the rest of a longer token is judged
    // too; in "a = b;" with last token b, the ';' makes the result false.
    for (int k = i + 1; k < buffer.length(); k++) {
      char charAt = buffer.charAt(k);
      if (TokenDiff.isNewline(charAt)) {
        return true;
      }
      if (!TokenDiff.isInlineSpace(charAt)) {
        return false;
      }
    }
    return true;
  }

  /**
   * @param out1 per-line lists receiving the segments
   * @param bufferToken token text
   * @param start1 char offset (inclusive)
   * @param till1 char offset (exclusive)
   * @param checkComments flag passed to each created segment
   */
  private static SegmentBuilder recordEdits(
      List[] out1, TokenSequence bufferToken, int start1, int till1,
      boolean checkComments) {
    // Both tables are indexed by character offset and give the line and column of each character.
    int[] lines2 = bufferToken.getCharLines();
    int[] bindents = bufferToken.getCharColumns();

    SegmentBuilder builder = new SegmentBuilder();
    // An empty range still yields one zero-width span so the chunk appears on its line.
    if (start1 >= till1) {
      int col = 0;
      int toStart = 0;
      // Inside the table the span sits at the character's own line and column.
      if (start1 < lines2.length) {
        toStart = lines2[start1];
        col = bindents[start1];
      } else if (start1 > 0) {
        char text = bufferToken.getText().charAt(start1 - 1);
        if ((text == '\r' || text == '\n') && lines2[start1 - 1] < out1.length - 1) {
          toStart = lines2[start1 - 1] + 1;
          col = 0;
        } else {
          toStart = lines2[start1 - 1];
          col = bindents[start1 - 1] + 1;
        }
      }
      HistoryLine edit = builder.addSpan(col, col, checkComments);
      out1[toStart].add(edit);
      return builder;
    }

    int toStart = -1;
    int fromStart = -1;
    int toArrayEnd = -1;
    for (int i = start1; i < till1; i++) {
      int lno = lines2[i];
      int indent = bindents[i];
      if (toStart == -1) {
        toStart = lno;
        toArrayEnd = fromStart = indent;
      }
      // On a line change the finished run is recorded before the new one starts.
      if (toStart != -1 && toStart != lno) {
        HistoryLine edit = builder.addSpan(fromStart, toArrayEnd + 1, checkComments);
        out1[toStart].add(edit);
        toStart = lno;
        fromStart = indent;
      }
      toArrayEnd = indent;
    }
    // The last run is recorded after the loop.
    if (toStart != -1) {
      HistoryLine edit = builder.addSpan(fromStart, toArrayEnd + 1, checkComments);
      out1[toStart].add(edit);
    }
    return builder;
  }

  /**
   * Adds "different" chunks for the gaps between changes that
   * [isNoiseBlock] judges too small to keep as matches.
   * @param changes ascending list of changes in tokens
   * @param max1 total count on the left side
   * @param max2 total count on the right side
   * @return changes with the filled gaps
   */
  private List fillGaps(List changes, int max1, int max2) {
    if (matchWindow == 0)
      return changes;

    List joinedChanges = new ArrayList();
    List ll = new ArrayList(); // changes handled so far, including filled gaps
    // virtualChanged starts as a copy of all chunks; its head is the current chunk and is removed
    // once that chunk is appended.
    List virtualChanged = new ArrayList(changes); // changes not handled yet

    int size = changes.size();
    for (int li = 0; li < size; li++) {
      DiffChunk range = (DiffChunk)changes.get(li);
      // The gap before the current chunk is judged with everything appended so far, fills
      // included, before it and the unhandled chunks after it.
      if (isNoiseBlock(ll, virtualChanged, max1, max2, lookahead, minMatches, matchWindow)) {
	// fill between last and current "true" change
	DiffChunk between;
	// The first gap runs from position 0 to just before the first chunk.
	if (li == 0) {
	  between = newDifference(0, range.getStartOld() - 1,
                                  0, range.getStartNew() - 1,
                                  max1, max2);
	} else {
	  // Later gaps are measured between original chunks, so a fill touches both neighbours and the
	  // following mergeAdjacent call in match can join them.
	  DiffChunk last = (DiffChunk)changes.get(li - 1);
	  between = newDifference(last.getEndOld() + 1, range.getStartOld() - 1,
                                  last.getEndNew() + 1, range.getStartNew() - 1,
                                  max1, max2);
	}
	if (between != null) {
	  joinedChanges.add(between);
	  ll.add(between);
	}
      }
      joinedChanges.add(range);
      ll.add(range);
      virtualChanged.remove(0);
      // After the last chunk the bottom gap is judged with no chunks after it; with an empty input
      // the loop never runs and no gap is filled.
      if (li == size - 1) {
        boolean bottomNoise =
	    isNoiseBlock(ll, Collections.emptyList(), max1, max2, lookahead, minMatches, matchWindow);
	if (bottomNoise) {
	  DiffChunk last = (DiffChunk)changes.get(li);
	  DiffChunk between =
	      newDifference(last.getEndOld() + 1, max1 - 1,
                            last.getEndNew() + 1, max2 - 1,
                            max1, max2);
	  if (between != null) {
	    joinedChanges.add(between);
	  }
	}
      }
    }

    return joinedChanges;
  }

  /**
   * Builds a "different" chunk for a gap, or null when a start is negative, both sides are empty,
   * or an end reaches the side's total count.
   */
  @Nullable
  private static DiffChunk newDifference(int start1, int till1,
                           int start2, int till2, int max1, int max2) {
    if (start1 < 0 || start2 < 0) {
      return null;
    }

    if (till1 < start1 && till2 < start2) {
      return null;
    }

    // Example: with max1 = 10, a bottom gap 10..9 is empty on the left and is kept only if the
    // right side is non-empty within max2.
    if (till1 >= max1 || till2 >= max2) {
      return null;
    }

    DiffChunk between =
        new DiffChunk("different", start1, till1, start2, till2);
    return between;
  }

  /**
   * Scans the half-open range [fromOffset, tillOffset) for a character that LineList.isNewlineChar
   * accepts; an empty or reversed range gives false.
   */
  private static boolean containsFlagged(int fromOffset, int tillOffset,
      TokenSequence bufferToken) {
    if (fromOffset > tillOffset)
      return false;
    String buffer = bufferToken.getText();
    for (int i = fromOffset; i < tillOffset; i++) {
      if (LineList.isNewlineChar(buffer.charAt(i)))
        return true;
    }
    return false;
  }

  private static boolean isCommentChange(
      int fromOffset, int tillOffset, boolean checkComments,
      TokenSequence bufferToken) {
    if (!checkComments)
      return false;
    return containsFlagged(fromOffset, tillOffset, bufferToken);
  }

  /**
   * Decides whether the matched gap between the preceding and following
   * changes is small while enough changed content lies around its middle.
   * @param ll changes before the gap (ascending)
   * @param virtualChanged changes after the gap (ascending)
   * @param max1 total count on the left side
   * @param max2 total count on the right side
   */
  private static boolean isNoiseBlock(List ll,
					 List virtualChanged,
					 int max1, int max2, int I,
					 int M, int moreMatchGaps) {
    // changed1 and changed11 sum changed lengths, move and move1 sum matched tokens near the gap,
    // for the left and right side.
    int changed1 = 0;
    int changed11 = 0;
    int move = 0;
    int move1 = 0;

    // till101 is the gap's first plus last left position, twice its middle; a missing neighbour
    // uses 0 or max1 - 1.
    int till101 = (ll.size() > 0 ? ((DiffChunk)ll.get(ll.size() - 1)).getEndOld() + 1
                                 : 0)
                + (virtualChanged.size() > 0
                        ? ((DiffChunk)virtualChanged.get(0)).getStartOld() - 1
                        : max1 - 1);
    int till201 = (ll.size() > 0 ? ((DiffChunk)ll.get(ll.size() - 1)).getEndNew() + 1
                                 : 0)
                 + (virtualChanged.size() > 0
                        ? ((DiffChunk)virtualChanged.get(0)).getStartNew() - 1
                        : max2 - 1);
    // The neighbourhood spans floor(middle) - moreMatchGaps to ceil(middle) + moreMatchGaps.
    int till1 = till101 / 2 - moreMatchGaps;
    int till2 = (till101 % 2 == 0
                    ? till101 / 2
                    : till101 / 2 + 1) + moreMatchGaps;
    int till11 = till201 / 2 - moreMatchGaps;
    int till21 = (till201 % 2 == 0
                    ? till201 / 2
                    : till201 / 2 + 1) + moreMatchGaps;

    {
    // Walks back from the chunk before the gap, adding matched stretches between chunks clipped to
    // the neighbourhood start and the lengths of chunks that still reach into it.
    for (int i1 = ll.size() - 1; i1 >= 0; i1--) {
      DiffChunk range = (DiffChunk)ll.get(i1);
      if (i1 < ll.size() - 1) {
        DiffChunk prepRange = (DiffChunk)ll.get(i1 + 1);
        move += prepRange.getStartOld() - Math.max(range.getEndOld() + 1, till1);
        move1 += prepRange.getStartNew() - Math.max(range.getEndNew() + 1, till11);
      }
      // A chunk ending before the neighbourhood on either side ends the walk without being
      // counted.
      if (range.getEndOld() < till1 || range.getEndNew() < till11)
        break;
      changed1 += range.getOldLength();
      changed11 += range.getNewLength();
      // A counted chunk that starts at or before the neighbourhood start is the last one taken.
      if (range.getStartOld() <= till1 || range.getStartNew() <= till11)
        break;
    }
    // The gap itself is added next; with no chunks at all the whole side counts as matched.
    if (ll.isEmpty()) {
      if (virtualChanged.isEmpty()) { // no changes on either side of the gap
        move += max1;
        move1 += max2;
      } else { // gap from the top to virtualChanged[0]
	DiffChunk range = (DiffChunk)virtualChanged.get(0);
	// A top gap counts only if the first chunk is non-empty on both sides; a pure insertion or
	// deletion leaves it out.
	if (range.getOldLength() > 0 && range.getNewLength() > 0) {
	  move += range.getStartOld() - 1 + 1;
	  move1 += range.getStartNew() - 1 + 1;
	}
      }
    } else if (virtualChanged.isEmpty()) { // gap from the last of ll to the bottom
      DiffChunk range = (DiffChunk)ll.get(ll.size() - 1);
      // The bottom gap likewise counts only after a chunk that is non-empty on both sides.
      if (range.getOldLength() > 0 && range.getNewLength() > 0) {
	move += max1 - range.getEndOld() - 1;
	move1 += max2 - range.getEndNew() - 1;
      }
    } else { // regular
      DiffChunk range = (DiffChunk)ll.get(ll.size() - 1);
      DiffChunk prepRange1 = (DiffChunk)virtualChanged.get(0);
      // Matched tokens strictly between the two chunks: next start minus previous end minus one.
      move += prepRange1.getStartOld() - 1 - range.getEndOld() - 1 + 1;
      move1 += prepRange1.getStartNew() - 1 - range.getEndNew() - 1 + 1;
    }
    }

    {
    // Walks forward from the chunk after the gap with mirrored rules, clipping stretches to the
    // neighbourhood end.
    for (int i1 = 0; i1 < virtualChanged.size(); i1++) {
      DiffChunk range = (DiffChunk)virtualChanged.get(i1);
      if (i1 > 0) {
        DiffChunk prepRange = (DiffChunk)virtualChanged.get(i1 - 1);
        move += Math.min(range.getStartOld() - 1, till2) - prepRange.getEndOld();
        move1 += Math.min(range.getStartNew() - 1, till21) - prepRange.getEndNew();
      }
      if (range.getStartOld() > till2 || range.getStartNew() > till21)
        break;
      changed1 += range.getOldLength();
      changed11 += range.getNewLength();
      if (range.getEndOld() >= till2 || range.getEndNew() >= till21)
        break;
    }
    }

    Assertions.check(move >= 0 && move1 >= 0);
    // With no matched tokens counted on either side there is nothing to fill.
    if (move == 0 && move1 == 0)
      return false;
    // Example: previous chunk 5..9, next 12..15, moreMatchGaps 2, I 3, M 6, same numbers on the
    // right: neighbourhood 8..13, move 2, changed 5 + 4 = 9, so 2 < 3 and 9 > 6 give true.
    return move < I && changed1 > M ||
           move1 < I && changed11 > M;
  }

  /** Creates an array of empty lists, one per line. */
  @NotNull
  private static List[] newListArray(int size) {
    // Each slot gets its own list so spans of different lines never share one.
    ArrayList[] result = new ArrayList[size];
    for (int i = 0; i < result.length; i++) {
      result[i] = new ArrayList();
    }

    return result;
  }

  /**
   * Returns the single known ending kind of the lines, MIXED as soon as two known kinds differ, or
   * UNKNOWN if none is known.
   */
  private static LineEnding detectKind(List ss) {
    LineEnding result = LineEnding.UNKNOWN;
    for (String s : (List<String>)ss) {
      LineEnding eol = LineEndingDetector.detect(s);
      if (eol == LineEnding.UNKNOWN)
        continue;
      if (result != LineEnding.UNKNOWN &&
          result != eol)
        return LineEnding.MIXED;
      result = eol;
    }
    return result;
  }
}

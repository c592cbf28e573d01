package norterex;

/**
 * How a line of a comparison was matched with a line of the other side.
 */
public enum MatchKind {
	ChangeModified,
	MatchCreation,
	MatchInPlace,
	MatchSimilarity
}

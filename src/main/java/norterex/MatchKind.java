package norterex;

/**
 * How a line of a comparison was matched with a line of the other side.
 */
public class MatchKind {

	public static class ChangeModified {
	}

	public static class MatchCreation {
	}

	public static class MatchInPlace {
	}

	public static class MatchSimilarity {
	}
}

package norterex;

/**
 * GMDOC MatchKind.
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

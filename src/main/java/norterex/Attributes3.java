package norterex;

/**
 * An attributes, as used by HierarchicalRules, RepositoryCache2 and WorkingTreeScanner.
 */
public class Attributes3 {
}

package norterex;

/**
 * Two checks applied to the repository value of graph nodes, used by {@link NodeFilterRule}.
 */
public interface NodeFilter {

    /**
     * Used for the related-pair and highlighted-ref checks in NodeFilterRule.
     */
    boolean isPrimaryAllowed(final LogGraphOptions logGraphOptions);

    /**
     * Used for the same-branch-pair and head-ref checks in NodeFilterRule.
     */
    boolean isSecondaryAllowed(final LogGraphOptions logGraphOptions);

}

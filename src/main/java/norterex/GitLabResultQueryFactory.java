package norterex;

/**
 * GMDOC GitLabResultQueryFactory.
 */
public class GitLabResultQueryFactory {
}

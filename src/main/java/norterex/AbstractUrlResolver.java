package norterex;

/**
 * Base class of abstract url resolvers; extended by BitbucketUrlResolver.
 */
public abstract class AbstractUrlResolver {
}

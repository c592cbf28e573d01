package norterex;

/**
 * Service provider.
 */
public class ServiceProvider extends IssueContext {
}

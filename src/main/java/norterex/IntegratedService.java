package norterex;

/**
 * A service of a hosting provider that the application integrates, such as pull requests.
 */
public interface IntegratedService {
}

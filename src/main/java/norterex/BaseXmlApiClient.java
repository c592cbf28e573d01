package norterex;

/**
 * Base class of base xml api clients; extended by AssemblaProvider and BeanstalkProvider.
 */
public abstract class BaseXmlApiClient {
}

package norterex;

/**
 * Base class of abstract hosting services; extended by AssemblaProvider, AssemblaType, BeanstalkProvider and others.
 */
public abstract class AbstractHostingService {
}

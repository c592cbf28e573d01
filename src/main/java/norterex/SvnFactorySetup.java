package norterex;

/**
 * Svn factory setup.
 */
public class SvnFactorySetup {
}

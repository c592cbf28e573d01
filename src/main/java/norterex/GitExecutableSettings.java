package norterex;

/**
 * Settings of the Git executable in use.
 */
public class GitExecutableSettings {
}

package norterex;

/**
 * Svn repository credential.
 */
public interface SvnRepositoryCredential {
}

package norterex;

/**
 * Clones Mercurial repositories.
 */
public class HgRepositoryCloner {
}

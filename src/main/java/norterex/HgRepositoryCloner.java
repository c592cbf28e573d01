package norterex;

/**
 * GMDOC HgRepositoryCloner.
 */
public class HgRepositoryCloner {
}

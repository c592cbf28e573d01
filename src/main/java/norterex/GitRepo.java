package norterex;

/**
 * GMDOC GitRepo.
 */
public class GitRepo {
}

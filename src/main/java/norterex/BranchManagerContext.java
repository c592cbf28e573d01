package norterex;

/**
 * A branch manager context, as passed to BranchManagerPresenter.
 */
public interface BranchManagerContext {
}

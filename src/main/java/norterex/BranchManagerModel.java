package norterex;

/**
 * A branch manager model, as used by BranchManagerPresenter.
 */
public class BranchManagerModel {
}

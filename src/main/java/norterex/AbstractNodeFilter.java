package norterex;

/**
 * Base class of abstract node filters; extended by AbstractCopyAction and AbstractLabelPresenter.
 */
public abstract class AbstractNodeFilter {
}

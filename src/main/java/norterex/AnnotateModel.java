package norterex;

/**
 * An annotate model, as used by AnnotatePanel, AnnotateView, CommitGraph2 and others.
 */
public class AnnotateModel {
}

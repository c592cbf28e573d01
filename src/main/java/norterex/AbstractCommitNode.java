package norterex;

/**
 * Base class of abstract commit nodes; extended by AbbreviatingLabelPainter, AuthorCellText, AuthorColumn and others.
 */
public abstract class AbstractCommitNode {
}

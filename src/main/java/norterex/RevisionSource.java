/*
 * Supplies the LogRootSettings that MergeDialog passes to its log view superclass.
 */
package norterex;

public interface RevisionSource {

    LogRootSettings getRevisionSource();
}

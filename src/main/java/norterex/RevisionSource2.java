/*
 * A DeltaEditor that also exposes base and target commits and a list of children.
 */
package norterex;

import java.util.List;

public interface RevisionSource2 extends DeltaEditor {
    void setFilter(ChangeSource changes);

    CommitHash getBase();

    CommitHash getTarget();

    List getChildren();
}

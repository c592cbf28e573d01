/*
 * UI action that, when run, passes its fixed commitFlag to the owning RevertDialog, which records
 * the choice and closes.
 */
package norterex;

class CommitOptionCheckBox extends UiAction {
    final RevertDialog owner;
    private final boolean commitFlag;

    CommitOptionCheckBox(RevertDialog owner, String name, final boolean commitFlag) {
        this.owner = owner;
        this.commitFlag = commitFlag;
        setName(name);
    }

    @Override
    protected void executeAction() {
     owner.setCommitAfterRevert(commitFlag);
    }
}

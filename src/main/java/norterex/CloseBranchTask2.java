/*
 * Runs once the close-branch confirmation is accepted, handing a CloseHeadOperation for the chosen
 * head revision to the command host under the output title "Close Branch".
 */
package norterex;

final class CloseBranchTask2 extends ConfirmOrDeclineAction {
    final CommandHost operations;
    final RepositoryRoot repository;
    final TextSource2 head;

    CloseBranchTask2(CommandHost operations, RepositoryRoot repository, TextSource2 head) {
        this.operations = operations;
        this.repository = repository;
        this.head = head;
    }

    @Override
    protected void onConfirmed() {
        this.operations.execute(new CloseHeadOperation(this.repository, this.head), new BaseOutputSource("Close Branch"));
    }
}

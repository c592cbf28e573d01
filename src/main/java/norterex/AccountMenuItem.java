/*
 * Menu entry for one stored account. When run, it passes its operations and configuration,
 * together with the builder's providers, context, listener, callback and dialog parent, to
 * AccountMenuFactory.runAccountAction.
 */
package norterex;

class AccountMenuItem extends UiAction {
    final RevisionOperations operations;
    final Configuration account;
    final AccountMenuBuilder owner;

    AccountMenuItem(AccountMenuBuilder builder, String label, RevisionOperations revision, Configuration configuration) {
        super(label);
        this.operations = revision;
        this.account = configuration;
        this.owner = builder;
    }

    @Override
    protected void executeAction() {
        AccountMenuFactory.runAccountAction(this.operations, this.account, this.owner.providers, this.owner.context, this.owner.listener, this.owner.callback, this.owner.parent);
    }
}

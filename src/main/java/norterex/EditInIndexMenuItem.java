/*
 * Menu entry that runs its EditInIndexAction, passing the stored action context cast to RepoView
 * as the view. The context given at construction must therefore be a RepoView, or executeAction
 * throws ClassCastException.
 */
package norterex;

final class EditInIndexMenuItem extends UiAction {

    final EditInIndexAction action;
    final ActionContext context;

    EditInIndexMenuItem(String name, EditInIndexAction editAction, ActionContext actionContext) {
        super(name);
        action = editAction;
        context = actionContext;
    }

    @Override
    protected void executeAction() {
        action.execute((RepoView) context);
    }
}

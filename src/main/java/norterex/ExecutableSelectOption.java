/*
 * Opens the executable preference page over the stored dialog parent whenever an option is chosen;
 * the option value itself is ignored.
 */
package norterex;

class ExecutableSelectOption
        implements OptionHandler {

    final DialogParent parent;
    final MainController owner;

    ExecutableSelectOption(MainController owner, DialogParent parent) {
        this.owner = owner;
        this.parent = parent;
    }

    @Override
    public void handleOption(int option) {
        owner.context.getActionHandler().execute(PreferenceCategory.EXECUTABLE, parent);
    }
}

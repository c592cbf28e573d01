package norterex;

/**
 * Hands a confirmed accelerators dialog back to the customize action that opened it, so the
 * action can apply the changed keys.
 */
final class ForwardingAction implements OptionHandler {
    private final CustomizeActionBase action;

    ForwardingAction(CustomizeActionBase action) {
        this.action = action;
    }

    @Override
    public void handleOption(int option) {
        // 2 is the option the dialog closes with on OK; a cancelled dialog changes nothing.
        if (option == 2) {
            action.performCustomize();
        }
    }
}

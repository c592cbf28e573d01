/*
 * Action with a display name that, when run, copies its target string to the clipboard through the
 * owner panel's display.
 */
package norterex;

public class OpenTargetTask extends UiAction {

    private final String target;
    final RichContentPanel owner;

    public OpenTargetTask(RichContentPanel owner, String name, String target) {
        super();
        this.owner = owner;
        setName(name);
        this.target = target;
    }

    @Override
    protected void executeAction() {
        DpiUtil.copyToClipboard(target, owner.contentComposite.getDisplay());
    }

}

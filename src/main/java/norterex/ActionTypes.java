package norterex;

public interface ActionTypes {
    /**
     * This is one shared instance, created when the interface is initialized.
     */
    DefaultActionType DEFAULT = new DefaultActionType();

    String label();
}

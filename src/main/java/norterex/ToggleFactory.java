package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates toggles for actions.
 */
public interface ToggleFactory {
    /**
     * Creates an on/off state.
     *
     * @param mode Repository or null
     * @return State
     */
    @NotNull
    public OnOffState createToggle(@Nullable RepositoryRoot mode);

    /**
     * Returns the change status.
     *
     * @return the change status
     */
    @NotNull
    public ChangeStatus2 getChangeStatus();
}

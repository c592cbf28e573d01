package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Narrows getSettings to a non-null CommandHost.
 */
public interface MercurialViewContext extends CommandContext2 {
    @Override
    @NotNull
    CommandHost getSettings();
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the date format the user chose, for showing dates in views.
 */
public interface DateFormatSource {
    @NotNull
    DateFormatter getFormatter();

    /**
     * The date, time and date-time formats the user chose.
     */
    @NotNull
    DateFormats2 getOptions();
}

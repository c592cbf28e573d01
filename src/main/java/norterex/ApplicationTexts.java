package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An application texts, as used by HighMemoryNotification.
 */
public class ApplicationTexts {

    /**
     * Appends how the memory limit is raised: by the -Xmx option in the norterex.vmoptions file,
     * which the launcher reads. With the flag set the hint starts with a capital letter, so it can
     * open a sentence.
     */
    public static void appendMemoryHint(boolean capitalize, @NotNull StringBuilder text) {
        text.append(capitalize ? "Increase" : "increase");
        text.append(" the memory limit with the -Xmx option in the norterex.vmoptions file");
    }
}

/*
 * Fixed set of issue resolutions with tracker IDs; the ID for FIXED comes from a setting, the rest
 * are constants.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class JiraResolution {
    /**
     * Must come before FIXED in the file: static fields initialize in textual order, so FIXED
     * would otherwise get null.
     */
    private static final String FIX_RESOLUTION_ID = new @QPropDescS(
            key = "jira.fixResolutionId",
            def = "1",
            desc = "When NorteRex will resolve a JIRA issue (usually on *Push*), it has to know the /Fix/ resolution ID. By default, JIRA is using '1' here. In case you have custom resolutions you can use this system property to adjust the ID."
    ) FixResolutionIdProp().getValue();
    public static final JiraResolution FIXED = new JiraResolution("fixed", FIX_RESOLUTION_ID);
    public static final JiraResolution WONT_FIX = new JiraResolution("wont-fix", "2");
    public static final JiraResolution INCOMPLETE = new JiraResolution("incomplete", "3");
    public static final JiraResolution DUPLICATE = new JiraResolution("duplicate", "4");
    public static final JiraResolution CANNOT_REPRODUCE = new JiraResolution("cannot-reproduce", "5");
    /**
     * No ID, marking a resolution that matches none of the known ones.
     */
    public static final JiraResolution UNKNOWN = new JiraResolution("unknown", null);
    public static final List ALL;
    private final String label;
    private final String id;

    public JiraResolution(String label, String id) {
        this.label = label;
        this.id = id;
    }

    static {
        // Order fixes iteration order for users of ALL; the list is read-only.
        ALL = Collections.unmodifiableList(Arrays.asList(new JiraResolution[]{FIXED, WONT_FIX, INCOMPLETE, DUPLICATE, CANNOT_REPRODUCE, UNKNOWN}));
    }

    @Override
    public String toString() {
        return this.label;
    }

    public String getId() {
        return this.id;
    }
}

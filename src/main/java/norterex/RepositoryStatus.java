/*
 * Fixed set of five repository status values. The private constructor allows no other instances,
 * so values can be compared by identity. toString returns the label given at creation.
 */
package norterex;

public final class RepositoryStatus {
    public static final RepositoryStatus VALID = new RepositoryStatus("valid");

    public static final RepositoryStatus BARE = new RepositoryStatus("bare");

    public static final RepositoryStatus PRESENT_BUT_DEFECT = new RepositoryStatus("present but defect");

    public static final RepositoryStatus MISSING = new RepositoryStatus("missing");

    public static final RepositoryStatus FOREIGN = new RepositoryStatus("foreign");

    private final String label;

    private RepositoryStatus(String paramString) {
        this.label = paramString;
    }

    @Override
    public String toString() {
        return this.label;
    }
}

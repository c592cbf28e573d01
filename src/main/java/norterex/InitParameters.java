/*
 * Immutable set of five processing switches plus an attributes threshold, used when a repository
 * is initialized, with value equality over all six fields. The five-argument constructor copies
 * the threshold from DEFAULT, and isDefault looks at the switches only.
 */
package norterex;

public class InitParameters {

    /**
     * All switches are off and the threshold is 32. It is built through the six-argument
     * constructor, which does not read DEFAULT, so its initialization does not refer to itself.
     */
    public static final InitParameters DEFAULT = new InitParameters(
            false,
            false,
            false,
            false,
            false,
            32
    );

    private final boolean processExternals;
    private final boolean processIgnores;
    private final boolean processEols;
    private final boolean processTags;
    private final boolean processOtherProperties;
    private final int gitSvnAttributesThreshold;

    public InitParameters(boolean processExternals, boolean processIgnores, boolean processEols, boolean processTags, boolean processOtherProperties){
        // Takes DEFAULT's threshold of 32, so new InitParameters(false, false, false, false,
        // false) equals DEFAULT.
        this(processExternals, processIgnores, processEols, processTags, processOtherProperties , DEFAULT.getGitSvnAttributesThreshold());
    }

    public InitParameters(boolean processExternals, boolean processIgnores, boolean processEols, boolean processTags, boolean processOtherProperties, int gitSvnAttributesThreshold) {
        this.processExternals = processExternals;
        this.processIgnores = processIgnores;
        this.processEols = processEols;
        this.processTags = processTags;
        this.processOtherProperties = processOtherProperties;
        this.gitSvnAttributesThreshold = gitSvnAttributesThreshold;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            InitParameters that = (InitParameters) o;
            // Every field must match, the threshold included. hashCode folds in the same six
            // fields, so equal instances hash equally.
            if (this.processEols != that.processEols) {
                return false;
            } else if (this.processExternals != that.processExternals) {
                return false;
            } else if (this.processIgnores != that.processIgnores) {
                return false;
            } else if (this.processTags != that.processTags) {
                return false;
            } else if (this.processOtherProperties != that.processOtherProperties) {
                return false;
            } else if (this.gitSvnAttributesThreshold != that.gitSvnAttributesThreshold){
                return false;
            }else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Folds each switch as 0 or 1 in the order externals, ignores, eols, tags and other
     * properties, then adds the threshold. DEFAULT hashes to 32. With only processExternals set
     * and a threshold of 32, the result is 923521 * 31 + 32 = 28629183.
     */
    public int hashCode() {
        int result = this.processExternals ? 1 : 0;
        result = 31 * result + (this.processIgnores ? 1 : 0);
        result = 31 * result + (this.processEols ? 1 : 0);
        result = 31 * result + (this.processTags ? 1 : 0);
        result = 31 * result + (this.processOtherProperties ? 1 : 0);
        result = 31 * result + this.gitSvnAttributesThreshold;
        return result;
    }

    public String toString() {
        return "[init parameters: processExternals=" + this.processExternals + "; processIgnores=" +
                this.processIgnores + "; processEols=" + this.processEols + "; processTags=" + this.processTags +
                ";processOtherProperties=" + this.processOtherProperties +
                ";gitSvnAttributesThreshold=" + this.gitSvnAttributesThreshold+"]";
    }

    public boolean isProcessExternals() {
        return this.processExternals;
    }

    public boolean isProcessIgnores() {
        return this.processIgnores;
    }

    public boolean isProcessEols() {
        return this.processEols;
    }

    public boolean isProcessTags() {
        return this.processTags;
    }

    public boolean isProcessOtherProperties() {
        return this.processOtherProperties;
    }

    public int getGitSvnAttributesThreshold(){
        return this.gitSvnAttributesThreshold;
    }

    /**
     * Ignores the threshold. An instance with all switches off and a threshold of 10 counts as
     * default here, yet it is not equal to DEFAULT.
     */
    public boolean isDefault() {
        return !this.isProcessEols() && !this.isProcessExternals() && !this.isProcessIgnores() &&
                !this.isProcessTags() && !this.isProcessOtherProperties();
    }
}

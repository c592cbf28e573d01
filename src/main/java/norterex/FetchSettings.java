/*
 * Mutable set of options that steer a fetch, which the constructor fills with defaults through
 * resetDefaults. loadFrom reads the options from one JGit Config section and subsection, and
 * saveTo writes them back under the same keys, so an object can be restored by loading the
 * location it was saved to. copy yields a duplicate whose setters do not affect this instance.
 * Revision fields use -1 to mean not set.
 */
package norterex;

import lombok.SneakyThrows;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jgit.lib.Config;
import org.jetbrains.annotations.Nullable;

public class FetchSettings {
    private boolean glueFeature;
    private boolean sendCopyFroms;
    /**
     * -1 means no target revision; saveTo omits the key in that case and loadFrom falls back to
     * -1, so the unset state survives a save and load.
     */
    private long targetRevision;
    /**
     * Starts at 0 from resetDefaults but loads as -1 when the key is missing, and like
     * targetRevision is only written when it is not -1.
     */
    private long targetMinimalRevision;
    private boolean useLastModifiedRevision;
    private boolean gitSvnCompatibleParentSearching;
    private boolean skipUuidCheck;
    private boolean createEmptyDirectories;
    /**
     * Raw collection holding CommitHash values; null means none are set and nothing is written for
     * it.
     */
    private Collection substituteMergeParents;
    private long substituteRevision;
    private GitRef localBranchToCheckout;
    private BranchBinding branchBindingToCheckout;
    private boolean optimizeMinimalRevisionFetch;

    public FetchSettings() {
        resetDefaults();
    }

    public void setLocalBranchToCheckout(GitRef localBranchToCheckout) {
        this.localBranchToCheckout = localBranchToCheckout;
    }

    public void setBranchBindingToCheckout(BranchBinding branchBindingToCheckout) {
        this.branchBindingToCheckout = branchBindingToCheckout;
    }

    public void setGlueFeature(boolean glueFeature) {
        this.glueFeature = glueFeature;
    }

    public void setSendCopyFroms(boolean sendCopyFroms) {
        this.sendCopyFroms = sendCopyFroms;
    }

    public void setTargetRevision(long targetRevision) {
        this.targetRevision = targetRevision;
    }

    public void setTargetMinimalRevision(long targetMinimalRevision) {
        this.targetMinimalRevision = targetMinimalRevision;
    }

    public void setUseLastModifiedRevision(boolean useLastModifiedRevision) {
        this.useLastModifiedRevision = useLastModifiedRevision;
    }

    public void setSubstituteRevision(long substituteRevision) {
        this.substituteRevision = substituteRevision;
    }

    public void setGitSvnCompatibleParentSearching(boolean gitSvnCompatibleParentSearching) {
        this.gitSvnCompatibleParentSearching = gitSvnCompatibleParentSearching;
    }

    public void setSkipUuidCheck(boolean skipUuidCheck) {
        this.skipUuidCheck = skipUuidCheck;
    }

    public void setCreateEmptyDirectories(boolean createEmptyDirectories) {
        this.createEmptyDirectories = createEmptyDirectories;
    }

    /**
     * Stores the caller's collection itself, so later changes the caller makes to it show through
     * here; copy is what gives a separate list.
     */
    public void setSubstituteMergeParents(Collection substituteMergeParents) {
        this.substituteMergeParents = substituteMergeParents;
    }

    public void setOptimizeMinimalRevisionFetch(boolean optimizeMinimalRevisionFetch) {
        this.optimizeMinimalRevisionFetch = optimizeMinimalRevisionFetch;
    }

    @Nullable
    public GitRef getLocalBranchToCheckout() {
        return this.localBranchToCheckout;
    }

    @Nullable
    public BranchBinding getBranchBindingToCheckout() {
        return this.branchBindingToCheckout;
    }

    public boolean isGlueFeature() {
        return this.glueFeature;
    }

    public long getTargetRevision() {
        return this.targetRevision;
    }

    public Collection getSubstituteMergeParents() {
        return this.substituteMergeParents;
    }

    public boolean isSendCopyFroms() {
        return this.sendCopyFroms;
    }

    public long getTargetMinimalRevision() {
        return this.targetMinimalRevision;
    }

    public boolean isUseLastModifiedRevision() {
        return this.useLastModifiedRevision;
    }

    public long getSubstituteRevision() {
        return this.substituteRevision;
    }

    public boolean isGitSvnCompatibleParentSearching() {
        return this.gitSvnCompatibleParentSearching;
    }

    public boolean isSkipUuidCheck() {
        return this.skipUuidCheck;
    }

    public boolean isOptimizeMinimalRevisionFetch() {
        return this.optimizeMinimalRevisionFetch;
    }

    @SneakyThrows
    public void loadFrom(Config config, String section, @Nullable String subSection) {
        try {
            this.localBranchToCheckout = GitRef.forFullName(config.getString(section, subSection, "localBranchToCheckout"));
            this.branchBindingToCheckout = BranchBinding.parse(config.getString(section, subSection, "branchBindingToCheckout"));
            // Missing keys get these defaults, which differ from resetDefaults: glueFeature,
            // sendCopyFroms, gitSvnCompatibleParentSearching and createEmptyDirectories load as
            // false and targetMinimalRevision as -1, although a new object starts with true or 0.
            this.glueFeature = config.getBoolean(section, subSection, "glueFeature", false);
            this.sendCopyFroms = config.getBoolean(section, subSection, "sendCopyFroms", false);
            this.targetRevision = config.getLong(section, subSection, "targetRevision", -1L);
            this.targetMinimalRevision = config.getLong(section, subSection, "targetMinimalRevision", -1L);
            this.useLastModifiedRevision = config.getBoolean(section, subSection, "useLastModifiedRevision", true);
            this.gitSvnCompatibleParentSearching = config.getBoolean(section, subSection, "gitSvnCompatibleParentSearching", false);
            this.skipUuidCheck = config.getBoolean(section, subSection, "skipUuidCheck", false);
            this.createEmptyDirectories = config.getBoolean(section, subSection, "createEmptyDirectories", false);
            String mergeParents = config.getString(section, subSection, "substituteMergeParents");
            // A missing key leaves the current collection in place rather than resetting it to
            // null.
            if (mergeParents != null) {
                // Drops the trailing ';' that saveTo writes before splitting, so "a;b;" yields
                // "a;b". An empty value yields an empty list.
                String[] mergeParentList = mergeParents.isEmpty() ? new String[0] : mergeParents.substring(0, mergeParents.length() - 1).split(";");
                // A fresh list replaces any earlier collection, so hashes from a previous load are
                // not merged in.
                this.substituteMergeParents = new ArrayList();

                for (String partId : mergeParentList) {
                    // Each piece goes through CommitHash.fromString; one that fails aborts the
                    // load through the catch below with this list only partly filled.
                    this.substituteMergeParents.add(CommitHash.fromString(partId));
                }
            }

            this.substituteRevision = config.getLong(section, subSection, "substituteRevision", -1L);
            this.optimizeMinimalRevisionFetch = config.getBoolean(section, subSection, "optimizeMinimalRevisionFetch", false);
        } catch (Exception e) {
            throw new CommitParseException(e);
        }
    }

    public void saveTo(Config config, String section, @Nullable String subSection) {
        // A null branch or binding is passed to setString as null rather than skipped like the -1
        // revisions below.
        config.setString(section, subSection, "localBranchToCheckout", this.localBranchToCheckout == null ? null : this.localBranchToCheckout.getName());
        config.setString(section, subSection, "branchBindingToCheckout", this.branchBindingToCheckout == null ? null : this.branchBindingToCheckout.toString());
        config.setBoolean(section, subSection, "glueFeature", this.glueFeature);
        config.setBoolean(section, subSection, "sendCopyFroms", this.sendCopyFroms);
        if (this.targetRevision != -1L) {
            config.setLong(section, subSection, "targetRevision", this.targetRevision);
        }

        if (this.targetMinimalRevision != -1L) {
            config.setLong(section, subSection, "targetMinimalRevision", this.targetMinimalRevision);
        }

        config.setBoolean(section, subSection, "useLastModifiedRevision", this.useLastModifiedRevision);
        config.setBoolean(section, subSection, "gitSvnCompatibleParentSearching", this.gitSvnCompatibleParentSearching);
        config.setBoolean(section, subSection, "skipUuidCheck", this.skipUuidCheck);
        config.setBoolean(section, subSection, "createEmptyDirectories", this.createEmptyDirectories);
        // A null collection writes nothing, so a value already stored under this key stays in the
        // config; an empty collection writes "", which loadFrom reads back as an empty list.
        if (this.substituteMergeParents != null) {
            StringBuilder parentList = new StringBuilder();

            for (CommitHash parent : (Collection<CommitHash>) this.substituteMergeParents) {
                // Each hash is written through its toString and followed by ';', so hashes h1 and
                // h2 give "h1;h2;", the form loadFrom strips and splits; toString must produce
                // text that CommitHash.fromString accepts.
                parentList.append(parent).append(';');
            }

            config.setString(section, subSection, "substituteMergeParents", parentList.toString());
        }

        if (this.substituteRevision != -1L) {
            config.setLong(section, subSection, "substituteRevision", this.substituteRevision);
        }

        config.setBoolean(section, subSection, "optimizeMinimalRevisionFetch", this.optimizeMinimalRevisionFetch);
    }

    public FetchSettings copy() {
        FetchSettings copy = new FetchSettings();
        copy.localBranchToCheckout = this.localBranchToCheckout;
        copy.branchBindingToCheckout = this.branchBindingToCheckout;
        copy.glueFeature = this.glueFeature;
        copy.sendCopyFroms = this.sendCopyFroms;
        copy.targetRevision = this.targetRevision;
        copy.targetMinimalRevision = this.targetMinimalRevision;
        copy.useLastModifiedRevision = this.useLastModifiedRevision;
        copy.gitSvnCompatibleParentSearching = this.gitSvnCompatibleParentSearching;
        copy.skipUuidCheck = this.skipUuidCheck;
        copy.createEmptyDirectories = this.createEmptyDirectories;
        if (this.substituteMergeParents == null) {
            copy.substituteMergeParents = null;
        } else {
            // Only the list is new; the CommitHash elements, the GitRef and the BranchBinding are
            // the same objects this instance holds.
            copy.substituteMergeParents = new ArrayList();
            copy.substituteMergeParents.addAll(this.substituteMergeParents);
        }

        copy.substituteRevision = this.substituteRevision;
        copy.optimizeMinimalRevisionFetch = this.optimizeMinimalRevisionFetch;
        return copy;
    }

    /**
     * substituteMergeParents is not touched here, so a new object has it null until it is set or
     * loaded.
     */
    private void resetDefaults() {
        this.localBranchToCheckout = GitRef.MASTER;
        this.branchBindingToCheckout = null;
        this.targetRevision = -1L;
        this.targetMinimalRevision = 0L;
        this.gitSvnCompatibleParentSearching = true;
        this.glueFeature = true;
        this.sendCopyFroms = true;
        this.substituteRevision = -1L;
        this.skipUuidCheck = false;
        this.createEmptyDirectories = true;
        this.useLastModifiedRevision = true;
        this.optimizeMinimalRevisionFetch = false;
    }
}

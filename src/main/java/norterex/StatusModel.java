/*
 * Records the working tree and index status of one repository under its ModelKey: file states,
 * three modification counters, submodule entries by path, conflict and completeness flags, and two
 * stamps. empty builds the starting value with zero counters, empty collections, Stamp.ZERO stamps
 * and null repo, index model and submodule status. Collections are handed out only as unmodifiable
 * views. describe and summarize turn a model into text for logging, and the constructor logs every
 * new model at debug level.
 */
package norterex;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable snapshot of the working tree status of a repository.
 */
public class StatusModel {
    private static final Logger2 log = LoggerFactory.getLogger("norterex.log.model");

    /**
     * Accepts null; the det part shows the completeness flag.
     */
    public static @NotNull String describe(@Nullable StatusModel model){
        return model == null
                ? "<null>"
                : "(wmod=" + model.wtModCount + ",imod=" + model.indexModCount + ",det=" + model.complete + ")"
                    + Debug.describe(model);
    }

    public static StatusModel empty(@NotNull ModelKey key){
        return new StatusModel(null, key, null, Collections.emptyList(), 0, 0, 0
            , Stamp.ZERO, Collections.emptyMap(), false, false, Stamp.ZERO, null);
    }

    /**
     * True when any one of the three counters is positive, e.g. counts 0, 0 and 2 give true.
     */
    public static boolean hasModifications(@NotNull StatusModel model){
        return model.wtModCount > 0
            || model.indexModCount > 0
            || model.inSubmoduleModCount > 0;
    }

    /**
     * Sizes come from the file collection and the submodule key set, so an empty model reads 0
     * files and 0 submodules.
     */
    public static String summarize(@NotNull StatusModel sample) {
        StringBuilder b = new StringBuilder();
        b.append(sample.getFiles().size())
                .append(" files, ")
                .append(sample.submodules.keySet().size())
                .append(" submodules, ")
                .append(sample.wtModCount)
                .append(" WT modifications, ")
                .append(sample.indexModCount)
                .append(" Index modifications, ")
                .append(sample.inSubmoduleModCount)
                .append(" In-Submodule modifications");
        if (sample.isConflicted()) {
            b.append(", ")
                    .append(sample.inSubmoduleModCount)
                    .append(" conflicts");
        }
        return b.toString();
    }

    private final WtIndexMode repo;

    private final ModelKey key;

    private final RepositoryModel indexModel;

    /**
     * File states of this model.
     */
    private final Collection files;

    private final int wtModCount;
    private final int indexModCount;
    private final int inSubmoduleModCount;

    private final Stamp state;

    /**
     * Submodule entries keyed by their path.
     */
    private final Map/*<UnixPath,NodeFlagPair>*/ submodules;

    private final boolean conflicted;
    private final boolean complete;

    private final Stamp unmergedState;

    private final IndexSnapshot submoduleStatus;

    StatusModel(
            @Nullable WtIndexMode repo
            , @NotNull ModelKey key
            , @Nullable RepositoryModel indexModel
            , @NotNull Collection files, int wtModCount,
            int indexModCount, int inSubmoduleModCount
            , @NotNull Stamp state
            , @NotNull Map submodules
            , boolean conflicted
            , boolean complete
            , @NotNull Stamp unmergedState
            , @Nullable IndexSnapshot submoduleStatus) {
        this.repo = repo;
        this.key = key;
        this.state = state;
        this.indexModel = indexModel;
        this.files = files;
        this.wtModCount = wtModCount;
        this.indexModCount = indexModCount;
        this.inSubmoduleModCount = inSubmoduleModCount;
        this.submodules = submodules;
        this.conflicted = conflicted;
        this.complete = complete;
        this.unmergedState = unmergedState;
        this.submoduleStatus = submoduleStatus;
        // Runs after every field is assigned, so describe and summarize called from the lambda
        // read a fully initialized model.
        log.debug(() -> {
            StringBuffer sb = new StringBuffer();
            sb.append("WT Model ").append(key.getRepositoryDirectory()).append(" created ").append(StatusModel.describe(this))
                    .append("[").append(StatusModel.summarize(this)).append("]")
                    .append(" [").append(Debug.describe(indexModel)).append("]")
                    .append(" [").append(Debug.enabledFlags()).append("]");
            return sb.toString();
        });
    }

    public @NotNull ModelKey getKey() {
        return key;
    }

    public @Nullable WtIndexMode getRepo() {
        return repo;
    }

    public @Nullable RepositoryModel getIndexModel() {
        return indexModel;
    }

    public int getWtModCount() {
        return wtModCount;
    }

    public int getIndexModCount() {
        return indexModCount;
    }

    public int getInSubmoduleModCount() {
        return inSubmoduleModCount;
    }

    public boolean isConflicted() {
        return conflicted;
    }

    public boolean isComplete() {
        return complete;
    }

    /**
     * A read-only view over the stored collection, so callers cannot add or remove file states.
     */
    public Collection getFiles() {
        return Collections.unmodifiableCollection(files);
    }

    /**
     * Linear scan returning the first state whose left path equals path, or null when none matches
     * or the model is empty.
     */
    public @Nullable FileState2 findFile(@NotNull UnixPath path){
        // Unchecked cast of a raw collection; an element that is not a FileState2 throws
        // ClassCastException when reached.
        Iterator<FileState2> it = (Iterator<FileState2>) files.iterator();
        while(it.hasNext()){
            FileState2 el = it.next();
            if(el.getRefs().equals(path)) return el;
        }
        return null;
    }

    public @NotNull Stamp getState() {
        return state;
    }

    /**
     * Submodule paths only; getSubmodule gives the entry stored for one path.
     */
    public Set getSubmodules() {
        return Collections.unmodifiableSet(submodules.keySet());
    }

    public @Nullable NodeFlagPair getSubmodule(UnixPath path){
        // Null when no submodule is stored under this exact path.
        return (NodeFlagPair) submodules.get(path);
    }

    public @NotNull Stamp getUnmergedState() {
        return unmergedState;
    }

    public @NotNull File getRepositoryDirectory() {
        // Same directory as key.getRepositoryDirectory.
        return key.getRepository().getDirectory();
    }

    Map getSubmoduleMap(){
        // Package-private read-only view of the whole submodule map, entries included.
        return Collections.unmodifiableMap(submodules);
    }
    IndexSnapshot getSubmoduleStatus(){
        return submoduleStatus;
    }
}

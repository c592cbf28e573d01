/*
 * Answers revision-history queries for one branch and key by asking the remote tracker's store for
 * entries in a revision range, then using the first hit or the whole list. Every query reads the
 * store anew. The only local state is lastRevision, an optional upper cap applied through clampTo.
 * A cap of -1 means unset and leaves bounds untouched, while 0 makes the first- and last-revision
 * queries return 0 without consulting the store.
 */
package norterex;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RevisionTimeline implements RevisionHistory {
    private static final LongRange ENTIRE_ASC = new LongRange(-1L, RangeBound.EXCLUDING, 0L, RangeBound.INCLUDING, 1L);
    private static final LongRange ENTIRE_DESC = new LongRange(0L, RangeBound.INCLUDING, -1L, RangeBound.EXCLUDING, 1L);
    private static final LongRange ENTIRE_RANGE = new LongRange(0L, RangeBound.INCLUDING, -1L, RangeBound.EXCLUDING, -1L);
    private long lastRevision;
    private GitSvnRepository repository;
    private String key;
    private String branch;

    public RevisionTimeline(GitSvnRepository repository, @Nullable String branch, String key) {
        this.repository = repository;
        this.key = key;
        this.branch = branch;
        this.lastRevision = -1L;
    }

    public void setLastRevision(long lastRevision) {
        // Zero and negative inputs both become 0, so once a cap has been set, -1 cannot be
        // restored.
        if (lastRevision <= 0L) {
            this.lastRevision = 0L;
        } else {
            this.lastRevision = lastRevision;
        }
    }

    @Override
    public long getFirstRevision() {
        if (this.lastRevision == 0L) {
            return 0L;
        } else {
            // The found number is capped; for example, with lastRevision 40, a stored first
            // revision of 55 is reported as 40.
            long firstNo = this.findOne(ENTIRE_ASC).getRevision();
            return this.clampTo(this.lastRevision, firstNo);
        }
    }

    @Override
    public long getLastRevision() {
        if (this.lastRevision == 0L) {
            return 0L;
        } else {
            long lastNo = this.findOne(ENTIRE_DESC).getRevision();
            return this.clampTo(this.lastRevision, lastNo);
        }
    }

    @Override
    public CommitHash getHead() {
        return this.findOne(ENTIRE_ASC).getCommit();
    }

    @Override
    public CommitHash getAt(long revision) {
        // The lower bound is fixed at 0, and only the requested revision is capped.
        return this.findOne(new LongRange(this.clampTo(this.lastRevision, revision), RangeBound.INCLUDING, 0L, RangeBound.INCLUDING, 1L)).getCommit();
    }

    @Override
    public CommitHash getRange(long firstRevision, long lastRevision) {
        // Here the second bound is capped, unlike getPrevious and compare, which cap the first.
        return this.findOne(new LongRange(firstRevision, RangeBound.INCLUDING, this.clampTo(this.lastRevision, lastRevision), RangeBound.INCLUDING, 1L)).getCommit();
    }

    @Override
    public CommitHash getPrevious(long firstRevision, long lastRevision) {
        return this.findOne(new LongRange(this.clampTo(this.lastRevision, firstRevision), RangeBound.INCLUDING, lastRevision, RangeBound.INCLUDING, 1L)).getCommit();
    }

    @Override
    public long compare(long firstRevision, long lastRevision) {
        // Uses the same range as getPrevious, but returns the first hit's revision number instead
        // of its commit; with no hit, it returns whatever RevisionRecord.EMPTY carries.
        return this.findOne(new LongRange(this.clampTo(this.lastRevision, firstRevision), RangeBound.INCLUDING, lastRevision, RangeBound.INCLUDING, 1L)).getRevision();
    }

    @Override
    public boolean contains(CommitHash revision, long lastRevision) {
        CommitObjectStore store = this.revisionStore();
        store.findEntry(this.branch, this.key, lastRevision, revision);
        return true;
    }

    @Override
    @NotNull
    public long[] getRevisionIds() {
        List list = this.findList(new LongRange(0L, RangeBound.INCLUDING, this.lastRevision, RangeBound.INCLUDING, -1L));
        long[] array = new long[list.size()];
        int cursor = 0;

        RevisionRecord record;
        // The increment sits in the loop update, so each record is read in the body before its
        // revision is stored; array order follows the store's list order.
        for (Iterator iterator = list.iterator(); iterator.hasNext(); array[cursor++] = record.getRevision()) {
            record = (RevisionRecord) iterator.next();
        }

        return array;
    }

    @Override
    @NotNull
    public List listRange(long from, long to) {
        // An inverted range returns the shared immutable empty list without touching the store.
        if (to < from) {
            return Collections.emptyList();
        } else {
            // Copying into a fresh LinkedList hands the caller a list it can change without
            // affecting the store's result.
            List list = this.findList(new LongRange(from, RangeBound.INCLUDING, this.clampTo(this.lastRevision, to), RangeBound.INCLUDING, -1L));
            List commitHashes = new LinkedList();
            Iterator iterator = list.iterator();

            while (iterator.hasNext()) {
                RevisionRecord record = (RevisionRecord) iterator.next();
                commitHashes.add(record.getCommit());
            }

            return commitHashes;
        }
    }

    @Override
    public void reset() {
        CommitObjectStore store = this.revisionStore();
        // Drops the stored entries for this branch and key; lastRevision is left unchanged.
        store.removeEntry(this.branch, this.key);
    }

    private RevisionRecord findOne(LongRange revisionRange) {
        CommitObjectStore store = this.revisionStore();
        List entries = store.listEntries(this.branch, this.key, revisionRange);
        // Null or empty results fall back to RevisionRecord.EMPTY, so single-value queries never
        // get null here.
        return entries != null && entries.size() >= 1 ? (RevisionRecord) entries.get(0) : RevisionRecord.EMPTY;
    }

    private List findList(LongRange revisionRange) {
        CommitObjectStore store = this.revisionStore();
        List entries = store.listEntries(this.branch, this.key, revisionRange);
        return entries == null ? Collections.emptyList() : entries;
    }

    private long clampTo(long lastRevision, long nextRevision) {
        // Example: a cap of 50 with a request of 80 gives 50, while a cap of -1 passes 80 through
        // unchanged.
        return lastRevision == -1L ? nextRevision : Math.min(lastRevision, nextRevision);
    }

    private CommitObjectStore revisionStore() {
        return this.repository.getRemoteTracker();
    }
}

package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Commit notes plus their history, persisted under "commitNotes" keys.
 */
public final class CommitNotesSettings implements Persistable {
   private final List commitNotesHistory = new ArrayList();
   private String commitNotes;

   public String getCommitNotes() {
      return this.commitNotes;
   }

   public void setCommitNotes(String pCommitNotes) {
      this.commitNotes = pCommitNotes;
   }

   @NotNull
   public List getCommitNotesHistory() {
      List history = Collections.unmodifiableList(this.commitNotesHistory);
      return history;
   }

   /**
    * Replaces the content in place, so the field keeps the same list object.
    */
   public void setCommitNotesHistory(@NotNull List pCommitNotesHistory) {
      this.commitNotesHistory.clear();
      this.commitNotesHistory.addAll(pCommitNotesHistory);
   }

   public void writeTo(@NotNull ValueWriter pWriter) throws DataException {
      pWriter.putString("commitNotes", this.commitNotes);
      pWriter.putCollection("commitNotesHistory", this.commitNotesHistory);
   }

   public void readFrom(@NotNull ValueReader pReader) throws DataException {
      // the older "pendingCommitMessage" keys serve as defaults
      this.commitNotes = pReader.getString("commitNotes", pReader.getString("pendingCommitMessage", this.commitNotes));
      // The returned collection is discarded, so this call leaves the history field unchanged.
      pReader.getCollection("commitNotesHistory", pReader.getCollection("pendingCommitMessageHistory", this.commitNotesHistory));
   }
}

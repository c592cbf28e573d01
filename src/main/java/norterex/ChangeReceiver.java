/*
 * Target of a tree edit. Directories and files are entered and left in nesting order, content
 * deltas and properties go to the current item, copies and base nodes can be applied, and the edit
 * ends with commit or abort.
 */
package norterex;

import java.io.InputStream;

import org.tmatesoft.svn.core.SVNPropertyValue;

public interface ChangeReceiver {
    /**
     * ExternalsEditor passes force as true for added directories and as false for opened ones.
     */
    void enterDirectory(String name, boolean merge, boolean force);

    void leaveDirectory();

    void enterFile(String name, boolean merge, boolean force);

    void leaveFile();

    void deletePath(String name);

    void setBaseNode(CommitHash baseNode);

    void applyNode(GitTreeEntry item);

    CommitHash getNode();

    void reset();

    void applyDeltaBytes(byte[] bytes, int offset, int length);

    void applyDeltaStream(InputStream inputStream, long length);

    boolean hasChanges();

    void copyFrom(BranchBinding from, long toRev, String fromPath, long fromRev);

    void setFileProperty(String name, SVNPropertyValue value);

    void setDirProperty(String name, SVNPropertyValue value);

    void setCallback(PropertyRuleSet callback);

    void setStrict(boolean strict);

    void commit();
    void abort();

    Attributes2 getReport();
}

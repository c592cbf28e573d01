/*
 * Reads the status command's tab-separated output line by line and turns each line into a listener
 * callback. Lines of one kind become FileStatusEntry events. The others are file entries whose
 * status comes from StatusCommand2.parseStatus. Their existence, size and time come from a scan of
 * the file's parent directory, which is cached and reused while the next file is found in it. A
 * copied entry also consumes the following line as its source path.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class StatusParser implements StreamConsumer
{
    /**
     * Maps each File from the most recent parent-directory scan to its node. The map is replaced,
     * not merged, whenever a file is not found in it.
     */
    private Map fileCache;
    final StatusListener2 listener;
    final StatusCommand2 owner;

    StatusParser(StatusCommand2 owner, StatusListener2 listener) {
        this.owner = owner;
        this.listener = listener;
        this.fileCache = new HashMap();
    }

    @Override
    public void run(DelimitedReader cursor) throws IOException, NorteRexException {
        // Each line: entry kind, index status and worktree status, each followed by a tab, then the path
        for(String line = cursor.readLine(); line != null; line = cursor.readLine()) {
            // The fixed offsets assume single-character columns, so a line shorter than seven
            // characters makes charAt or the checks fail.
            char type = line.charAt(0);
            Assertions.check(line.charAt(1) == 9);
            char index = line.charAt(2);
            Assertions.check(line.charAt(3) == 9);
            char worktree = line.charAt(4);
            Assertions.check(line.charAt(5) == 9);
            // This same path serves as both path and repository path in every event built below.
            UnixPath path = UnixPath.fromString(line.substring(6));
            if(type == 68) {
                this.listener.onStatusChange(new FileStatusEntry(path, path, StatusCommand2.parseIndexStatus(index)));
                continue;
            }

            Assertions.check(type == 70);
            File file = new File(this.owner.repository.getRootDirectory(), path.withoutLeadingSlash());
            // A file absent from the cache forces a rescan of its parent. Two absent files in the
            // same directory therefore rescan it twice.
            if(this.fileCache == null || !this.fileCache.containsKey(file)) {
                File parent = file.getParentFile();
                UnixPath parentPath = path.requireParent();
                this.fileCache = new HashMap();
                // true selects NFC names for the children. The second part is the child list,
                // which is null when the parent is not a directory.
                List blocks = (List) FileScanner.DEFAULT.scan(parent, parentPath, Boolean.valueOf(true)).getSecond();
                if(blocks != null) {
                    Iterator status = blocks.iterator();

                    while(status.hasNext()) {
                        FileNode origin = (FileNode)status.next();
                        this.fileCache.put(origin.getPath().toFile(), origin);
                    }
                }
            }

            StatusType statusType = StatusCommand2.parseStatus(index, worktree);
            UnixPath copySource;
            // Only the index column decides whether a source line follows: with a blank worktree,
            // O maps to COPIED. The next line must then start with a space, tab, space and tab,
            // and its text from offset six is the copy source.
            if(StatusCommand2.parseStatus(index, ' ') == StatusType.COPIED) {
                String status1 = Assertions.checkNotNull(cursor.readLine());
                Assertions.check(status1.startsWith(" \t \t"));
                copySource = UnixPath.fromString(status1.substring(6));
            }
            else {
                copySource = null;
            }

            ChangeStatus changeStatus = new ChangeStatus(statusType, copySource);
            FileNode fileNode = (FileNode)this.fileCache.get(file);
            // A file missing from the scan is reported as not existing, with size and time of
            // zero.
            boolean exists = fileNode != null;
            long size = fileNode != null?fileNode.getSize():0L;
            long modified = fileNode != null?fileNode.getLastModified():0L;
            this.listener.onEntry(new StatusEntry2(path, path, changeStatus, exists, size, modified));
        }

    }
}

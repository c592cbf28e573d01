/*
 * Lists one directory and its direct children as FileNodes paired in a BlockSplit. scan first
 * walks the tree with NIO at depth one, and CollectingVisitor fills the header slot and the child
 * list. If no header results, scanDirectory builds the same pair from a java.io listing and
 * FileEntry.readFileInfo. createFileInfo maps NIO attributes to a node's type, size, link target
 * and owner-execute bit.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

class FileScanner
{
    public static final FileScanner DEFAULT = new FileScanner();
    private final FileSystem fileSystem = FileSystems.getDefault();

    public FileScanner() {

    }

    public BlockSplit scan(File path, UnixPath destination, Boolean flags) throws NorteRexException {
        FileNode[] blocks = new FileNode[1];
        ArrayList regions = new ArrayList();

        try {
            // Depth 1 limits the walk to the start path and its immediate entries. Without
            // FOLLOW_LINKS, symbolic links are reported as links rather than as their targets.
            Files.walkFileTree(this.fileSystem.getPath(path.getPath()), EnumSet.noneOf(FileVisitOption.class), 1, new CollectingVisitor(this, blocks, destination, flags, regions));
        }
        catch(IOException e) {
            throw new NorteRexException(e);
        }
        catch(InvalidPathException e) {
            // A path NIO cannot represent is not treated as an error. Clearing the slot routes the
            // call to the java.io fallback below.
            blocks[0] = null;
        }

        // A null header, whether from a failed path conversion or because the start path was not
        // visited as a directory, sends the call to scanDirectory. In that case the NIO child list
        // is discarded.
        return blocks[0] == null?this.scanDirectory(path, destination, flags):new BlockSplit(blocks[0], regions);
    }

    private BlockSplit scanDirectory(File path, UnixPath destination, Boolean flags) throws NorteRexException {
        if(!path.isDirectory()) {
            // Both parts are null here, so callers such as StatusParser must check the child list
            // for null.
            return new BlockSplit((FileNode)null, (List)null);
        }
        else {
            // Here the header's path is destination joined with the directory name, whereas the
            // NIO route gives the header destination itself. Size and time are zero and there is
            // no link target.
            FileEntry header = new FileEntry(UnixPath.resolve(destination, path.getName()), path.toPath(), FileSystemEntryType.DIR, 0L, 0L, -1L, (String)null, false);
            ArrayList regions = new ArrayList();
            List children;
            if(flags == null) {
                children = FileUtils2.listFiles(path);
            }
            else if(flags) {
                children = FileUtils2.listChildren(path);
            }
            else {
                children = FileUtils2.listChildrenNormalized(path);
            }

            File[] files = (File[])children.toArray(new File[children.size()]);
            int count = files.length;

            for(int i = 0; i < count; ++i) {
                File file = files[i];
                regions.add(FileEntry.readFileInfo(file, UnixPath.resolve(destination, file.getName())));
            }

            return new BlockSplit(header, regions);
        }
    }

    static FileNode createFileInfo(Path path, UnixPath destination, BasicFileAttributes attributes) throws IOException {
        FileSystemEntryType type;
        long size;
        // Attributes from a walk without FOLLOW_LINKS describe the link itself, so a symlink's
        // size is the link's own size, not its target's.
        if(attributes.isRegularFile()) {
            type = FileSystemEntryType.FILE;
            size = attributes.size();
        }
        else if(attributes.isDirectory()) {
            type = FileSystemEntryType.DIR;
            size = 0L;
        }
        else if(attributes.isSymbolicLink()) {
            type = FileSystemEntryType.SYMLINK;
            size = attributes.size();
        }
        else {
            // Any other entry must report isOther, or the check fails. Such entries get UNKNOWN
            // and a size of zero.
            Assertions.check(attributes.isOther());
            type = FileSystemEntryType.UNKNOWN;
            size = 0L;
        }

        // Reading the link target can throw IOException. That exception propagates out of the
        // walk, and scan wraps it in NorteRexException.
        String target = attributes.isSymbolicLink()?Files.readSymbolicLink(path).toString():null;
        boolean executable;
        // On Windows the executable flag is always false. Elsewhere permissions are read only for
        // non-links, because Files.getPosixFilePermissions follows links by default.
        if(Platform2.isWindows()) {
            executable = false;
        }
        else {
            Set permissions = type != FileSystemEntryType.SYMLINK?Files.getPosixFilePermissions(path):null;
            executable = permissions != null && permissions.contains(PosixFilePermission.OWNER_EXECUTE);
        }

        return new FileEntry(destination, path, type, size, attributes.lastModifiedTime().toMillis(), -1L, target, executable);
    }
}

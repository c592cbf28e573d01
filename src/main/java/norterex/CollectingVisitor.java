/*
 * File-tree visitor that FileScanner.scan runs at depth one. When the start directory is visited,
 * its node goes into the one-slot result array. Each entry below it becomes a FileNode appended to
 * the shared collected list, with a path built under parentPath from a name normalized according
 * to nameCase.
 */
package norterex;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;

class CollectingVisitor extends FileVisitorAdapter
{
    /**
     * Shared with the caller, which reads slot 0 after the walk. It stays null unless a directory
     * is pre-visited, and FileScanner treats null as the signal to fall back to a java.io listing.
     */
    final FileNode[] result;
    final UnixPath parentPath;
    /**
     * Tri-state: null keeps names as read, true converts them to NFC, and false applies
     * decomposeExceptCjk.
     */
    final Boolean nameCase;
    final List collected;
    final FileScanner scanner;

    CollectingVisitor(FileScanner scanner, FileNode[] result, UnixPath parentPath, Boolean nameCase, List collected) {
        this.scanner = scanner;
        this.result = result;
        this.parentPath = parentPath;
        this.nameCase = nameCase;
        this.collected = collected;
    }

    @Override
    public FileVisitResult visitDirectory(Path path, BasicFileAttributes attributes) throws IOException {
        // The directory node takes parentPath itself as its path. At depth one only the start
        // directory is pre-visited, because NIO reports entries at the depth limit through
        // visitFile.
        this.result[0] = FileScanner.createFileInfo(path, this.parentPath, attributes);
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFileEntry(Path path, BasicFileAttributes attributes) throws IOException {
        // Only the name used for the logical path is normalized. createFileInfo still reads
        // attributes and any link target from the real path.
        String name = path.getFileName().toString();
        String transformed;
        if(this.nameCase == null) {
            transformed = name;
        }
        else if(this.nameCase.booleanValue()) {
            transformed = Normalization.toNfc(name);
        }
        else {
            transformed = Normalization.decomposeExceptCjk(name);
        }

        FileNode info = FileScanner.createFileInfo(path, UnixPath.resolve(this.parentPath, transformed), attributes);
        this.collected.add(info);
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFile(Object file, BasicFileAttributes attributes) throws IOException {
        return this.visitFileEntry((Path)file, attributes);
    }

    @Override
    public FileVisitResult preVisitDirectory(Object dir, BasicFileAttributes attributes) throws IOException {
        return this.visitDirectory((Path)dir, attributes);
    }
}

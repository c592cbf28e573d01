/*
 * Base visitor that returns CONTINUE for every event, including failures. It bridges the raw
 * FileVisitor callbacks, which take Object, to Path-typed hooks that subclasses override. Each
 * bridge casts its argument to Path, so it fits walks over Path trees such as Files.walkFileTree.
 */
package norterex;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

class FileVisitorAdapter implements FileVisitor
{
    public FileVisitResult visitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
        return FileVisitResult.CONTINUE;
    }

    public FileVisitResult visitFileEntry(Path entry, BasicFileAttributes attrs) throws IOException {
        return FileVisitResult.CONTINUE;
    }

    /**
     * Returning CONTINUE skips an entry that could not be read, so a walk does not abort on it
     * unless a subclass overrides this.
     */
    public FileVisitResult onFileFailed(Path file, IOException exc) {
        return FileVisitResult.CONTINUE;
    }

    /**
     * failure is non-null when iterating the directory ended early; it is ignored here.
     */
    public FileVisitResult finishDirectory(Path folder, IOException failure) {
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult postVisitDirectory(Object dir, IOException failure) {
        return this.finishDirectory((Path)dir, failure);
    }

    @Override
    public FileVisitResult visitFileFailed(Object file, IOException exc) {
        return this.onFileFailed((Path)file, exc);
    }

    @Override
    public FileVisitResult visitFile(Object file, BasicFileAttributes attrs) throws IOException {
        return this.visitFileEntry((Path)file, attrs);
    }

    @Override
    public FileVisitResult preVisitDirectory(Object dir, BasicFileAttributes attrs) throws IOException {
        return this.visitDirectory((Path)dir, attrs);
    }
}

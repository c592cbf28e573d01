package norterex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

import lombok.SneakyThrows;

public class FileRebaseState extends MemoryRebaseState {

    /**
     * True only when both the replace-commit directory and the state file existed and the file was
     * read; when false, the inherited collections start empty.
     */
    private final boolean loaded;
    protected final GitSvnRepository repo;

    @SneakyThrows
    public FileRebaseState(GitSvnRepository repo) {
        this.repo = repo;
        try {
            // Loading runs inside the constructor, so the base-class fields are filled before any
            // caller uses the object; an IOException while reading is rethrown wrapped in
            // GitException.
            loaded = loadState();
        } catch (IOException e) {
            throw GitException.wrap(e);
        }
    }

    @Override
    @SneakyThrows
    public void clear() {
        // The base clear() leaves the collections untouched, so the code below writes the current
        // state and replaces whatever the file held before.
        super.clear();

        RepoPaths paths = repo.getLayout();
        File base = paths.getReplaceStateFile();

        // FileWriter does not create missing parent directories, so they are created first.
        FileUtils3.ensureDirectory(base.getParentFile());

        try {
            FileWriter writer = new FileWriter(base);
            try {
                writeState(writer);
            }
            finally {
                // Closing in finally releases the file handle even when a write throws, although
                // the file may then be only partly written.
                writer.close();
            }
        } catch (IOException e) {
            throw GitException.wrap(e);
        }
    }

    @Override
    public void reset() {
        super.reset();

        RepoPaths paths = repo.getLayout();

        // Removing this directory also makes a later loadState() return false, because loadState
        // checks the directory before it looks at the state file.
        FileUtils3.deleteFile(paths.getReplaceCommitDir());
    }

    private void writeState(Writer writer) throws IOException {
        writeReplacements(writer);
        // Each section gets one extra newline, which produces the empty separator line that
        // readState counts. An empty section still produces that line: with no replacements the
        // file starts with an empty line, which moves the reader straight to the done section.
        writer.write('\n');

        writeDone(writer);
        writer.write('\n');

        writeTodo(writer);
        writer.write('\n');

        writeMergeState(writer);
        writer.write('\n');

        writeHead(writer);
        writer.write('\n');
    }

    private void writeReplacements(Writer writer) throws IOException {
        for (Iterator iterator = replacements.keySet().iterator(); iterator.hasNext();) {
            CommitHash key = (CommitHash) iterator.next();
            CommitHash value = (CommitHash) replacements.get(key);

            // One "key value" line per entry; readReplacement splits it again at the first space.
            writer.write(key.toString());
            writer.write(' ');
            writer.write(value.toString());
            writer.write('\n');
        }
    }

    private void writeDone(Writer writer) throws IOException {
        for (Iterator iterator = done.iterator(); iterator.hasNext();) {
            CommitHash hash = (CommitHash) iterator.next();

            writer.write(hash.toString());
            writer.write('\n');
        }
    }

    private void writeTodo(Writer writer) throws IOException {
        for (Iterator iterator = todo.iterator(); iterator.hasNext();) {
            CommitHash hash = (CommitHash) iterator.next();

            writer.write(hash.toString());
            writer.write('\n');
        }
    }

    private void writeMergeState(Writer writer) throws IOException {
        if (merging) {
            // On reading, only "merge" sets merging to true; any other value after "state=" means
            // false.
            writer.write("state=merge");
        } else {
            writer.write("state=ok");
        }

        writer.write('\n');
    }

    private void writeHead(Writer writer) throws IOException {
        if (head != null) {
            if (head.isRef()) {
                writer.write("symbolic ");
                writer.write(head.getRef().getName());
            } else if (head.isCommit()) {
                writer.write("id ");
                writer.write(head.getCommitId().toString());
            } else {
                // A head that is neither a ref nor a commit cannot be encoded in this format.
                throw new UnsupportedOperationException();
            }
        } else {
            // A null head is stored as the zero-revision string, which readHead maps back to null.
            writer.write(CommitHash.zeroRevision().toString());
        }

        writer.write('\n');
    }

    private boolean loadState() throws IOException {
        RepoPaths paths = repo.getLayout();

        // Both the directory and the file must exist; if either is missing, the object starts with
        // empty state.
        if (!paths.getReplaceCommitDir().exists())
            return false;

        File stateFile = paths.getReplaceStateFile();

        if (!stateFile.exists())
            return false;

        FileReader reader = new FileReader(stateFile);
        try {
            BufferedReader bufferedReader = new BufferedReader(reader);
            try {
                readState(bufferedReader);
            }
            finally {
                // Both readers are closed quietly, so a failing close cannot hide an exception
                // thrown by readState.
                FileUtils3.closeQuietly(bufferedReader);
            }
        }
        finally {
            FileUtils3.closeQuietly(reader);
        }

        return true;
    }

    // Sections are separated by empty lines
    private void readState(BufferedReader reader) throws IOException {
        int part = 0;

        // Reading stops at end of file, so a file cut short simply leaves the later sections
        // empty.
        while (true) {
            String line = reader.readLine();
            if (line == null)
                return;

            if (line.length() == 0) {
                part++;
                continue;
            }

            switch (part) {
                case 0:
                  readReplacement(line);
                  break;
                case 1:
                  readDone(line);
                  break;
                case 2:
                  readTodo(line);
                  break;
                case 3:
                  readMergeState(line);
                  break;
                case 4:
                  readHead(line);
                  break;
                default:
                  // The empty line written after the head section moves part to 5, so any further
                  // content is ignored.
                  return;
            }
        }
    }

    @SneakyThrows
    private void readHead(String line) {
        if (line.equals(CommitHash.zeroRevision().toString())) {
            head = null;
        } else if (line.startsWith("symbolic ")) {
            GitRef ref = GitRef.forFullName(line.substring("symbolic ".length()));

            head = new RefOrCommitId(ref);
        } else if (line.startsWith("id ")) {
            CommitHash hash = new CommitHash(line.substring("id ".length()));

            head = new RefOrCommitId(hash);
        } else {
            // A head line matching none of the three written forms is rejected, and the state
            // file's path is included in the message.
            throw new CommitParseException("Bad line " + line + " in " + repo.getLayout().getReplaceStateFile());
        }
    }

    @SneakyThrows
    private void readReplacement(String line) {
        int sep = line.indexOf(' ');
        if (sep == -1)
            throw new CommitParseException("Bad line " + line + " in " + repo.getLayout().getReplaceStateFile());

        String keyStr = line.substring(0, sep);
        // The value keeps everything after the first space, so any further spaces are passed on to
        // CommitHash.fromString.
        String valueStr = line.substring(sep + 1);

        replacements.put(CommitHash.fromString(keyStr), CommitHash.fromString(valueStr));
    }

    private void readDone(String line) {
        done.add(CommitHash.fromString(line));
    }

    private void readTodo(String line) {
        todo.add(CommitHash.fromString(line));
    }

    @SneakyThrows
    private void readMergeState(String line) {
        if (!line.startsWith("state="))
            throw new CommitParseException("Bad line " + line + " in " + repo.getLayout().getReplaceStateFile());

        merging = line.substring("state=".length()).equals("merge");
    }
}

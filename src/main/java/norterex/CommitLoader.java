/*
 * Loads commit records through the sggetcommitinfo extension and returns them in a map keyed by
 * revision number or by node id. Each caller turns its keys into strings. readCommitInfo writes
 * them one per line to a temporary file and passes the file path as the only argument. It then
 * parses "commit" records from the output. The temporary file is deleted whether the query
 * succeeds or throws.
 */
package norterex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class CommitLoader {
    public static Map loadCommitsByRevision(@NotNull HgRepository repository, @NotNull Collection revisions, @NotNull File temporaryFilesDirectory) throws NorteRexException {
        ChannelHandler channel = repository.getState();
        List<String> arguments = new ArrayList<>();

        for(Integer revision : (Collection<Integer>)revisions) {
            arguments.add(revision.toString());
        }

        // Keys are boxed Integers, so lookups must use Integer values, for example
        // get(Integer.valueOf(12)).
        return CommitLoader.readCommitInfo(channel, arguments, commit -> Integer.valueOf(((BranchRef)commit).getRevisionNumber()), temporaryFilesDirectory);
    }

    public static Map loadCommitsByNode(@NotNull HgRepository repository, @NotNull Collection nodeIds) throws NorteRexException {
        ChannelHandler channel = repository.getState();
        List<String> arguments = new ArrayList<>();

        for(TextSource2 nodeId : (Collection<TextSource2>)nodeIds) {
            arguments.add(nodeId.getValue());
        }

        // Unlike the revision variant, this one writes its temporary file into the repository root
        // directory and keys the map by getRevision().
        return CommitLoader.readCommitInfo(channel, arguments, commit -> ((BranchRef)commit).getRevision(), repository.getRootDirectory());
    }

    private static Map readCommitInfo(@NotNull ChannelHandler channel, @NotNull Collection items, @NotNull ArgObjectFactory keyExtractor, @NotNull File temporaryFilesDirectory) throws NorteRexException {
        HgCommand command = new HgCommand("sggetcommitinfo", channel);
        command.addExtensionConfig("sggetcommitinfo");

        try {
            File commitsFile = FileUtils2.createTempFile("getcommitinfo.", ".commits", temporaryFilesDirectory);

            try {
                // The stream is closed before the command runs, so every line is flushed to disk
                // when hg reads the file.
                try (PrintStream stream = new PrintStream(new FileOutputStream(commitsFile))) {
                    for(String item : (Collection<String>)items) {
                        stream.print(item);
                        stream.print("\n");
                    }
                }

                command.addArg(commitsFile.getAbsolutePath());
                return (Map)command.query(reader -> {
                    Map commits = new HashMap();

                    // The loop ends at the first word that is not "commit". If two commits produce
                    // the same key, the later one replaces the earlier one.
                    while("commit".equals(reader.readWord())) {
                        BranchRef commit = BranchRef.parse(reader);
                        commits.put(keyExtractor.createObject(commit), commit);
                    }

                    return commits;
                });
            } finally {
                // This runs after query returns or throws, so no temporary file is left behind.
                FileUtils2.deleteFile(commitsFile);
            }
        } catch (IOException ex) {
            throw new NorteRexException(ex);
        }
    }
}

/*
 * Runs the sggetkind extension with a node id and a path without its leading slash, then reads one
 * word: "file" gives FILE, and any other word gives DIRECTORY.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class FileKindQuery {
    public static LookupResult getFileKind(@NotNull ChannelHandler channel, @NotNull TextSource2 node, @NotNull UnixPath path) {
        HgCommand command = new HgCommand("sggetkind", channel);
        command.addExtensionConfig("sggetkind");
        command.addArg(node.getValue());
        command.addArg(path.withoutLeadingSlash());
        return (LookupResult)command.query(reader -> {
            return "file".equals(reader.readWord()) ? LookupResult.FILE : LookupResult.DIRECTORY;
        });
    }
}

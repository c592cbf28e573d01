/*
 * Parses log command output into LogEntry objects and hands each one to a LogEntryHandler2. A
 * record starts with "node", followed by a parent count, a ref count, a path and a commit. After
 * that come that many "ancestor" records and that many "ref" records. Parsing stops at the first
 * word that is not "node". The handler's result is ignored, so it cannot end the loop early.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class LogEntryParser implements StreamConsumer {
    final LogEntryHandler2 handler;

    LogEntryParser(LogEntryHandler2 handler) {
        this.handler = handler;
    }

    @Override
    public void run(DelimitedReader reader) throws IOException, NorteRexException {
        while("node".equals(reader.readWord())) {
            int parentCount = reader.readInt();
            int refCount = reader.readInt();
            // The path word is trimmed before it becomes a UnixPath.
            UnixPath path = UnixPath.fromString(TextUtils.trimToEmpty(reader.readWord()));
            // A record without a parsable commit fails here instead of reaching the handler.
            BranchRef commit = Assertions.checkNotNull(BranchRef.parse(reader));
            List<LogParent> parents = new ArrayList();

            for(int i = 0; i < parentCount; ++i) {
                // Each parent record holds a revision number followed by a node hash.
                reader.expect("ancestor", true);
                int parentRev = reader.readInt();
                TextSource2 parentNode = Assertions.checkNotNull(reader.readHash());
                parents.add(new LogParent(parentNode, parentRev));
            }

            List<RefEntry> refs = new ArrayList();

            for(int i = 0; i < refCount; ++i) {
                reader.expect("ref", true);
                RefType refType;
                // An unknown ref type throws RegistrationException, which abandons the rest of the
                // stream.
                String typeName = reader.readWord();
                if ("bookmark".equals(typeName)) {
                    refType = RefType.bookmark;
                } else if ("branch".equals(typeName)) {
                    refType = RefType.branch;
                } else if ("branch-closed".equals(typeName)) {
                    refType = RefType.branch_closed;
                } else if ("head".equals(typeName)) {
                    refType = RefType.head;
                } else if ("tag-global".equals(typeName)) {
                    refType = RefType.tag_global;
                } else {
                    if (!"tag-local".equals(typeName)) {
                        throw new RegistrationException();
                    }

                    refType = RefType.tag_local;
                }

                // After the type come the ref name, its node hash and its revision number, in that
                // order.
                RefName refName = new RefName(reader.readWord());
                TextSource2 refNode = Assertions.checkNotNull(reader.readHash());
                int refRev = reader.readInt();
                refs.add(new RefEntry(refType, refName, refNode, refRev));
            }

            // The path goes into the entry and is also passed as a separate argument.
            this.handler.handleLogEntry(LogEntry.createWithExtras(path, commit, parents, refs), path);
        }

    }
}

/*
 * Wraps a JGit RefSpec built from a source, a destination and a force flag, and rewrites a
 * remote's fetch refspecs in the repository config. Instances come from of, parse or
 * createDefault, and all three go through the private constructor, which assembles and validates
 * the spec text. updateFetchSpecs reads remote.<name>.fetch and keeps or drops each entry. It then
 * appends wanted specs not yet present, writes the list back and saves it. getSourceRef,
 * getDestinationRef and expandRef turn the spec's sides back into branch names or object ids.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.transport.RefSpec;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CgRefSpec {
    private static final Logger2 log = LoggerFactory.getLogger("norterex.core.refspec");
    private final RefSpec refSpec;

    /**
     * Precondition: wanted must be mutable, because specs already configured are removed from it.
     * On return it holds only the specs that were appended. Matching is by source string alone,
     * and when a list has duplicate sources the last spec wins the map slot.
     */
    @SneakyThrows
    public static void updateFetchSpecs(@NotNull GitRepositoryHandle repo, @NotNull Describable2 remote, @NotNull List<CgRefSpec> wanted, @NotNull List<CgRefSpec> blocked) {
        Map<String, CgRefSpec> wantedSourceToSpec = new HashMap();
        Iterator it = wanted.iterator();

        while (it.hasNext()) {
            CgRefSpec include = (CgRefSpec) it.next();
            wantedSourceToSpec.put(include.refSpec.getSource(), include);
        }

        Map<String, CgRefSpec> blockedSourceToSpec = new HashMap();
        it = blocked.iterator();

        while (it.hasNext()) {
            CgRefSpec exclude = (CgRefSpec) it.next();
            blockedSourceToSpec.put(exclude.refSpec.getSource(), exclude);
        }

        String remoteName = remote.getDescription();
        StoredConfig cfg = repo.getConfig();
        List<String> fetches = new ArrayList();
        // Entries are kept as raw strings, so kept entries are written back exactly as read.
        String[] configuredSpecs = cfg.getStringList("remote", remoteName, "fetch");
        int configuredCount = configuredSpecs.length;

        for (int i = 0; i < configuredCount; ++i) {
            String val = configuredSpecs[i];

            CgRefSpec spec;
            try {
                // parse() throws NorteRexException without declaring it; this lets the catch below compile
                if (false) {
                    throw (NorteRexException) null;
                }
                // An entry that JGit or the constructor rejects is logged and skipped, so it is
                // absent from the list written at the end.
                spec = parse(val);
            } catch (NorteRexException e) {
                log.warn(e.getMessage());
                continue;
            }

            String source = spec.refSpec.getSource();
            CgRefSpec wantedBySource = wantedSourceToSpec.get(source);
            boolean include;
            // A configured entry with the same source satisfies the wanted spec whatever its
            // destination or force flag, so the wanted spec is not appended again.
            if (wantedBySource != null) {
                wanted.remove(wantedBySource);
            }

            CgRefSpec blockedBySource = blockedSourceToSpec.get(source);
            if (blockedBySource != null && Objects.equals(spec.refSpec.getDestination(), blockedBySource.refSpec.getDestination())) {
                include = false;
            } else {
                include = true;
            }

            if (include) {
                fetches.add(val);
            }
        }

        // What is left in wanted had no configured entry with its source, so it is appended after
        // the kept entries, in list order.
        Iterator wantedIterator = wanted.iterator();

        while (wantedIterator.hasNext()) {
            CgRefSpec include = (CgRefSpec) wantedIterator.next();
            fetches.add(include.toSpecString());
        }

        // Replaces the remote's whole fetch list; it reaches disk only through save below, whose
        // IOException becomes a NorteRexException.
        cfg.setStringList("remote", remoteName, "fetch", fetches);

        try {
            cfg.save();
        } catch (IOException e) {
            throw new NorteRexException(e);
        }
    }

    /**
     * Empty source and destination make the constructor produce the text ":"; a NorteRexException
     * from it becomes a RegistrationException.
     */
    public static CgRefSpec createDefault() {
        try {
            // the constructor throws NorteRexException without declaring it; this lets the catch below compile
            if (false) {
                throw (NorteRexException) null;
            }
            return new CgRefSpec("", "", false);
        } catch (NorteRexException e) {
            throw new RegistrationException();
        }
    }

    public static CgRefSpec of(String source, String destination, boolean forceUpdate) {
        return new CgRefSpec(source, destination, forceUpdate);
    }

    /**
     * Any parse failure becomes a NorteRexException. The parts are then rebuilt through the
     * constructor, so its source checks apply too.
     */
    @SneakyThrows
    public static CgRefSpec parse(String spec) {
        RefSpec refSpec;
        try {
            refSpec = new RefSpec(spec);
        } catch (Exception e) {
            throw new NorteRexException(e);
        }

        return new CgRefSpec(refSpec.getSource(), refSpec.getDestination(), refSpec.isForceUpdate());
    }

    /**
     * Appends "+" when forced, then the source, then ":" and the destination. For example,
     * (refs/heads/main, refs/remotes/origin/main, true) gives
     * "+refs/heads/main:refs/remotes/origin/main". A null side is left out, so a null destination
     * adds no colon.
     */
    @SneakyThrows
    private CgRefSpec(String source, String destination, boolean forceUpdate) {
        StringBuilder spec = new StringBuilder();
        if (forceUpdate) {
            spec.append('+');
        }

        if (source != null) {
            // A leading '+' or a ':' in the source would change how the text splits into force
            // flag, source and destination.
            if (!source.startsWith("+") && !source.contains(":")) {
                spec.append(source);
            } else {
                throw new NorteRexException("Invalid source.");
            }
        }

        if (destination != null) {
            spec.append(':');
            spec.append(destination);
        }

        try {
            this.refSpec = new RefSpec(spec.toString());
        } catch (IllegalArgumentException e) {
            throw new NorteRexException(e.getMessage());
        }
    }

    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("CgRefSpec");
        buf.append("[");
        buf.append(this.refSpec);
        buf.append(']');
        return buf.toString();
    }

    @NotNull
    public String getSource() {
        return this.refSpec.getSource();
    }

    /**
     * A branch name is tried first, then an object id; text that is neither yields null.
     */
    @Nullable
    public Pathed getSourceRef() {
        String src = this.refSpec.getSource();
        if (src == null) {
            return null;
        } else if (BranchName.isValidName(src)) {
            return BranchName.of(src);
        } else {
            return (Pathed) (ObjectIds.isValidSha(src) ? new LabeledValue(ObjectIds.fromSha(src)) : null);
        }
    }

    @Nullable
    public Pathed getDestinationRef() {
        String destination = this.refSpec.getDestination();
        if (destination == null) {
            return null;
        } else if (BranchName.isValidName(destination)) {
            return BranchName.of(destination);
        } else {
            return (Pathed) (ObjectIds.isValidSha(destination) ? new LabeledValue(ObjectIds.fromSha(destination)) : null);
        }
    }

    public String toSpecString() {
        return this.refSpec.toString();
    }

    /**
     * The spec text is parsed anew, so the caller gets a separate RefSpec rather than the held
     * one.
     */
    public RefSpec toRefSpec() {
        return new RefSpec(this.refSpec.toString());
    }

    @Nullable
    public BranchName expandRef(BranchName ref) {
        String name = ref.refName();
        if (!this.refSpec.matchSource(name)) {
            return null;
        } else {
            String dst = this.refSpec.expandFromSource(name).getDestination();
            return dst == null ? null : BranchName.of(dst);
        }
    }
}

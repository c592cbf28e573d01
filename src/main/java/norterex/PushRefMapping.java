/*
 * Holds an optional mapping from source refs to explicit PushRefSpec targets, plus a flag for
 * configuring tracking, and turns it into CgRefSpec lists for a RemoteInfo. A null mapping means a
 * default push: getRemoteRefs returns null and resolveSpecs returns a single default spec. With a
 * mapping, resolveSpecs walks the source refs in natural path order and emits one spec per
 * resolved target.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PushRefMapping
{
	/**
	 * A HashMap copy made in the constructor, or null. Keys are Pathed source refs and values are
	 * PushRefSpec.
	 */
	private final Map targetBranches;
	private final boolean configureTracking;
	
	public static PushRefMapping of(final Map ref2target, final boolean configureTracking) {
        return new PushRefMapping(ref2target, configureTracking);
    }
	
	public PushRefMapping(@Nullable final Map targetBranches, final boolean configureTracking) {
        this.targetBranches = ((targetBranches != null) ? new HashMap(targetBranches) : null);
        this.configureTracking = configureTracking;
    }
	
	@Override
	public String toString() {
        return "refToTargetBranchName=" + this.targetBranches + ";configureTracking=" + this.configureTracking;
    }
	
	public boolean getConfigureTracking() {
        return this.configureTracking;
    }
	
	@Nullable
	public List getRemoteRefs() {
        if (this.targetBranches == null) {
            return null;
        }
        return this.sortedSourceRefs();
    }
	
	@Nullable
	public PushRefSpec getTarget(final Pathed ref) {
        return (PushRefSpec)this.targetBranches.get(ref);
    }
	
	@NotNull
	public List resolveSpecs(@NotNull final RemoteInfo remote) {
        if (remote == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
        }
        if (this.targetBranches == null) {
            final List res = Collections.singletonList(CgRefSpec.createDefault());
            if (res == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
            }
            return res;
        }
        else {
            final List res = new ArrayList();
            final List sourceRefs = this.sortedSourceRefs();
            for (final Pathed sourceRef : (List<Pathed>)sourceRefs) {
                final PushRefSpec destRef = (PushRefSpec)this.targetBranches.get(sourceRef);
                final String srcPath = sourceRef.getPath();
                final List remoteRefs = new ArrayList();
                if (destRef == null) {
                    final BlockSplit split = remote.resolvePush(BranchName.of(srcPath), null, true, true);
                    if (split != null) {
                        final List remoteBranches = (List)split.getFirst();
                        if (remoteBranches.size() > 0) {
                            for (final BranchName remoteBranch : (List<BranchName>)remoteBranches) {
                            	remoteRefs.add(remoteBranch.refName());
                            }
                        }
                        else {
                        	remoteRefs.add(srcPath);
                        }
                    }
                    else {
                    	remoteRefs.add(srcPath);
                    }
                }
                else if (destRef.getForced()) {
                	remoteRefs.add(BranchName.of(destRef.getName()).refName());
                }
                else {
                	remoteRefs.add(BranchName.of(destRef.getName()).refName());
                }
                try {
                    if (false) throw (NorteRexException) null;
                    for (final String remoteRef : (List<String>)remoteRefs) {
                        res.add(CgRefSpec.of(srcPath, remoteRef, false));
                    }
                }
                catch (final NorteRexException e) {
                    throw new RegistrationException(e);
                }
            }
            if (res == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
            }
            return res;
        }
    }
	
	private List sortedSourceRefs() {
        // The sorted copy gives getRemoteRefs and resolveSpecs an order that does not depend on
        // HashMap iteration; it requires a non-null mapping.
        return CollectionUtils.sortedCopy(this.targetBranches.keySet(), NaturalPathComparator.INSTANCE);
    }
}

/*
 * Value holder for an update's URL, build context, version name, flags, notes, name, settings,
 * proxy source, release notes and split context. The constructor stores each argument as given,
 * with no checks or copies, and the getters return them.
 */
package norterex;

import java.net.URL;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class UpdateInfo2 {
    private final URL url;
    private final AppContext buildInfo;
    private final String versionName;
    /**
     * Raw Set; no element type is fixed here.
     */
    private final Set flags;
    private final UpdateSettings policy;
    private final HttpProxySettings source;
    private final String releaseNotes;
    private final BlockSplit context;
    private final String notes;
	private final String name;

    /**
     * Parameter order differs from field order: notes comes fifth, before name and policy.
     */
    public UpdateInfo2(URL url, AppContext buildInfo, String versionName, Set flags, @Nullable String notes, String name, UpdateSettings policy, HttpProxySettings source, String releaseNotes, BlockSplit context) {
        this.url = url;
        this.buildInfo = buildInfo;
        this.versionName = versionName;
        this.flags = flags;
        this.notes = notes;
	    this.name = name;
        this.policy = policy;
        this.source = source;
        this.releaseNotes = releaseNotes;
        this.context = context;
    }




    public URL getUrl() {
        return url;
    }




    public AppContext getBuildInfo() {
        return buildInfo;
    }




    public String getVersionName() {
        return versionName;
    }




    public Set getFlags() {
        // Read-only view of the set passed in; callers cannot modify it, but changes made through
        // the original reference still show.
        return Collections.unmodifiableSet(flags);
    }




    /**
     * Only notes is annotated nullable.
     */
    @Nullable
    public String getNotes() {
        return notes;
    }




    public UpdateSettings getPolicy() {
        return policy;
    }




    public HttpProxySettings getSource() {
        return source;
    }




    public String getReleaseNotes() {
        return releaseNotes;
    }




    public BlockSplit getContext() {
        return context;
    }
    public String getName() {
    	return name;
	}
}

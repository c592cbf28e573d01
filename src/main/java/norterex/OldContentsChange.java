/*
 * Origin selection titled "Old contents" whose candidate is the view's left-side commit, possibly
 * null; the base class receives the note that the file didn't exist before the commit.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class OldContentsChange extends OriginSelectionBase {
    public OldContentsChange( @NotNull AbstractDiffView view, @NotNull GravatarCache cache, @NotNull DateFormatSource formatSource, @NotNull PanelGroup group ) {
        super( "Old contents", view, cache, formatSource, group, "file didn't exist before commit" );
    }

    @Override
    @Nullable
    protected Commit findCandidate( @NotNull AbstractDiffView view ) {
        return view.getLeftContent();
    }
}

/*
 * Path column of the search dialog's table: the label is the row's displayName and the icon is
 * picked by its recursive flag. computeLabel and isValid cast each element to FoundRepo, so every
 * row given to the table must be one.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PathColumnProvider extends LabelColumn {
    @NotNull
    private final Drawable repoImage = new ImageDrawable(Icons.getGit());
    @NotNull
    private final Drawable folderImage = new ImageDrawable(Icons.getHg());

    @NotNull
    final RepositorySearchDialog owner;

    PathColumnProvider(@NotNull RepositorySearchDialog owner, String id) {
        super(id);
        this.owner = owner;
    }

    @Nullable
    public Drawable getImage(@NotNull FoundRepo node) {
        return node.recursive ? repoImage : folderImage;
    }

    @Nullable
    protected String getText(@NotNull FoundRepo node) {
        return node.displayName;
    }

    @Override
    @Nullable
    protected String computeLabel(@NotNull Object element) {
        return getText( (FoundRepo) element );
    }

    @Override
    @Nullable
    public Drawable isValid(@NotNull Object element) {
        return getImage( (FoundRepo) element );
    }
}

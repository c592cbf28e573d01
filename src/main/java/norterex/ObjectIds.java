/*
 * Converts between hex SHA strings, JGit ObjectIds and the TextSource2 and HashedObjectId
 * wrappers, treating JGit's zero id as having no wrapper. Text is checked with ObjectId.isId
 * before parsing, and the parse variants differ only in how they react to bad text or the zero id.
 * The reverse conversions accept only NonNullObjectId instances, which this class produces.
 */
package norterex;

import java.io.IOException;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ObjectIds {
    public static boolean isValidSha(@NotNull String sha) {
        return ObjectId.isId(sha);
    }

    @NotNull
    public static TextSource2 fromSha(@NotNull String validSha) {
        // Validity is a precondition here, checked only through Assertions.check, whereas parseSha
        // throws NorteRexException.
        Assertions.check(ObjectId.isId(validSha));
        TextSource2 sha = wrapId(org.eclipse.jgit.lib.ObjectId.fromString(validSha));
        return sha;
    }

    @NotNull
    @SneakyThrows
    public static TextSource2 parseSha(@NotNull String shaToParse) {
        if (!ObjectId.isId(shaToParse)) {
            // Thrown unchecked-style through SneakyThrows although NorteRexException is not
            // declared.
            throw new NorteRexException("Invalid SHA '" + shaToParse + "'");
        } else {
            TextSource2 sha = wrapId(org.eclipse.jgit.lib.ObjectId.fromString(shaToParse));
            return sha;
        }
    }

    @Nullable
    @SneakyThrows
    public static TextSource2 parseShaOrNull(@NotNull String shaToParse) {
        if (!ObjectId.isId(shaToParse)) {
            throw new NorteRexException("Invalid SHA '" + shaToParse + "'");
        } else {
            return wrapIdOrNull(org.eclipse.jgit.lib.ObjectId.fromString(shaToParse));
        }
    }

    @NotNull
    @SneakyThrows
    public static TextSource2 parseShaIo(@NotNull String shaToParse) {
        if (!ObjectId.isId(shaToParse)) {
            throw new IOException("Invalid SHA '" + shaToParse + "'");
        } else {
            TextSource2 sha = wrapId(org.eclipse.jgit.lib.ObjectId.fromString(shaToParse));
            return sha;
        }
    }

    /**
     * wrapIdOrNull yields null for the zero id and that null goes to Assertions.checkNotNull, so
     * only non-zero ids are expected here.
     */
    @NotNull
    public static TextSource2 wrapId(@NotNull org.eclipse.jgit.lib.ObjectId id) {
        return Assertions.checkNotNull(wrapIdOrNull(id));
    }

    @Nullable
    public static TextSource2 wrapIdOrNull(@NotNull org.eclipse.jgit.lib.ObjectId id) {
        return id.equals(org.eclipse.jgit.lib.ObjectId.zeroId()) ? null : new NonNullObjectId(id);
    }

    @NotNull
    public static HashedObjectId wrapAnyId(@NotNull AnyObjectId id) {
        return Assertions.checkNotNull(wrapAnyIdOrNull(id));
    }

    @Nullable
    public static HashedObjectId wrapAnyIdOrNull(@NotNull AnyObjectId id) {
        return id.equals(org.eclipse.jgit.lib.ObjectId.zeroId()) ? null : new NonNullObjectId(id);
    }

    /**
     * Accepts only NonNullObjectId instances; any other TextSource2 is rejected even if its text
     * is a valid SHA.
     */
    @NotNull
    public static HashedObjectId castToObjectId(@NotNull TextSource2 sha1) throws NorteRexException {
        if (!(sha1 instanceof NonNullObjectId)) {
            throw new NorteRexException("Invalid SHA '" + sha1 + "'.");
        } else {
            return (HashedObjectId)sha1;
        }
    }

    /**
     * Returns the argument itself, since a NonNullObjectId already is an ObjectId.
     */
    @SneakyThrows
    public static org.eclipse.jgit.lib.ObjectId toObjectId(@NotNull TextSource2 sha1) {
        if (!(sha1 instanceof NonNullObjectId)) {
            throw new NorteRexException("Invalid SHA '" + sha1 + "'.");
        } else {
            return (NonNullObjectId)sha1;
        }
    }
}

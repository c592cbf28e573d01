#!/bin/sh
# Tools > Format Patch: writes the patch of the given commit, or the patches of the commits from
# the older of two given commits to the newer, into the chosen directory (git format-patch).
# Arguments: DIRECTORY COMMIT [COMMIT2]
dir=$1
commit=$2
second=$3
if [ -z "$second" ]; then
  exec git format-patch -o "$dir" -1 "$commit"
fi
if git merge-base --is-ancestor "$commit" "$second"; then
  older=$commit
  newer=$second
else
  older=$second
  newer=$commit
fi
# The older commit's patch is written too: the range starts at its parent, at the root without one.
if git rev-parse -q --verify "$older^" >/dev/null; then
  exec git format-patch -o "$dir" "$older^..$newer"
fi
exec git format-patch -o "$dir" --root "$newer"

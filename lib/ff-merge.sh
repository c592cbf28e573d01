#!/bin/sh
# Tools > Fast-Forward Merge: moves the given local branch to its tracking branch where that only
# moves it forward; the checked-out branch through git merge, so that the working tree follows.
# Argument: BRANCH
branch=$(git rev-parse --symbolic-full-name "$1") || exit 1
upstream=$(git rev-parse --symbolic-full-name "${branch#refs/heads/}@{upstream}") || exit 1
if [ "$branch" = "$(git symbolic-ref -q HEAD)" ]; then
  exec git merge --ff-only "$upstream"
fi
exec git fetch . "$upstream:$branch"

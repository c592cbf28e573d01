#!/usr/bin/env python3
"""Tools > Merge Directly To: merges the first commit into the local branch named second without
checking that branch out. Where the merge only moves the branch forward, it is moved; otherwise the
merge is made in git's object store (git merge-tree) and committed onto the branch. A conflict
changes nothing. The checked-out branch gets an ordinary git merge, so its working tree follows.
Arguments: COMMIT BRANCH"""
import subprocess
import sys


def git(*args):
    return subprocess.run(("git",) + args, check=True, stdout=subprocess.PIPE, text=True).stdout.strip()


source, target = sys.argv[1], sys.argv[2]
branch = git("rev-parse", "--symbolic-full-name", target)
if not branch.startswith("refs/heads/"):
    sys.exit("'%s' is not a local branch." % target)
if branch == subprocess.run(["git", "symbolic-ref", "-q", "HEAD"], stdout=subprocess.PIPE, text=True).stdout.strip():
    sys.exit(subprocess.call(["git", "merge", source]))
old = git("rev-parse", branch)
new = git("rev-parse", source + "^{commit}")
if subprocess.call(["git", "merge-base", "--is-ancestor", old, new]) == 0:
    git("update-ref", "-m", "merge %s: Fast-forward" % source, branch, new, old)
    sys.exit(0)
merge = subprocess.run(["git", "merge-tree", "--write-tree", "--name-only", old, new], stdout=subprocess.PIPE, text=True)
if merge.returncode != 0:
    sys.exit("Merging %s into %s gives conflicts in:\n%s" % (source, target, "\n".join(merge.stdout.splitlines()[1:])))
tree = merge.stdout.splitlines()[0]
commit = git("commit-tree", tree, "-p", old, "-p", new, "-m", "Merge %s into %s" % (source, branch[len("refs/heads/"):]))
git("update-ref", "-m", "merge %s" % source, branch, commit, old)

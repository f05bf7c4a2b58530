#!/usr/bin/env bash
# Lays out the app's sources for the compilers: a tree of links to every file of src/main/java except those
# named in excluded-sources.txt (a path, or a folder ending in /, relative to src/main/java; # starts a comment).
set -euo pipefail
root=$(cd "$1" && pwd) out=$2
rm -rf "$out"; mkdir -p "$out"
cp -rs "$root/src/main/java/." "$out/"
while IFS= read -r line || [ -n "$line" ]; do
  path=${line%%#*}; path=$(echo "$path" | xargs)
  [ -n "$path" ] || continue
  if [ ! -e "$root/src/main/java/$path" ]; then echo "excluded-sources.txt: no such file: $path" >&2; exit 1; fi
  rm -rf "${out:?}/$path"
done < "$root/excluded-sources.txt"

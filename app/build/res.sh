#!/usr/bin/env bash
# Compiles the libraries' res/ and the app's src/main/res with aapt2 against Debian's framework-res.apk (API 29),
# links them into target/res/resources.ap_, writes com.zalvono.securesignin.R and one R class per library and
# in-house package (all with the app's ids), and the test_config.properties that Robolectric reads.
set -euo pipefail
root=$(cd "$1" && pwd) aars=$2 target=$3
here=$(cd "$(dirname "$0")" && pwd)
fw=/usr/share/android-framework-res/framework-res.apk
res=$target/res
rm -rf "$res/filtered" "$res/compiled"; mkdir -p "$res/filtered" "$res/compiled" "$target/generated-sources/r"
libs=()
for dir in "$aars"/*/; do
  name=$(basename "$dir")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    cp -r "$dir/res" "$res/filtered/$name"; libs+=("$name")
  fi
done
java "$here/ResFilter.java" "$res"/filtered/*
flats=()
for name in "${libs[@]}"; do
  aapt2 compile --dir "$res/filtered/$name" -o "$res/compiled/$name.flata"
  flats+=(-R "$res/compiled/$name.flata")
done
aapt2 compile --dir "$root/src/main/res" -o "$res/compiled/app.flata"
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
aapt2 link -o "$res/resources.ap_" -I "$fw" --manifest "$root/src/main/AndroidManifest.xml" --auto-add-overlay \
  "${flats[@]}" -R "$res/compiled/app.flata" --custom-package com.zalvono.securesignin \
  --java "$target/generated-sources/r" --output-text-symbols "$res/R.txt" --no-version-vectors --warn-manifest-validation
# Library R classes: each AAR's own symbols; in-house packages: the symbols that src/main/res declares.
args=()
for name in "${libs[@]}"; do
  dir="$aars/$name"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ -f "$dir/R.txt" ] && args+=("$pkg=$dir/R.txt")
done
for pkg in com.zalvono.securesignin.core com.zalvono.core com.zalvono.c2.auth com.zalvono.sylibx.login.amfa \
    com.zalvono.sylibx.codeauth.ui com.zalvono.sylibx.sycertificatemanager com.zalvono.sylib.sycertificatemanager \
    com.zalvono.sylib.switchaccount com.zalvono.uiguideline; do
  args+=("$pkg=@$root/src/main/res")
done
java "$here/RGen.java" "$res/R.txt" "$target/generated-sources/r" "${args[@]}"
conf=$target/generated-test-resources/robolectric/com/android/tools
mkdir -p "$conf"
cat > "$conf/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$res/resources.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=com.zalvono.securesignin
PROPS

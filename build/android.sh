#!/usr/bin/env bash
# Puts the classes of the AARs on the class path and makes R and the resource apk with Debian's aapt.
# Called by maven-antrun-plugin in generate-sources: android.sh <target dir> <local maven repository>
set -euo pipefail
target=$1; repo=$2
cd "$(dirname "$0")/.."
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/aar-x"
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar); dir="$target/aar-x/$name"
  if [ ! -d "$dir" ]; then mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"; fi
  out="$target/classes"; case "$name" in androidx.test*) out="$target/test-classes";; esac
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*' || [ $? -eq 11 ]; fi
done
assets="$target/map2d-assets"
if [ ! -d "$assets" ]; then mkdir -p "$assets"; unzip -qo "$repo/com/amap/api/map2d/6.0.0/map2d-6.0.0.jar" 'assets/*' -d "$target/map2d-x" && cp -r "$target/map2d-x/assets/." "$assets/"; fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res -S "$target/aar-x/com.android.support.recyclerview-v7/res" \
  --extra-packages android.support.v7.recyclerview \
  -A "$assets" -J "$target/generated-sources/r" -F "$target/wagua.ap_"
rm -f "$target/generated-sources/r/com/wg/wagua/Manifest.java"

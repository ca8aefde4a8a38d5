#!/usr/bin/env bash
# Android steps Maven can't do by itself; run by maven-antrun-plugin in generate-sources.
#   1. every AAR/apklib that maven-dependency-plugin copied to target/aar/{main,test}/ is
#      unpacked; the classes of its classes.jar (+ libs/*.jar) go to target/classes (main) or
#      target/test-classes (test-only), an apklib's src/ to target/generated-sources/apklib
#   2. aapt: R.java for the app package, the extra packages given and every library that has
#      resources, plus target/resources.ap_ (manifest + compiled res + assets) for Robolectric.
# Usage: android-prepare.sh BASEDIR BUILDDIR [EXTRA_PACKAGES colon-separated]
# Needs: aapt, android-framework-res (apt-get install -y aapt android-framework-res), unzip or jar.
set -euo pipefail
base=$1; out=$2; extra=${3:-}
fw=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$fw" ] || { echo "$fw not found: apt-get install -y android-framework-res" >&2; exit 1; }

# unzip is much faster than starting a JVM per archive; jar (JDK) is the fallback
if command -v unzip >/dev/null; then x() { unzip -qo "$1" -d "$2"; }; else x() { (cd "$2" && jar xf "$1"); }; fi

res_args=(); pkgs=""
for scope in main test; do
  dest=$out/classes; [ "$scope" = test ] && dest=$out/test-classes
  mkdir -p "$dest" "$out/aar/$scope"
  for f in "$out/aar/$scope"/*.aar "$out/aar/$scope"/*.apklib; do
    [ -e "$f" ] || continue
    name=$(basename "$f")
    [ "$scope" = test ] && [ -e "$out/aar/main/$name" ] && continue   # already on the main path
    d=${f%.*}
    rm -rf "$d"; mkdir -p "$d"
    x "$f" "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$j" ]; then x "$j" "$dest"; fi
    done
    if [ -d "$d/src" ]; then
      mkdir -p "$out/generated-sources/apklib"
      cp -r "$d/src/." "$out/generated-sources/apklib/"
    fi
    if [ "$scope" = main ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      res_args+=(-S "$d/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
      if [ -n "$pkg" ]; then pkgs="$pkgs:$pkg"; fi
    fi
  done
  rm -f "$dest/META-INF/MANIFEST.MF"
done

gen=$out/generated-sources/r
mkdir -p "$gen"
args=(package -f -m --auto-add-overlay -J "$gen" -M "$base/src/main/AndroidManifest.xml"
      -S "$base/src/main/res" "${res_args[@]}" -I "$fw" -F "$out/resources.ap_")
if [ -d "$base/src/main/assets" ]; then args+=(-A "$base/src/main/assets"); fi
pkgs="$extra$pkgs"; pkgs=${pkgs#:}
if [ -n "$pkgs" ]; then args+=(--extra-packages "$pkgs"); fi
aapt "${args[@]}"

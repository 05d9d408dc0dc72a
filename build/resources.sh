#!/bin/bash
# Runs in generate-sources (pom.xml): puts each unpacked AAR's classes on the class path
# (target/classes), then runs Debian's aapt over the app's and the AARs' resources. It writes
# each package's R, the resource package that Robolectric loads, and Robolectric's test config.
set -e
T=$1
ROOT=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/r
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$GEN"

res=()
pkgs=()
for a in "$T"/aar/*.aar; do
    d=${a%.aar}/
    [ -d "$d" ] || unzip -qo "$a" -d "$d"
    for j in "$d"classes.jar "$d"libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
    done
    if [ -d "$d"res ] && [ -n "$(ls -A "$d"res)" ]; then
        res+=(-S "${d}res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)")
    fi
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$ROOT/src/main/AndroidManifest.xml" \
    -S "$ROOT/src/main/res" "${res[@]}" \
    -I "$FRAMEWORK" \
    -J "$GEN" --extra-packages "$extra" \
    -F "$T/resources.ap_"
# src/main/java holds com.dorvovan.myrecipes.Manifest, the one Manifest class
find "$GEN" -name Manifest.java -delete

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$ROOT/src/main/assets
android_custom_package=com.dorvovan.myrecipes
PROPS

#!/bin/bash
# Build step run by Maven at generate-sources (no Android Gradle plugin here):
# unpacks the AARs Maven fetched (Jetifying the old support-library ones), compiles src/main/res with
# Debian's aapt into R classes and target/resources.ap_, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
RES=(-S src/main/res)
PKGS=(dorsaza.com.webview.library com.dorsaza.update)

unpack() { # aar, folder its classes go to
    local aar=$1 name d
    name=$(basename "$aar" .aar)
    d=$T/aar/$name
    case $name in
        filepicker-*|zxing-*|core-1.9.8)
            [ -d "$d" ] || java -cp "$T/jetifier/*" tools/Jetify.java "$aar" $T/aar/$name-jetified.aar
            [ -f $T/aar/$name-jetified.aar ] && aar=$T/aar/$name-jetified.aar ;;
    esac
    if [ ! -f "$d/AndroidManifest.xml" ]; then
        mkdir -p "$d" && unzip -qo "$aar" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$j" ] && unzip -qo "$j" -d "$2"
        done
    fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        RES+=(-S "$d/res")
    fi
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
}

for aar in $T/aars/*.aar; do unpack "$aar" $T/classes; done
for aar in $T/aars-test/*.aar; do unpack "$aar" $T/test-classes; done

EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" \
    --extra-packages "$EXTRA" -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_

mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.dorsaza.aqi.shijiazhuang
PROPS

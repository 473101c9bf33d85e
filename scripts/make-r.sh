#!/usr/bin/env bash
# Android resources for a Maven-only build: unpacks the AARs that copy-dependencies left in
# target/aar/<scope>/, puts their classes on the class paths, makes R for the app and every
# library with Debian's aapt, and writes the config Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
X=$T/aar-x
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$X" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

unpack() { # $1 = aar, $2 = class folder
    local d="$X/$(basename "$1" .aar)"
    if [ ! -d "$d" ]; then
        mkdir -p "$d" && unzip -q -o "$1" -d "$d" && rm -rf "$d/jni"
        # aapt v1 rejects three aapt2-era constructs in library resources.
        if [ -d "$d/res" ]; then
            find "$d/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
                s{<id\s+name=}{<item type="id" name=}g;
                s{<attr\s+format="[^"]*"\s+(name="android:[^"]*")}{<attr $1}g;
                s{(<attr\s+name="android:[^"]*")\s+format="[^"]*"}{$1}g;'
            ids=$(grep -rhoE '@id/[A-Za-z0-9_]+' "$d/res" --include='*.xml' | sed 's|@id/||' | sort -u || true)
            mkdir -p "$d/res/values"
            { echo '<?xml version="1.0" encoding="utf-8"?><resources>'
              for i in $ids; do echo "<item type=\"id\" name=\"$i\"/>"; done
              echo '</resources>'; } > "$d/res/values/zz_layout_ids.xml"
        fi
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$2"; done
    return 0
}

for a in $T/aar/compile/*.aar $T/aar/runtime/*.aar $T/aar/provided/*.aar; do [ -f "$a" ] && unpack "$a" "$T/classes"; done
for a in $T/aar/test/*.aar; do [ -f "$a" ] && unpack "$a" "$T/test-classes"; done

# Library resources in dependency-tree order (dependents before what they depend on).
res=() pkgs=()
for coord in $(grep -oE '[a-zA-Z0-9_.-]+:[a-zA-Z0-9_.-]+:aar:[^: ]+' $T/dependency-tree.txt | awk -F: '!s[$0]++ {print $2"-"$4}'); do
    d="$X/$coord"
    [ -d "$d" ] || continue
    [ -d "$d/res" ] && res+=(-S "$d/res")
    p=$(grep -oE 'package="[^"]+"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && pkgs+=("$p")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
    -I "$FW" --custom-package com.cydenex.FGroup --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J $T/generated-sources/r -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<CFG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_custom_package=com.cydenex.FGroup
CFG

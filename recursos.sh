#!/usr/bin/env bash
# Build step (generate-sources): puts the classes of the AARs on the class path and runs aapt,
# which writes R (app, libraries, me.ixnevia.formmaster, libdesignmarciomartinez) and the resources apk that Robolectric loads.
set -euo pipefail
T="$1"; BASE="$(cd "$(dirname "$0")" && pwd)"; X="$T/aar-x"
mkdir -p "$X" "$T/classes" "$T/aar-test-classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
RES=(); PKGS=(me.ixnevia.formmaster com.dev.marciomartinez.libdesignmarciomartinez)
for dir in aar aar-test; do
    dest="$T/classes"; [ "$dir" = aar-test ] && dest="$T/aar-test-classes"
    for a in "$T/$dir"/*.aar; do
        [ -e "$a" ] || continue
        n="$X/$(basename "$a" .aar)"
        if [ ! -d "$n" ]; then
            unzip -qo "$a" -d "$n"
            for j in "$n"/classes.jar "$n"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d "$dest"; done
        fi
        if [ "$dir" = aar ] && [ -d "$n/res" ] && [ -n "$(ls -A "$n/res")" ]; then
            RES+=(-S "$n/res")
            PKGS+=("$(grep -o 'package="[^"]*"' "$n/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
        fi
    done
done
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk -S "$BASE/src/main/res" "${RES[@]}" \
    --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.dev.marciomartinez.bt
EOF

#!/usr/bin/env bash
# Run by Maven (generate-sources) after the AARs are copied to target/aar/<scope>/.
# Puts each AAR's classes on the class paths, then has Debian's aapt make R for the app and every
# support-library package, and the resources apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
target=$PWD/target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$target/aar-unpacked" "$target/generated-sources/aapt"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/aapt"

res_dirs=()
packages=()
unpack() { # $1 = AAR, $2 = where its classes go
    local dir="$target/aar-unpacked/$(basename "$1" .aar)"
    mkdir -p "$dir"
    unzip -q -o "$1" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        # Exit 11: the jar holds nothing but META-INF.
        [ ! -f "$jar" ] || unzip -q -o "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_dirs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
}
for aar in "$target"/aar/compile/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aar/test/*.aar; do unpack "$aar" "$target/test-classes"; done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
    -I "$framework" --extra-packages "$extra" \
    -J "$target/generated-sources/aapt" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.miterix.ktconsultancy
EOF

#!/usr/bin/env bash
# Maven puts no AAR on a class path. This unpacks the AARs that maven-dependency-plugin copied to
# target/aars/<scope>: the classes of compile-scope ones go to target/classes, of test-scope ones to
# target/test-classes. Debian's aapt then makes R for the app and for every library with resources,
# and the resource APK and test_config.properties through which Robolectric finds them.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
res=(-S src/main/res)
pkgs=()
for aar in target/aars/*/*.aar; do
    scope=$(basename "$(dirname "$aar")")
    case $scope in
        compile) out=target/classes ;;
        test) out=target/test-classes ;;
        *) continue ;;
    esac
    dir=target/aar/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    mkdir -p "$out"
    unzip -q -o "$dir/classes.jar" -d "$out" || [ $? -eq 1 ]
    if [ "$scope" = compile ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res+=(-S "$dir/res")
        pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J target/generated-sources/r -F target/resources.ap_
mkdir -p target/test-classes/com/android/tools
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_resource_apk=$top/target/resources.ap_
android_custom_package=pk.com.GalvaLor.androidapp
PROPS

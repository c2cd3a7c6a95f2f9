#!/usr/bin/env bash
# Run by Maven (pom.xml) in generate-sources, once copy-dependencies has put the AARs in target/aars-*.
# Unpacks every AAR, puts its classes on the class paths (test-only AARs on the test one), then makes
# R for each brand and library package, the resource apk, and the config that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
top=$PWD
res=()
for scope in main test; do
    classes=$top/target/classes
    [ "$scope" = test ] && classes=$top/target/test-classes
    mkdir -p "$classes"
    for aar in target/aars-$scope/*.aar; do
        dir=$top/target/aar/$(basename "$aar" .aar)
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$top/$aar")
        (cd "$classes" && jar xf "$dir/classes.jar")
        if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    done
done

# Library packages whose classes use an R of their own
packages=android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout
for brand in src/main/java/com/*/; do packages=$packages:com.$(basename "$brand"); done

mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_ --extra-packages "$packages"

mkdir -p target/test-classes/com/android/tools
cat > target/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/target/resources.ap_
android_custom_package=com.bookingapp
END

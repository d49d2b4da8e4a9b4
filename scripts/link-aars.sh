#!/usr/bin/env bash
# Run by Maven in generate-sources, after copy-dependencies left the AARs in target/aars.
# Each AAR's classes.jar and libs/*.jar are unzipped into target/classes, which both class
# paths hold. Then aapt links src/main/res with the AARs' res: it writes R for the app and for
# each library with resources into target/generated-sources/r, and target/resources.ap_,
# which Robolectric reads (src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
gen=$out/generated-sources/r
rm -rf $out/aar $gen
mkdir -p $out/classes $out/aar $gen
res=()
packages=()
for aar in $out/aars/*.aar; do
    dir=$out/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d $out/classes; fi
    done
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
    # support-compat's attrs clash with androidx.core's
    case "$aar" in */com.android.support.support-compat-*) continue ;; esac
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J $gen -F $out/resources.ap_

#!/usr/bin/env bash
# Called by the pom in generate-sources: unpacks the AARs that Maven copied to $1/aars, puts their classes on the
# class path (into $1/classes, as an APK would hold them), and makes R for the app and every library together with
# the resource package that Robolectric reads, in one aapt call.
set -euo pipefail
out=$1
top=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$out/aars-unpacked" "$out/generated-sources/r"
mkdir -p "$out/aars-unpacked" "$out/generated-sources/r" "$out/classes" "$out/test-classes/com/android/tools"
res=(-S "$top/src/main/res")
packages=()
for aar in "$out"/aars/*.aar; do
    dir="$out/aars-unpacked/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out/classes"
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
rm -rf "$out/classes/META-INF"
assets=()
[ -d "$top/src/main/assets" ] && assets=(-A "$top/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$top/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" -I "$framework" \
    -J "$out/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$out/resources.ap_"
# The tree keeps its own Manifest.java; the one aapt writes for the custom permission would be a second class.
rm -f "$out/generated-sources/r/com/lanvavio/locker/Manifest.java"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.lanvavio.locker
PROPS

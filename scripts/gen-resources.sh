#!/bin/sh
# Puts the unpacked AARs' classes onto the class path and makes R and the resource apk with
# Debian's aapt, from the app's res, every library's res and the pull-to-refresh apklib's res.
# Usage: gen-resources.sh <project dir> <build dir>
set -e
base=$1
out=$2
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $framework ] || {
    echo "aapt or android-framework-res missing: sudo apt-get install -y aapt android-framework-res" >&2
    exit 1
}
mkdir -p "$out/unpacked" "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res=""
packages=""
for archive in "$out"/android-libraries/*; do
    lib="$out/unpacked/$(basename "${archive%.*}")"
    [ "$lib" -nt "$archive" ] || { rm -rf "$lib"; unzip -qo "$archive" -d "$lib"; }
    [ -f "$lib/classes.jar" ] && unzip -qo "$lib/classes.jar" -d "$out/classes"
    [ -d "$lib/res" ] && res="$res -S $lib/res"
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages="$packages${packages:+:}$package"
done
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res -A "$base/src/main/assets" \
    -I $framework -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$packages"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.evsatix.healthmonitor.patriarch
PROPS

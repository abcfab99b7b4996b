#!/usr/bin/env bash
# Unzips the AAR dependencies beside our classes and makes R and the resource package with aapt
# (see README: the build). Run by Maven in generate-sources.
set -e
T=target
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/generated-sources/r
res_args=()
packages=com.example.menhoo.menhoolibrary
for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    mkdir -p "$T/aar-x/$name"
    unzip -qo "$aar" -d "$T/aar-x/$name"
    if [ -f "$T/aar-x/$name/classes.jar" ]; then unzip -qo "$T/aar-x/$name/classes.jar" -d $T/classes -x 'META-INF/*' || true; fi
    [ -d "$T/aar-x/$name/res" ] && res_args+=(-S "$T/aar-x/$name/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$T/aar-x/$name/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
    --extra-packages "$packages" -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=menhoo.com.i8officelibrary
PROPS

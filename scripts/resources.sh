#!/usr/bin/env bash
# Packs the manifest, res/ and assets/ with Debian's aapt into target/resources.ap_ and writes the
# test_config.properties through which Robolectric finds them. mivaria.top.R stays the hand-kept
# source: aapt's own R goes to a scratch folder and is not compiled (but androidx.core's, below).
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
mkdir -p target/aapt-r target/test-config/com/android/tools
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
# androidx.core's classes read the R class that an app build makes for it (androidx.core.R, e.g.
# ViewCompat's tag ids): its resources are merged in, and aapt writes that class as well.
core_aar="$HOME/.m2/repository/androidx/core/core/1.6.0/core-1.6.0.aar"
rm -rf target/androidx-core && mkdir -p target/androidx-core target/generated-sources/androidx-r/androidx/core
unzip -q -o "$core_aar" 'res/*' -d target/androidx-core
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res -S target/androidx-core/res --auto-add-overlay \
  --extra-packages androidx.core "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_ -J target/aapt-r
r=$(grep -l '^package androidx.core;' $(find target/aapt-r -name R.java))
cp "$r" target/generated-sources/androidx-r/androidx/core/R.java
cat > target/test-config/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$top/target/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=mivaria.top
PROPS

#!/usr/bin/env bash
# Packs the manifest, res/ and assets/ with Debian's aapt into target/resources.ap_ and writes the
# test_config.properties through which Robolectric finds them. mivaria.top.R stays the hand-kept
# source: aapt's own R goes to a scratch folder and is not compiled.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
mkdir -p target/aapt-r target/test-config/com/android/tools
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_ -J target/aapt-r
cat > target/test-config/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$top/target/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=mivaria.top
PROPS

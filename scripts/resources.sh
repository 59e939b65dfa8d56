#!/usr/bin/env bash
# Packs the manifest, res/ and assets/ with Debian's aapt into target/resources.ap_ and writes the
# test_config.properties through which Robolectric finds them. mivaria.top.R stays the hand-kept
# source: aapt's own R goes to a scratch folder and is not compiled (but the merged AARs' R
# classes, below).
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
mkdir -p target/aapt-r target/test-config/com/android/tools
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
# As an app build does, the resources of these AARs are merged in and aapt writes the R class
# each one's classes read (androidx.core.R, e.g. ViewCompat's tag ids; appcompat's for the
# UtilsTransActivity that utilcode's PermissionUtils starts, whose theme ActivityTranslucent
# comes from utilcode's res).
aars="androidx/core/core/1.6.0/core-1.6.0 com/blankj/utilcodex/1.31.1/utilcodex-1.31.1
  androidx/appcompat/appcompat/1.2.0/appcompat-1.2.0 androidx/appcompat/appcompat-resources/1.2.0/appcompat-resources-1.2.0"
rm -rf target/aar-res target/generated-sources/androidx-r && mkdir -p target/aar-res target/generated-sources/androidx-r
res=(); pkgs=()
for aar in $aars; do
  d=target/aar-res/$(basename "$aar")
  unzip -q -o "$HOME/.m2/repository/$aar.aar" 'res/*' AndroidManifest.xml -d "$d"
  res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_ -J target/aapt-r -m
for p in "${pkgs[@]}"; do
  mkdir -p "target/generated-sources/androidx-r/${p//.//}"
  cp "target/aapt-r/${p//.//}/R.java" "target/generated-sources/androidx-r/${p//.//}/R.java"
done
cat > target/test-config/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$top/target/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=mivaria.top
PROPS

#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that the dependency plugin listed, puts their
# classes on the class path, makes R with Debian's aapt and writes Robolectric's test_config.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aars $t/generated-sources/r && mkdir -p $t/aars $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
main=$(cat $t/aars-main.txt)
res=(-S src/main/res) packages=()
folder() { echo $t/aars/$(basename "$1" .aar); }
unpack() { # aar, folder that takes its classes
  local dir=$(folder "$1")
  mkdir -p "$dir/res" && unzip -q -o "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
  done
  return 0
}
for aar in ${main//:/ }; do
  unpack "$aar" $t/classes
  dir=$(folder "$aar")
  res+=(-S "$dir/res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [[ $package == androidx.core || " ${packages[*]-} " == *" $package "* ]] || packages+=("$package")
done
test=$(cat $t/aars-test.txt)
for aar in ${test//:/ }; do
  [[ ":$main:" == *":$aar:"* ]] || unpack "$aar" $t/test-classes
done
rm -rf $t/classes/META-INF $t/test-classes/META-INF
packages_joined=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A src/main/assets \
  --extra-packages "$packages_joined" -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<CONFIG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.briravex.adbw
CONFIG

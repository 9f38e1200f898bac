#!/bin/bash
# Stages the sources that build (src/main/java and stubs/, less the paths listed in
# excluded-sources.txt), merges the app's resources with those of the AARs, generates R for the
# app's four R packages and the resource package, and writes Robolectric's test config.
set -e
T=target
rm -rf $T/staged; mkdir -p $T/staged $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
cp -r src/main/java/. stubs/app/. $T/staged/
grep -v -e '^#' -e '^$' excluded-sources.txt | while read -r f; do rm -f "$T/staged/$f"; done
RES=(); PKGS=(com.android.app.resource com.android.app.cloudPhone.client com.android.app.cloudPhone.server)
for a in $T/aars/*.aar; do
  d=${a%.aar}; mkdir -p $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -qo ../../$d/classes.jar)
  if [ -d $d/res ]; then
    find $d/res -path '*values*' -name '*.xml' -exec sed -i -E 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g; s/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    find $d/res -path '*layout*' -name '*.xml' -exec sed -i -E 's/"@id\//"@+id\//g' {} +
    RES+=(-S $d/res); PKGS+=($(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2))
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages $(IFS=:; echo "${PKGS[*]}")
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.syretix.weif
P

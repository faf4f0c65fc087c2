#!/bin/sh
# Unpacks the aars that maven-dependency-plugin copied to target/aars: their classes go to target/classes,
# their res/ folders and packages to aapt, which writes R.java for the app and for every aar package
# (target/gen) and the compiled resources and src/main/assets, which Robolectric loads (target/resources.ap_).
set -e
T=target
rm -rf $T/aar $T/gen; mkdir -p $T/aar $T/gen $T/classes
S=""; P=""
for f in $T/aars/*.aar; do
  n=$(basename $f .aar); d=$T/aar/$n
  unzip -q -o $f -d $d
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $T/classes
  [ -d $d/res ] && S="$S -S $d/res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done
aapt package -f -m --auto-add-overlay -J $T/gen -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $S \
  --extra-packages ${P#:} -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_

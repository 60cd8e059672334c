#!/bin/sh
# Called by the build with every AAR: their classes into target/classes; aapt 10 fixes; R and target/app.apk.
set -e
T=target/aar C=target/classes R=target/r
rm -rf $T $R && mkdir -p $T $C $R
res= pkgs=com.pelvaro
for a in "$@"; do
  d=$T/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d $C
  [ -d "$d/res" ] || continue
  rm -rf "$d"/res/*-v3?*
  res="$res -S $d/res"
  [ ! -s "$d/R.txt" ] || pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
find $T -path '*/res/values*' -name '*.xml' | xargs -r sed -i -E -e 's/<id name=/<item type="id" name=/g' \
  -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
  -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
find $T -path '*/res/layout*' -name '*.xml' | xargs -r sed -i 's#"@id/#"@+id/#g'
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res $res -J $R --extra-packages $pkgs -F target/app.apk
javac -nowarn -d $C $(find $R -name R.java)

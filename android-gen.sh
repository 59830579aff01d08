#!/bin/sh
# Unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes on the
# class paths (target/classes), and generates R (aapt) and the AIDL interfaces (aidl).
set -e
T=target
rm -rf $T/generated-sources/r $T/generated-sources/aidl
mkdir -p $T/classes $T/generated-sources/r $T/generated-sources/aidl
RES="-S src/main/res"
for aar in $T/aars/*.aar; do
    d=${aar%.aar}
    rm -rf "$d" && mkdir -p "$d" && (cd "$d" && unzip -qo "../$(basename "$aar")")
    [ -f "$d/classes.jar" ] && (cd $T/classes && unzip -qo "../aars/$(basename "$d")/classes.jar")
    [ -d "$d/res" ] && RES="$RES -S $d/res"
done
aapt package -f -m --auto-add-overlay \
    --extra-packages android.support.v7.appcompat:android.support.design:android.support.compat:android.support.coordinatorlayout:android.support.transition:android.support.v7.cardview:android.support.v7.recyclerview \
    -M src/main/AndroidManifest.xml $RES -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_
# com/evvato/netservice/Manifest.java of the sources already holds the permission constant.
rm -f $T/generated-sources/r/com/evvato/netservice/Manifest.java
find src/main/aidl -name '*.aidl' | xargs -r aidl --lang=java -Isrc/main/aidl -o$T/generated-sources/aidl

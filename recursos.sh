#!/bin/sh
# Maven lo ejecuta en generate-sources: desempaqueta los AAR que
# copió dependency:copy-dependencies en target/aar, pone sus clases en el class path y enlaza los
# recursos con aapt, que genera R. androidx.core no lleva R generado: src/main/java/androidx/core/R.java
# es el suyo.
set -e
cd "$(dirname "$0")"
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf target/aar-ex target/generated-sources/r
mkdir -p target/aar-ex target/classes target/test-classes target/generated-sources/r
RES=""
PAQUETES=""
for aar in target/aar/*.aar; do
    n=$(basename "$aar" .aar)
    d=target/aar-ex/$n
    unzip -qo "$aar" -d "$d"
    destino=target/classes
    case $n in monitor-*) destino=target/test-classes ;; esac
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$destino"; fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        RES="$RES -S $d/res"
        p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
        if [ "$p" != androidx.core ]; then PAQUETES="$PAQUETES:$p"; fi
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
    -I $FW -J target/generated-sources/r --extra-packages "${PAQUETES#:}" -F target/resources.ap_

#!/usr/bin/env bash
# Run by Maven (generate-sources, see pom.xml): joins the AARs that maven-dependency-plugin
# copied to target/aar to the build, and links the app's resources with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
A=$T/aar

# 1. The first commit's sources, less the files not compiled yet (build/left-out.txt).
rm -rf $T/src-in
mkdir -p $T/src-in
sed -e '/^#/d' -e '/^$/d' build/left-out.txt > $T/left-out.patterns
tar -C src/main/java --exclude-from=$T/left-out.patterns -cf - . | tar -C $T/src-in -xf -

# 2. Every AAR unpacked beside it; its classes into target/classes, as an APK holds its
# libraries' classes.
for f in $A/*.aar; do
  d=${f%.aar}
  [ -d $d ] && continue
  rm -rf $d.tmp
  mkdir -p $d.tmp $T/classes
  (cd $d.tmp && jar xf ../$(basename $f) classes.jar AndroidManifest.xml res libs)
  for j in $d.tmp/classes.jar $d.tmp/libs/*.jar; do
    [ -f "$j" ] && (cd $T/classes && jar xf "../../$j" && find META-INF -type f ! -name "*.kotlin_module" -delete)
  done
  mv $d.tmp $d
done

# 3. Resources: the app's res with every AAR's res, linked against the framework of Debian's
# android-framework-res; R classes for the app's packages and every AAR's package.
RES=()
PKGS=(com.heytap.lab.base com.heytap.lab.res com.heytap.lab.ringtone com.heytap.lab.decision coui.support.appcompat)
for d in $A/*/; do
  [ -f $d/AndroidManifest.xml ] || continue
  [ -d $d/res ] || continue
  # this aapt knows no <id> tag
  { grep -l '<id ' $d/res/values/*.xml 2>/dev/null || true; } | xargs -r sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g'
  RES+=(-S $d/res)
  PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
done
rm -rf $T/generated-sources/r
mkdir -p $T/generated-sources/r
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" "${ASSETS[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -J $T/generated-sources/r -F $T/app.ap_

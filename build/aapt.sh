# Run by exec-maven-plugin at generate-sources, from the project's root (see pom.xml).
# 1. target/src: src/main/java less build/excluded.txt, plus stubs/, for kotlinc and javac alike.
# 2. The AARs' classes unpacked; resources linked by Debian's aapt; R written for the app and each library package.
set -e
T=target; G=$T/generated-sources/r; mkdir -p $G $T/classes $T/aar-classes src/main/assets
rm -rf $T/src; mkdir -p $T/src
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' | sort) > $T/all-sources.txt
grep -v '^\s*#' build/excluded.txt | sed '/^\s*$/d' | sort > $T/excluded-sorted.txt || true
comm -23 $T/all-sources.txt $T/excluded-sorted.txt | (cd src/main/java && xargs -r cp --parents -t ../../../$T/src)
[ -d stubs ] && (cd stubs && find . -type f \( -name '*.java' -o -name '*.kt' \) | xargs -r cp --parents -t ../$T/src)
S=""; P=""
for a in $T/aars/*.aar; do d=${a%.aar}; [ -d $d ] || (mkdir -p $d && unzip -qo $a -d $d); done
for d in $T/aars/*/; do
  # keep META-INF: kotlinc finds top-level functions through its *.kotlin_module files
  [ -f $d/classes.jar ] && (cd $T/aar-classes && unzip -qo ../../$d/classes.jar)
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then
    # aapt 1 knows no <id name=".."/> tag
    sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' $d/res/values/values.xml 2>/dev/null || true
    S="$S -S $d/res"; P="$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
  fi
done
# javac and the tests read the library classes from target/classes, kotlinc from target/aar-classes
cp -r $T/aar-classes/. $T/classes/
# the code also imports R under its old module packages: --extra-packages writes those from the same resources
P="$P:com.pelvivio.consumer.passport:com.pelvivio.mobile.reminder:resources"
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res $S -A src/main/assets --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk -J $G -F $T/resources.ap_ --extra-packages ${P#:}
cp -r $G/. $T/src/
# Robolectric reads the linked resources from here
mkdir -p $T/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties

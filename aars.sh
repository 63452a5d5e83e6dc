#!/bin/sh
# Unpacks the AARs that Maven copied into target/aar, links their res/ with the app's own through
# Debian's aapt, and writes R.java for the app, com.selrivio.sdk and every library package, the
# linked resource apk, and Robolectric's test_config.properties. com.selrivio.inappmarket.R is not
# generated: it ships in src/main/java with fixed ids (res/values/public.xml keeps them).
set -e
t=target; a=$t/aar
cd "$a"
for f in *.aar; do
  d=${f%.aar}; mkdir -p "$d"; (cd "$d" && jar xf "../$f" classes.jar res AndroidManifest.xml)
done
# Debian's aapt (v1) reads <item type="id"> but not the newer <id> tag.
grep -rl '<id name=' */res 2>/dev/null | xargs -r sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
pkgs=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' */AndroidManifest.xml | sort -u | paste -sd: -)
libres=$(for d in */res; do [ -d "$d" ] && printf -- '-S %s/%s ' "$a" "$d"; done)
cd - >/dev/null
mkdir -p $t/generated-sources/r $t/classes/com/android/tools
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res $libres \
  $([ -d src/main/assets ] && echo -A src/main/assets) -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs:com.selrivio.sdk" \
  -J $t/generated-sources/r -F $t/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
  > $t/classes/com/android/tools/test_config.properties

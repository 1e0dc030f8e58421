#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the AARs, makes R and the resource APK
# with Debian's aapt, builds the psl stand-in library, the device stand-in's netns helper and the
# stand-ins' TLS certificate.
set -euo pipefail
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/native $T/stubs

# AARs: classes (and bundled jars) onto the class path, resources to aapt.
res=() pkgs=()
for aar in $T/aar/*.aar; do
  d=${aar%.aar}
  [ -d "$d" ] || unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; fi
  done
  # AndroidX resources collide with the support library's: only its classes come in.
  case $(basename "$d") in androidx.*) continue ;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# Test-only AARs (androidx.test's monitor) go to the test class path alone.
for aar in $T/aar-test/*.aar; do
  [ -f "$T/aar/$(basename "$aar")" ] && continue
  unzip -p "$aar" classes.jar > $T/aar-test/classes.tmp
  unzip -qo $T/aar-test/classes.tmp -d $T/test-classes -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]
done

aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_

mkdir -p $T/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_custom_package=com.bradavan.lamp\n' "$PWD/$T/resources.ap_" \
  > $T/test-classes/com/android/tools/test_config.properties

# The psl native library (stand-in, stubs/psl).
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" stubs/psl/psl.c -o $T/native/libpsl.so -lcrypto
# The device side of the test network (stubs/netns).
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" stubs/netns/netns.c -o $T/native/libnetns.so

# One self-signed certificate for every host name the code uses, trusted by the test JVM.
if [ ! -f $T/stubs/trust.p12 ]; then
  san=$(grep -v '^#' stubs/hosts | awk 'NF>1{for(i=2;i<=NF;i++) printf "dns:%s,", $i}' | sed 's/,$//')
  keytool -genkeypair -keystore $T/stubs/server.p12 -storetype PKCS12 -storepass changeit -alias stubs \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stubs -ext "SAN=$san" >/dev/null 2>&1
  keytool -exportcert -keystore $T/stubs/server.p12 -storepass changeit -alias stubs -file $T/stubs/stubs.cer >/dev/null 2>&1
  keytool -importcert -noprompt -keystore $T/stubs/trust.p12 -storetype PKCS12 -storepass changeit \
    -alias stubs -file $T/stubs/stubs.cer >/dev/null 2>&1
fi

#!/bin/sh
# Compiles and links src/main/res with Debian's aapt2; each resource keeps the id that R.java gives it.
set -e
mkdir -p target/aapt
awk '/public static final class [a-z]+ *\{/{t=$5} /public static final int [A-Za-z0-9_]+ *= *0x/{split($5,a,"=");n=a[1];v=a[2];if(v==""){v=$7};gsub(/[; ]/,"",v);gsub(/[; ]/,"",n);if(t!="styleable")print "com.evtetro.vch:" t "/" n " = " v}' \
  src/main/java/com/evtetro/vch/R.java > target/aapt/ids.txt
rm -f target/aapt/res.zip
aapt2 compile --dir src/main/res -o target/aapt/res.zip
aapt2 link -o target/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml --stable-ids target/aapt/ids.txt target/aapt/res.zip

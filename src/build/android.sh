#!/usr/bin/env bash
# Run by Maven at generate-sources. Maven puts no AAR on a class path: this unpacks the classes of
# each AAR that the pom fetched into target/classes (Robolectric's own into target/test-classes),
# builds the resource apk with Debian's aapt, and compiles the R classes that the libraries read at
# run time. The app's R stays the first commit's src/main/java/app/nortadex/com/R.java.
set -euo pipefail
t=target x=target/aar-x
mkdir -p $t/classes $t/test-classes $t/r $x
for a in $t/aar/* $t/aar-test/*; do
  d=$x/$(basename "$a" .aar)
  case $a in *.jar) unzip -qo "$a" -d $t/classes; continue;; esac
  unzip -qo "$a" -d "$d"
  case $a in */aar-test/*) unzip -qo "$d/classes.jar" -d $t/test-classes;; *) unzip -qo "$d/classes.jar" -d $t/classes;; esac
done
# android:lStar is newer than Debian's framework-res (API 29).
sed -i '/android:lStar/d' $x/core-1.13.1/res/values/values.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res \
  -S $x/core-1.13.1/res -S $x/swiperefreshlayout-1.1.0/res -S $x/play-services-basement-18.4.0/res \
  --extra-packages androidx.core:androidx.swiperefreshlayout:com.google.android.gms.common \
  -J $t/r -F $t/resources.ap_
rm $t/r/app/nortadex/com/R.java
javac -nowarn -d $t/classes $(find $t/r -name R.java)

#!/usr/bin/env bash
# Installs the classes.jar of each Android library that Maven Central serves only as an AAR,
# as a plain jar with the classifier "classes", so that pom.xml can name it.
set -euo pipefail
cd "$(dirname "$0")/.."
work=target/aars
mkdir -p "$work"
for gav in com.blankj:utilcodex:1.31.1 org.xutils:xutils:3.8.5 androidx.core:core:1.6.0 androidx.test:monitor:1.8.0 \
    androidx.appcompat:appcompat:1.2.0 androidx.fragment:fragment:1.3.6 androidx.activity:activity:1.2.4 \
    androidx.lifecycle:lifecycle-viewmodel:2.3.1 androidx.savedstate:savedstate:1.1.0 \
    androidx.lifecycle:lifecycle-runtime:2.3.1 androidx.arch.core:core-runtime:2.1.0 androidx.appcompat:appcompat-resources:1.2.0 \
    androidx.vectordrawable:vectordrawable:1.1.0; do
  IFS=: read -r g a v <<<"$gav"
  if [ -f "$HOME/.m2/repository/${g//.//}/$a/$v/$a-$v-classes.jar" ]; then continue; fi
  mvn -q dependency:copy -Dartifact="$g:$a:$v:aar" -DoutputDirectory="$work" -Dmdep.overWriteIfNewer=true
  rm -rf "$work/$a" && mkdir -p "$work/$a"
  unzip -q -o "$work/$a-$v.aar" classes.jar -d "$work/$a"
  mvn -q install:install-file -Dfile="$work/$a/classes.jar" -DgroupId="$g" -DartifactId="$a" \
    -Dversion="$v" -Dpackaging=jar -Dclassifier=classes -DgeneratePom=true
done

#!/usr/bin/env bash
# Runs the program VastClient.main against the stand-in ad server (stubs/AdServer.java), which serves
# stubs/ over HTTPS for ads.example on 127.0.0.1:443 with a certificate made here. Build first
# (mvn -B compile); port 443 needs root.
set -u
cd "$(dirname "$0")"
store=target/ads-example.p12
android=${M2_REPO:-$HOME/.m2/repository}/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar
rm -f "$store"
keytool -genkeypair -alias ads -keyalg RSA -dname CN=ads.example -ext san=dns:ads.example -validity 1 \
    -storetype PKCS12 -keystore "$store" -storepass changeit -keypass changeit 2>/dev/null || exit 1
java -Djavax.net.ssl.keyStore="$store" -Djavax.net.ssl.keyStorePassword=changeit stubs/AdServer.java 443 stubs https &
server=$!
trap 'kill $server; wait $server 2>/dev/null' EXIT
for i in $(seq 100); do
    (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break
    sleep 0.2
done
java -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore="$store" -Djavax.net.ssl.trustStorePassword=changeit \
    -cp "target/classes:$android" co.brivalix.vast.VastClient

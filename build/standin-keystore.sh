#!/usr/bin/env bash
# Makes the TLS key of the stand-in server (stubs/server) for every host name in stubs/hosts, once:
# target/standin/keystore.p12 (key, for the server) and target/standin/truststore.p12 (its certificate,
# readable without a password, for -Djavax.net.ssl.trustStore in the test and start JVMs).
set -euo pipefail
cd "$(dirname "$0")/.."
D=target/standin
[ -f $D/keystore.p12 ] && [ -f $D/truststore.p12 ] && exit 0
rm -f $D/keystore.p12 $D/truststore.p12 && mkdir -p $D
SAN=$(grep -v '^#' stubs/hosts | tr -s ' \t' '\n' | grep -v '^127\.' | grep . | sed 's/^/dns:/' | paste -sd,)
keytool -genkeypair -keystore $D/keystore.p12 -storetype PKCS12 -storepass changeit -alias standin -keyalg RSA -keysize 2048 \
  -validity 3650 -dname CN=standin -ext "SAN=$SAN"
keytool -exportcert -keystore $D/keystore.p12 -storepass changeit -alias standin -rfc -file $D/standin.pem
keytool -importcert -noprompt -J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE -J-Dkeystore.pkcs12.macAlgorithm=NONE \
  -keystore $D/truststore.p12 -storetype PKCS12 -storepass changeit -alias standin -file $D/standin.pem

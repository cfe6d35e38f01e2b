#!/usr/bin/env bash
# Starts the local chat server (ejabberd from Debian) for the app: certificates and configuration are
# made on the first start in CHAT_DIR (default: .chat-server in the project), with the CA in
# CHAT_DIR/truststore.p12 for the JVM that runs the app. Waits until 127.0.0.1:5222 accepts.
set -eu
here=$(cd "$(dirname "$0")" && pwd)
dir=${CHAT_DIR:-$here/../../.chat-server}
mkdir -p "$dir/log" "$dir/db"
dir=$(cd "$dir" && pwd)
if [ -f "$dir/ejabberd.pid" ] && kill -0 "$(cat "$dir/ejabberd.pid")" 2>/dev/null; then
    echo "chat server already running"; exit 0
fi
cd "$dir"
if [ ! -f server.pem ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -keyout ca.key -out ca.crt -subj "/CN=Local chat CA" \
        -addext "basicConstraints=critical,CA:TRUE" -addext "keyUsage=critical,keyCertSign,cRLSign" 2>/dev/null
    openssl req -newkey rsa:2048 -nodes -keyout server.key -out server.csr -subj "/CN=chat-host.example" 2>/dev/null
    printf '%s\n' 'basicConstraints=CA:FALSE' 'keyUsage=critical,digitalSignature,keyEncipherment' \
        'extendedKeyUsage=serverAuth,clientAuth' \
        'subjectAltName=DNS:chat-host.example,otherName:1.3.6.1.5.5.7.8.5;UTF8:chat-host.example' > ext.cnf
    openssl x509 -req -in server.csr -CA ca.crt -CAkey ca.key -CAcreateserial -days 3650 -sha256 \
        -extfile ext.cnf -out server.crt 2>/dev/null
    cat server.crt ca.crt server.key > server.pem
    rm -f truststore.p12
    keytool -importcert -noprompt -alias local-ca -file ca.crt -keystore truststore.p12 -storetype PKCS12 \
        -storepass changeit >/dev/null
fi
: > log/ejabberd.log
sed "s#DIR#$dir#g" "$here/ejabberd.yml.in" > ejabberd.yml
arch=$(dpkg-architecture -qDEB_HOST_MULTIARCH 2>/dev/null || gcc -dumpmachine)
ERL_LIBS=/usr/lib/$arch EJABBERD_CONFIG_PATH=$dir/ejabberd.yml EJABBERD_LOG_PATH=$dir/log/ejabberd.log \
    nohup erl -noinput -noshell +K true +P 250000 -mnesia dir "\"$dir/db\"" -s ejabberd >log/stdout.log 2>&1 &
echo $! > ejabberd.pid
for i in $(seq 1 60); do
    if grep -q "Start accepting TCP connections at 127.0.0.1:5222" log/ejabberd.log 2>/dev/null; then
        echo "chat server ready on 127.0.0.1:5222"; exit 0
    fi
    sleep 0.5
done
echo "chat server did not start; see $dir/log" >&2
exit 1

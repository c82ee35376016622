#!/usr/bin/env bash
# Re-signs the tile definitions in runtime/tiles: schemas.json -> schemas.manifest and every
# <tile>/tile.json -> <tile>/tile.manifest. Each manifest holds one line
#   <file name>=><Base64 SHA1withRSA signature of the file's bytes>
# the format RsaSignatures.verifySignatures checks at start-up. Run it after any edit of a
# tile definition; a file whose signature does not match stops the program from starting.
#
# Usage: runtime/sign-tiles.sh [private-key.pem]
# Without an argument the project's own key, src/main/resources/keys/visu-private.key
# (PKCS#8 DER), is converted to a temporary PEM and used. The key must belong to the public key
# src/main/resources/keys/visu-public.key, which the program verifies with.
set -euo pipefail

here="$(cd "$(dirname "$0")" && pwd)"
repo="$(dirname "$here")"
tiles="$here/tiles"
public_der="$repo/src/main/resources/keys/visu-public.key"

tmp="$(mktemp -d)"
trap 'rm -rf "$tmp"' EXIT

if [ $# -ge 1 ]; then
    key="$1"
else
    key="$tmp/private.pem"
    openssl pkey -inform DER -in "$repo/src/main/resources/keys/visu-private.key" -out "$key"
fi

# Refuse a key that does not match the shipped public key.
openssl pkey -in "$key" -pubout -outform DER -out "$tmp/public.der"
if ! cmp -s "$tmp/public.der" "$public_der"; then
    echo "sign-tiles: $key does not match $public_der" >&2
    exit 1
fi

# sign <folder> <file> <manifest>
sign() {
    openssl dgst -sha1 -sign "$key" -out "$tmp/signature" "$1/$2"
    openssl dgst -sha1 -verify "$tmp/public.der" -keyform DER -signature "$tmp/signature" "$1/$2" >/dev/null
    printf '%s=>%s\n' "$2" "$(base64 -w0 "$tmp/signature")" > "$1/$3"
    echo "signed $1/$2"
}

sign "$tiles" schemas.json schemas.manifest
for dir in "$tiles"/*/; do
    dir="${dir%/}"
    if [ -f "$dir/tile.json" ]; then
        sign "$dir" tile.json tile.manifest
    fi
done

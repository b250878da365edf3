/*
 * libjnicrypto: the native half of cm.confide.android.util.Crypto.openssl (System.loadLibrary("jnicrypto")).
 *
 * keyAgreement(privateKey, publicKey, otherPublicKey) runs ECDH on P-256 (prime256v1) with OpenSSL 3:
 *   privateKey      the own private scalar, unsigned big-endian (leading zeros may be missing),
 *   publicKey       the own public point, SEC1-encoded (compressed or not, as spongycastle encodes it),
 *   otherPublicKey  the peer's public point, SEC1-encoded.
 * The result is the 16-byte AES key that Crypto wraps message keys with: SHA-256 of the shared point's
 * X coordinate (32 bytes, big-endian), first 16 bytes. Both sides of a conversation get the same bytes.
 * Bad input (an empty or out-of-range scalar, a point not on the curve) gives null.
 */
#include <jni.h>
#include <string.h>

#include <openssl/core_names.h>
#include <openssl/evp.h>
#include <openssl/param_build.h>

#define KEY_LENGTH 16

/* Builds an EC key on prime256v1 from a public point and, when priv is not NULL, a private scalar. */
static EVP_PKEY *make_key(const unsigned char *priv, size_t priv_len,
                          const unsigned char *pub, size_t pub_len) {
  OSSL_PARAM_BLD *bld = OSSL_PARAM_BLD_new();
  OSSL_PARAM *params = NULL;
  BIGNUM *d = NULL;
  EVP_PKEY_CTX *ctx = NULL;
  EVP_PKEY *key = NULL;
  int ok = bld != NULL
      && OSSL_PARAM_BLD_push_utf8_string(bld, OSSL_PKEY_PARAM_GROUP_NAME, "prime256v1", 0)
      && OSSL_PARAM_BLD_push_octet_string(bld, OSSL_PKEY_PARAM_PUB_KEY, pub, pub_len);
  if (ok && priv != NULL) {
    d = BN_new();
    ok = d != NULL && BN_bin2bn(priv, (int) priv_len, d) != NULL
        && OSSL_PARAM_BLD_push_BN(bld, OSSL_PKEY_PARAM_PRIV_KEY, d);
  }
  if (ok) {
    params = OSSL_PARAM_BLD_to_param(bld);
    ctx = EVP_PKEY_CTX_new_from_name(NULL, "EC", NULL);
    ok = params != NULL && ctx != NULL && EVP_PKEY_fromdata_init(ctx) > 0
        && EVP_PKEY_fromdata(ctx, &key, priv != NULL ? EVP_PKEY_KEYPAIR : EVP_PKEY_PUBLIC_KEY, params) > 0;
  }
  EVP_PKEY_CTX_free(ctx);
  OSSL_PARAM_free(params);
  BN_clear_free(d);
  OSSL_PARAM_BLD_free(bld);
  if (!ok) {
    EVP_PKEY_free(key);
    return NULL;
  }
  return key;
}

/* ECDH of own with peer, then SHA-256 of the shared X coordinate cut to KEY_LENGTH bytes. */
static int agree(EVP_PKEY *own, EVP_PKEY *peer, unsigned char out[KEY_LENGTH]) {
  unsigned char secret[32];
  unsigned char digest[EVP_MAX_MD_SIZE];
  size_t secret_len = sizeof(secret);
  unsigned int digest_len = 0;
  EVP_PKEY_CTX *ctx = EVP_PKEY_CTX_new_from_pkey(NULL, own, NULL);
  /* the own scalar must lie in [1, n-1]; EVP_PKEY_derive_set_peer also checks the peer's point */
  int ok = ctx != NULL && EVP_PKEY_private_check(ctx) > 0
      && EVP_PKEY_derive_init(ctx) > 0
      && EVP_PKEY_derive_set_peer(ctx, peer) > 0
      && EVP_PKEY_derive(ctx, secret, &secret_len) > 0 && secret_len == sizeof(secret)
      && EVP_Digest(secret, secret_len, digest, &digest_len, EVP_sha256(), NULL) > 0;
  if (ok) {
    memcpy(out, digest, KEY_LENGTH);
  }
  OPENSSL_cleanse(secret, sizeof(secret));
  OPENSSL_cleanse(digest, sizeof(digest));
  EVP_PKEY_CTX_free(ctx);
  return ok;
}

/* Copies a Java byte[] into a new buffer; NULL for a null or empty array. */
static unsigned char *copy_bytes(JNIEnv *env, jbyteArray array, size_t *len) {
  if (array == NULL) {
    return NULL;
  }
  jsize n = (*env)->GetArrayLength(env, array);
  if (n <= 0) {
    return NULL;
  }
  unsigned char *buf = OPENSSL_malloc((size_t) n);
  if (buf != NULL) {
    (*env)->GetByteArrayRegion(env, array, 0, n, (jbyte *) buf);
    *len = (size_t) n;
  }
  return buf;
}

JNIEXPORT jbyteArray JNICALL Java_cm_confide_android_util_Crypto_00024openssl_keyAgreement(
    JNIEnv *env, jclass clazz, jbyteArray privateKey, jbyteArray publicKey, jbyteArray otherPublicKey) {
  (void) clazz;
  size_t priv_len = 0, pub_len = 0, other_len = 0;
  unsigned char *priv = copy_bytes(env, privateKey, &priv_len);
  unsigned char *pub = copy_bytes(env, publicKey, &pub_len);
  unsigned char *other = copy_bytes(env, otherPublicKey, &other_len);
  EVP_PKEY *own = NULL, *peer = NULL;
  unsigned char key[KEY_LENGTH];
  jbyteArray result = NULL;

  if (priv != NULL && pub != NULL && other != NULL
      && (own = make_key(priv, priv_len, pub, pub_len)) != NULL
      && (peer = make_key(NULL, 0, other, other_len)) != NULL
      && agree(own, peer, key)) {
    result = (*env)->NewByteArray(env, KEY_LENGTH);
    if (result != NULL) {
      (*env)->SetByteArrayRegion(env, result, 0, KEY_LENGTH, (const jbyte *) key);
    }
  }
  OPENSSL_cleanse(key, sizeof(key));
  EVP_PKEY_free(own);
  EVP_PKEY_free(peer);
  OPENSSL_clear_free(priv, priv_len);
  OPENSSL_clear_free(pub, pub_len);
  OPENSSL_clear_free(other, other_len);
  return result;
}

/*
 * Stand-in for the vendor's native "psl" library behind com.dortevia.PSL.PSL.
 * Scheme (shared with the service and device stand-ins in stubs/server): AES-256-CBC with PKCS#7
 * padding from OpenSSL; a message is a random 16-byte IV followed by the cipher text.
 * The server key is SHA-256(key bytes || salt) from init; a device key is SHA-256 of the key text
 * the caller passes. Results go back through PSL.encrypt_callback / PSL.decrypt_callback before
 * the native call returns.
 */
#include <jni.h>
#include <string.h>
#include <stdlib.h>
#include <openssl/evp.h>
#include <openssl/rand.h>
#include <openssl/sha.h>

static unsigned char server_key[32];
static int server_ready = 0;

static int aes_run(const unsigned char *key, const unsigned char *in, int len, unsigned char **out, int enc) {
    unsigned char iv[16];
    int n = 0, m = 0, off = 0;
    if (enc) {
        if (RAND_bytes(iv, 16) != 1) return -1;
    } else {
        if (len < 32 || len % 16) return -1;
        memcpy(iv, in, 16);
        in += 16;
        len -= 16;
    }
    *out = malloc(len + 48);
    if (enc) { memcpy(*out, iv, 16); off = 16; }
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    int ok = EVP_CipherInit_ex(ctx, EVP_aes_256_cbc(), NULL, key, iv, enc) == 1
        && EVP_CipherUpdate(ctx, *out + off, &n, in, len) == 1
        && EVP_CipherFinal_ex(ctx, *out + off + n, &m) == 1;
    EVP_CIPHER_CTX_free(ctx);
    if (!ok) { free(*out); *out = NULL; return -1; }
    return off + n + m;
}

static void device_key(JNIEnv *env, jstring text, unsigned char *key) {
    const char *s = (*env)->GetStringUTFChars(env, text, NULL);
    SHA256((const unsigned char *) s, strlen(s), key);
    (*env)->ReleaseStringUTFChars(env, text, s);
}

static jbyteArray bytes(JNIEnv *env, const unsigned char *b, int len) {
    jbyteArray a = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, a, 0, len, (const jbyte *) b);
    return a;
}

/* Runs the cipher over ad[0..len) and hands the result to the matching PSL callback. */
static jint run(JNIEnv *env, jobject self, const unsigned char *key, jbyteArray ad, jint len, jint code, int enc) {
    jbyte *in = (*env)->GetByteArrayElements(env, ad, NULL);
    unsigned char *out;
    int n = aes_run(key, (unsigned char *) in, len, &out, enc);
    (*env)->ReleaseByteArrayElements(env, ad, in, JNI_ABORT);
    if (n < 0) return -1;
    jclass cls = (*env)->GetObjectClass(env, self);
    jbyteArray result = bytes(env, out, n);
    free(out);
    if (enc) {
        jmethodID cb = (*env)->GetMethodID(env, cls, "encrypt_callback", "([BII)V");
        (*env)->CallVoidMethod(env, self, cb, result, n, code);
    } else {
        jmethodID cb = (*env)->GetMethodID(env, cls, "decrypt_callback", "([B[BII)V");
        (*env)->CallVoidMethod(env, self, cb, ad, result, n, code);
    }
    if ((*env)->ExceptionCheck(env)) return -1;
    return n;
}

JNIEXPORT jint JNICALL Java_com_dortevia_PSL_PSL_init(JNIEnv *env, jobject self, jbyteArray key, jint len, jstring salt) {
    const char *s = (*env)->GetStringUTFChars(env, salt, NULL);
    jbyte *k = (*env)->GetByteArrayElements(env, key, NULL);
    size_t n = strlen(s);
    unsigned char *both = malloc(len + n);
    memcpy(both, k, len);
    memcpy(both + len, s, n);
    SHA256(both, len + n, server_key);
    free(both);
    (*env)->ReleaseByteArrayElements(env, key, k, JNI_ABORT);
    (*env)->ReleaseStringUTFChars(env, salt, s);
    server_ready = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dortevia_PSL_PSL_encrypt2server(JNIEnv *env, jobject self, jbyteArray ad, jint len, jint code) {
    return server_ready ? run(env, self, server_key, ad, len, code, 1) : -1;
}

JNIEXPORT jint JNICALL Java_com_dortevia_PSL_PSL_decrypt_1from_1server(JNIEnv *env, jobject self, jbyteArray ad, jint len, jint code) {
    return server_ready ? run(env, self, server_key, ad, len, code, 0) : -1;
}

JNIEXPORT void JNICALL Java_com_dortevia_PSL_PSL_close(JNIEnv *env, jobject self) {
    memset(server_key, 0, sizeof server_key);
    server_ready = 0;
}

JNIEXPORT jint JNICALL Java_com_dortevia_PSL_PSL_encrypt2device(JNIEnv *env, jobject self, jbyteArray ad, jint len, jstring id, jint code) {
    unsigned char key[32];
    device_key(env, id, key);
    return run(env, self, key, ad, len, code, 1);
}

JNIEXPORT jint JNICALL Java_com_dortevia_PSL_PSL_decrypt_1from_1device(JNIEnv *env, jobject self, jbyteArray ad, jint len, jstring id, jint code) {
    unsigned char key[32];
    device_key(env, id, key);
    return run(env, self, key, ad, len, code, 0);
}

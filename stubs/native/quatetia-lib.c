/*
 * Stands in for the SDK's native signing library "quatetia-lib" (HttpRequest.encrypt).
 * The signature is a 64-bit FNV-1a digest, as 16 lowercase hex digits, over a shared secret and
 * then "key=value&" for every pair in the order given; pairs with a null key or value are left
 * out, as the JSON payload leaves them out. Each UTF-16 unit is fed low byte first. The SDK server
 * stand-in (com.quatetia.server.SdkServer.sign) computes the same digest to check it.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>

static const char SECRET[] = "quatetia-stand-in-secret";

static uint64_t mix_unit(uint64_t h, jchar c) {
    h = (h ^ (c & 0xff)) * 0x100000001b3ULL;
    return (h ^ (c >> 8)) * 0x100000001b3ULL;
}

static uint64_t mix_string(JNIEnv *env, uint64_t h, jstring s) {
    jsize n = (*env)->GetStringLength(env, s);
    const jchar *chars = (*env)->GetStringChars(env, s, NULL);
    for (jsize i = 0; i < n; i++) h = mix_unit(h, chars[i]);
    (*env)->ReleaseStringChars(env, s, chars);
    return h;
}

JNIEXPORT jstring JNICALL Java_com_quatetia_sdk_network_HttpRequest_encrypt(
        JNIEnv *env, jclass cls, jobject context, jobjectArray keys, jobjectArray values) {
    uint64_t h = 0xcbf29ce484222325ULL;
    for (const char *p = SECRET; *p; p++) h = mix_unit(h, (jchar) *p);
    jsize n = (*env)->GetArrayLength(env, keys);
    for (jsize i = 0; i < n; i++) {
        jstring k = (jstring) (*env)->GetObjectArrayElement(env, keys, i);
        jstring v = (jstring) (*env)->GetObjectArrayElement(env, values, i);
        if (k != NULL && v != NULL) {
            h = mix_string(env, h, k);
            h = mix_unit(h, '=');
            h = mix_string(env, h, v);
            h = mix_unit(h, '&');
        }
        if (k != NULL) (*env)->DeleteLocalRef(env, k);
        if (v != NULL) (*env)->DeleteLocalRef(env, v);
    }
    char out[17];
    snprintf(out, sizeof out, "%016llx", (unsigned long long) h);
    return (*env)->NewStringUTF(env, out);
}

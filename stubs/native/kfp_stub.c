/*
 * Stand-in for the KFP plug-in's native library (libkfp.so), which the project doesn't hold. It
 * implements KfpConfig's native addStatisticTarget by keeping a copy of what it is given: the
 * locator and the target's URL, consumer id and certificate, read through the target's
 * @NotObfuscated getters. Each kept target is reported on stderr.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

struct kept_target {
    jint locator;
    char *url;
    char *consumer_id;
    jbyte *cert;
    jsize cert_len;
    struct kept_target *next;
};

static struct kept_target *kept;
static int kept_count;
static pthread_mutex_t kept_lock = PTHREAD_MUTEX_INITIALIZER;

/* Calls a String getter; returns a malloc'd UTF-8 copy, or NULL for a null result or on error. */
static char *get_string(JNIEnv *env, jobject obj, jclass cls, const char *name) {
    jmethodID mid = (*env)->GetMethodID(env, cls, name, "()Ljava/lang/String;");
    if (mid == NULL) return NULL;
    jstring s = (jstring) (*env)->CallObjectMethod(env, obj, mid);
    if (s == NULL || (*env)->ExceptionCheck(env)) return NULL;
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = chars != NULL ? strdup(chars) : NULL;
    if (chars != NULL) (*env)->ReleaseStringUTFChars(env, s, chars);
    (*env)->DeleteLocalRef(env, s);
    return copy;
}

JNIEXPORT void JNICALL
Java_com_dorrarex_plugins_kfp_KfpConfig_addStatisticTarget(JNIEnv *env, jobject thiz,
                                                            jint locator, jobject target) {
    (void) thiz;
    if (target == NULL) return;
    jclass cls = (*env)->GetObjectClass(env, target);
    struct kept_target *t = calloc(1, sizeof *t);
    if (t == NULL) return;
    t->locator = locator;
    t->url = get_string(env, target, cls, "getUrl");
    t->consumer_id = get_string(env, target, cls, "getConsumerId");
    jmethodID mid = (*env)->ExceptionCheck(env) ? NULL
            : (*env)->GetMethodID(env, cls, "getCertData", "()[B");
    jbyteArray cert = mid != NULL ? (jbyteArray) (*env)->CallObjectMethod(env, target, mid) : NULL;
    if (cert != NULL && !(*env)->ExceptionCheck(env)) {
        t->cert_len = (*env)->GetArrayLength(env, cert);
        t->cert = malloc(t->cert_len > 0 ? (size_t) t->cert_len : 1);
        if (t->cert != NULL) (*env)->GetByteArrayRegion(env, cert, 0, t->cert_len, t->cert);
    }
    if ((*env)->ExceptionCheck(env)) { /* leave the exception to the Java caller */
        free(t->url); free(t->consumer_id); free(t->cert); free(t);
        return;
    }
    pthread_mutex_lock(&kept_lock);
    t->next = kept;
    kept = t;
    int n = ++kept_count;
    pthread_mutex_unlock(&kept_lock);
    fprintf(stderr, "kfp stand-in library: kept target %d (locator %d, url %s, consumer %s, "
            "certificate %d bytes)\n", n, (int) locator, t->url ? t->url : "null",
            t->consumer_id ? t->consumer_id : "null", (int) t->cert_len);
}

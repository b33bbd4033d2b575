/* Stand-in for the native library MyJniLib (jni.JniUtil.getDBKey): the real key is hidden and can't be had,
 * so each install gets a random key on first use, kept in <filesDir>/db.key; later calls return it. */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define KEY_BYTES 32

static jstring fail(JNIEnv *env, const char *message) {
    jclass exc = (*env)->FindClass(env, "java/lang/IllegalStateException");
    if (exc != NULL) {
        (*env)->ThrowNew(env, exc, message);
    }
    return NULL;
}

JNIEXPORT jstring JNICALL Java_jni_JniUtil_getDBKey(JNIEnv *env, jobject self, jobject context) {
    jclass contextClass = (*env)->GetObjectClass(env, context);
    jmethodID getFilesDir = (*env)->GetMethodID(env, contextClass, "getFilesDir", "()Ljava/io/File;");
    jobject dir = (*env)->CallObjectMethod(env, context, getFilesDir);
    if ((*env)->ExceptionCheck(env) || dir == NULL) {
        return NULL;
    }
    jclass fileClass = (*env)->GetObjectClass(env, dir);
    jmethodID getPath = (*env)->GetMethodID(env, fileClass, "getAbsolutePath", "()Ljava/lang/String;");
    jstring dirPath = (jstring) (*env)->CallObjectMethod(env, dir, getPath);
    const char *dirChars = (*env)->GetStringUTFChars(env, dirPath, NULL);
    char path[4096];
    snprintf(path, sizeof path, "%s/db.key", dirChars);
    (*env)->ReleaseStringUTFChars(env, dirPath, dirChars);

    char key[2 * KEY_BYTES + 1];
    FILE *f = fopen(path, "r");
    if (f != NULL) {
        size_t n = fread(key, 1, 2 * KEY_BYTES, f);
        fclose(f);
        key[n] = '\0';
        if (n == 2 * KEY_BYTES) {
            return (*env)->NewStringUTF(env, key);
        }
    }

    unsigned char bytes[KEY_BYTES];
    FILE *random = fopen("/dev/urandom", "rb");
    if (random == NULL || fread(bytes, 1, KEY_BYTES, random) != KEY_BYTES) {
        if (random != NULL) {
            fclose(random);
        }
        return fail(env, "cannot read /dev/urandom");
    }
    fclose(random);
    for (int i = 0; i < KEY_BYTES; i++) {
        snprintf(key + 2 * i, 3, "%02x", bytes[i]);
    }

    f = fopen(path, "w");
    int written = f != NULL && fputs(key, f) != EOF;
    if (f != NULL && fclose(f) != 0) {
        written = 0;
    }
    if (!written) {
        return fail(env, "cannot write db.key in the app's files directory");
    }
    return (*env)->NewStringUTF(env, key);
}

/*
 * Stand-in for the pay SDK's native library (libpaysdk.so), built by the pom with gcc.
 * NativeApi.decode hands the bytes back as they are: it decrypts nothing, so the
 * module configuration ships as plain XML.
 */
#include <jni.h>

JNIEXPORT jbyteArray JNICALL
Java_cn_uc_paysdk_common_utils_NativeApi_decode(JNIEnv *env, jclass cls, jbyteArray data)
{
    return data;
}

/*
 * Stand-in for IsAdmin's Windows native library (a check of the Local Administrators group):
 * here the user counts as an administrator when it is root.
 */
#include <jni.h>
#include <unistd.h>

JNIEXPORT jboolean JNICALL Java_com_syratec_jnlpinstaller_genericagent_IsAdmin_check(JNIEnv *env, jclass cls)
{
    return geteuid() == 0 ? JNI_TRUE : JNI_FALSE;
}

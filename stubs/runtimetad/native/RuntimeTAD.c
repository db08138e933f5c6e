/*
 * Stand-in for the RuntimeTAD native library: the JNI side of
 * com.elnerix.mqx.runtimetad.com.RuntimeTADCom. InitLib serves the stand-in MqxOS object
 * (cwka.standin.MqxOSServer) and gives its IOR; OpenCom and CloseCom go to the stand-in
 * communication library mcbc12.
 */
#include <jni.h>
#include "mcbc12.h"

static jstring call_server(JNIEnv *env, const char *method, const char *signature)
{
    jclass server = (*env)->FindClass(env, "cwka/standin/MqxOSServer");
    jmethodID id;
    jobject result = NULL;

    if (server != NULL) {
        id = (*env)->GetStaticMethodID(env, server, method, signature);
        if (id != NULL) {
            result = (*env)->CallStaticObjectMethod(env, server, id);
        }
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    return (jstring)result;
}

JNIEXPORT jstring JNICALL Java_com_elnerix_mqx_runtimetad_com_RuntimeTADCom_InitLib(JNIEnv *env, jobject self)
{
    return call_server(env, "start", "()Ljava/lang/String;");
}

JNIEXPORT jint JNICALL Java_com_elnerix_mqx_runtimetad_com_RuntimeTADCom_ReleaseLib(JNIEnv *env, jobject self)
{
    jclass server = (*env)->FindClass(env, "cwka/standin/MqxOSServer");
    jmethodID stop = server != NULL ? (*env)->GetStaticMethodID(env, server, "stop", "()V") : NULL;

    if (stop != NULL) {
        (*env)->CallStaticVoidMethod(env, server, stop);
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
    }
    mcbc_close();
    return 0;
}

JNIEXPORT jint JNICALL Java_com_elnerix_mqx_runtimetad_com_RuntimeTADCom_OpenCom(JNIEnv *env, jobject self,
        jstring connection, jstring elf_path)
{
    const char *connection_chars;
    const char *elf_chars;
    int result;

    if (connection == NULL || elf_path == NULL) {
        return 3;
    }
    connection_chars = (*env)->GetStringUTFChars(env, connection, NULL);
    elf_chars = (*env)->GetStringUTFChars(env, elf_path, NULL);
    if (connection_chars == NULL || elf_chars == NULL) {
        return 2;
    }
    result = mcbc_open(connection_chars, elf_chars);
    (*env)->ReleaseStringUTFChars(env, connection, connection_chars);
    (*env)->ReleaseStringUTFChars(env, elf_path, elf_chars);
    return result;
}

JNIEXPORT jint JNICALL Java_com_elnerix_mqx_runtimetad_com_RuntimeTADCom_CloseCom(JNIEnv *env, jobject self)
{
    return mcbc_close();
}

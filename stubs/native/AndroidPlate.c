/* Stand-in for the plate kernel (see ocr_kernel.h): the natives of com.telnero.plate.PlateAPI the code calls. */
#include "ocr_kernel.h"

#define API(type, name) JNIEXPORT type JNICALL Java_com_telnero_plate_PlateAPI_##name

API(jint, ETInitPlateKernal)(JNIEnv *env, jobject self, jstring dicDir, jstring licFile, jstring key, jint threads,
                             jint recogThumb, jobject telephony, jobject context) {
    return LICENCE_INVALID;
}

API(jint, ETInitPlateKernalTF)(JNIEnv *env, jobject self, jstring dicDir, jstring tfPath) {
    return LICENCE_INVALID;
}

API(void, ETUnInitPlateKernal)(JNIEnv *env, jobject self) {
    field_count = 0;
}

API(jstring, GetVersionInfo)(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, VERSION);
}

API(jint, RecognizeImageFile)(JNIEnv *env, jobject self, jstring path) {
    return recognize_file(env, path);
}

API(jint, RecognizePlateNV21)(JNIEnv *env, jobject self, jbyteArray frame, jint width, jint height, jint format,
                              jcharArray plateResult, jint length, jintArray plateExtInfo) {
    return recognize_frame(env, frame, width, height);
}

/* 0: the number, 1: the colour */
API(jstring, GetRecogResult)(JNIEnv *env, jobject self, jint index) {
    return field(env, index);
}

/* The stand-in reads motor plates as any other. */
API(void, SetMotorPlateRecog)(JNIEnv *env, jobject self, jint motor) {
}

API(jint, SavePlateImg)(JNIEnv *env, jobject self, jstring path, jint index) {
    return save_input(env, path);
}

/* Stand-in for the ID-card kernel (see ocr_kernel.h): the natives of com.telnero.SIDCard.SIDCardAPI the code calls. */
#include "ocr_kernel.h"

#define API(type, name) JNIEXPORT type JNICALL Java_com_telnero_SIDCard_SIDCardAPI_##name

/* The front side's fields, in the order the marked text gives them. */
static const char *names[] = {"姓名", "性别", "民族", "出生", "住址", "公民身份号码"};

API(jint, SIDCardInitKernal)(JNIEnv *env, jobject self, jstring dataDir, jstring licFile) {
    return LICENCE_INVALID;
}

API(jstring, SIDCardGetVersion)(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, VERSION);
}

/* The stand-in reads the front side whatever the type and parameter. */
API(void, SIDCardSetRecogType)(JNIEnv *env, jobject self, jint type) {
}

API(void, SIDCardSetRecogParam)(JNIEnv *env, jobject self, jint param) {
}

API(jint, SIDCardRecogImageFile)(JNIEnv *env, jobject self, jstring path) {
    return recognize_file(env, path);
}

API(jint, SIDCardRecogNV21)(JNIEnv *env, jobject self, jbyteArray frame, jint width, jint height) {
    return recognize_frame(env, frame, width, height);
}

API(jstring, SIDCardGetFieldName)(JNIEnv *env, jobject self, jint index) {
    return (*env)->NewStringUTF(env, index >= 0 && index < 6 ? names[index] : "");
}

API(jstring, SIDCardGetRecogResult)(JNIEnv *env, jobject self, jint index) {
    return field(env, index);
}

/* The card and the holder's photo are both the whole input here. */
API(jint, SIDCardSaveImage)(JNIEnv *env, jobject self, jstring path, jint type) {
    return save_input(env, path);
}

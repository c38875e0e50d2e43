/* Stand-in for the VIN kernel (see ocr_kernel.h): the natives of com.telnero.vin.VinOcrApi the code calls. */
#include "ocr_kernel.h"

#define API(type, name) JNIEXPORT type JNICALL Java_com_telnero_vin_VinOcrApi_##name

API(jint, VinInitKernal)(JNIEnv *env, jclass cls, jstring dataDir, jstring licFile) {
    return LICENCE_INVALID;
}

API(void, VinUnInitKernal)(JNIEnv *env, jclass cls) {
    field_count = 0;
}

API(jstring, VinGetVersion)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, VERSION);
}

API(jint, VinRecogImageFile)(JNIEnv *env, jclass cls, jstring path) {
    return recognize_file(env, path);
}

API(jint, VinRecogNV21)(JNIEnv *env, jclass cls, jbyteArray frame, jint width, jint height) {
    return recognize_frame(env, frame, width, height);
}

API(jstring, VinGetResult)(JNIEnv *env, jclass cls) {
    return field(env, 0);
}

/* The rule value: 1 when the VIN's ninth character is its check digit (ISO 3779 weights), else 0. */
API(jint, VinGetRule)(JNIEnv *env, jclass cls) {
    static const char letters[] = "ABCDEFGHJKLMNPRSTUVWXYZ";
    static const char values[] = "12345678123457923456789";
    static const int weights[17] = {8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2};
    const char *vin = fields[0];
    if (field_count == 0 || strlen(vin) != 17) {
        return 0;
    }
    int sum = 0;
    for (int i = 0; i < 17; i++) {
        const char *letter = strchr(letters, vin[i]);
        if (vin[i] >= '0' && vin[i] <= '9') {
            sum += (vin[i] - '0') * weights[i];
        } else if (letter != NULL) {
            sum += (values[letter - letters] - '0') * weights[i];
        } else {
            return 0;
        }
    }
    return vin[8] == (sum % 11 == 10 ? 'X' : '0' + sum % 11);
}

API(jint, VinSaveImage)(JNIEnv *env, jclass cls, jstring path) {
    return save_input(env, path);
}

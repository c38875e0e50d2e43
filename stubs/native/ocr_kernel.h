/*
 * Stand-in for the recognition kernels' native libraries (plate, VIN, ID card), which can't be had.
 * Each kernel's .c file includes this and is built into the library its Java class loads.
 * - Licence: every init refuses with LICENCE_INVALID, whatever licence file it is given.
 * - Recognition reads the text that its input (an image file's bytes or a camera frame) carries
 *   after the marker "OCR:", up to a NUL, a newline or the end; '|' separates its fields.
 *   Without a marker it answers NOT_FOUND.
 * - An image it is asked to save is the last input, written as it came.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define LICENCE_INVALID (-3)
#define NOT_FOUND (-2)
#define VERSION "stand-in 1.0"
#define MAX_FIELDS 8
#define MAX_FIELD_LENGTH 256

static unsigned char *input;
static long input_length;
static char fields[MAX_FIELDS][MAX_FIELD_LENGTH];
static int field_count;

/* Reads the marked fields from input: 0, or NOT_FOUND without a marker followed by text. */
static int parse_input(void) {
    field_count = 0;
    for (long i = 0; i + 4 < input_length; i++) {
        long p = i + 4;
        if (memcmp(input + i, "OCR:", 4) != 0 || input[p] == 0 || input[p] == '\n' || input[p] == '|') {
            continue;
        }
        memset(fields, 0, sizeof fields);
        int length = 0;
        field_count = 1;
        for (; p < input_length && input[p] != 0 && input[p] != '\n'; p++) {
            if (input[p] == '|') {
                if (field_count == MAX_FIELDS) {
                    break;
                }
                field_count++;
                length = 0;
            } else if (length < MAX_FIELD_LENGTH - 1) {
                fields[field_count - 1][length++] = (char) input[p];
            }
        }
        return 0;
    }
    return NOT_FOUND;
}

static int recognize_file(JNIEnv *env, jstring path) {
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *file = fopen(name, "rb");
    (*env)->ReleaseStringUTFChars(env, path, name);
    free(input);
    input = NULL;
    input_length = 0;
    if (file == NULL) {
        return NOT_FOUND;
    }
    fseek(file, 0, SEEK_END);
    long length = ftell(file);
    rewind(file);
    input = malloc(length > 0 ? length : 1);
    input_length = (long) fread(input, 1, length > 0 ? length : 0, file);
    fclose(file);
    return parse_input();
}

static int recognize_frame(JNIEnv *env, jbyteArray frame) {
    free(input);
    input_length = (*env)->GetArrayLength(env, frame);
    input = malloc(input_length > 0 ? input_length : 1);
    (*env)->GetByteArrayRegion(env, frame, 0, (jsize) input_length, (jbyte *) input);
    return parse_input();
}

/* Field index of the last recognition, or "" past the last one. */
static jstring field(JNIEnv *env, jint index) {
    return (*env)->NewStringUTF(env, index >= 0 && index < field_count ? fields[index] : "");
}

static jint save_input(JNIEnv *env, jstring path) {
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *file = fopen(name, "wb");
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (file == NULL) {
        return -1;
    }
    fwrite(input, 1, input_length, file);
    fclose(file);
    return 0;
}

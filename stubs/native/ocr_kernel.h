/*
 * Stand-in for the recognition kernels' native libraries (plate, VIN, ID card), which can't be had.
 * Each kernel's .c file includes this and is built into the library its Java class loads.
 * - Licence: every init refuses with LICENCE_INVALID, whatever licence file it is given.
 * - Recognition reads the text that its input (an image file's bytes or a camera frame) carries
 *   after the marker "OCR:", up to a NUL, a newline or the end; '|' separates its fields.
 *   Without a marker it answers NOT_FOUND.
 * - An image it is asked to save is the last input: an image file as it came, a camera frame
 *   (NV21) as its luma plane in an 8-bit grey BMP, under the name it is given.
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
static int frame_width, frame_height; /* the last camera frame's size; 0 after an image file */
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
    frame_width = frame_height = 0;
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

static int recognize_frame(JNIEnv *env, jbyteArray frame, jint width, jint height) {
    free(input);
    frame_width = width;
    frame_height = height;
    input_length = (*env)->GetArrayLength(env, frame);
    input = malloc(input_length > 0 ? input_length : 1);
    (*env)->GetByteArrayRegion(env, frame, 0, (jsize) input_length, (jbyte *) input);
    return parse_input();
}

/* Field index of the last recognition, or "" past the last one. */
static jstring field(JNIEnv *env, jint index) {
    return (*env)->NewStringUTF(env, index >= 0 && index < field_count ? fields[index] : "");
}

static void put_le(FILE *file, unsigned long value, int bytes) {
    for (int i = 0; i < bytes; i++) {
        fputc((int) (value >> (8 * i)) & 0xFF, file);
    }
}

/* The frame's luma plane (its first width x height bytes) as an 8-bit grey BMP, bottom row first. */
static void write_grey_bmp(FILE *file) {
    unsigned long row = ((unsigned long) frame_width + 3) & ~3UL;
    unsigned long offset = 14 + 40 + 256 * 4; /* file header, info header, grey palette */
    fputs("BM", file);
    put_le(file, offset + row * frame_height, 4);
    put_le(file, 0, 4);
    put_le(file, offset, 4);
    put_le(file, 40, 4);
    put_le(file, frame_width, 4);
    put_le(file, frame_height, 4);
    put_le(file, 1, 2);
    put_le(file, 8, 2);
    put_le(file, 0, 4);
    put_le(file, row * frame_height, 4);
    put_le(file, 0, 4);
    put_le(file, 0, 4);
    put_le(file, 256, 4);
    put_le(file, 0, 4);
    for (unsigned long grey = 0; grey < 256; grey++) {
        put_le(file, grey * 0x010101UL, 4);
    }
    for (long y = frame_height - 1; y >= 0; y--) {
        fwrite(input + y * frame_width, 1, frame_width, file);
        put_le(file, 0, (int) (row - frame_width));
    }
}

static jint save_input(JNIEnv *env, jstring path) {
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *file = fopen(name, "wb");
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (file == NULL) {
        return -1;
    }
    if (frame_width > 0 && frame_height > 0 && (long) frame_width * frame_height <= input_length) {
        write_grey_bmp(file);
    } else {
        fwrite(input, 1, input_length, file);
    }
    fclose(file);
    return 0;
}

/* Stand-in for the original-Xbox emulator core (libxemu.so), which is not available here; no
 * console is emulated. SDL_main, run by the SDL2 stand-in, checks that the disc named by
 * -dvd_path and the MCPX, flash and HDD images named by -mcpx, -flash and -hdd can be read (it
 * ends at once when one cannot), writes a blank console EEPROM at -eeprom when there is none (as
 * the emulator does on its first boot), then runs empty frames until SDL reports SDL_QUIT; the frame
 * rate it reaches is what MainActivity.nativeGetFps reads. The natives of
 * Ali.Xanite.XboxSaveManager$NativeBridge do their work on the save folder for real: list its
 * saves, export one (a folder copy), import one and delete one. */
#define _GNU_SOURCE
#include <jni.h>
#include <dirent.h>
#include <dlfcn.h>
#include <errno.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

typedef union SDL_Event { unsigned int type; unsigned char padding[56]; } SDL_Event;
enum { SDL_QUIT = 0x100 };

static volatile int current_fps;

static long long now_ms(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec * 1000LL + t.tv_nsec / 1000000;
}

/* The console's section checksum: 32-bit little-endian words summed with their carries, inverted. */
static uint32_t section_checksum(const unsigned char *d, int len) {
    uint32_t high = 0, low = 0;
    for (int i = 0; i + 4 <= len; i += 4) {
        uint32_t w = d[i] | d[i + 1] << 8 | d[i + 2] << 16 | (uint32_t) d[i + 3] << 24;
        uint64_t sum = (((uint64_t) high << 32) | low) + w;
        high = (uint32_t) (sum >> 32);
        low = (uint32_t) sum;
    }
    return ~(high + low);
}

static void put_le32(unsigned char *d, uint32_t v) {
    for (int i = 0; i < 4; i++) d[i] = (unsigned char) (v >> (8 * i));
}

/* 256 bytes: factory section checksum at 0x30 over 0x34-0x5F, user section checksum at 0x60 over
 * 0x64-0xBF, English as the language (0x90). */
static void write_blank_eeprom(const char *path) {
    unsigned char e[256] = {0};
    e[0x90] = 1;
    put_le32(e + 0x30, section_checksum(e + 0x34, 0x2C));
    put_le32(e + 0x60, section_checksum(e + 0x64, 0x5C));
    FILE *f = fopen(path, "wb");
    if (!f) return;
    fwrite(e, 1, sizeof e, f);
    fclose(f);
}

int SDL_main(int argc, char *argv[]) {
    int (*poll_event)(SDL_Event *) = (int (*)(SDL_Event *)) dlsym(RTLD_DEFAULT, "SDL_PollEvent");
    void (*swap_window)(void *) = (void (*)(void *)) dlsym(RTLD_DEFAULT, "SDL_GL_SwapWindow");
    if (!poll_event || !swap_window) return 1;
    for (int i = 1; i + 1 < argc; i++) {
        if (strcmp(argv[i], "-dvd_path") == 0 || strcmp(argv[i], "-mcpx") == 0
                || strcmp(argv[i], "-flash") == 0 || strcmp(argv[i], "-hdd") == 0) {
            FILE *image = fopen(argv[i + 1], "rb");
            if (!image) return 1;
            fclose(image);
        } else if (strcmp(argv[i], "-eeprom") == 0 && access(argv[i + 1], F_OK) != 0) {
            write_blank_eeprom(argv[i + 1]);
        }
    }
    long long window_start = now_ms();
    int frames = 0;
    SDL_Event event;
    for (;;) {
        while (poll_event(&event)) {
            if (event.type == SDL_QUIT) goto done;
        }
        frames++;
        swap_window(NULL);
        long long now = now_ms();
        if (now - window_start >= 1000) {
            current_fps = (int) (frames * 1000LL / (now - window_start));
            frames = 0;
            window_start = now;
        }
    }
done:
    current_fps = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_Ali_Xanite_MainActivity_nativeGetFps(JNIEnv *env, jobject self) {
    return current_fps;
}

/* ---- saves ---- */

static void throw_io(JNIEnv *env, const char *what, const char *path) {
    char message[1024];
    snprintf(message, sizeof message, "%s %s: %s", what, path, strerror(errno ? errno : EIO));
    jclass io = (*env)->FindClass(env, "java/io/IOException");
    if (io) (*env)->ThrowNew(env, io, message);
}

/* A save is named by one path element inside the save folder. */
static int valid_name(const char *name) {
    return name[0] && !strchr(name, '/') && strcmp(name, ".") && strcmp(name, "..");
}

static int remove_tree(const char *path) {
    struct stat st;
    if (lstat(path, &st) != 0) return errno == ENOENT ? 0 : -1;
    if (S_ISDIR(st.st_mode)) {
        DIR *dir = opendir(path);
        if (!dir) return -1;
        struct dirent *ent;
        char child[4096];
        while ((ent = readdir(dir))) {
            if (!strcmp(ent->d_name, ".") || !strcmp(ent->d_name, "..")) continue;
            snprintf(child, sizeof child, "%s/%s", path, ent->d_name);
            if (remove_tree(child) != 0) { closedir(dir); return -1; }
        }
        closedir(dir);
        return rmdir(path);
    }
    return unlink(path);
}

static int copy_tree(const char *from, const char *to) {
    struct stat st;
    if (stat(from, &st) != 0) return -1;
    if (S_ISDIR(st.st_mode)) {
        if (mkdir(to, 0755) != 0 && errno != EEXIST) return -1;
        DIR *dir = opendir(from);
        if (!dir) return -1;
        struct dirent *ent;
        char a[4096], b[4096];
        while ((ent = readdir(dir))) {
            if (!strcmp(ent->d_name, ".") || !strcmp(ent->d_name, "..")) continue;
            snprintf(a, sizeof a, "%s/%s", from, ent->d_name);
            snprintf(b, sizeof b, "%s/%s", to, ent->d_name);
            if (copy_tree(a, b) != 0) { closedir(dir); return -1; }
        }
        closedir(dir);
        return 0;
    }
    FILE *in = fopen(from, "rb");
    if (!in) return -1;
    FILE *out = fopen(to, "wb");
    if (!out) { fclose(in); return -1; }
    char buf[65536];
    size_t n;
    int rc = 0;
    while ((n = fread(buf, 1, sizeof buf, in)) > 0) {
        if (fwrite(buf, 1, n, out) != n) { rc = -1; break; }
    }
    fclose(in);
    if (fclose(out) != 0) rc = -1;
    return rc;
}

static int compare_names(const void *a, const void *b) {
    return strcmp(*(char *const *) a, *(char *const *) b);
}

/* The saves in the folder, sorted by name; an absent folder has none. */
JNIEXPORT jobjectArray JNICALL Java_Ali_Xanite_XboxSaveManager_00024NativeBridge_nativeListSaves(
        JNIEnv *env, jobject self, jstring base) {
    const char *dir_path = (*env)->GetStringUTFChars(env, base, NULL);
    char **names = NULL;
    int count = 0;
    DIR *dir = opendir(dir_path);
    if (dir) {
        struct dirent *ent;
        while ((ent = readdir(dir))) {
            if (!valid_name(ent->d_name)) continue;
            names = realloc(names, (count + 1) * sizeof(char *));
            names[count++] = strdup(ent->d_name);
        }
        closedir(dir);
    }
    (*env)->ReleaseStringUTFChars(env, base, dir_path);
    qsort(names, count, sizeof(char *), compare_names);
    jobjectArray result = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < count; i++) {
        (*env)->SetObjectArrayElement(env, result, i, (*env)->NewStringUTF(env, names[i]));
        free(names[i]);
    }
    free(names);
    return result;
}

JNIEXPORT void JNICALL Java_Ali_Xanite_XboxSaveManager_00024NativeBridge_nativeDeleteSaves(
        JNIEnv *env, jobject self, jstring base, jstring save) {
    const char *b = (*env)->GetStringUTFChars(env, base, NULL);
    const char *s = (*env)->GetStringUTFChars(env, save, NULL);
    char path[4096];
    snprintf(path, sizeof path, "%s/%s", b, s);
    errno = 0;
    if (!valid_name(s)) throw_io(env, "Not a save name:", s);
    else if (remove_tree(path) != 0) throw_io(env, "Cannot delete", path);
    (*env)->ReleaseStringUTFChars(env, save, s);
    (*env)->ReleaseStringUTFChars(env, base, b);
}

/* Copies one save out of the folder to exportPath. */
JNIEXPORT void JNICALL Java_Ali_Xanite_XboxSaveManager_00024NativeBridge_nativeExportSaves(
        JNIEnv *env, jobject self, jstring base, jstring save, jstring export_path) {
    const char *b = (*env)->GetStringUTFChars(env, base, NULL);
    const char *s = (*env)->GetStringUTFChars(env, save, NULL);
    const char *e = (*env)->GetStringUTFChars(env, export_path, NULL);
    char path[4096];
    snprintf(path, sizeof path, "%s/%s", b, s);
    errno = 0;
    if (!valid_name(s)) throw_io(env, "Not a save name:", s);
    else if (access(path, F_OK) != 0) throw_io(env, "No save at", path);
    else if (copy_tree(path, e) != 0) throw_io(env, "Cannot export to", e);
    (*env)->ReleaseStringUTFChars(env, export_path, e);
    (*env)->ReleaseStringUTFChars(env, save, s);
    (*env)->ReleaseStringUTFChars(env, base, b);
}

/* Copies the save at importPath into the folder under its own name, replacing one of that name. */
JNIEXPORT void JNICALL Java_Ali_Xanite_XboxSaveManager_00024NativeBridge_nativeImportSaves(
        JNIEnv *env, jobject self, jstring base, jstring import_path) {
    const char *b = (*env)->GetStringUTFChars(env, base, NULL);
    const char *i = (*env)->GetStringUTFChars(env, import_path, NULL);
    const char *slash = strrchr(i, '/');
    const char *name = slash ? slash + 1 : i;
    char path[4096];
    snprintf(path, sizeof path, "%s/%s", b, name);
    errno = 0;
    if (!valid_name(name)) throw_io(env, "Not a save:", i);
    else if (access(i, F_OK) != 0) throw_io(env, "No save at", i);
    else if ((mkdir(b, 0755) != 0 && errno != EEXIST) || remove_tree(path) != 0 || copy_tree(i, path) != 0)
        throw_io(env, "Cannot import into", path);
    (*env)->ReleaseStringUTFChars(env, import_path, i);
    (*env)->ReleaseStringUTFChars(env, base, b);
}

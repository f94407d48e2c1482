/* Stand-in for SDL2's native library (libSDL2.so), which is not available here. It implements the
 * natives of stubs/java/org/libsdl/app/SDLActivity: nativeRunMain loads the app's library and
 * calls its SDL_main with the arguments, as SDL does on Android; nativePause, nativeResume and
 * nativeQuit reach the running main through the two SDL calls it makes here, SDL_PollEvent (which
 * reports SDL_QUIT) and SDL_GL_SwapWindow (which paces frames at about 60 a second and holds while
 * paused). No window, audio or input: pad events stay in the Java glue. */
#define _GNU_SOURCE
#include <jni.h>
#include <dlfcn.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

typedef union SDL_Event { unsigned int type; unsigned char padding[56]; } SDL_Event;
enum { SDL_QUIT = 0x100 };
typedef int (*SDL_main_func)(int argc, char *argv[]);

/* Each run gets the next number; nativeQuit ends every run up to the latest one, and a newer run
 * ends an older one that is still going. */
static volatile unsigned int latest_run, quit_run;
static volatile int paused;
static __thread unsigned int this_run;

static int quit_requested(void) {
    return this_run != latest_run || quit_run >= this_run;
}

int SDL_PollEvent(SDL_Event *event) {
    if (!quit_requested()) return 0;
    if (event) event->type = SDL_QUIT;
    return 1;
}

void SDL_GL_SwapWindow(void *window) {
    struct timespec frame = {0, 16666667}, wait = {0, 10000000};
    nanosleep(&frame, NULL);
    while (paused && !quit_requested()) nanosleep(&wait, NULL);
}

JNIEXPORT jint JNICALL Java_org_libsdl_app_SDLActivity_nativeRunMain(JNIEnv *env, jclass cls,
        jstring library, jstring function, jobject arguments) {
    /* The app's library finds SDL's calls by name, as if it were linked against SDL. */
    Dl_info self;
    if (dladdr((void *) SDL_PollEvent, &self) && self.dli_fname)
        dlopen(self.dli_fname, RTLD_NOW | RTLD_NOLOAD | RTLD_GLOBAL);
    const char *path = (*env)->GetStringUTFChars(env, library, NULL);
    void *lib = dlopen(path, RTLD_NOW);
    (*env)->ReleaseStringUTFChars(env, library, path);
    if (!lib) return -1;
    const char *name = (*env)->GetStringUTFChars(env, function, NULL);
    SDL_main_func main_func = (SDL_main_func) dlsym(lib, name);
    (*env)->ReleaseStringUTFChars(env, function, name);
    if (!main_func) return -1;
    /* argv[0] is the program name, as for a C main. */
    jobjectArray array = (jobjectArray) arguments;
    int argc = (array ? (*env)->GetArrayLength(env, array) : 0) + 1;
    char **argv = calloc(argc + 1, sizeof(char *));
    argv[0] = strdup("app_process");
    for (int i = 1; i < argc; i++) {
        jstring s = (jstring) (*env)->GetObjectArrayElement(env, array, i - 1);
        const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
        argv[i] = strdup(c ? c : "");
        if (c) (*env)->ReleaseStringUTFChars(env, s, c);
    }
    this_run = ++latest_run;
    paused = 0;
    int status = main_func(argc, argv);
    for (int i = 0; i < argc; i++) free(argv[i]);
    free(argv);
    return status;
}

JNIEXPORT void JNICALL Java_org_libsdl_app_SDLActivity_nativePause(JNIEnv *env, jclass cls) {
    paused = 1;
}

JNIEXPORT void JNICALL Java_org_libsdl_app_SDLActivity_nativeResume(JNIEnv *env, jclass cls) {
    paused = 0;
}

JNIEXPORT void JNICALL Java_org_libsdl_app_SDLActivity_nativeQuit(JNIEnv *env, jclass cls) {
    quit_run = latest_run;
}

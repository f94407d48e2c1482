/* Stand-in for SDL3's native library, which is not available here. It implements the Java glue's
 * natives of stubs/java/org/libsdl/app3/SDLActivity: nativeRunMain loads the app's library and
 * drives its SDL main callbacks (SDL_AppInit, then SDL_AppIterate about 60 times a second until
 * the app or nativeSendQuit ends the run, then SDL_AppQuit). No window, audio or input. */
#include <jni.h>
#include <dlfcn.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

typedef int (*AppInit)(void **state, int argc, char **argv);
typedef int (*AppIterate)(void *state);
typedef void (*AppQuit)(void *state, int result);

enum { SDL_APP_CONTINUE = 0, SDL_APP_SUCCESS = 1, SDL_APP_FAILURE = 2 };

static volatile int quit_requested;

JNIEXPORT void JNICALL Java_org_libsdl_app3_SDLActivity_nativeSetupJNI(JNIEnv *env, jclass cls) {
    quit_requested = 0;
}

JNIEXPORT void JNICALL Java_org_libsdl_app3_SDLActivity_nativeSendQuit(JNIEnv *env, jclass cls) {
    quit_requested = 1;
}

JNIEXPORT void JNICALL Java_org_libsdl_app3_SDLActivity_nativeRunMain(JNIEnv *env, jclass cls,
        jstring library, jobjectArray arguments) {
    const char *path = (*env)->GetStringUTFChars(env, library, NULL);
    void *lib = dlopen(path, RTLD_NOW);
    (*env)->ReleaseStringUTFChars(env, library, path);
    if (!lib) return;
    AppInit init = (AppInit) dlsym(lib, "SDL_AppInit");
    AppIterate iterate = (AppIterate) dlsym(lib, "SDL_AppIterate");
    AppQuit quit = (AppQuit) dlsym(lib, "SDL_AppQuit");
    if (!init || !iterate || !quit) { dlclose(lib); return; }
    /* argv[0] is the program name, as for a C main. */
    int argc = (*env)->GetArrayLength(env, arguments) + 1;
    char **argv = calloc(argc + 1, sizeof(char *));
    argv[0] = strdup("app_process");
    for (int i = 1; i < argc; i++) {
        jstring s = (jstring) (*env)->GetObjectArrayElement(env, arguments, i - 1);
        const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
        argv[i] = strdup(c ? c : "");
        if (c) (*env)->ReleaseStringUTFChars(env, s, c);
    }
    void *state = NULL;
    int result = init(&state, argc, argv);
    struct timespec frame = {0, 16666667};
    while (result == SDL_APP_CONTINUE && !quit_requested) {
        result = iterate(state);
        nanosleep(&frame, NULL);
    }
    quit(state, result == SDL_APP_CONTINUE ? SDL_APP_SUCCESS : result);
    for (int i = 0; i < argc; i++) free(argv[i]);
    free(argv);
    dlclose(lib);
}

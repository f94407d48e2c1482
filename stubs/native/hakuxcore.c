/* Stand-in for the original-Xbox core library hakuxcore, which is not available here. It
 * implements NativeCoreActivity's natives and the SDL main callbacks that the SDL3 stand-in
 * drives. It emulates nothing: it keeps the arguments it was started with, counts frames while
 * not paused (for the FPS line), keeps the pads and cheats it is given, writes and checks
 * savestate files, and reports the shader builds, fatal states, rumble and requests that a test
 * sets through stubs/java/hakuxcore/CoreStandIn. */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>

#define PORTS 4
#define MAX_CHEATS 64
#define STATE_MAGIC "HAKUXSTATE 1"

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char **run_args;
static int run_argc;
static volatile int running, paused, frames, pads_mask = 1, quit, relaunch;
static long long stats_ns;
static int stats_frames;
static int pad_buttons[PORTS], pad_axes[PORTS][4], overlay_buttons[PORTS], rumble[PORTS];
static long long pad_analog[PORTS];
static float overlay_axes[PORTS][6];
static int cheats[MAX_CHEATS], cheat_count;
static int fatal_kind, shader_done, shader_total;
static char fatal[256], twin[64], state_request[64];

static long long now_ns(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec * 1000000000LL + t.tv_nsec;
}

static const char *arg_value(const char *name) {
    size_t n = strlen(name);
    for (int i = 1; i < run_argc; i++)
        if (strncmp(run_args[i], name, n) == 0 && run_args[i][n] == '=') return run_args[i] + n + 1;
    return NULL;
}

/* NULL when path holds a savestate, else the reason. */
static const char *check_state(const char *path) {
    FILE *f = fopen(path, "r");
    if (!f) return "the savestate can't be read";
    char line[32] = {0};
    const char *error = fgets(line, sizeof line, f) && strncmp(line, STATE_MAGIC, strlen(STATE_MAGIC)) == 0
        ? NULL : "not a savestate";
    fclose(f);
    return error;
}

/* Makes a folder and its missing parents, as the core does for its HDD folder. */
static void make_dirs(const char *path) {
    char p[1024];
    snprintf(p, sizeof p, "%s", path);
    for (char *c = p + 1; *c; c++)
        if (*c == '/') { *c = 0; mkdir(p, 0700); *c = '/'; }
    mkdir(p, 0700);
}

int SDL_AppInit(void **state, int argc, char **argv) {
    pthread_mutex_lock(&lock);
    for (int i = 0; i < run_argc; i++) free(run_args[i]);
    free(run_args);
    run_args = calloc(argc, sizeof(char *));
    for (int i = 0; i < argc; i++) run_args[i] = strdup(argv[i]);
    run_argc = argc;
    frames = 0;
    paused = 0;
    stats_ns = now_ns();
    stats_frames = 0;
    fatal[0] = 0;
    fatal_kind = 0;
    quit = relaunch = 0;
    memset(rumble, 0, sizeof rumble);
    /* The mods list holds one cheat a line, starting with 1 when it is on. */
    cheat_count = 0;
    const char *mods = arg_value("mods");
    FILE *f = mods ? fopen(mods, "r") : NULL;
    char line[512];
    while (f && cheat_count < MAX_CHEATS && fgets(line, sizeof line, f)) cheats[cheat_count++] = line[0] == '1';
    if (f) fclose(f);
    if (argc > 2) make_dirs(argv[2]);
    const char *pads = arg_value("pads");
    if (pads) pads_mask = (int) strtol(pads, NULL, 16);
    const char *loadstate = arg_value("loadstate");
    const char *error = loadstate ? check_state(loadstate) : NULL;
    if (error) {
        fatal_kind = 3;
        snprintf(fatal, sizeof fatal, "%s: %s", loadstate, error);
    }
    running = 1;
    pthread_mutex_unlock(&lock);
    return 0;
}

int SDL_AppIterate(void *state) {
    if (!paused) frames++;
    return 0;
}

void SDL_AppQuit(void *state, int result) {
    pthread_mutex_lock(&lock);
    running = 0;
    frames = 0;
    fatal[0] = 0;
    pthread_mutex_unlock(&lock);
}

static jstring take(JNIEnv *env, char *text) {
    pthread_mutex_lock(&lock);
    jstring s = text[0] ? (*env)->NewStringUTF(env, text) : NULL;
    text[0] = 0;
    pthread_mutex_unlock(&lock);
    return s;
}

static void put(JNIEnv *env, char *text, size_t size, jstring value) {
    const char *v = (*env)->GetStringUTFChars(env, value, NULL);
    pthread_mutex_lock(&lock);
    snprintf(text, size, "%s", v);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, value, v);
}

#define CORE(ret, name) JNIEXPORT ret JNICALL Java_com_renrivio_haku_1x_NativeCoreActivity_##name

CORE(void, nativeSetOverlayPad)(JNIEnv *env, jclass c, jint port, jint buttons,
        jfloat lx, jfloat ly, jfloat rx, jfloat ry, jfloat lt, jfloat rt) {
    if (port < 0 || port >= PORTS) return;
    overlay_buttons[port] = buttons;
    float axes[6] = {lx, ly, rx, ry, lt, rt};
    memcpy(overlay_axes[port], axes, sizeof axes);
}

CORE(void, nativeSetPad)(JNIEnv *env, jclass c, jint port, jint buttons, jlong analog,
        jint lx, jint ly, jint rx, jint ry) {
    if (port < 0 || port >= PORTS) return;
    pad_buttons[port] = buttons;
    pad_analog[port] = analog;
    int axes[4] = {lx, ly, rx, ry};
    memcpy(pad_axes[port], axes, sizeof axes);
}

CORE(void, nativeSetPads)(JNIEnv *env, jclass c, jint mask) { pads_mask = mask; }

CORE(void, nativeSetPaused)(JNIEnv *env, jclass c, jboolean on) { paused = on; }

CORE(jstring, nativeGetFatal)(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    jstring s = fatal[0] ? (*env)->NewStringUTF(env, fatal) : NULL;
    pthread_mutex_unlock(&lock);
    return s;
}

CORE(jint, nativeGetFatalKind)(JNIEnv *env, jclass c) { return fatal_kind; }

/* Nothing is emulated, so no HLE hitch is ever recorded. */
CORE(jstring, nativeGetHleHitches)(JNIEnv *env, jclass c) { return NULL; }

CORE(void, nativeSetCheat)(JNIEnv *env, jclass c, jint index, jboolean on) {
    if (index >= 0 && index < cheat_count) cheats[index] = on;
}

CORE(jboolean, nativeStatesAvailable)(JNIEnv *env, jclass c) {
    return running && run_argc > 1 && run_args[1][0];
}

/* Nothing is drawn, so the GPU is never busy and a gap costs nothing. */
CORE(jint, nativeGpuBusyMs)(JNIEnv *env, jclass c) { return 0; }

CORE(void, nativeGpuGap)(JNIEnv *env, jclass c) {}

CORE(jintArray, nativeGetShaderBuild)(JNIEnv *env, jclass c) {
    if (shader_total <= 0) return NULL;
    jintArray a = (*env)->NewIntArray(env, 2);
    jint v[2] = {shader_done, shader_total};
    (*env)->SetIntArrayRegion(env, a, 0, 2, v);
    return a;
}

/* The frame rate since the previous call and the mean frame time in ms. */
CORE(jfloatArray, nativeGetFrameStats)(JNIEnv *env, jclass c) {
    if (!running) return NULL;
    long long t = now_ns();
    int n = frames;
    double seconds = (t - stats_ns) / 1e9;
    if (seconds <= 0) return NULL;
    jfloat v[2] = {(jfloat) ((n - stats_frames) / seconds), n > stats_frames ? (jfloat) (seconds * 1000 / (n - stats_frames)) : 0};
    stats_ns = t;
    stats_frames = n;
    jfloatArray a = (*env)->NewFloatArray(env, 2);
    (*env)->SetFloatArrayRegion(env, a, 0, 2, v);
    return a;
}

CORE(jboolean, nativeGetFrameShown)(JNIEnv *env, jclass c) { return running && frames > 0; }

CORE(jstring, nativeSaveState)(JNIEnv *env, jclass c, jstring jpath) {
    if (!running) return (*env)->NewStringUTF(env, "the core is not running");
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    FILE *f = fopen(path, "w");
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    if (!f) return (*env)->NewStringUTF(env, "the savestate can't be written");
    fprintf(f, STATE_MAGIC "\nframes=%d\npads=%x\n", frames, pads_mask);
    for (int i = 0; i < cheat_count; i++) fprintf(f, "cheat%d=%d\n", i, cheats[i]);
    fclose(f);
    return NULL;
}

CORE(jstring, nativeStateCheck)(JNIEnv *env, jclass c, jstring jpath) {
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    const char *error = check_state(path);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return error ? (*env)->NewStringUTF(env, error) : NULL;
}

CORE(jboolean, nativeGetQuit)(JNIEnv *env, jclass c) { return quit; }

CORE(jboolean, nativeGetRelaunch)(JNIEnv *env, jclass c) { return relaunch; }

CORE(jint, nativeGetRumble)(JNIEnv *env, jclass c, jint port) {
    return port >= 0 && port < PORTS ? rumble[port] : 0;
}

CORE(jstring, nativeTakeTwinConsole)(JNIEnv *env, jclass c) { return take(env, twin); }

CORE(jstring, nativeTakeStateRequest)(JNIEnv *env, jclass c) { return take(env, state_request); }

/* What tests set and read (stubs/java/hakuxcore/CoreStandIn). */
#define PROBE(ret, name) JNIEXPORT ret JNICALL Java_hakuxcore_CoreStandIn_##name

PROBE(jobjectArray, arguments)(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    jobjectArray a = NULL;
    if (running) {
        a = (*env)->NewObjectArray(env, run_argc - 1, (*env)->FindClass(env, "java/lang/String"), NULL);
        for (int i = 1; i < run_argc; i++)
            (*env)->SetObjectArrayElement(env, a, i - 1, (*env)->NewStringUTF(env, run_args[i]));
    }
    pthread_mutex_unlock(&lock);
    return a;
}

PROBE(void, setFatal)(JNIEnv *env, jclass c, jint kind, jstring message) {
    const char *m = (*env)->GetStringUTFChars(env, message, NULL);
    pthread_mutex_lock(&lock);
    snprintf(fatal, sizeof fatal, "%s", m);
    fatal_kind = kind;
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, message, m);
}

PROBE(void, setShaderBuild)(JNIEnv *env, jclass c, jint done, jint total) {
    shader_done = done;
    shader_total = total;
}

PROBE(void, setTwinConsole)(JNIEnv *env, jclass c, jstring address) {
    put(env, twin, sizeof twin, address);
}

PROBE(void, setQuit)(JNIEnv *env, jclass c, jboolean on) { quit = on; }

PROBE(void, setRelaunch)(JNIEnv *env, jclass c, jboolean on) { relaunch = on; }

PROBE(void, setRumble)(JNIEnv *env, jclass c, jint port, jint value) { rumble[port] = value; }

PROBE(void, setStateRequest)(JNIEnv *env, jclass c, jstring request) {
    put(env, state_request, sizeof state_request, request);
}

PROBE(jlongArray, pad)(JNIEnv *env, jclass c, jint port) {
    jlong v[6] = {pad_buttons[port], pad_analog[port], pad_axes[port][0], pad_axes[port][1],
        pad_axes[port][2], pad_axes[port][3]};
    jlongArray a = (*env)->NewLongArray(env, 6);
    (*env)->SetLongArrayRegion(env, a, 0, 6, v);
    return a;
}

PROBE(jint, overlayButtons)(JNIEnv *env, jclass c, jint port) { return overlay_buttons[port]; }

PROBE(jint, padsMask)(JNIEnv *env, jclass c) { return pads_mask; }

PROBE(jboolean, cheat)(JNIEnv *env, jclass c, jint index) {
    return index >= 0 && index < cheat_count && cheats[index];
}

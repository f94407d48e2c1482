/*
 * Stand-in for the network helpers of the Xbox 360 core's native library (libxenra), which is not
 * available here: the natives of fenlefen.compose.UPnPCheck and fenlefen.compose.XeHttp.
 * UPnPCheck does a real UPnP check: an SSDP search sent to the gateway address that the system
 * property xanite.upnp.gateway gives (the SSDP multicast group by default), the device description,
 * then SOAP calls to the WANIPConnection service. XeHttp's self-test makes its HTTPS request through
 * XeHttp.request, the Java transport that the core uses.
 */
#include <jni.h>
#include <arpa/inet.h>
#include <ifaddrs.h>
#include <netinet/in.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

#define SERVICE "urn:schemas-upnp-org:service:WANIPConnection:1"

static char ctl_host[64];
static int ctl_port;
static char ctl_path[256];
static char ext_addr[64];
static char lan_addr[64];

static void set_timeout(int fd, int ms) {
    struct timeval tv = {ms / 1000, (ms % 1000) * 1000};
    setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
    setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof tv);
}

/* "host:port" into an IPv4 address. */
static int parse_addr(const char *text, struct sockaddr_in *addr) {
    char host[64];
    const char *colon = strrchr(text, ':');
    if (!colon || colon - text >= (long) sizeof host) return -1;
    memcpy(host, text, colon - text);
    host[colon - text] = 0;
    memset(addr, 0, sizeof *addr);
    addr->sin_family = AF_INET;
    addr->sin_port = htons(atoi(colon + 1));
    return inet_pton(AF_INET, host, &addr->sin_addr) == 1 ? 0 : -1;
}

/* "http://host:port/path" into its parts. */
static int parse_url(const char *url, char *host, size_t host_size, int *port, char *path, size_t path_size) {
    if (strncmp(url, "http://", 7) != 0) return -1;
    const char *start = url + 7, *slash = strchr(start, '/'), *colon = strchr(start, ':');
    if (!slash) slash = start + strlen(start);
    if (colon && colon > slash) colon = NULL;
    size_t host_len = (colon ? colon : slash) - start;
    if (host_len >= host_size) return -1;
    memcpy(host, start, host_len);
    host[host_len] = 0;
    *port = colon ? atoi(colon + 1) : 80;
    snprintf(path, path_size, "%s", *slash ? slash : "/");
    return 0;
}

/* Sends one HTTP request and reads the whole answer; returns its status, or -1. */
static int http(const char *host, int port, const char *request, char *answer, size_t answer_size) {
    char text[80];
    snprintf(text, sizeof text, "%s:%d", host, port);
    struct sockaddr_in addr;
    if (parse_addr(text, &addr) != 0) return -1;
    int fd = socket(AF_INET, SOCK_STREAM, 0);
    if (fd < 0) return -1;
    set_timeout(fd, 3000);
    if (connect(fd, (struct sockaddr *) &addr, sizeof addr) != 0 || send(fd, request, strlen(request), 0) < 0) {
        close(fd);
        return -1;
    }
    struct sockaddr_in local;
    socklen_t local_len = sizeof local;
    if (getsockname(fd, (struct sockaddr *) &local, &local_len) == 0) {
        inet_ntop(AF_INET, &local.sin_addr, lan_addr, sizeof lan_addr);
    }
    size_t used = 0;
    ssize_t got;
    while (used + 1 < answer_size && (got = recv(fd, answer + used, answer_size - 1 - used, 0)) > 0) used += got;
    answer[used] = 0;
    close(fd);
    int status = -1;
    return sscanf(answer, "HTTP/%*s %d", &status) == 1 ? status : -1;
}

/* The text between <tag> and </tag> (a namespace prefix on the tag is allowed). */
static int tag_value(const char *xml, const char *tag, char *out, size_t out_size) {
    char open[80];
    snprintf(open, sizeof open, "%s>", tag);
    const char *at = strstr(xml, open);
    if (!at) return -1;
    at += strlen(open);
    const char *end = strchr(at, '<');
    if (!end || (size_t) (end - at) >= out_size) return -1;
    memcpy(out, at, end - at);
    out[end - at] = 0;
    return 0;
}

static int soap(const char *action, const char *args, char *answer, size_t answer_size) {
    char body[1024], request[2048];
    snprintf(body, sizeof body,
             "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
             "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:%s xmlns:u=\"" SERVICE "\">%s</u:%s>"
             "</s:Body></s:Envelope>", action, args, action);
    snprintf(request, sizeof request,
             "POST %s HTTP/1.1\r\nHost: %s:%d\r\nContent-Type: text/xml; charset=\"utf-8\"\r\n"
             "SOAPAction: \"" SERVICE "#%s\"\r\nContent-Length: %zu\r\nConnection: close\r\n\r\n%s",
             ctl_path, ctl_host, ctl_port, action, strlen(body), body);
    return http(ctl_host, ctl_port, request, answer, answer_size);
}

/* A public IPv4 address: not private, shared, loopback, link-local or unspecified. */
static int routable(const char *ip) {
    struct in_addr in;
    if (inet_pton(AF_INET, ip, &in) != 1) return 0;
    unsigned a = ntohl(in.s_addr);
    return !((a >> 24) == 0 || (a >> 24) == 10 || (a >> 24) == 127 || (a >> 20) == 0xAC1 || (a >> 16) == 0xC0A8
             || (a >> 16) == 0xA9FE || (a >> 22) == (100u << 2 | 1));
}

static void property(JNIEnv *env, const char *name, const char *fallback, char *out, size_t out_size) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, name), (*env)->NewStringUTF(env, fallback));
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(out, out_size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

/* Returns 1 when no gateway answers, 2 when it has no routable external address, 3 when ready.
 * The argument is how long the search waits for an answer, in milliseconds. */
JNIEXPORT jint JNICALL Java_fenlefen_compose_UPnPCheck_nativeDiscover(JNIEnv *env, jclass cls, jint wait_ms) {
    char gateway[80], answer[8192], location[256];
    ext_addr[0] = 0;
    ctl_path[0] = 0;
    property(env, "xanite.upnp.gateway", "239.255.255.250:1900", gateway, sizeof gateway);
    struct sockaddr_in addr;
    if (parse_addr(gateway, &addr) != 0) return 1;
    int fd = socket(AF_INET, SOCK_DGRAM, 0);
    if (fd < 0) return 1;
    set_timeout(fd, wait_ms);
    const char *search = "M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 2\r\n"
                         "ST: urn:schemas-upnp-org:device:InternetGatewayDevice:1\r\n\r\n";
    sendto(fd, search, strlen(search), 0, (struct sockaddr *) &addr, sizeof addr);
    ssize_t got = recv(fd, answer, sizeof answer - 1, 0);
    close(fd);
    if (got <= 0) return 1;
    answer[got] = 0;
    char *line = answer;
    location[0] = 0;
    while (line && *line) {
        if (strncasecmp(line, "LOCATION:", 9) == 0) {
            char *value = line + 9;
            while (*value == ' ') value++;
            size_t len = strcspn(value, "\r\n");
            if (len < sizeof location) {
                memcpy(location, value, len);
                location[len] = 0;
            }
        }
        line = strchr(line, '\n');
        if (line) line++;
    }
    char path[256], request[512];
    if (!location[0] || parse_url(location, ctl_host, sizeof ctl_host, &ctl_port, path, sizeof path) != 0) return 1;
    snprintf(request, sizeof request, "GET %s HTTP/1.1\r\nHost: %s:%d\r\nConnection: close\r\n\r\n", path, ctl_host, ctl_port);
    if (http(ctl_host, ctl_port, request, answer, sizeof answer) != 200) return 1;
    char *service = strstr(answer, SERVICE);
    if (!service || tag_value(service, "controlURL", ctl_path, sizeof ctl_path) != 0) return 1;
    if (strncmp(ctl_path, "http://", 7) == 0) {
        char full[256];
        snprintf(full, sizeof full, "%s", ctl_path);
        if (parse_url(full, ctl_host, sizeof ctl_host, &ctl_port, ctl_path, sizeof ctl_path) != 0) return 1;
    }
    if (soap("GetExternalIPAddress", "", answer, sizeof answer) != 200
        || tag_value(answer, "NewExternalIPAddress", ext_addr, sizeof ext_addr) != 0) {
        ext_addr[0] = 0;
        return 2;
    }
    return routable(ext_addr) ? 3 : 2;
}

/* Maps the UDP port through the gateway and removes the mapping again. */
JNIEXPORT jboolean JNICALL Java_fenlefen_compose_UPnPCheck_nativeTestMapping(JNIEnv *env, jclass cls, jint port) {
    if (!ctl_path[0]) return JNI_FALSE;
    char args[512], answer[4096];
    snprintf(args, sizeof args,
             "<NewRemoteHost></NewRemoteHost><NewExternalPort>%d</NewExternalPort><NewProtocol>UDP</NewProtocol>"
             "<NewInternalPort>%d</NewInternalPort><NewInternalClient>%s</NewInternalClient><NewEnabled>1</NewEnabled>"
             "<NewPortMappingDescription>Xenra check</NewPortMappingDescription><NewLeaseDuration>0</NewLeaseDuration>",
             port, port, lan_addr);
    if (soap("AddPortMapping", args, answer, sizeof answer) != 200) return JNI_FALSE;
    snprintf(args, sizeof args, "<NewRemoteHost></NewRemoteHost><NewExternalPort>%d</NewExternalPort><NewProtocol>UDP</NewProtocol>", port);
    soap("DeletePortMapping", args, answer, sizeof answer);
    return JNI_TRUE;
}

JNIEXPORT jstring JNICALL Java_fenlefen_compose_UPnPCheck_nativeExternalAddress(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, ext_addr);
}

JNIEXPORT jstring JNICALL Java_fenlefen_compose_UPnPCheck_nativeLanAddress(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, lan_addr);
}

/* "name address" of each IPv4 interface, comma separated. */
JNIEXPORT jstring JNICALL Java_fenlefen_compose_UPnPCheck_nativeAdapterSummary(JNIEnv *env, jclass cls) {
    char summary[1024] = "";
    struct ifaddrs *list, *each;
    if (getifaddrs(&list) == 0) {
        for (each = list; each; each = each->ifa_next) {
            if (!each->ifa_addr || each->ifa_addr->sa_family != AF_INET) continue;
            char ip[INET_ADDRSTRLEN];
            inet_ntop(AF_INET, &((struct sockaddr_in *) each->ifa_addr)->sin_addr, ip, sizeof ip);
            size_t used = strlen(summary);
            snprintf(summary + used, sizeof summary - used, "%s%s %s", used ? ", " : "", each->ifa_name, ip);
        }
        freeifaddrs(list);
    }
    return (*env)->NewStringUTF(env, summary);
}

JNIEXPORT void JNICALL Java_fenlefen_compose_UPnPCheck_nativeShutdown(JNIEnv *env, jclass cls) {
    ctl_path[0] = 0;
    ext_addr[0] = 0;
    lan_addr[0] = 0;
}

static jmethodID request_method;

JNIEXPORT void JNICALL Java_fenlefen_compose_XeHttp_nativeInit(JNIEnv *env, jclass cls) {
    request_method = (*env)->GetStaticMethodID(env, cls, "request",
                                               "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;[BI)Lfenlefen/compose/XeHttp$Result;");
}

/* GETs the URL through XeHttp.request: its HTTP status, -1 when no answer came, -2 before init. */
JNIEXPORT jint JNICALL Java_fenlefen_compose_XeHttp_nativeSelfTest(JNIEnv *env, jclass cls, jstring url, jint timeout_ms) {
    if (!request_method) return -2;
    jobject result = (*env)->CallStaticObjectMethod(env, cls, request_method, (*env)->NewStringUTF(env, "GET"), url, NULL, NULL, timeout_ms);
    if ((*env)->ExceptionCheck(env) || !result) {
        (*env)->ExceptionClear(env);
        return -1;
    }
    jint status = (*env)->GetIntField(env, result, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, result), "status", "I"));
    return status > 0 ? status : -1;
}

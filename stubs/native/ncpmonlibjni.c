/*
 * Stand-in for libncpmonlibjni, the VPN client engine behind de.eldavik.vpn.ncpmonlib. No IPsec
 * and no gateway: it keeps the profiles of the phonebook (NcpUtils.phoneCfgFile), the selected
 * profile and the connection state, and walks a connect through the steps the monitor shows
 * (pending, XAuth, PIN, virtual adapter through rwsga, connected) on the CallTimer ticks, each
 * of which reports the state. A PIN handed in while idle is kept for the next connect. Its other
 * data (PIN, certificate configurations, parameter locks from ncpphone.cnf) lives in files
 * under NcpUtils.basePath; the [profile] sections of ncpphone.cnf join the phonebook.
 */
#include "stub.h"
#include <stdarg.h>
#include <sys/stat.h>

#define ERR_NO_GATEWAY 4001
#define ERR_XAUTH_CANCELLED 4002
#define ERR_PIN 100

enum { IDLE, START, WAIT_XAUTH, WAIT_PIN, TUNNEL, CONNECTED };

static book pb;
static char active[256];
static int created, phase, state, errorCode;
static long onlineTicks, txBytes, rxBytes;
static int pinEntered;
static char idlePin[64]; /* a PIN handed in before the engine asked for one */

#define CLS(name) Java_de_eldavik_vpn_ncpmonlib_##name

JNIEXPORT jboolean JNICALL CLS(CheckAndReadCnfFile)(JNIEnv *env, jobject thiz, jlong h);

static void callback(JNIEnv *env, jobject thiz, const char *name, const char *sig, ...)
{
    va_list ap;
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), name, sig);
    va_start(ap, sig);
    if (sig[strlen(sig) - 1] == 'I')
        (*env)->CallIntMethodV(env, thiz, m, ap);
    else
        (*env)->CallVoidMethodV(env, thiz, m, ap);
    va_end(ap);
}

static jobject field_obj(JNIEnv *env, jobject thiz, const char *name, const char *sig)
{
    return (*env)->GetObjectField(env, thiz, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), name, sig));
}

/* Appends a line to the day's log file that the log screen reads, and to the engine's logbook. */
static void engine_log(JNIEnv *env, jobject thiz, const char *msg)
{
    char *dir = utils_path(env, "logsDir"), path[1024], stamp[64];
    time_t now = time(NULL);
    struct tm tm;
    FILE *f;
    localtime_r(&now, &tm);
    mkdir(dir, 0700);
    strftime(stamp, sizeof stamp, "ncpmon%y%m%d.log", &tm);
    snprintf(path, sizeof path, "%s/%s", dir, stamp);
    free(dir);
    strftime(stamp, sizeof stamp, "%d.%m.%Y %H:%M:%S", &tm);
    if ((f = fopen(path, "a")) != NULL) {
        fprintf(f, "%s %s\n", stamp, msg);
        fclose(f);
    }
    snprintf(path, sizeof path, "%s %s\n", stamp, msg);
    callback(env, thiz, "WriteToLogbook", "(Ljava/lang/String;)V", (*env)->NewStringUTF(env, path));
}

static void save_book(JNIEnv *env)
{
    char *path = utils_path(env, "phoneCfgFile"), *text;
    long len;
    text = book_format(&pb, &len);
    write_file(path, text, len);
    free(text);
    free(path);
}

/* Engine messages are numbered in the order of their texts, the first being "no message". */
#define MSG_LOAD_PHONEBOOK 14
#define MSG_MIB_FAILED 18

static void message_box(JNIEnv *env, jobject thiz, int id)
{
    callback(env, thiz, "ShowMessageBoxId", "(IIII)I", id, 0, 0, 1);
}

static void load_book(JNIEnv *env, jobject thiz)
{
    char *path = utils_path(env, "phoneCfgFile"), *text = read_file(path, NULL);
    if (book_parse(&pb, text ? text : "") < 0) {
        engine_log(env, thiz, "The phonebook could not be read");
        message_box(env, thiz, MSG_LOAD_PHONEBOOK);
    }
    free(text);
    free(path);
    if (book_find(&pb, active) < 0)
        snprintf(active, sizeof active, "%s", pb.n > 0 ? prof_name(&pb.p[0]) : "");
}

static prof *active_prof(void)
{
    int i = book_find(&pb, active);
    return i < 0 ? NULL : &pb.p[i];
}

static int prof_int(const prof *p, const char *key)
{
    const char *v = p ? prof_get(p, key) : NULL;
    return v ? atoi(v) : 0;
}

/* The tunnel's own address: the profile's manual one, else one from 10.0.0.2 on by the profile's place. */
static unsigned int tunnel_address(const prof *p)
{
    unsigned int addr = (unsigned int)prof_int(p, "addrAssignment");
    return addr ? addr : 0x0A000002u + (unsigned int)book_find(&pb, active);
}

/* A value of NcpUtils' form a<<24|b<<16|c<<8|d as text. */
static void ip_text(unsigned int ip, char *out)
{
    sprintf(out, "%u.%u.%u.%u", ip >> 24, (ip >> 16) & 255, (ip >> 8) & 255, ip & 255);
}

/* The path of a file of the engine's own under NcpUtils.basePath. */
static void base_file(JNIEnv *env, const char *name, char *out, size_t size)
{
    char *base = utils_path(env, "basePath");
    snprintf(out, size, "%s/%s", base, name);
    free(base);
}

/* ---- fields of ncpmonlibProfileSettings, each stored under its own name ---- */

static const char *STR_FIELDS[] = { "profileName", "gateway", "userName", "password", "presharedKey", "ikeId", "haAddr1",
                                    "haAddr2", "dveSecret", NULL };
static const char *BOOL_FIELDS[] = { "defaultAfterRestart", "usePathFinder", "useXAuth", "compression", "addrAssignmentManualSelected",
                                     "useHa", "useLastGateway", "tunRelay", NULL };
static const char *INT_FIELDS[] = { "connectionMedium", "certConfigId", "timeout", "connectionMode", "useOtpToken", "ikeIdType",
                                    "exchangeMode", "addrAssignment", "addrAssignmentMask", "pfsGroup", "vpnNetwork1", "vpnNetwork1Mask",
                                    "vpnNetwork2", "vpnNetwork2Mask", "vpnNetwork3", "vpnNetwork3Mask", "vpnNetwork4", "vpnNetwork4Mask",
                                    "vpnNetwork5", "vpnNetwork5Mask", "semAddr1", "semAddr2", "locks1", "locks2", "locks3", "locks4",
                                    "locks5", "locks6", NULL };

static void settings_to_prof(JNIEnv *env, jobject s, prof *p)
{
    char num[32], *v;
    int i;
    for (i = 0; STR_FIELDS[i]; i++) {
        v = get_str(env, s, STR_FIELDS[i]);
        prof_set(p, STR_FIELDS[i], v);
        free(v);
    }
    for (i = 0; BOOL_FIELDS[i]; i++)
        prof_set(p, BOOL_FIELDS[i], get_bool(env, s, BOOL_FIELDS[i]) ? "1" : "0");
    for (i = 0; INT_FIELDS[i]; i++) {
        sprintf(num, "%d", get_int(env, s, INT_FIELDS[i]));
        prof_set(p, INT_FIELDS[i], num);
    }
}

static void prof_to_settings(JNIEnv *env, const prof *p, jobject s)
{
    int i;
    for (i = 0; STR_FIELDS[i]; i++)
        set_str(env, s, STR_FIELDS[i], prof_get(p, STR_FIELDS[i]));
    for (i = 0; BOOL_FIELDS[i]; i++)
        set_bool(env, s, BOOL_FIELDS[i], prof_int(p, BOOL_FIELDS[i]));
    for (i = 0; INT_FIELDS[i]; i++)
        set_int(env, s, INT_FIELDS[i], prof_int(p, INT_FIELDS[i]));
}

/* ---- connection state ---- */

static void gui_flags(JNIEnv *env, jobject thiz)
{
    jobject f = field_obj(env, thiz, "gFlags", "Lde/eldavik/vpn/ncpmonlibGuiFlags;");
    prof *p = active_prof();
    set_int(env, f, "iLink", state == 2 ? 2 : 1);
    set_int(env, f, "iAuth", state);
    set_int(env, f, "iCrypt", state == 2 ? 2 : 0);
    set_int(env, f, "iComp", state == 2 && prof_int(p, "compression") ? 2 : 0);
    set_int(env, f, "iPin", pinEntered ? 1 : 0);
    set_int(env, f, "iPathFinder", prof_int(p, "usePathFinder"));
    callback(env, thiz, "SetGuiFlags", "()V");
}

static void set_state(JNIEnv *env, jobject thiz, int s)
{
    state = s;
    callback(env, thiz, "SetButtonState", "(II)V", s, active[0] != 0);
    callback(env, thiz, "SetConnectionState", "(I)V", s);
    gui_flags(env, thiz);
}

static void statistics(JNIEnv *env, jobject thiz)
{
    jobject sd = field_obj(env, thiz, "statData", "Lde/eldavik/vpn/ncpmonlibStatisticData;");
    prof *p = active_prof();
    char ip[32];
    if (state == 2) {
        ip_text(tunnel_address(p), ip);
        set_int(env, sd, "conStatsConTime", (int)onlineTicks);
        set_int(env, sd, "conStatsConTimeout", prof_int(p, "timeout"));
        set_int(env, sd, "conStatsTotTxBytes", (int)txBytes);
        set_int(env, sd, "conStatsTotRxBytes", (int)rxBytes);
        set_str(env, sd, "conStatsIpAddress", ip);
        set_int(env, sd, "conStatsSecMode", 4);
        set_int(env, sd, "conStatsEncryptMode", prof_int(p, "exchangeMode") == 34 ? 8 : 6);
    }
    set_int(env, sd, "errorCode", errorCode);
    callback(env, thiz, "SetStatisticData", "()V");
}

static void fail(JNIEnv *env, jobject thiz, int code, const char *why)
{
    errorCode = code;
    phase = IDLE;
    engine_log(env, thiz, why);
    statistics(env, thiz);
    set_state(env, thiz, 0);
}

/* The tunnel: its address, mask and split networks go to the adapter's MIB, then up through rwsga. */
static void tunnel_up(JNIEnv *env, jobject thiz)
{
    prof *p = active_prof();
    int mib[13], n = 0, i;
    char key[32];
    jbyteArray buf;
    mib[n++] = (int)tunnel_address(p);
    mib[n++] = prof_int(p, "addrAssignmentMask") ? prof_int(p, "addrAssignmentMask") : (int)0xFFFFFF00u;
    for (i = 1; i <= 5; i++) {
        char net[32];
        sprintf(net, "vpnNetwork%d", i);
        sprintf(key, "vpnNetwork%dMask", i);
        if (prof_int(p, key) == 0)
            continue;
        mib[n++] = prof_int(p, net);
        mib[n++] = prof_int(p, key);
    }
    buf = (*env)->NewByteArray(env, n * 4);
    (*env)->SetByteArrayRegion(env, buf, 0, n * 4, (jbyte *)mib);
    callback(env, thiz, "mif32UpdMib", "(II[BI)I", 1, 1, buf, n * 4);
    callback(env, thiz, "mif32Connect", "(I)V", 1);
    onlineTicks = txBytes = rxBytes = 0;
    errorCode = 0;
    phase = CONNECTED;
    engine_log(env, thiz, "Tunnel established");
    set_state(env, thiz, 2);
}

/* Checks a PIN against the stored one (the first PIN entered is stored). */
static void pin_given(JNIEnv *env, jobject thiz, int button, const char *p)
{
    char path[1024], *stored;
    base_file(env, "pin", path, sizeof path);
    stored = read_file(path, NULL);
    if (button == 0 || p[0] == 0) {
        fail(env, thiz, ERR_PIN, "Connect cancelled: no PIN");
    } else if (stored != NULL && strcmp(stored, p) != 0) {
        fail(env, thiz, ERR_PIN, "Connect failed: wrong PIN");
    } else {
        if (stored == NULL)
            write_file(path, p, (long)strlen(p));
        pinEntered = 1;
        phase = TUNNEL;
    }
    free(stored);
}

static void next_step(JNIEnv *env, jobject thiz)
{
    prof *p = active_prof();
    if (phase == START) {
        if (p == NULL || prof_get(p, "gateway") == NULL || prof_get(p, "gateway")[0] == 0) {
            fail(env, thiz, ERR_NO_GATEWAY, "Connect failed: the profile has no gateway");
            return;
        }
        if (prof_int(p, "useXAuth")) {
            jobject x = field_obj(env, thiz, "xAuthData", "Lde/eldavik/vpn/ncpmonlibXAuthData;");
            set_int(env, x, "mask", 3);
            set_int(env, x, "textId", 3);
            set_str(env, x, "text", active);
            set_str(env, x, "username", prof_get(p, "userName"));
            set_str(env, x, "password", prof_get(p, "password"));
            set_str(env, x, "tokencode", "");
            set_str(env, x, "domainname", "");
            phase = WAIT_XAUTH;
            callback(env, thiz, "ShowXauthDialog", "()V");
            return;
        }
        phase = WAIT_PIN;
    }
    if (phase == WAIT_PIN) {
        if (prof_int(p, "certConfigId") != 0 && !pinEntered) {
            if (idlePin[0] == 0)
                callback(env, thiz, "ShowPinDialog", "()V");
            else
                pin_given(env, thiz, 1, idlePin);
            idlePin[0] = 0;
            return;
        }
        phase = TUNNEL;
    }
}

/* ---- natives ---- */

JNIEXPORT jboolean JNICALL CLS(Init)(JNIEnv *env, jobject thiz) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL CLS(Exit)(JNIEnv *env, jobject thiz) { return JNI_TRUE; }

JNIEXPORT jlong JNICALL CLS(CreateMonlibObject)(JNIEnv *env, jobject thiz, jint socket, jint wakeLock, jboolean release)
{
    load_book(env, thiz);
    created = 1;
    pinEntered = 0;
    phase = IDLE;
    state = 0;
    CLS(CheckAndReadCnfFile)(env, thiz, 1);
    engine_log(env, thiz, "VPN engine started");
    return 1;
}

JNIEXPORT void JNICALL CLS(DeleteMonlibObject)(JNIEnv *env, jobject thiz, jlong h)
{
    if (created && state != 0)
        callback(env, thiz, "mif32Disconnect", "(I)V", 1);
    created = 0;
    phase = IDLE;
    state = 0;
}

JNIEXPORT void JNICALL CLS(CallTimer)(JNIEnv *env, jobject thiz, jlong h)
{
    /* the monitor acts on the state only when it changed or after a screen bound again */
    set_state(env, thiz, state);
    if (phase == START) {
        engine_log(env, thiz, "Connecting");
        set_state(env, thiz, 1);
        next_step(env, thiz);
    } else if (phase == TUNNEL) {
        tunnel_up(env, thiz);
    } else if (phase == CONNECTED) {
        jbyteArray buf = (*env)->NewByteArray(env, 64);
        jmethodID getMib = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "mif32GetMib", "(II[BI)I");
        if ((*env)->CallIntMethod(env, thiz, getMib, 1, 1, buf, 64) <= 0) {
            /* the adapter lost the tunnel's settings */
            phase = IDLE;
            engine_log(env, thiz, "Connection to the virtual adapter lost");
            set_state(env, thiz, 0);
            message_box(env, thiz, MSG_MIB_FAILED);
            return;
        }
        /* a tick a second; the gateway answers a keep-alive on each */
        onlineTicks++;
        txBytes += 92;
        rxBytes += 92;
        statistics(env, thiz);
    }
}

JNIEXPORT jboolean JNICALL CLS(CallConnect)(JNIEnv *env, jobject thiz, jlong h)
{
    if (active[0] == 0 || phase != IDLE)
        return JNI_FALSE;
    errorCode = 0;
    statistics(env, thiz);
    phase = START;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL CLS(CallDisconnect)(JNIEnv *env, jobject thiz, jlong h)
{
    if (phase == IDLE && state == 0)
        return JNI_TRUE;
    if (phase == CONNECTED)
        callback(env, thiz, "mif32Disconnect", "(I)V", 1);
    phase = IDLE;
    engine_log(env, thiz, "Disconnected");
    set_state(env, thiz, 0);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL CLS(CallSelectProfile)(JNIEnv *env, jobject thiz, jlong h, jstring name)
{
    char *n = cstr(env, name);
    int ok = book_find(&pb, n) >= 0 && phase == IDLE;
    if (ok && strcmp(active, n) != 0) {
        snprintf(active, sizeof active, "%s", n);
        pinEntered = 0;
        callback(env, thiz, "SetActiveProfileName", "(Ljava/lang/String;)V", name);
    }
    free(n);
    return ok;
}

JNIEXPORT jstring JNICALL CLS(GetActiveUser)(JNIEnv *env, jobject thiz, jlong h)
{
    return (*env)->NewStringUTF(env, active);
}

JNIEXPORT jboolean JNICALL CLS(GetProfileList)(JNIEnv *env, jobject thiz, jlong h, jobject list)
{
    int i;
    for (i = 0; i < pb.n; i++)
        list_add(env, list, (*env)->NewStringUTF(env, prof_name(&pb.p[i])));
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL CLS(GetProfileConfList)(JNIEnv *env, jobject thiz, jlong h, jobject list)
{
    jclass c = (*env)->FindClass(env, "de/eldavik/vpn/ncpmonlibProfileConfInfo");
    jmethodID setValues = (*env)->GetMethodID(env, c, "setValues", "(Ljava/lang/String;I)V");
    int i;
    for (i = 0; i < pb.n; i++) {
        jobject info = new_object(env, "de/eldavik/vpn/ncpmonlibProfileConfInfo");
        (*env)->CallVoidMethod(env, info, setValues, (*env)->NewStringUTF(env, prof_name(&pb.p[i])), prof_int(&pb.p[i], "entryLocks"));
        list_add(env, list, info);
    }
    return JNI_TRUE;
}

JNIEXPORT void JNICALL CLS(CallLog)(JNIEnv *env, jobject thiz, jlong h, jint type, jstring msg)
{
    char *m = cstr(env, msg);
    engine_log(env, thiz, m);
    free(m);
}

JNIEXPORT void JNICALL CLS(CallPinDlgClosed)(JNIEnv *env, jobject thiz, jlong h, jint button, jstring pin)
{
    char *p = cstr(env, pin);
    if (phase == WAIT_PIN)
        pin_given(env, thiz, button, p);
    else if (phase == IDLE && button == 1)
        snprintf(idlePin, sizeof idlePin, "%s", p);
    free(p);
}

JNIEXPORT void JNICALL CLS(CallResetPin)(JNIEnv *env, jobject thiz, jlong h)
{
    char path[1024];
    base_file(env, "pin", path, sizeof path);
    remove(path);
    pinEntered = 0;
    engine_log(env, thiz, "PIN reset");
    gui_flags(env, thiz);
}

JNIEXPORT jboolean JNICALL CLS(CallXauthDlgClosed)(JNIEnv *env, jobject thiz, jlong h, jobject data)
{
    char *user, *pw;
    if (phase != WAIT_XAUTH)
        return JNI_FALSE;
    user = get_str(env, data, "username");
    pw = get_str(env, data, "password");
    if (!get_bool(env, data, "ret") || user[0] == 0 || pw[0] == 0) {
        fail(env, thiz, ERR_XAUTH_CANCELLED, "Connect cancelled: no XAuth login");
    } else {
        if (get_int(env, data, "saveToProfile")) {
            prof_set(active_prof(), "userName", user);
            prof_set(active_prof(), "password", pw);
            save_book(env);
        }
        phase = WAIT_PIN;
        next_step(env, thiz);
    }
    free(user);
    free(pw);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL CLS(GetSettingsFromProfile)(JNIEnv *env, jobject thiz, jlong h, jstring name, jobject s)
{
    char *n = cstr(env, name);
    int i = book_find(&pb, n);
    free(n);
    if (i < 0)
        return JNI_FALSE;
    prof_to_settings(env, &pb.p[i], s);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL CLS(WriteSettingsToProfile)(JNIEnv *env, jobject thiz, jlong h, jstring name, jobject s)
{
    char *n = cstr(env, name), *newName = get_str(env, s, "profileName");
    int i = book_find(&pb, n), other = book_find(&pb, newName);
    int ok = i >= 0 && (other < 0 || other == i);
    if (ok) {
        settings_to_prof(env, s, &pb.p[i]);
        if (strcmp(active, n) == 0)
            snprintf(active, sizeof active, "%s", newName);
        save_book(env);
    }
    free(n);
    free(newName);
    return ok;
}

JNIEXPORT jboolean JNICALL CLS(CopyProfile)(JNIEnv *env, jobject thiz, jlong h, jstring source, jobject s)
{
    char *src = cstr(env, source), *newName = get_str(env, s, "profileName");
    int i = book_find(&pb, src), ok = i >= 0 && book_find(&pb, newName) < 0;
    if (ok) {
        prof *p = book_add(&pb);
        prof_copy(p, &pb.p[i]);
        settings_to_prof(env, s, p);
        save_book(env);
    }
    free(src);
    free(newName);
    return ok;
}

JNIEXPORT jboolean JNICALL CLS(AddNewProfile)(JNIEnv *env, jobject thiz, jlong h, jobject s)
{
    char *newName = get_str(env, s, "profileName");
    int ok = newName[0] != 0 && book_find(&pb, newName) < 0;
    if (ok) {
        settings_to_prof(env, s, book_add(&pb));
        if (active[0] == 0)
            snprintf(active, sizeof active, "%s", newName);
        save_book(env);
    }
    free(newName);
    return ok;
}

JNIEXPORT jboolean JNICALL CLS(DeleteProfile)(JNIEnv *env, jobject thiz, jlong h, jstring name)
{
    char *n = cstr(env, name);
    int i = book_find(&pb, n);
    free(n);
    if (i < 0 || (strcmp(active, prof_name(&pb.p[i])) == 0 && phase != IDLE))
        return JNI_FALSE;
    book_del(&pb, i);
    save_book(env);
    if (book_find(&pb, active) < 0)
        snprintf(active, sizeof active, "%s", pb.n > 0 ? prof_name(&pb.p[0]) : "");
    return JNI_TRUE;
}

/* ---- certificate configurations, one "id|name|p12 file" line each in basePath/certconf ---- */

JNIEXPORT jboolean JNICALL CLS(GetCertConfigList)(JNIEnv *env, jobject thiz, jlong h, jobject list)
{
    char path[1024], *text, *line, *save;
    jclass c = (*env)->FindClass(env, "de/eldavik/vpn/ncpmonlibCertConfInfo");
    jmethodID setValues = (*env)->GetMethodID(env, c, "setValues", "(Ljava/lang/String;IILjava/lang/String;)V");
    base_file(env, "certconf", path, sizeof path);
    text = read_file(path, NULL);
    for (line = text ? strtok_r(text, "\n", &save) : NULL; line; line = strtok_r(NULL, "\n", &save)) {
        char name[512] = "", file[512] = "";
        int id = 0;
        jobject info;
        if (sscanf(line, "%d|%511[^|]|%511[^\n]", &id, name, file) < 2)
            continue;
        info = new_object(env, "de/eldavik/vpn/ncpmonlibCertConfInfo");
        (*env)->CallVoidMethod(env, info, setValues, (*env)->NewStringUTF(env, name), id, 2, (*env)->NewStringUTF(env, file));
        list_add(env, list, info);
    }
    free(text);
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL CLS(CreateNewCertConfigJni)(JNIEnv *env, jobject thiz, jlong h, jstring p12, jstring name)
{
    char path[1024], *text, *f = cstr(env, p12), *n = cstr(env, name), *line;
    int id = 1, last;
    FILE *out;
    base_file(env, "certconf", path, sizeof path);
    text = read_file(path, NULL);
    for (line = text; line && *line; line = strchr(line, '\n') ? strchr(line, '\n') + 1 : NULL)
        if ((last = atoi(line)) >= id)
            id = last + 1;
    free(text);
    if ((out = fopen(path, "a")) == NULL)
        id = 0;
    else {
        fprintf(out, "%d|%s|%s\n", id, n, f);
        fclose(out);
    }
    free(f);
    free(n);
    return id;
}

JNIEXPORT jboolean JNICALL CLS(DeleteCertConfigJni)(JNIEnv *env, jobject thiz, jlong h, jint id)
{
    char path[1024], *text, *line, *save;
    FILE *out;
    int found = 0;
    base_file(env, "certconf", path, sizeof path);
    text = read_file(path, NULL);
    if (text == NULL || (out = fopen(path, "w")) == NULL) {
        free(text);
        return JNI_FALSE;
    }
    for (line = strtok_r(text, "\n", &save); line; line = strtok_r(NULL, "\n", &save))
        if (atoi(line) == id)
            found = 1;
        else
            fprintf(out, "%s\n", line);
    fclose(out);
    free(text);
    return found;
}

/* ---- licence, locks and the configuration file ncpphone.cnf (key=value lines) ---- */

JNIEXPORT jboolean JNICALL CLS(GetLicenseInfo)(JNIEnv *env, jobject thiz, jlong h, jobject info)
{
    /* no licence key was ever entered: a test version whose trial has not started */
    set_str(env, info, "productName", "VPN Client");
    set_int(env, info, "verSw", 1000);
    set_bool(env, info, "isTestVer", 1);
    set_int(env, info, "valid", 2);
    set_int(env, info, "secToRun", 0);
    set_bool(env, info, "withPki", 1);
    set_bool(env, info, "withVPN", 1);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL CLS(UpdateLicInfoJni)(JNIEnv *env, jobject thiz, jlong h) { return JNI_TRUE; }

static book cnf;

static int cnf_int(const char *key)
{
    return cnf.n > 0 ? prof_int(&cnf.p[0], key) : 0;
}

JNIEXPORT jboolean JNICALL CLS(CheckAndReadCnfFile)(JNIEnv *env, jobject thiz, jlong h)
{
    char *path = utils_path(env, "phoneCnfFile"), *text = read_file(path, NULL), *withHeader;
    int i;
    free(path);
    book_free(&cnf);
    if (text == NULL)
        return JNI_FALSE;
    withHeader = malloc(strlen(text) + 4);
    sprintf(withHeader, "[]\n%s", text);
    book_parse(&cnf, withHeader);
    free(withHeader);
    free(text);
    /* its [profile] sections, in the phonebook's form, join the phonebook */
    for (i = 1; i < cnf.n; i++) {
        int at = book_find(&pb, prof_name(&cnf.p[i]));
        prof_copy(at < 0 ? book_add(&pb) : &pb.p[at], &cnf.p[i]);
    }
    if (cnf.n > 1) {
        save_book(env);
        load_book(env, thiz);
    }
    engine_log(env, thiz, "Configuration file read");
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL CLS(CheckRwsconfMifPresent)(JNIEnv *env, jobject thiz, jlong h)
{
    return cnf.n > 0;
}

JNIEXPORT jboolean JNICALL CLS(GetParamLocks)(JNIEnv *env, jobject thiz, jlong h, jobject locks)
{
    jclass c = (*env)->GetObjectClass(env, locks);
    (*env)->CallBooleanMethod(env, locks, (*env)->GetMethodID(env, c, "SetLocksPage1", "(I)Z"), cnf_int("locks1"));
    (*env)->CallBooleanMethod(env, locks, (*env)->GetMethodID(env, c, "SetLocksPage2", "(I)Z"), cnf_int("locks2"));
    (*env)->CallBooleanMethod(env, locks, (*env)->GetMethodID(env, c, "SetLocksPage3", "(I)Z"), cnf_int("locks3"));
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL CLS(CheckUnlockParams)(JNIEnv *env, jobject thiz, jlong h, jstring id, jstring password)
{
    char *i = cstr(env, id), *p = cstr(env, password);
    const char *wantId = cnf.n > 0 ? prof_get(&cnf.p[0], "unlockUserId") : NULL;
    const char *wantPw = cnf.n > 0 ? prof_get(&cnf.p[0], "unlockPassword") : NULL;
    int ok = wantId && wantPw && i[0] && strcmp(i, wantId) == 0 && strcmp(p, wantPw) == 0;
    free(i);
    free(p);
    return ok;
}

JNIEXPORT jboolean JNICALL CLS(ReloadPhonebook)(JNIEnv *env, jobject thiz, jlong h)
{
    load_book(env, thiz);
    engine_log(env, thiz, "Profiles reloaded");
    return JNI_TRUE;
}

JNIEXPORT void JNICALL CLS(CheckRenewCert)(JNIEnv *env, jobject thiz, jlong h)
{
    engine_log(env, thiz, "Certificates checked");
}

JNIEXPORT jbyteArray JNICALL CLS(GetPhonebookData)(JNIEnv *env, jobject thiz, jlong h)
{
    long len;
    char *text = book_format(&pb, &len);
    jbyteArray a = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, a, 0, len, (jbyte *)text);
    free(text);
    return a;
}

JNIEXPORT jboolean JNICALL CLS(SetNewPhonebookData)(JNIEnv *env, jobject thiz, jlong h, jbyteArray data, jint size)
{
    char *text = calloc(size + 1, 1), *path = utils_path(env, "phoneCfgFile");
    int ok;
    (*env)->GetByteArrayRegion(env, data, 0, size, (jbyte *)text);
    ok = write_file(path, text, size);
    free(text);
    free(path);
    load_book(env, thiz);
    return ok;
}

/* The state records that the management-server client reads: {u16 type, u16 len, value}, little-endian. */
static int put_record(unsigned char *b, int at, int type, int value)
{
    b[at] = type & 255;
    b[at + 1] = type >> 8;
    b[at + 2] = 4;
    b[at + 3] = 0;
    b[at + 4] = value & 255;
    b[at + 5] = (value >> 8) & 255;
    b[at + 6] = (value >> 16) & 255;
    b[at + 7] = (value >> 24) & 255;
    return at + 8;
}

JNIEXPORT jbyteArray JNICALL CLS(GetReadNcpDbBufJni)(JNIEnv *env, jobject thiz)
{
    unsigned char b[64];
    int n = 0;
    prof *p = active_prof();
    jbyteArray a;
    n = put_record(b, n, 73, state);
    n = put_record(b, n, 97, state);
    n = put_record(b, n, 103, prof_int(p, "semAddr1"));
    n = put_record(b, n, 104, prof_int(p, "semAddr2"));
    n = put_record(b, n, 113, state == 2);
    n = put_record(b, n, 201, prof_int(p, "connectionMedium"));
    n = put_record(b, n, 243, prof_int(p, "connectionMedium"));
    a = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, a, 0, n, (jbyte *)b);
    return a;
}

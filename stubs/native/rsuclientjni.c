/*
 * Stand-in for librsuclientjni, the client of the management server and of the licence server
 * behind de.eldavik.vpn.rsu.rsuclient. No server is contacted: the configuration store is the file
 * basePath/rsuclient.cfg ("section/key=value" lines), and a management-server session is served
 * from the folder that the store's RWSRSU/ServerDir names, on this machine:
 *   packages         the package list, one "NAME|display name" line each
 *   NAME/            the files of package NAME
 *   logon            "user|password" that the logon takes (any logon passes without it); a
 *                    wrong one asks for the access data, a wrong answer first whether to try again
 *   RWSCFG/ncpphone.cnf  the configuration: parameter locks and the unlock login as key=value
 *                    lines, then [profile] sections (the phonebook's form) that the engine adds
 *   messages         "type|text" lines, each shown as a server message after the logon
 *   interval         seconds to the next session
 *   initialuser      present when the logon is the device's initial user
 *   uploads/         where uploaded log files land
 * Without that folder a connect fails. A licence server exists only where the store's
 * LLS/Address names one, and it refuses every licence request; every licence file is refused.
 */
#include "stub.h"
#include <dirent.h>
#include <sys/stat.h>

#define CLS(name) Java_de_eldavik_vpn_rsu_rsuclient_##name

static book cfg;
static char cfgPath[1024], serverDir[1024];
static int connected, lastErr, listIndex;

static prof *store(void)
{
    return cfg.n > 0 ? &cfg.p[0] : book_add(&cfg);
}

static void save_cfg(void)
{
    long len;
    char *text = book_format(&cfg, &len);
    write_file(cfgPath, text, len);
    free(text);
}

static void server_file(const char *name, char *out, size_t size)
{
    snprintf(out, size, "%s/%s", serverDir, name);
}

static void log_func(JNIEnv *env, jobject thiz, int level, const char *text)
{
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "LogFunc", "(ILjava/lang/String;)V");
    (*env)->CallVoidMethod(env, thiz, m, level, (*env)->NewStringUTF(env, text));
}

static int copy_file(const char *src, const char *dst)
{
    long len;
    char *data = read_file(src, &len);
    int ok = data != NULL && write_file(dst, data, len);
    free(data);
    return ok;
}

JNIEXPORT jboolean JNICALL CLS(Init)(JNIEnv *env, jobject thiz) { return JNI_TRUE; }
JNIEXPORT jint JNICALL CLS(Exit)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint JNICALL CLS(PrintMessage)(JNIEnv *env, jobject thiz) { return 0; }

JNIEXPORT jboolean JNICALL CLS(CreateRsuClientConfigObjectJni)(JNIEnv *env, jobject thiz, jstring dataDir)
{
    char *dir = cstr(env, dataDir), *text;
    snprintf(cfgPath, sizeof cfgPath, "%s/rsuclient.cfg", dir);
    free(dir);
    text = read_file(cfgPath, NULL);
    book_parse(&cfg, text ? text : "");
    free(text);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL CLS(DeleteRsuClientConfigObjectJni)(JNIEnv *env, jobject thiz) { book_free(&cfg); }

/* The store's key "section/name" of a call's two strings. */
static void cfg_key(JNIEnv *env, jstring section, jstring name, char *key, size_t size)
{
    char *s = cstr(env, section), *n = cstr(env, name);
    snprintf(key, size, "%s/%s", s, n);
    free(s);
    free(n);
}

static const char *cfg_value(JNIEnv *env, jstring section, jstring name)
{
    char key[512];
    cfg_key(env, section, name, key, sizeof key);
    return cfg.n > 0 ? prof_get(&cfg.p[0], key) : NULL;
}

JNIEXPORT jint JNICALL CLS(CfReadIntJni)(JNIEnv *env, jobject thiz, jlong h, jstring section, jstring name)
{
    const char *v = cfg_value(env, section, name);
    return v ? atoi(v) : -1;
}

JNIEXPORT jstring JNICALL CLS(CfReadStringJni)(JNIEnv *env, jobject thiz, jlong h, jstring section, jstring name)
{
    const char *v = cfg_value(env, section, name);
    return (*env)->NewStringUTF(env, v ? v : "");
}

JNIEXPORT jboolean JNICALL CLS(CfWriteStringJni)(JNIEnv *env, jobject thiz, jlong h, jstring section, jstring name, jstring value)
{
    char *v = cstr(env, value), key[512];
    cfg_key(env, section, name, key, sizeof key);
    prof_set(store(), key, v);
    save_cfg();
    free(v);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL CLS(CfWriteIntJni)(JNIEnv *env, jobject thiz, jlong h, jstring section, jstring name, jint value)
{
    char num[16];
    sprintf(num, "%d", value);
    return CLS(CfWriteStringJni)(env, thiz, h, section, name, (*env)->NewStringUTF(env, num));
}

JNIEXPORT jboolean JNICALL CLS(CfDelValueJni)(JNIEnv *env, jobject thiz, jlong h, jstring section, jstring name)
{
    char key[512];
    prof *p = store();
    int i, found = 0;
    cfg_key(env, section, name, key, sizeof key);
    for (i = 0; i < p->n; i++)
        if (strcmp(p->kv[i].key, key) == 0) {
            free(p->kv[i].key);
            free(p->kv[i].val);
            p->kv[i] = p->kv[--p->n];
            found = 1;
            break;
        }
    save_cfg();
    return found;
}

JNIEXPORT jlong JNICALL CLS(CreateRsuClientObjectJni)(JNIEnv *env, jobject thiz, jint config, jint warnLevel) { return 1; }
JNIEXPORT void JNICALL CLS(DeleteRsuClientObjectJni)(JNIEnv *env, jobject thiz, jlong h) { connected = 0; }

JNIEXPORT jboolean JNICALL CLS(ReadProductInfoJni)(JNIEnv *env, jobject thiz, jlong h, jobject info)
{
    set_str(env, info, "swVersion", "10.00");
    set_str(env, info, "buildNr", "1");
    set_int(env, info, "ProdVerNr", 1000);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL CLS(ConnectRsuClientJni)(JNIEnv *env, jobject thiz, jlong h, jstring server, jint port, jboolean direct)
{
    const char *dir = cfg.n > 0 ? prof_get(&cfg.p[0], "RWSRSU/ServerDir") : NULL;
    struct stat st;
    char msg[1200];
    connected = dir != NULL && stat(dir, &st) == 0 && S_ISDIR(st.st_mode);
    lastErr = connected ? 0 : 12004;
    if (connected)
        snprintf(serverDir, sizeof serverDir, "%s", dir);
    snprintf(msg, sizeof msg, connected ? "Connected to the management server (%s)" : "Management server not reachable", serverDir);
    log_func(env, thiz, 1, msg);
    return connected;
}

JNIEXPORT jboolean JNICALL CLS(DisconnectRsuClientJni)(JNIEnv *env, jobject thiz, jlong h, jboolean force)
{
    connected = 0;
    return JNI_TRUE;
}

static void show_messages(JNIEnv *env, jobject thiz)
{
    char path[1200], *text, *line, *save;
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "ShowMsgBoxCommandFunc",
        "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;II)Z");
    server_file("messages", path, sizeof path);
    text = read_file(path, NULL);
    for (line = text ? strtok_r(text, "\n", &save) : NULL; line; line = strtok_r(NULL, "\n", &save)) {
        char type[2] = { line[0], 0 }, msg[1024];
        jstring t, s;
        if (strlen(line) < 3 || line[1] != '|')
            continue;
        /* each text is marked for client type 0, the type this client logs on as */
        snprintf(msg, sizeof msg, "0xx%s", line + 2);
        t = (*env)->NewStringUTF(env, type);
        s = (*env)->NewStringUTF(env, msg);
        (*env)->CallBooleanMethod(env, thiz, m, t, s, s, s, s, s, s, s, s, s, 0, 0);
    }
    free(text);
}

JNIEXPORT jboolean JNICALL CLS(LogonExJni)(JNIEnv *env, jobject thiz, jlong h, jstring user, jstring password, jint userType,
                                           jstring clientId, jobject data, jstring secret)
{
    char path[1200], *want, *u = cstr(env, user), *p = cstr(env, password), given[600];
    int tries = 0, ok;
    jclass sbc = (*env)->FindClass(env, "java/lang/StringBuffer");
    jmethodID init = (*env)->GetMethodID(env, sbc, "<init>", "()V");
    jmethodID toString = (*env)->GetMethodID(env, sbc, "toString", "()Ljava/lang/String;");
    jmethodID ask = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "PasswordFunc",
                                        "(Ljava/lang/StringBuffer;Ljava/lang/StringBuffer;III)Z");
    if (!connected) {
        free(u);
        free(p);
        set_bool(env, data, "OutCancel", 1);
        return JNI_FALSE;
    }
    server_file("logon", path, sizeof path);
    want = read_file(path, NULL);
    if (want && strchr(want, '\n'))
        *strchr(want, '\n') = 0;
    snprintf(given, sizeof given, "%s|%s", u, p);
    ok = want == NULL || strcmp(want, given) == 0;
    /* asks for the access data (count 0); after a wrong answer first whether to try again (count:
       the wrong answers so far) */
    while (!ok) {
        jobject sbUser = (*env)->NewObject(env, sbc, init), sbPw = (*env)->NewObject(env, sbc, init);
        char *nu, *np;
        if (tries > 0 && !(*env)->CallBooleanMethod(env, thiz, ask, sbUser, sbPw, 2, 60, tries))
            break;
        if (!(*env)->CallBooleanMethod(env, thiz, ask, sbUser, sbPw, 2, 60, 0))
            break;
        tries++;
        nu = cstr(env, (*env)->CallObjectMethod(env, sbUser, toString));
        np = cstr(env, (*env)->CallObjectMethod(env, sbPw, toString));
        snprintf(given, sizeof given, "%s|%s", nu, np);
        ok = strcmp(want, given) == 0;
        free(nu);
        free(np);
    }
    free(want);
    free(u);
    free(p);
    lastErr = ok ? 0 : 10010;
    log_func(env, thiz, 1, ok ? "Logged on to the management server" : "Logon to the management server failed");
    if (!ok)
        set_bool(env, data, "OutCancel", 1);
    else
        show_messages(env, thiz);
    return ok;
}

JNIEXPORT jint JNICALL CLS(GetDebugLevelJni)(JNIEnv *env, jobject thiz, jlong h) { return 0; }

static int server_int(const char *name, int fallback)
{
    char path[1200], *text;
    int v;
    server_file(name, path, sizeof path);
    text = read_file(path, NULL);
    v = text ? atoi(text) : fallback;
    free(text);
    return v;
}

JNIEXPORT jint JNICALL CLS(GetCheckIntervalJni)(JNIEnv *env, jobject thiz, jlong h) { return server_int("interval", 3600); }
JNIEXPORT jint JNICALL CLS(GetCheckIntervalLanJni)(JNIEnv *env, jobject thiz, jlong h) { return server_int("interval", 3600); }
JNIEXPORT jboolean JNICALL CLS(SendPackageReturnMessagesFromFileJni)(JNIEnv *env, jobject thiz, jlong h) { return JNI_TRUE; }
JNIEXPORT jint JNICALL CLS(GetLastErrIdJni)(JNIEnv *env, jobject thiz, jlong h) { return lastErr; }
JNIEXPORT void JNICALL CLS(ResetLastErrIdJni)(JNIEnv *env, jobject thiz, jlong h) { lastErr = 0; }
/* Below 500: this server has no enterprise-licence step. */
JNIEXPORT jint JNICALL CLS(GetServerVersionJni)(JNIEnv *env, jobject thiz, jlong h) { return 400; }
JNIEXPORT jboolean JNICALL CLS(GetIsInitialUserJni)(JNIEnv *env, jobject thiz, jlong h)
{
    char path[1200];
    struct stat st;
    server_file("initialuser", path, sizeof path);
    return serverDir[0] != 0 && stat(path, &st) == 0;
}
/* today's monitor log */
JNIEXPORT jint JNICALL CLS(GetReqMaskLogFileJni)(JNIEnv *env, jobject thiz, jlong h) { return 0x2; }
JNIEXPORT void JNICALL CLS(SetInstalledVerNrJni)(JNIEnv *env, jobject thiz, jlong h, jint major, jint minor, jint lic) {}

JNIEXPORT jboolean JNICALL CLS(UploadFileJni)(JNIEnv *env, jobject thiz, jlong h, jstring file, jstring dest, jint mustExist)
{
    char *f = cstr(env, file), dst[1400];
    const char *base = strrchr(f, '/');
    int ok;
    server_file("uploads", dst, sizeof dst);
    mkdir(dst, 0700);
    snprintf(dst + strlen(dst), sizeof dst - strlen(dst), "/%s", base ? base + 1 : f);
    ok = connected && copy_file(f, dst);
    free(f);
    return ok;
}

JNIEXPORT jboolean JNICALL CLS(SendUploadFileFinishJni)(JNIEnv *env, jobject thiz, jlong h) { return connected; }

JNIEXPORT jboolean JNICALL CLS(ClearAndCreateEmptyUpdateListJni)(JNIEnv *env, jobject thiz, jlong h, jint type)
{
    listIndex = 0;
    return connected;
}

JNIEXPORT jboolean JNICALL CLS(AddPackageToUpdateListJni)(JNIEnv *env, jobject thiz, jlong h, jint type, jstring name, jstring version,
                                                          jint setup)
{
    return connected;
}

/* Entry i (from 1) of the server's package list into the two buffers; false after the last. */
JNIEXPORT jboolean JNICALL CLS(RequestPackageFromUpdateListJni)(JNIEnv *env, jobject thiz, jlong h, jint index, jobject sbName,
                                                                jobject sbFull)
{
    char path[1200], *text, *line, *save, *bar;
    int i = 0, found = 0;
    jmethodID append = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, sbName), "append",
                                           "(Ljava/lang/String;)Ljava/lang/StringBuffer;");
    server_file("packages", path, sizeof path);
    text = connected ? read_file(path, NULL) : NULL;
    for (line = text ? strtok_r(text, "\n", &save) : NULL; line && !found; line = strtok_r(NULL, "\n", &save)) {
        if (++i != index)
            continue;
        bar = strchr(line, '|');
        if (bar)
            *bar = 0;
        (*env)->CallObjectMethod(env, sbName, append, (*env)->NewStringUTF(env, line));
        (*env)->CallObjectMethod(env, sbFull, append, (*env)->NewStringUTF(env, bar ? bar + 1 : line));
        found = 1;
    }
    free(text);
    return found;
}

/*
 * Copies the files of the server's package folder into the RSU data folder (CA certificates into
 * the engine's CA folder): 0, 3 when the server lacks the package, 8 without a session.
 */
static int fetch_package(JNIEnv *env, jobject thiz, jstring name, jobject ret)
{
    char *n = cstr(env, name), src[1400], dst[1400];
    char *rsuData = utils_path(env, strcmp(n, "CACERTSRWS") == 0 ? "cacertsDir" : "rsuDataDir");
    DIR *d;
    struct dirent *e;
    int newFiles = 0, result;
    server_file(n, src, sizeof src);
    if (!connected)
        result = 8;
    else if ((d = opendir(src)) == NULL) {
        result = 3;
        lastErr = 10001;
    } else {
        mkdir(rsuData, 0700);
        while ((e = readdir(d)) != NULL) {
            long a, b;
            char *old, *fresh, from[2000], to[2000];
            if (e->d_name[0] == '.')
                continue;
            snprintf(from, sizeof from, "%s/%s", src, e->d_name);
            snprintf(to, sizeof to, "%s/%s", rsuData, e->d_name);
            old = read_file(to, &a);
            fresh = read_file(from, &b);
            if (fresh && (old == NULL || a != b || memcmp(old, fresh, b) != 0) && write_file(to, fresh, b))
                newFiles = 1;
            free(old);
            free(fresh);
        }
        closedir(d);
        result = 0;
    }
    set_bool(env, ret, "newFiles", newFiles);
    snprintf(dst, sizeof dst, "Package %s: %s", n, result == 0 ? (newFiles ? "new files" : "unchanged") : "not available");
    log_func(env, thiz, 1, dst);
    free(n);
    free(rsuData);
    return result;
}

JNIEXPORT jint JNICALL CLS(RequestPackageJni)(JNIEnv *env, jobject thiz, jlong h, jstring name, jint retVal, jobject ret, jboolean setup)
{
    return fetch_package(env, thiz, name, ret);
}

JNIEXPORT jint JNICALL CLS(RequestPackageExJni)(JNIEnv *env, jobject thiz, jlong h, jstring name, jint retVal, jstring secret, jobject ret,
                                                jboolean setup)
{
    return fetch_package(env, thiz, name, ret);
}

/* The first .p12 in the RSU data folder becomes certsDir/<name>. */
JNIEXPORT jboolean JNICALL CLS(CopyRenameRsuP12sJni)(JNIEnv *env, jobject thiz, jlong h, jstring srcPath, jstring srcName, jboolean overwrite)
{
    char *rsuData = utils_path(env, "rsuDataDir"), *certs = utils_path(env, "certsDir"), *n = cstr(env, srcName), from[2000], to[2000];
    DIR *d = opendir(rsuData);
    struct dirent *e;
    struct stat st;
    int ok = 0;
    snprintf(to, sizeof to, "%s/%s", certs, n);
    while (d && !ok && (e = readdir(d)) != NULL) {
        size_t l = strlen(e->d_name);
        if (l < 4 || strcmp(e->d_name + l - 4, ".p12") != 0)
            continue;
        snprintf(from, sizeof from, "%s/%s", rsuData, e->d_name);
        ok = (overwrite || stat(to, &st) != 0) && copy_file(from, to);
    }
    if (d)
        closedir(d);
    free(rsuData);
    free(certs);
    free(n);
    return ok;
}

JNIEXPORT jstring JNICALL CLS(GetRsuDataPathJni)(JNIEnv *env, jobject thiz, jlong h)
{
    char *p = utils_path(env, "rsuDataDir");
    jstring s = (*env)->NewStringUTF(env, p);
    free(p);
    return s;
}

JNIEXPORT jstring JNICALL CLS(GetPhonebookPathJni)(JNIEnv *env, jobject thiz, jlong h)
{
    char *p = utils_path(env, "basePath");
    jstring s = (*env)->NewStringUTF(env, p);
    free(p);
    return s;
}

/* ---- the licence server: there is none ---- */

JNIEXPORT jboolean JNICALL CLS(ReadLlsInfoJni)(JNIEnv *env, jobject thiz, jobject lls)
{
    const char *addr = cfg.n > 0 ? prof_get(&cfg.p[0], "LLS/Address") : NULL;
    const char *port = cfg.n > 0 ? prof_get(&cfg.p[0], "LLS/Port") : NULL;
    const char *next = cfg.n > 0 ? prof_get(&cfg.p[0], "LLS/NextCheck") : NULL;
    set_int(env, lls, "llsState", addr != NULL);
    set_str(env, lls, "llsAddress", addr);
    set_int(env, lls, "llsPort", port ? atoi(port) : 0);
    set_int(env, lls, "llsNextCheck", next ? atoi(next) : 0);
    set_int(env, lls, "llsCheckIntervalSuccess", 86400);
    set_int(env, lls, "llsCheckIntervalFailed", 3600);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL CLS(WriteLlsInfoJni)(JNIEnv *env, jobject thiz, jobject lls, jint next)
{
    char num[16];
    sprintf(num, "%d", next);
    prof_set(store(), "LLS/NextCheck", num);
    save_cfg();
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL CLS(RequestLicenseJni)(JNIEnv *env, jobject thiz, jlong h, jstring s1, jstring s2, jstring s3, jstring s4,
                                                  jstring s5, jobject lls)
{
    set_int(env, lls, "retAction", 5);
    log_func(env, thiz, 3, "Licence request refused");
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL CLS(RequestLicenseEpJni)(JNIEnv *env, jobject thiz, jlong h, jstring key, jobject data) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL CLS(WriteEpLicInfoJni)(JNIEnv *env, jobject thiz, jobject data) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL CLS(SendNewLicSecretOkMsgJni)(JNIEnv *env, jobject thiz, jlong h) { return JNI_FALSE; }

/* Refuses every licence file: -2 missing, -3 unreadable, -4 holding no key line, else -10 (not for this product). */
JNIEXPORT jint JNICALL CLS(WriteLicFileDataToNcpDbJni)(JNIEnv *env, jobject thiz, jlong h, jstring file, jstring key)
{
    char *f = cstr(env, file), *text;
    struct stat st;
    int result;
    if (stat(f, &st) != 0)
        result = -2;
    else if ((text = read_file(f, NULL)) == NULL)
        result = -3;
    else {
        result = strstr(text, "key=") ? -10 : -4;
        free(text);
    }
    free(f);
    return result;
}

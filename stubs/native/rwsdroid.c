/*
 * Stand-in for librwsdroid, the virtual adapter behind de.eldavik.vpn.rwsga. It keeps the MIB
 * entries the engine stores (and the working dir's NCP DB file, NcpUtils.dbFile), brings the
 * adapter up through rwsga's callbacks (ProtectSocket, StartVirtualAdapter) from the addresses in
 * MIB entry 1 of the interface, takes it down (StopVirtualAdapter), and keeps a trace of its calls
 * while a trace level is above 0; all levels are full (99) from the start while the full-trace
 * command file is there.
 */
#include "stub.h"
#include <stdarg.h>
#include <sys/socket.h>
#include <unistd.h>

#define MAX_MIBS 32

typedef struct { int ifc, id, len; unsigned char data[512]; } mib;

static mib mibs[MAX_MIBS];
static int nMibs, levels[3], sock = -1;
static char workDir[1024], dbFile[1024];
static char *trace;

#define CLS(name) Java_de_eldavik_vpn_rwsga_##name

static void tracef(const char *fmt, ...)
{
    char line[256];
    size_t old = trace ? strlen(trace) : 0;
    va_list ap;
    if (levels[0] <= 0 && levels[1] <= 0 && levels[2] <= 0)
        return;
    va_start(ap, fmt);
    vsnprintf(line, sizeof line - 1, fmt, ap);
    va_end(ap);
    strcat(line, "\n");
    trace = realloc(trace, old + strlen(line) + 1);
    strcpy(trace + old, line);
}

static void save_db(void)
{
    FILE *f;
    if (dbFile[0] == 0 || (f = fopen(dbFile, "wb")) == NULL)
        return;
    fwrite(&nMibs, sizeof nMibs, 1, f);
    fwrite(mibs, sizeof(mib), nMibs, f);
    fclose(f);
}

static mib *find_mib(int ifc, int id)
{
    int i;
    for (i = 0; i < nMibs; i++)
        if (mibs[i].ifc == ifc && mibs[i].id == id)
            return &mibs[i];
    return NULL;
}

/* The command file NcpUtils.fullTraceFile asks for a trace at the full levels from the start. */
JNIEXPORT jint JNICALL CLS(InitJni)(JNIEnv *env, jobject thiz)
{
    char *full = utils_path(env, "fullTraceFile");
    levels[0] = levels[1] = levels[2] = access(full, F_OK) == 0 ? 99 : 0;
    free(full);
    return 1;
}

JNIEXPORT void JNICALL CLS(CloseJni)(JNIEnv *env, jobject thiz)
{
    if (sock >= 0)
        close(sock);
    sock = -1;
}

JNIEXPORT void JNICALL CLS(SetWorkingDirJni)(JNIEnv *env, jobject thiz, jstring dir)
{
    char *d = cstr(env, dir);
    snprintf(workDir, sizeof workDir, "%s", d);
    free(d);
}

JNIEXPORT void JNICALL CLS(CreateNcpDbJni)(JNIEnv *env, jobject thiz, jboolean cert, jboolean cfg, jboolean mail, jint mailTo)
{
    char *path = utils_path(env, "dbFile");
    FILE *f;
    snprintf(dbFile, sizeof dbFile, "%s", path);
    free(path);
    nMibs = 0;
    if ((f = fopen(dbFile, "rb")) != NULL) {
        if (fread(&nMibs, sizeof nMibs, 1, f) != 1 || nMibs < 0 || nMibs > MAX_MIBS || fread(mibs, sizeof(mib), nMibs, f) != (size_t)nMibs)
            nMibs = 0;
        fclose(f);
    } else
        save_db();
}

JNIEXPORT void JNICALL CLS(CreateReadThreadJni)(JNIEnv *env, jobject thiz, jint type) { tracef("read thread %d", type); }
JNIEXPORT void JNICALL CLS(CloseReadThreadJni)(JNIEnv *env, jobject thiz) { tracef("read thread closed"); }

JNIEXPORT void JNICALL CLS(mif32ConnectJni)(JNIEnv *env, jobject thiz, jint ifc)
{
    mib *m = find_mib(ifc, 1);
    jclass c = (*env)->GetObjectClass(env, thiz);
    jintArray hTemp = (*env)->NewIntArray(env, 1), loc, rem;
    int *adr = m ? (int *)m->data : NULL, n = m ? m->len / 4 : 0;
    tracef("mif32Connect %d", ifc);
    if (n < 2)
        return;
    if (sock < 0)
        sock = socket(AF_INET, SOCK_DGRAM, 0);
    (*env)->CallIntMethod(env, thiz, (*env)->GetMethodID(env, c, "ProtectSocket", "(I)I"), sock);
    loc = (*env)->NewIntArray(env, 2);
    (*env)->SetIntArrayRegion(env, loc, 0, 2, adr);
    rem = (*env)->NewIntArray(env, n - 2);
    (*env)->SetIntArrayRegion(env, rem, 0, n - 2, adr + 2);
    (*env)->CallIntMethod(env, thiz,
                          (*env)->GetMethodID(env, c, "StartVirtualAdapter", "(Ljava/lang/String;I[ILjava/lang/String;[I[IZ)I"),
                          (*env)->NewStringUTF(env, "/dev/tun"), 0, hTemp, (*env)->NewStringUTF(env, workDir), loc, rem, JNI_FALSE);
}

JNIEXPORT void JNICALL CLS(mif32DisconnectJni)(JNIEnv *env, jobject thiz, jint ifc)
{
    tracef("mif32Disconnect %d", ifc);
    (*env)->CallIntMethod(env, thiz, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "StopVirtualAdapter", "()I"));
    CLS(CloseJni)(env, thiz);
}

JNIEXPORT jint JNICALL CLS(mif32GetMibJni)(JNIEnv *env, jobject thiz, jint ifc, jint id, jbyteArray buf, jint size)
{
    mib *m = find_mib(ifc, id);
    int n = m ? (m->len < size ? m->len : size) : 0;
    tracef("mif32GetMib %d %d", ifc, id);
    if (n > 0)
        (*env)->SetByteArrayRegion(env, buf, 0, n, (jbyte *)m->data);
    return n;
}

JNIEXPORT jint JNICALL CLS(mif32UpdMibJni)(JNIEnv *env, jobject thiz, jint ifc, jint id, jbyteArray buf, jint size)
{
    mib *m = find_mib(ifc, id);
    tracef("mif32UpdMib %d %d (%d bytes)", ifc, id, size);
    if (m == NULL) {
        if (nMibs == MAX_MIBS || size > (int)sizeof m->data)
            return 0;
        m = &mibs[nMibs++];
    }
    m->ifc = ifc;
    m->id = id;
    m->len = size;
    (*env)->GetByteArrayRegion(env, buf, 0, size, (jbyte *)m->data);
    save_db();
    return size;
}

JNIEXPORT jint JNICALL CLS(mif32DelMibJni)(JNIEnv *env, jobject thiz, jint ifc, jint id, jbyteArray buf, jint size)
{
    mib *m = find_mib(ifc, id);
    tracef("mif32DelMib %d %d", ifc, id);
    if (m == NULL)
        return 0;
    *m = mibs[--nMibs];
    save_db();
    return 1;
}

JNIEXPORT jint JNICALL CLS(mif32SetTraceJni)(JNIEnv *env, jobject thiz, jint driver, jint ppp, jint capi)
{
    levels[0] = driver;
    levels[1] = ppp;
    levels[2] = capi;
    tracef("trace levels %d %d %d", driver, ppp, capi);
    return 1;
}

JNIEXPORT jint JNICALL CLS(mif32GetTraceJni)(JNIEnv *env, jobject thiz, jobject sb)
{
    int n = trace ? (int)strlen(trace) : 0;
    if (n > 0) {
        jmethodID append = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, sb), "append", "(Ljava/lang/String;)Ljava/lang/StringBuffer;");
        (*env)->CallObjectMethod(env, sb, append, (*env)->NewStringUTF(env, trace));
        free(trace);
        trace = NULL;
    }
    return n;
}

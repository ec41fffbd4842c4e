/*
 * Stand-in for libini2phonejni, the converter behind de.eldavik.vpn.ini2phone. It reads a one-time
 * configuration file of "[profile]" sections with key=value lines (the phonebook's own keys:
 * profileName, gateway, useXAuth, userName, password, ...), compares its profiles with the
 * phonebook it is given, merges the selected ones into that phonebook, and hands the merged
 * phonebook back. Each step is reported through ini2phone.Logfunc.
 */
#include "stub.h"

typedef struct { book ini, pb; } converter;

#define CLS(name) Java_de_eldavik_vpn_ini2phone_##name

static int logf_(JNIEnv *env, jobject thiz, int code, const char *msg)
{
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "Logfunc", "(ILjava/lang/String;)I");
    return (*env)->CallIntMethod(env, thiz, m, code, (*env)->NewStringUTF(env, msg));
}

JNIEXPORT jlong JNICALL CLS(InitJni)(JNIEnv *env, jobject thiz)
{
    return (jlong)(intptr_t)calloc(1, sizeof(converter));
}

JNIEXPORT void JNICALL CLS(ExitJni)(JNIEnv *env, jobject thiz, jlong h)
{
    converter *c = (converter *)(intptr_t)h;
    if (c == NULL)
        return;
    book_free(&c->ini);
    book_free(&c->pb);
    free(c);
}

/* Returns 0, or 2 for a file that can't be read, 3 for one that holds no profile or a line of neither form. */
JNIEXPORT jint JNICALL CLS(CompareProfilesJni)(JNIEnv *env, jobject thiz, jlong h, jstring iniPath, jbyteArray phonebook, jobject results)
{
    converter *c = (converter *)(intptr_t)h;
    char *path = cstr(env, iniPath), *text = read_file(path, NULL), *pbText;
    jsize len = phonebook ? (*env)->GetArrayLength(env, phonebook) : 0;
    int i;
    free(path);
    if (c == NULL || text == NULL)
        return 2;
    if (book_parse(&c->ini, text) <= 0) {
        free(text);
        return 3;
    }
    free(text);
    pbText = calloc(len + 1, 1);
    if (len > 0)
        (*env)->GetByteArrayRegion(env, phonebook, 0, len, (jbyte *)pbText);
    book_parse(&c->pb, pbText);
    free(pbText);
    for (i = 0; i < c->ini.n; i++) {
        prof *p = &c->ini.p[i];
        const char *x = prof_get(p, "useXAuth");
        jobject r = new_object(env, "de/eldavik/vpn/ini2phone$ProfileComparisonResult");
        set_str(env, r, "name", prof_name(p));
        set_bool(env, r, "alreadyExists", book_find(&c->pb, prof_name(p)) >= 0);
        set_bool(env, r, "useXauth", x && atoi(x));
        set_str(env, r, "xauthId", prof_get(p, "userName"));
        set_str(env, r, "xauthPwd", prof_get(p, "password"));
        list_add(env, results, r);
    }
    return 0;
}

static int get16(const unsigned char *b)
{
    return b[0] | (b[1] << 8);
}

/* Reads the records ini2phone built, from the start of the buffer; returns 0, or 1 when one names no profile of the file. */
JNIEXPORT jint JNICALL CLS(IntegrateJni)(JNIEnv *env, jobject thiz, jlong h, jobject buffer)
{
    converter *c = (converter *)(intptr_t)h;
    const unsigned char *b = (*env)->GetDirectBufferAddress(env, buffer);
    jlong cap = (*env)->GetDirectBufferCapacity(env, buffer);
    long at = 0;
    int failed = 0;
    char msg[600];
    if (c == NULL || b == NULL)
        return 1;
    while (at + 4 <= cap && get16(b + at) == 1) {
        long end = at + 4 + get16(b + at + 2);
        char name[256] = "", id[256] = "", pw[256] = "";
        int exists = 0, xauth = 0, hasId = 0, hasPw = 0, i;
        at += 4;
        while (at + 4 <= end && get16(b + at) != 0xFFFF) {
            int tag = get16(b + at), len = get16(b + at + 2);
            const unsigned char *v = b + at + 4;
            if (tag == 1 || tag == 11 || tag == 12) {
                char *dst = tag == 1 ? name : tag == 11 ? id : pw;
                snprintf(dst, 256, "%.*s", len, (const char *)v);
                hasId |= tag == 11;
                hasPw |= tag == 12;
            } else if (tag == 2)
                exists = v[0];
            else if (tag == 10)
                xauth = v[0];
            at += 4 + len;
        }
        at = end;
        snprintf(msg, sizeof msg, "Importing profile %s\n", name);
        logf_(env, thiz, 0, msg);
        if ((i = book_find(&c->ini, name)) < 0) {
            snprintf(msg, sizeof msg, "Profile %s is not in the file\n", name);
            logf_(env, thiz, 1000, msg);
            failed = 1;
            continue;
        }
        if (exists && book_find(&c->pb, name) >= 0)
            book_del(&c->pb, book_find(&c->pb, name));
        {
            prof *p = book_add(&c->pb);
            prof_copy(p, &c->ini.p[i]);
            if (xauth && hasId)
                prof_set(p, "userName", id);
            if (xauth && hasPw)
                prof_set(p, "password", pw);
        }
        snprintf(msg, sizeof msg, exists ? "Profile %s replaced\n" : "Profile %s imported\n", name);
        logf_(env, thiz, exists ? 100 : 1, msg);
    }
    return failed;
}

JNIEXPORT jbyteArray JNICALL CLS(GetConfigurationJni)(JNIEnv *env, jobject thiz, jlong h, jobject length)
{
    converter *c = (converter *)(intptr_t)h;
    long len;
    char *text;
    jbyteArray a;
    if (c == NULL)
        return NULL;
    text = book_format(&c->pb, &len);
    a = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, a, 0, len, (jbyte *)text);
    free(text);
    return a;
}

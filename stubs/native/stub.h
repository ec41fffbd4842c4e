/*
 * Shared by the native stand-ins (stubs/native): JNI helpers, file helpers, and the profile store
 * in the plain text phonebook format that the engine (ncpmonlibjni) and the converter
 * (ini2phonejni) both read and write:
 *
 *   [profile]
 *   profileName=Office
 *   gateway=192.0.2.1
 *
 * One "[...]" line opens a profile, each "key=value" line sets one of its fields.
 */
#ifndef STUB_H
#define STUB_H

#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

/* A Java string as a malloc'd C string ("" for null); free it. */
static char *cstr(JNIEnv *env, jstring s)
{
    const char *u;
    char *r;
    if (s == NULL)
        return strdup("");
    u = (*env)->GetStringUTFChars(env, s, NULL);
    r = strdup(u);
    (*env)->ReleaseStringUTFChars(env, s, u);
    return r;
}

/* A path from de.eldavik.vpn.ncpmon.NcpUtils' static fields, e.g. "phoneCfgFile"; free it. */
static char *utils_path(JNIEnv *env, const char *field)
{
    jclass c = (*env)->FindClass(env, "de/eldavik/vpn/ncpmon/NcpUtils");
    jfieldID f = (*env)->GetStaticFieldID(env, c, field, "Ljava/lang/String;");
    return cstr(env, (jstring)(*env)->GetStaticObjectField(env, c, f));
}

/* The whole file as a NUL-terminated buffer, NULL when it can't be read; free it. */
static char *read_file(const char *path, long *len)
{
    FILE *f = fopen(path, "rb");
    char *buf;
    long n;
    if (f == NULL)
        return NULL;
    fseek(f, 0, SEEK_END);
    n = ftell(f);
    fseek(f, 0, SEEK_SET);
    buf = malloc(n + 1);
    n = (long)fread(buf, 1, n, f);
    buf[n] = 0;
    fclose(f);
    if (len)
        *len = n;
    return buf;
}

static int write_file(const char *path, const char *data, long len)
{
    FILE *f = fopen(path, "wb");
    if (f == NULL)
        return 0;
    fwrite(data, 1, len, f);
    fclose(f);
    return 1;
}

static jobject new_object(JNIEnv *env, const char *cls)
{
    jclass c = (*env)->FindClass(env, cls);
    return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
}

static void list_add(JNIEnv *env, jobject list, jobject item)
{
    jclass c = (*env)->GetObjectClass(env, list);
    (*env)->CallBooleanMethod(env, list, (*env)->GetMethodID(env, c, "add", "(Ljava/lang/Object;)Z"), item);
}

static void set_int(JNIEnv *env, jobject o, const char *name, int v)
{
    (*env)->SetIntField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "I"), v);
}

static void set_bool(JNIEnv *env, jobject o, const char *name, int v)
{
    (*env)->SetBooleanField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "Z"), v ? JNI_TRUE : JNI_FALSE);
}

static void set_str(JNIEnv *env, jobject o, const char *name, const char *v)
{
    (*env)->SetObjectField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "Ljava/lang/String;"),
                           (*env)->NewStringUTF(env, v ? v : ""));
}

static int get_int(JNIEnv *env, jobject o, const char *name)
{
    return (*env)->GetIntField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "I"));
}

static int get_bool(JNIEnv *env, jobject o, const char *name)
{
    return (*env)->GetBooleanField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "Z"));
}

static char *get_str(JNIEnv *env, jobject o, const char *name)
{
    return cstr(env, (jstring)(*env)->GetObjectField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "Ljava/lang/String;")));
}

/* ---- profile store ---- */

typedef struct { char *key, *val; } kv;
typedef struct { int n; kv *kv; } prof;
typedef struct { int n; prof *p; } book;

static const char *prof_get(const prof *p, const char *key)
{
    int i;
    for (i = 0; i < p->n; i++)
        if (strcmp(p->kv[i].key, key) == 0)
            return p->kv[i].val;
    return NULL;
}

static void prof_set(prof *p, const char *key, const char *val)
{
    int i;
    for (i = 0; i < p->n; i++)
        if (strcmp(p->kv[i].key, key) == 0) {
            free(p->kv[i].val);
            p->kv[i].val = strdup(val);
            return;
        }
    p->kv = realloc(p->kv, (p->n + 1) * sizeof(kv));
    p->kv[p->n].key = strdup(key);
    p->kv[p->n].val = strdup(val);
    p->n++;
}

static const char *prof_name(const prof *p)
{
    const char *n = prof_get(p, "profileName");
    return n ? n : "";
}

static void prof_free(prof *p)
{
    int i;
    for (i = 0; i < p->n; i++) {
        free(p->kv[i].key);
        free(p->kv[i].val);
    }
    free(p->kv);
    p->kv = NULL;
    p->n = 0;
}

static void prof_copy(prof *dst, const prof *src)
{
    int i;
    for (i = 0; i < src->n; i++)
        prof_set(dst, src->kv[i].key, src->kv[i].val);
}

static prof *book_add(book *b)
{
    b->p = realloc(b->p, (b->n + 1) * sizeof(prof));
    b->p[b->n].n = 0;
    b->p[b->n].kv = NULL;
    return &b->p[b->n++];
}

static int book_find(const book *b, const char *name)
{
    int i;
    for (i = 0; i < b->n; i++)
        if (strcmp(prof_name(&b->p[i]), name) == 0)
            return i;
    return -1;
}

static void book_del(book *b, int i)
{
    prof_free(&b->p[i]);
    memmove(&b->p[i], &b->p[i + 1], (b->n - i - 1) * sizeof(prof));
    b->n--;
}

static void book_free(book *b)
{
    while (b->n > 0)
        book_del(b, b->n - 1);
    free(b->p);
    b->p = NULL;
}

/* Parses text into b (emptied first); returns the number of profiles, -1 for a line of neither form. */
static int book_parse(book *b, const char *text)
{
    const char *line = text;
    prof *cur = NULL;
    book_free(b);
    while (line && *line) {
        const char *end = strchr(line, '\n');
        size_t len = end ? (size_t)(end - line) : strlen(line);
        char *l = strndup(line, len), *eq;
        if (len > 0 && l[len - 1] == '\r')
            l[--len] = 0;
        if (len == 0 || l[0] == ';' || l[0] == '#') {
        } else if (l[0] == '[') {
            cur = book_add(b);
        } else if ((eq = strchr(l, '=')) != NULL && cur != NULL) {
            *eq = 0;
            prof_set(cur, l, eq + 1);
        } else {
            free(l);
            return -1;
        }
        free(l);
        line = end ? end + 1 : NULL;
    }
    return b->n;
}

/* The text form of b; free it. */
static char *book_format(const book *b, long *len)
{
    size_t cap = 64, n = 0;
    char *out = malloc(cap);
    int i, j;
    out[0] = 0;
    for (i = 0; i < b->n; i++)
        for (j = -1; j < b->p[i].n; j++) {
            const char *k = j < 0 ? "[profile]" : b->p[i].kv[j].key;
            const char *v = j < 0 ? "" : b->p[i].kv[j].val;
            size_t need = strlen(k) + strlen(v) + 3;
            while (n + need >= cap)
                out = realloc(out, cap *= 2);
            n += sprintf(out + n, j < 0 ? "%s%s\n" : "%s=%s\n", k, v);
        }
    *len = (long)n;
    return out;
}

#endif

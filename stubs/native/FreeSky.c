/*
 * Stand-in for libFreeSky, the FreeSky SDK's native library (not available here).
 * It does each native's work from its inputs in plain text, with no cipher: the "freesky" asset as
 * key=value lines, request data as key=value pairs, the MID kept in <sdPath>freesky/mid.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static char g_asset[8192];

/* The value of key in "key=value" pairs separated by newlines or '&'; 0 when absent. */
static int find_value(const char *text, const char *key, char *out, size_t n) {
    size_t klen = strlen(key);
    const char *p = text;
    while (*p) {
        if (strncmp(p, key, klen) == 0 && p[klen] == '=') {
            size_t len = strcspn(p + klen + 1, "&\r\n");
            if (len >= n) len = n - 1;
            memcpy(out, p + klen + 1, len);
            out[len] = 0;
            return 1;
        }
        p += strcspn(p, "&\n");
        if (*p) p++;
    }
    return 0;
}

static void copy_jstring(JNIEnv *env, jstring s, char *out, size_t n) {
    out[0] = 0;
    if (s) {
        const char *u = (*env)->GetStringUTFChars(env, s, 0);
        snprintf(out, n, "%s", u);
        (*env)->ReleaseStringUTFChars(env, s, u);
    }
}

static void get_str(JNIEnv *env, jobject obj, const char *name, char *out, size_t n) {
    jclass c = (*env)->GetObjectClass(env, obj);
    copy_jstring(env, (jstring) (*env)->GetObjectField(env, obj, (*env)->GetFieldID(env, c, name, "Ljava/lang/String;")), out, n);
}

static jint get_int(JNIEnv *env, jobject obj, const char *name) {
    return (*env)->GetIntField(env, obj, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "I"));
}

static void mid_path(JNIEnv *env, char *out, size_t n) {
    char sd[1024];
    jclass c = (*env)->FindClass(env, "com/mellario/fsutil/cmmn/CmmnFile");
    copy_jstring(env, (jstring) (*env)->GetStaticObjectField(env, c, (*env)->GetStaticFieldID(env, c, "sdPath", "Ljava/lang/String;")), sd, sizeof sd);
    snprintf(out, n, "%sfreesky/mid", sd);
}

/* BasicAssets */
JNIEXPORT void JNICALL Java_com_mellario_freesky_basic_BasicAssets_doAsset(JNIEnv *env, jobject self, jstring text) {
    copy_jstring(env, text, g_asset, sizeof g_asset);
}

JNIEXPORT jstring JNICALL Java_com_mellario_freesky_basic_BasicAssets_getUsrField(JNIEnv *env, jobject self, jstring key) {
    char k[256], v[1024];
    copy_jstring(env, key, k, sizeof k);
    return find_value(g_asset, k, v, sizeof v) ? (*env)->NewStringUTF(env, v) : NULL;
}

static jint asset_int(const char *key) {
    char v[64];
    return find_value(g_asset, key, v, sizeof v) ? atoi(v) : 0;
}

JNIEXPORT jint JNICALL Java_com_mellario_freesky_basic_BasicAssets_getA(JNIEnv *env, jobject self) { return asset_int("appId"); }
JNIEXPORT jint JNICALL Java_com_mellario_freesky_basic_BasicAssets_getB(JNIEnv *env, jobject self) { return asset_int("chnId"); }
JNIEXPORT jint JNICALL Java_com_mellario_freesky_basic_BasicAssets_getC(JNIEnv *env, jobject self) { return asset_int("pAppId"); }
JNIEXPORT jint JNICALL Java_com_mellario_freesky_basic_BasicAssets_getD(JNIEnv *env, jobject self) { return asset_int("pChnId"); }
JNIEXPORT jint JNICALL Java_com_mellario_freesky_basic_BasicAssets_getE(JNIEnv *env, jobject self) { return asset_int("protocolVer"); }

/* BasicDeviceClass: A is set when the device gives neither IMSI nor IMEI. */
JNIEXPORT jboolean JNICALL Java_com_mellario_freesky_basic_BasicDeviceClass_isA(JNIEnv *env, jobject self, jobject dd) {
    char imsi[128], imei[128];
    get_str(env, dd, "IMSI", imsi, sizeof imsi);
    get_str(env, dd, "IMEI", imei, sizeof imei);
    return !imsi[0] && !imei[0];
}

/* BasicMid: the stored MID, or 0 after handing the MID request data to n2jSetRequestBytes. */
JNIEXPORT jint JNICALL Java_com_mellario_freesky_basic_BasicMid_j2nGetMID(JNIEnv *env, jobject self, jobject dd) {
    char path[1100], req[1024], imsi[128], imei[128], mac[64], manu[128], model[128];
    int mid = 0;
    FILE *f;
    mid_path(env, path, sizeof path);
    if ((f = fopen(path, "r")) != NULL) {
        if (fscanf(f, "%d", &mid) != 1) mid = 0;
        fclose(f);
    }
    if (mid > 0) return mid;
    get_str(env, dd, "IMSI", imsi, sizeof imsi);
    get_str(env, dd, "IMEI", imei, sizeof imei);
    get_str(env, dd, "MAC", mac, sizeof mac);
    get_str(env, dd, "manufactory", manu, sizeof manu);
    get_str(env, dd, "model", model, sizeof model);
    snprintf(req, sizeof req, "imsi=%s&imei=%s&mac=%s&manufactory=%s&model=%s", imsi, imei, mac, manu, model);
    (*env)->CallVoidMethod(env, self, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "n2jSetRequestBytes", "(Ljava/lang/String;)V"),
                           (*env)->NewStringUTF(env, req));
    return 0;
}

/* BasicMid: the server's answer is the MID in decimal; it is kept for the next j2nGetMID. */
JNIEXPORT jint JNICALL Java_com_mellario_freesky_basic_BasicMid_j2nSetNetBytes(JNIEnv *env, jobject self, jstring res) {
    char text[64], path[1100];
    int mid;
    FILE *f;
    copy_jstring(env, res, text, sizeof text);
    mid = atoi(text);
    mid_path(env, path, sizeof path);
    if (mid > 0 && (f = fopen(path, "w")) != NULL) {
        fprintf(f, "%d", mid);
        fclose(f);
    }
    return mid;
}

/* BasicLBSReport: the location report as key=value pairs. */
JNIEXPORT jstring JNICALL Java_com_mellario_freesky_basic_BasicLBSReport_j2nReport(JNIEnv *env, jobject self, jint mid, jobject dd, jobject lbs) {
    char out[1024], imsi[128], imei[128];
    double lat = 0, lon = 0;
    int cid = 0, lac = 0;
    get_str(env, dd, "IMSI", imsi, sizeof imsi);
    get_str(env, dd, "IMEI", imei, sizeof imei);
    if (lbs) {
        jclass c = (*env)->GetObjectClass(env, lbs);
        lat = (*env)->GetDoubleField(env, lbs, (*env)->GetFieldID(env, c, "latitude", "D"));
        lon = (*env)->GetDoubleField(env, lbs, (*env)->GetFieldID(env, c, "longitude", "D"));
        cid = get_int(env, lbs, "cid");
        lac = get_int(env, lbs, "lac");
    }
    snprintf(out, sizeof out, "mid=%d&imsi=%s&imei=%s&netType=%d&lat=%f&lon=%f&cid=%d&lac=%d",
             mid, imsi, imei, get_int(env, dd, "netType"), lat, lon, cid, lac);
    return (*env)->NewStringUTF(env, out);
}

/* BasicUpdate: the update request, the offered APK's name from the server's JSON answer, and its URL. */
JNIEXPORT jstring JNICALL Java_com_mellario_freesky_basic_BasicUpdate_j2nGetApkUpdDat(JNIEnv *env, jobject self, jobject ad) {
    char out[1024], pkg[256];
    get_str(env, ad, "packageName", pkg, sizeof pkg);
    snprintf(out, sizeof out, "appId=%d&chnId=%d&package=%s&verCode=%d",
             get_int(env, ad, "appId"), get_int(env, ad, "chnId"), pkg, get_int(env, ad, "appVerCode"));
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jstring JNICALL Java_com_mellario_freesky_basic_BasicUpdate_j2nGetApkName(JNIEnv *env, jobject self, jstring res) {
    char text[4096], name[256];
    const char *p;
    size_t len;
    copy_jstring(env, res, text, sizeof text);
    if ((p = strstr(text, "\"apkName\":\"")) == NULL) return NULL;
    p += strlen("\"apkName\":\"");
    len = strcspn(p, "\"");
    if (len == 0 || len >= sizeof name) return NULL;
    memcpy(name, p, len);
    name[len] = 0;
    return (*env)->NewStringUTF(env, name);
}

JNIEXPORT jstring JNICALL Java_com_mellario_freesky_basic_BasicUpdate_j2nGetApkDownUrl(JNIEnv *env, jobject self, jstring apkName) {
    char url[1024], name[256], out[1300];
    jclass c = (*env)->FindClass(env, "com/mellario/freesky/basic/BasicConst");
    jobject conf = (*env)->CallStaticObjectMethod(env, c, (*env)->GetStaticMethodID(env, c, "getInstance", "()Lcom/mellario/freesky/basic/BasicConst;"));
    get_str(env, conf, "APK_UPDATA_URL", url, sizeof url);
    copy_jstring(env, apkName, name, sizeof name);
    snprintf(out, sizeof out, "%s/%s", url, name);
    return (*env)->NewStringUTF(env, out);
}

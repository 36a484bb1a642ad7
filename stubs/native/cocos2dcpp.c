/*
 * Stand-in for the game's native library libcocos2dcpp.so (the Cocos2d-x game itself is not
 * rebuilt). It holds the JNI functions of cn.net.fendario.xrbridge.MyjniHelper. Each one records
 * what it was asked: it prints one line to standard output naming the call and its arguments.
 * A jump call is kept as the screen the game would open next (the game reads it when XRBridge
 * starts); finishCocos2d ends that game and clears it; the notices name the game they reach.
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux
 *        -o target/native/libcocos2dcpp.so stubs/native/cocos2dcpp.c
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

/* The last jump call, i.e. the game screen asked for; empty when there is none. */
static char game[1024];

/* Prints the call line, and keeps it as the game screen when keep is set. */
static void record(const char *line, int keep)
{
    printf("cocos2dcpp: %s\n", line);
    fflush(stdout);
    if (keep) {
        strncpy(game, line, sizeof(game) - 1);
        game[sizeof(game) - 1] = '\0';
    }
}

/* Copies a Java string (modified UTF-8) into buf; a null string gives "null". */
static const char *str(JNIEnv *env, jstring s, char *buf, size_t len)
{
    const char *chars;
    if (s == NULL) {
        snprintf(buf, len, "null");
        return buf;
    }
    chars = (*env)->GetStringUTFChars(env, s, NULL);
    if (chars == NULL) {
        snprintf(buf, len, "null");
        return buf;
    }
    snprintf(buf, len, "\"%s\"", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return buf;
}

JNIEXPORT void JNICALL Java_cn_net_fendario_xrbridge_MyjniHelper_jumpGame(JNIEnv *env, jclass cls,
        jint uid, jstring sessionid, jstring title, jint type, jint gmid)
{
    char line[1024], s[256], t[256];
    snprintf(line, sizeof(line), "jumpGame(uid=%d, sessionid=%s, title=%s, type=%d, gmid=%d)",
             (int) uid, str(env, sessionid, s, sizeof(s)), str(env, title, t, sizeof(t)),
             (int) type, (int) gmid);
    record(line, 1);
}

JNIEXPORT void JNICALL Java_cn_net_fendario_xrbridge_MyjniHelper_jumpGamePk(JNIEnv *env, jclass cls,
        jint uid, jstring sessionid, jint id, jstring title, jint type)
{
    char line[1024], s[256], t[256];
    snprintf(line, sizeof(line), "jumpGamePk(uid=%d, sessionid=%s, id=%d, title=%s, type=%d)",
             (int) uid, str(env, sessionid, s, sizeof(s)), (int) id,
             str(env, title, t, sizeof(t)), (int) type);
    record(line, 1);
}

JNIEXPORT void JNICALL Java_cn_net_fendario_xrbridge_MyjniHelper_jumpPkHistory(JNIEnv *env, jclass cls,
        jint uid, jstring sessionid, jint fid, jint kind, jstring title, jint type)
{
    char line[1024], s[256], t[256];
    snprintf(line, sizeof(line),
             "jumpPkHistory(uid=%d, sessionid=%s, fid=%d, kind=%d, title=%s, type=%d)",
             (int) uid, str(env, sessionid, s, sizeof(s)), (int) fid, (int) kind,
             str(env, title, t, sizeof(t)), (int) type);
    record(line, 1);
}

JNIEXPORT void JNICALL Java_cn_net_fendario_xrbridge_MyjniHelper_jumpHistory(JNIEnv *env, jclass cls,
        jint uid, jstring sessionid, jstring title, jint type, jint id)
{
    char line[1024], s[256], t[256];
    snprintf(line, sizeof(line), "jumpHistory(uid=%d, sessionid=%s, title=%s, type=%d, id=%d)",
             (int) uid, str(env, sessionid, s, sizeof(s)), str(env, title, t, sizeof(t)),
             (int) type, (int) id);
    record(line, 1);
}

JNIEXPORT void JNICALL Java_cn_net_fendario_xrbridge_MyjniHelper_jumpDealLog(JNIEnv *env, jclass cls,
        jint uid, jstring sessionid, jint matchtype, jint dealid)
{
    char line[1024], s[256];
    snprintf(line, sizeof(line), "jumpDealLog(uid=%d, sessionid=%s, matchtype=%d, dealid=%d)",
             (int) uid, str(env, sessionid, s, sizeof(s)), (int) matchtype, (int) dealid);
    record(line, 1);
}

JNIEXPORT void JNICALL Java_cn_net_fendario_xrbridge_MyjniHelper_jumpHisRecord(JNIEnv *env, jclass cls,
        jint uid, jstring sessionid, jstring date, jint gmid, jint type)
{
    char line[1024], s[256], d[256];
    snprintf(line, sizeof(line), "jumpHisRecord(uid=%d, sessionid=%s, date=%s, gmid=%d, type=%d)",
             (int) uid, str(env, sessionid, s, sizeof(s)), str(env, date, d, sizeof(d)),
             (int) gmid, (int) type);
    record(line, 1);
}

JNIEXPORT void JNICALL Java_cn_net_fendario_xrbridge_MyjniHelper_jumpPeopleHistory(JNIEnv *env, jclass cls,
        jint uid, jstring sessionid, jint matchid)
{
    char line[1024], s[256];
    snprintf(line, sizeof(line), "jumpPeopleHistory(uid=%d, sessionid=%s, matchid=%d)",
             (int) uid, str(env, sessionid, s, sizeof(s)), (int) matchid);
    record(line, 1);
}

JNIEXPORT void JNICALL Java_cn_net_fendario_xrbridge_MyjniHelper_jumpPeopleMatch(JNIEnv *env, jclass cls,
        jint uid, jstring sessionid, jint matchid)
{
    char line[1024], s[256];
    snprintf(line, sizeof(line), "jumpPeopleMatch(uid=%d, sessionid=%s, matchid=%d)",
             (int) uid, str(env, sessionid, s, sizeof(s)), (int) matchid);
    record(line, 1);
}

JNIEXPORT void JNICALL Java_cn_net_fendario_xrbridge_MyjniHelper_cpHisRecord(JNIEnv *env, jclass cls,
        jint uid, jstring sessionid, jint cmtid, jstring title, jint fid)
{
    char line[1024], s[256], t[256];
    snprintf(line, sizeof(line), "cpHisRecord(uid=%d, sessionid=%s, cmtid=%d, title=%s, fid=%d)",
             (int) uid, str(env, sessionid, s, sizeof(s)), (int) cmtid,
             str(env, title, t, sizeof(t)), (int) fid);
    record(line, 1);
}

JNIEXPORT void JNICALL Java_cn_net_fendario_xrbridge_MyjniHelper_jumpTxMatch(JNIEnv *env, jclass cls,
        jint uid, jstring sessionid, jstring seat, jint txid, jint no)
{
    char line[1024], s[256], p[64];
    snprintf(line, sizeof(line), "jumpTxMatch(uid=%d, sessionid=%s, seat=%s, txid=%d, no=%d)",
             (int) uid, str(env, sessionid, s, sizeof(s)), str(env, seat, p, sizeof(p)),
             (int) txid, (int) no);
    record(line, 1);
}

JNIEXPORT void JNICALL Java_cn_net_fendario_xrbridge_MyjniHelper_pkRaceRecord(JNIEnv *env, jclass cls,
        jint uid, jstring sessionid, jint raceid, jint fid, jint type, jstring title)
{
    char line[1024], s[256], t[256];
    snprintf(line, sizeof(line),
             "pkRaceRecord(uid=%d, sessionid=%s, raceid=%d, fid=%d, type=%d, title=%s)",
             (int) uid, str(env, sessionid, s, sizeof(s)), (int) raceid, (int) fid, (int) type,
             str(env, title, t, sizeof(t)));
    record(line, 1);
}

JNIEXPORT void JNICALL Java_cn_net_fendario_xrbridge_MyjniHelper_getCollectNotice(JNIEnv *env, jclass cls,
        jint type, jint dealid)
{
    char line[1024 + 128];
    snprintf(line, sizeof(line), "getCollectNotice(type=%d, dealid=%d) to game: %s",
             (int) type, (int) dealid, game[0] ? game : "none");
    record(line, 0);
}

JNIEXPORT void JNICALL Java_cn_net_fendario_xrbridge_MyjniHelper_updateDealMessage(JNIEnv *env, jclass cls,
        jboolean canCheck)
{
    char line[1024 + 128];
    snprintf(line, sizeof(line), "updateDealMessage(canCheck=%s) to game: %s",
             canCheck ? "true" : "false", game[0] ? game : "none");
    record(line, 0);
}

JNIEXPORT void JNICALL Java_cn_net_fendario_xrbridge_MyjniHelper_finishCocos2d(JNIEnv *env, jclass cls)
{
    char line[1024 + 128];
    snprintf(line, sizeof(line), "finishCocos2d() ends game: %s", game[0] ? game : "none");
    record(line, 0);
    game[0] = '\0';
}

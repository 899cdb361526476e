/*
 * native-lib: the strings that the app reads through JNI.
 * The ad ids are placeholders (the ads here are a stand-in); the FFmpeg parts are split on commas by
 * the callers, so no part holds a comma.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_ixdetix_video_photo_FireBaseInitializeApp_StringADMobCode(JNIEnv *env, jobject thiz) {
    /* publisher, app, banner, rectangle banner, interstitial, native, open ad */
    return (*env)->NewStringUTF(env,
            "pub-0000000000000000"
            "::ca-app-pub-0000000000000000~0000000000"
            "::ca-app-pub-0000000000000000/0000000001"
            "::ca-app-pub-0000000000000000/0000000002"
            "::ca-app-pub-0000000000000000/0000000003"
            "::ca-app-pub-0000000000000000/0000000004"
            "::ca-app-pub-0000000000000000/0000000005");
}

/* Part 0 is the input flag; parts 1 to 8 lay input 1 (the PNG) over input 0 and keep the audio. */
JNIEXPORT jstring JNICALL
Java_com_ixdetix_video_photo_VideoEditorActivity_singlephotooverlayCommand(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "-i,-filter_complex,[0][1]overlay,-c:v,libx264,-preset,ultrafast,-c:a,aac");
}

/* The input flag, the filter flag, then six output options. */
JNIEXPORT jstring JNICALL
Java_com_ixdetix_video_photo_AddPhotoActivity_mergeCommand(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "-i,-filter_complex,-c:v,libx264,-preset,ultrafast,-c:a,aac");
}

/* Label start of the previous overlay, label end, input start, the timed overlay, and its output label:
 * "[0][1]overlay=enable='between(t,S,E)'[v1];[v1][2]overlay=enable='between(t,S,E)'" */
JNIEXPORT jstring JNICALL
Java_com_ixdetix_video_photo_AddPhotoActivity_overlayCommand(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "[v,],[,overlay=enable='between(t,)'[v");
}

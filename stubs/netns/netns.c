/*
 * Stand-in help for the device side of the test network (stubs/netns/bin/java): moves the calling
 * thread into the network namespace at the given path (the iCAN's namespace B), so the sockets it
 * then opens belong to that host. Called by stubs/server/stubs/Devices.java; built by prepare.sh
 * into target/native/libnetns.so.
 */
#define _GNU_SOURCE
#include <fcntl.h>
#include <jni.h>
#include <sched.h>
#include <unistd.h>

JNIEXPORT jint JNICALL Java_stubs_Devices_setns(JNIEnv *env, jclass cls, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int fd = open(p, O_RDONLY | O_CLOEXEC);
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (fd < 0) return -1;
    int r = setns(fd, CLONE_NEWNET);
    close(fd);
    return r;
}

/*
 * stereoroidjni: the file work of jp.mellevio.photomapmaker.photomapmaker.
 * Each call returns 0 on success and a positive number on failure.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* Reads a whole file; returns NULL when it can't. */
static unsigned char *readall(const char *name, long *len)
{
	FILE *f = fopen(name, "rb");
	unsigned char *buf = NULL;
	if (f == NULL) return NULL;
	if (fseek(f, 0, SEEK_END) == 0 && (*len = ftell(f)) >= 0 && fseek(f, 0, SEEK_SET) == 0) {
		buf = malloc(*len > 0 ? *len : 1);
		if (buf != NULL && fread(buf, 1, *len, f) != (size_t)*len) {
			free(buf);
			buf = NULL;
		}
	}
	fclose(f);
	return buf;
}

static int writeall(const char *name, const unsigned char *buf, long len)
{
	FILE *f = fopen(name, "wb");
	int ret = 0;
	if (f == NULL) return 2;
	if (fwrite(buf, 1, len, f) != (size_t)len) ret = 3;
	if (fclose(f) != 0) ret = 3;
	return ret;
}

JNIEXPORT jint JNICALL Java_jp_mellevio_photomapmaker_photomapmaker_copyfile(JNIEnv *env, jobject obj, jstring sname, jstring dname)
{
	const char *src = (*env)->GetStringUTFChars(env, sname, NULL);
	const char *dst = (*env)->GetStringUTFChars(env, dname, NULL);
	long len = 0;
	int ret;
	unsigned char *buf = readall(src, &len);
	if (buf == NULL) {
		ret = 1;
	} else {
		ret = writeall(dst, buf, len);
		free(buf);
	}
	(*env)->ReleaseStringUTFChars(env, sname, src);
	(*env)->ReleaseStringUTFChars(env, dname, dst);
	return ret;
}

/*
 * Drops every APP1 "Exif" segment before the image data and rewrites the file in place.
 * Returns 1 when it can't be read, 4 when it is no JPEG, 2 or 3 when it can't be written.
 */
JNIEXPORT jint JNICALL Java_jp_mellevio_photomapmaker_photomapmaker_deleteexif(JNIEnv *env, jobject obj, jstring sname)
{
	const char *name = (*env)->GetStringUTFChars(env, sname, NULL);
	long len = 0, i = 2, o = 2;
	int ret = 0;
	unsigned char *buf = readall(name, &len);
	if (buf == NULL) {
		ret = 1;
	} else if (len < 4 || buf[0] != 0xFF || buf[1] != 0xD8) {
		ret = 4;
	} else {
		while (ret == 0) {
			unsigned char marker;
			long seglen;
			if (i + 4 > len || buf[i] != 0xFF) { ret = 4; break; }
			marker = buf[i + 1];
			if (marker == 0xDA) break;	/* start of scan: the rest is image data */
			seglen = (buf[i + 2] << 8) | buf[i + 3];
			if (seglen < 2 || i + 2 + seglen > len) { ret = 4; break; }
			if (!(marker == 0xE1 && seglen >= 8 && memcmp(buf + i + 4, "Exif\0", 5) == 0)) {
				memmove(buf + o, buf + i, 2 + seglen);
				o += 2 + seglen;
			}
			i += 2 + seglen;
		}
		if (ret == 0) {
			memmove(buf + o, buf + i, len - i);
			ret = writeall(name, buf, o + len - i);
		}
		free(buf);
	}
	(*env)->ReleaseStringUTFChars(env, sname, name);
	return ret;
}

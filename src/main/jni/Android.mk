LOCAL_PATH := $(call my-dir)

include $(CLEAR_VARS)
LOCAL_MODULE    := stereoroidjni
LOCAL_SRC_FILES := stereoroidjni.c
include $(BUILD_SHARED_LIBRARY)

package com.gallavik.xdrop;

/** Visibility of a reflected member (Kotlin's KVisibility). */
public enum MemberVisibility {
    PUBLIC,
    PROTECTED,
    INTERNAL,
    PRIVATE
}

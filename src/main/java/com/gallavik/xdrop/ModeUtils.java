package com.gallavik.xdrop;

public class ModeUtils {
}

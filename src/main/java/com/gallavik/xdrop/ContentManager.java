package com.gallavik.xdrop;


public final class ContentManager {
}

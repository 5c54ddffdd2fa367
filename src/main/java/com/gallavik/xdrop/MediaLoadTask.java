package com.gallavik.xdrop;


public final class MediaLoadTask implements Runnable {
}

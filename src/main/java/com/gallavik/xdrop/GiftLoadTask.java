package com.gallavik.xdrop;


public final class GiftLoadTask implements Runnable {
}

package com.gallavik.xdrop;

/** How the transfer service runs; mode 1 is the service's own default. */
public final class ServiceConfig {
    public int mode;
}

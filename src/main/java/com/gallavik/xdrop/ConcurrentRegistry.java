package com.gallavik.xdrop;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 共享注册表基类，提供全局的 ConcurrentHashMap。
 */
public abstract class ConcurrentRegistry {
    /** 共享的并发映射实例。 */
    public static final ConcurrentHashMap registry = new ConcurrentHashMap();

} //End of ConcurrentRegistry class

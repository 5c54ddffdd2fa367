package com.gallavik.xdrop;

public abstract class BaseRequest2 extends ToastUtil {
} // End of BaseRequest2 class

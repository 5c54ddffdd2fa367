package com.gallavik.xdrop;

public class TaskDispatcher2 {
    public TaskDispatcher2(Object... a) {
    }
}

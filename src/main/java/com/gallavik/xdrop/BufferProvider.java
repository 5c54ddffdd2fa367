package com.gallavik.xdrop;

/** Something pooled that hands out the one flag object it was created with. */
public interface BufferProvider {
    ConditionFlag buffer();
}

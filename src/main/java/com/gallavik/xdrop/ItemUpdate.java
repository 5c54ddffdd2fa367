package com.gallavik.xdrop;

/**
 * One pending adapter change that an update queue dispatches through an
 * {@link AdapterUpdateCallback}: cmd is ADD, REMOVE, UPDATE or MOVE; for MOVE itemCount holds the
 * target position; payload travels with UPDATE.
 */
public final class ItemUpdate {
    public static final int ADD = 1;
    public static final int REMOVE = 2;
    public static final int UPDATE = 4;
    public static final int MOVE = 8;

    public int cmd;
    public int positionStart;
    public int itemCount;
    public Object payload;

    public ItemUpdate(int cmd, int positionStart, int itemCount, Object payload) {
        this.cmd = cmd;
        this.positionStart = positionStart;
        this.itemCount = itemCount;
        this.payload = payload;
    }

    @Override
    public String toString() {
        String name = cmd == ADD ? "add" : cmd == REMOVE ? "rm" : cmd == UPDATE ? "up" : cmd == MOVE ? "mv" : "??";
        return Integer.toHexString(System.identityHashCode(this)) + "[" + name + ",s:" + positionStart
                + "c:" + itemCount + ",p:" + payload + "]";
    }
}

/*
 * Public mutable fields with no methods. Only indices, head, tail and items have starting values:
 * null, zero, zero and an empty list.
 */
package com.gallavik.xdrop;

import java.util.ArrayList;

public final class PendingState {

    public int timeout;

    public int[] indices = null;

    public int head = 0;

    public int tail = 0;
    public final ArrayList items = new ArrayList();

    public SessionInfo session;

	public int count;	

	public boolean closed;

	public int position;

	public int mark;

	public int limit;

}

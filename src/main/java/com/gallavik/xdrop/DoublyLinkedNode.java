/*
 * A node of a circular doubly linked list. Each new node points to itself in both directions, so
 * it starts as a one-element ring.
 */
package com.gallavik.xdrop;

import java.util.ArrayList;

public final class DoublyLinkedNode {
    public final Object value;
    public ArrayList children;
    public DoublyLinkedNode next;
    public DoublyLinkedNode prev;

    	public DoublyLinkedNode(Object value) {
    		this.next = this;
    		this.prev = this;
    		this.value = value;
    	}
    }

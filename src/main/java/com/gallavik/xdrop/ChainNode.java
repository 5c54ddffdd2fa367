package com.gallavik.xdrop;

/**
 * ChainNode
 * 链表节点，每个节点包含一个指向下一个节点的引用。
 */
public final class ChainNode {

  /** 指向下一个节点的引用。 */
  public ChainNode next;

  // 共享的默认节点实例
  public static final ChainNode EMPTY = new ChainNode();

}// End of ChainNode class

/*
 * Abstract CheckIndicatorView that carries public ItemContainer and ContentItem2 references.
 */
package com.gallavik.xdrop;

public abstract class ContentNode extends CheckIndicatorView {
	
	public ItemContainer folder ;
	public ContentItem2 item ;

}

package com.gallavik.xdrop;

/**
 * Listens for keywords typed into SearchView (setOnInputSearchKwListener; SelectFragment implements it); it declares no members.
 */
public interface SearchKeywordListener {
}

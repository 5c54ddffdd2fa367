package com.gallavik.xdrop;

/**
 * Declares no members, so implementing it adds no obligations.
 */
public interface PlaceholderInterface {
}

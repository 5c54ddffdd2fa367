package com.gallavik.xdrop;

/**
 * The Codabar reader's name for {@link RowDecoder}.
 */
public abstract class RowReader extends RowDecoder {
}

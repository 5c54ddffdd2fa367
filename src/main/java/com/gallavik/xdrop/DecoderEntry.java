package com.gallavik.xdrop;

/**
 * One decoder in a bucket of the decoder registry: it turns data of dataClass into a resource of
 * resourceClass.
 */
public final class DecoderEntry {
    public final Class dataClass;
    public final Class resourceClass;
    public final ResourceDecoder decoder;

    public DecoderEntry(Class dataClass, Class resourceClass, ResourceDecoder decoder) {
        this.dataClass = dataClass;
        this.resourceClass = resourceClass;
        this.decoder = decoder;
    }

    /** Whether this entry reads data of dataClass and gives something a resourceClass accepts. */
    public boolean handles(Class dataClass, Class resourceClass) {
        return this.dataClass.isAssignableFrom(dataClass) && resourceClass.isAssignableFrom(this.resourceClass);
    }
}

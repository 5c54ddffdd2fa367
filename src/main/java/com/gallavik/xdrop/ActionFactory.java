package com.gallavik.xdrop;

/**
 * Builds a model loader for one (model class, data class) binding of the loader registry. The
 * registry is passed in, so a factory can ask it for the loaders it wraps.
 */
public interface ActionFactory {
    ModelLoader build(UpdateManager registry);
}

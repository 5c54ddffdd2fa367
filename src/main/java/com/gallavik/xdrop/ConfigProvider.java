/*
 * Supplies a map of configuration values. DEFAULT is a HeaderMap built once, when the interface is
 * initialised, from a fresh HeaderBuilder marked copy-on-write.
 */
package com.gallavik.xdrop;

import java.util.Map;

public interface ConfigProvider {

    HeaderMap DEFAULT = buildDefault();

    static HeaderMap buildDefault() {
        HeaderBuilder builder = new HeaderBuilder();
        builder.copyOnWrite = true;
        return new HeaderMap(builder.headers);
    }

    Map getValues();
}

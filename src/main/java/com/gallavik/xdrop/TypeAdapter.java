/*
 * Contract that names a type and turns a value of it into a DataSource.
 */
package com.gallavik.xdrop;

public interface TypeAdapter {

    Class getType();

    DataSource adapt(final Object value);

}

/*
 * Builds a FileUriLoader for the model class. It asks the given factory for two loaders producing
 * that class, one taking a File and one taking a Uri, and passes them with the stored context.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public final class FileUriLoaderFactory implements ActionFactory {
    public final Context context;
    public final Class modelClass;

    public FileUriLoaderFactory(Context context, Class modelClass) {
        this.context = context;
        this.modelClass = modelClass;
    }

    @Override
    public final ModelLoader build(UpdateManager multiFactory) {
        Class fileClass = File.class;
        Class modelClass = this.modelClass;
        ModelLoader fileLoader = multiFactory.getLoader(fileClass, modelClass);
        ModelLoader urlLoader = multiFactory.getLoader(Uri.class, modelClass);
        return new FileUriLoader(this.context, fileLoader, urlLoader, modelClass);
    }
}

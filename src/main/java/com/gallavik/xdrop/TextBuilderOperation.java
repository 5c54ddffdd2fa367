/*
 * Supplies a title by casting the inherited index to ButtonListeners and letting it build into a
 * fresh StringBuilder with argument 5.
 */
package com.gallavik.xdrop;

public final class TextBuilderOperation extends WrapLayout {
    @Override // WrapLayout
    public final String getTitle() throws ClientException, LightweightException {
        StringBuilder sb = new StringBuilder();
        ButtonListeners activity = (ButtonListeners) index;
        return activity.buildTitle(sb, 5);
    }

    public TextBuilderOperation(TextSource parent) {
        super(parent);
    }
}

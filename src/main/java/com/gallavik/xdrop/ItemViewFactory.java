/*
 * Each build call returns a new TaskModelLoader made from the constant 2 and the dispatcher given
 * at construction.
 */
package com.gallavik.xdrop;

public final class ItemViewFactory implements ActionFactory {
    public final TaskDispatcher owner;
    public ItemViewFactory(TaskDispatcher owner) {
        this.owner = owner;
    }

    @Override
    public final ModelLoader build(UpdateManager n) {
        return new TaskModelLoader(2, owner);
    }
}

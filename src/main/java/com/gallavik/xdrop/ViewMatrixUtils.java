/*
 * Builds a matrix mapping a view's local coordinates into a given ancestor's coordinates by
 * recursing up the parent chain and pre-multiplying each level's scroll, position and transform
 * into the caller's matrix, which should normally start as identity.
 */
package com.gallavik.xdrop;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewParent;

/** Matrix utils for views. */
public abstract class ViewMatrixUtils {
    public static final ThreadLocal<Matrix> ancestorMatrixCache = new ThreadLocal<>();
    public static final ThreadLocal<Matrix> scratchMatrixCache = new ThreadLocal<>();

    public static void buildMatrixToAncestor(
            final ViewParent ancestor, final View view, final Matrix ancestorToContentMatrix) {

        ViewParent maybeView = view.getParent();
        // Stops at the ancestor or at a non-View parent; the ancestor's own scroll and offset are
        // left out.
        if (maybeView instanceof View && maybeView != ancestor) {
            View parent = (View) maybeView;
            buildMatrixToAncestor(ancestor, parent, ancestorToContentMatrix);
            ancestorToContentMatrix.preTranslate(-parent.getScrollX(), -parent.getScrollY());
        }

        ancestorToContentMatrix.preTranslate(view.getLeft(), view.getTop());

        Matrix matrixFromParent = view.getMatrix();
        if (!matrixFromParent.isIdentity()) {
            ancestorToContentMatrix.preConcat(matrixFromParent);
        }
    }
}

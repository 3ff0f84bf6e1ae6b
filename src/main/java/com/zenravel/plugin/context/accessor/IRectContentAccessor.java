/*
 * Reads a rectangle's edges, position and size as boxed Integer values.
 */
package com.zenravel.plugin.context.accessor;

public interface IRectContentAccessor extends IAbstractContentAccessor {
    Integer getLeft();
    Integer getTop();
    Integer getBottom();
    Integer getRight();
    Integer getX();
    Integer getY();
    Integer getHeight();
    Integer getWidth();
}

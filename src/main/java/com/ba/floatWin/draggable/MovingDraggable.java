package com.ba.floatWin.draggable;

/**
 * 自由拖动
 */
public class MovingDraggable extends BaseDraggable {
}

/*
 * Implemented to learn where the floating ball moved to and how big it is, and when it expands or
 * collapses.
 */
package cn.m4399.operate.ui.widget;

/**
 * 召唤球移动、展开、收缩的监听
 */
public interface ExpandListener {
    void onMove(int x, int y, int width, int height);

    void onExtendView();

    void onCollapseView();
}

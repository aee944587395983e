/** Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh): the v1 RefreshLayout type, the 2.x one under its old name. */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout extends com.scwang.smart.refresh.layout.api.RefreshLayout {
}

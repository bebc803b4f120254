package com.evdevel.beeboxcourier.widget.swipe;

/**
 * 侧滑菜单。现有代码只把它用作SwipeMenuCreator.create的参数类型。
 */
public class SwipeMenu {
}

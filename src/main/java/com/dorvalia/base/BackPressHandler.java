/*
 * Single-method contract that FragmentBackHandler and RootFragment use to pass back presses
 * through nested fragments.
 */
package com.dorvalia.base;

public interface BackPressHandler {
    // 使用该函数的时候如果返回true，表明自己已经处理了该事件，不需要其他人处理
    // 如果自己无法消耗掉则返回false，传递给其他人处理
    boolean onBackPressed();
}

package com.zentero.framework.util;

/**
 * 标记接口：实现它的类和方法名不被混淆（如供 JavaScript 调用的方法）
 */
public interface NoProGuard {
}

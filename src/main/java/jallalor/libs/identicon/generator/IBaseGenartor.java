/*
 * Contract for turning a string into a boolean identicon dot matrix plus its background and
 * foreground colors.
 */
package jallalor.libs.identicon.generator;

import java.awt.Color;

/**
 * 计算一个字符串对应的Identicon图像矩阵<br>
 * 黑,白点, 表示
 * 
 */
public interface IBaseGenartor {
	boolean[][] getBooleanValueArray(String s);
	
	Color getBackgroundColor();
	Color getForegroundColor();
}

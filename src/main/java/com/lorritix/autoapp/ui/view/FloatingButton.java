package com.lorritix.autoapp.ui.view;

/**
 * Description :悬浮按钮
 */

public class FloatingButton {

}

/*
 * Enumerates program states; the main menu is its only value.
 */
package com.velvovan.dcgt;

public enum PROGRAM_STATE {
	PROGRAM_MAINMENU_STATE
}

/*
 * Declares three stage states whose ordinals run 0 to 2 in declared order.
 */
package com.velvovan.dcgt;

public enum STAGE_STATE {
	STAGE_PREPARE, STAGE_STARTED, STAGE_ENDING
}

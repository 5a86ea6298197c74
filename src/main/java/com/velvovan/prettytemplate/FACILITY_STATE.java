/*
 * Facility states: available, or serving until its service end time.
 */
package com.velvovan.prettytemplate;

public enum FACILITY_STATE {
	FACILITY_AVAILABLE, FACILITY_SERVING
}

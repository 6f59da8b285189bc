/*
 * Names the no-argument methods, init and payCenter, that SG invokes by reflection.
 */
package com.garsatia.x;

public interface ISdk {
	void init();
	void payCenter();
}

/*
 * A callback through which a request hands back its response text.
 */
package com.quadero.keke_g_driver.Support;

public interface CurrentTrip_Response {
	void processFinish(String output);
}

// Stand-in for the DCM host's com.intel.dcm.core.PluginLogger: the real DCM host provides this class.
package com.intel.dcm.core;

public class PluginLogger {
	public static void error(String message) {
		System.err.println(message);
	}
}

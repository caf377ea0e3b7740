// Stand-in for the DCM host's com.intel.dcm.intf.plugin.helpers.ComponentFaultHelper: the real DCM host provides this class.
package com.intel.dcm.intf.plugin.helpers;

public class ComponentFaultHelper {
	public enum HEALTHSTATUS {
		NORMAL, ERROR
	}
}

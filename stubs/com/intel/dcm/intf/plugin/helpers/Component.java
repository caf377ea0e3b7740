// Stand-in for the DCM host's com.intel.dcm.intf.plugin.helpers.Component: the real DCM host provides this enum.
package com.intel.dcm.intf.plugin.helpers;

public enum Component {
	BLADE, FAN, IO_MODULE, MANAGEMENT_MODULE, POWER_SUPPLY, SYSTEM
}

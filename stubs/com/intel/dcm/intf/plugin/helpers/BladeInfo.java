// Stand-in for the DCM host's com.intel.dcm.intf.plugin.helpers.BladeInfo: the real DCM host provides this class.
package com.intel.dcm.intf.plugin.helpers;

public class BladeInfo {
	public String distinguishedName;
	public String slotName;
	public String model;
	public String IPAddress;
	public String MACAddress;
	public String serviceTag;
	public String serialNumber;
	public int masterSlotNumber;
	public Integer[] slotNumber;
}

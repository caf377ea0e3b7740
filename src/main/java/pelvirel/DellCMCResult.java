/*
 * Turns the plain-text output of management commands into strings, numbers, BladeInfo objects and
 * EntityHealthData records. Each method only parses the string it is given, and the string
 * constants serve as delimiters and markers. The slot-table parsers look for the "<Slot#>" header
 * and split each row on runs of spaces, then read columns by position. getBladeList builds
 * BladeInfo entries and attaches extension slots to their master blade. getBladeInfo then rewrites
 * slot numbers, fills in name, MAC and service tag, and sets distinguishedName to null, so any
 * call that matches on that name, such as getModelValue(String, BladeInfo[]), has to run before
 * it.
 */
package pelvirel;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.BladeInfo;
import com.intel.dcm.intf.plugin.helpers.Component;
import com.intel.dcm.intf.plugin.helpers.ComponentFaultHelper;
import com.intel.dcm.intf.plugin.helpers.EntityHealthData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DellCMCResult {
	/**
	 * END is a bare line feed and splits most responses. NEWLINE is CR LF and is used where
	 * responses carry carriage returns, including getHealth.
	 */
	public static final String END = "\n";
	public static final String SPACE =  " ";
	public static final String TAB = "\t";
	public static final String DOT = ".";
	public static final String NEWLINE = "\r\n";
	public static final String EQUALITYOPERATOR = "=";
	public static final String NOT_APPLICABLE = "N/A";
	public static final String SYSTEM_MODEL = "System Model";
	public static final String SYSTEM_ASSETTAG = "System AssetTag";
	public static final String SERVICE_TAG = "Service Tag";
	public static final String SYSTEM_INPUT_POWER = "System Input Power";
	public static final String IP_ADDRESS = "IP Address";
	public static final String SERVER = "Server-";
	public static final String EXTENSION = "Extension";
	public static final String SERVER_TEMP_INFO = "Temperature Information";
	public static final String SERVER_TEMP_AMBIENT = "Ambient Zone";
	public static final String ENCLOSURE_THERMAL_SENSOR = "Ambient";
	
	/**
	 * Returns the trimmed text between the end of the first match of compare and the next line
	 * feed. For example, "Service Tag ABC123\n" with compare SERVICE_TAG gives line-feed index 18,
	 * which is greater than 11, so substring(11, 18) yields "ABC123".
	 */
	public String getSimpleStringResult(String base, String compare) {
		String result="";
		
		if(base.contains(compare)) {
			int index = base.indexOf(compare);
			String temp = base.substring(index);
			index = temp.indexOf(END);
			// A missing line feed makes index -1, which fails this test, so a value on a final
			// line with no terminator comes back empty.
			if ( index > compare.length())
			{
				result = temp.substring(compare.length(), index);				
			}
		}
		return result.trim();
	}
	
	/**
	 * Skips compare and leading whitespace, then returns text up to the first space. For example,
	 * "System Input Power 350 W" gives "350". A value with no space after it returns empty.
	 */
	public String getSimpleStringResultEndbySpace(String base, String compare) {
		String result="";
		
		if(base.contains(compare)) {
			int index = base.indexOf(compare)+compare.length();
			String temp = base.substring(index);
			temp = temp.trim();
			index = temp.indexOf(SPACE);
			if ( index > 0)
			{
				result = temp.substring(0, index);
			}
		}
		return result.trim();
	}
	
	/**
	 * Works like the space variant but stops at the first dot. A remainder of "4.30" yields "4",
	 * and a remainder that starts with a dot yields empty.
	 */
	public String getSimpleStringResultEndbyDot(String base, String compare) {
		String result="";
		
		if(base.contains(compare)) {
			int index = base.indexOf(compare)+compare.length();
			String temp = base.substring(index);
			temp = temp.trim();
			index = temp.indexOf(DOT);
			if ( index > 0)
			{
				result = temp.substring(0, index);
			}
		}
		return result.trim();
	}
	
	public String getSimpleStringResultEndbyNewLine(String base, String compare) {
		String result="";
		
		if(base.contains(compare)) {
			int index = base.indexOf(compare)+compare.length();
			String temp = base.substring(index);
			// Trimming removes leading line breaks too, so if compare ends its line, the value is
			// taken from the next line.
			temp = temp.trim();
			index = temp.indexOf(NEWLINE);
			if ( index > 0)
			{
				result = temp.substring(0, index);
			}
		}
		return result.trim();
	}

	/**
	 * Takes the rest of the CR LF line and returns what follows the first '='. For example, "Name
	 * = blade1\r\n" gives "= blade1", then "blade1". With no '=' the index becomes 0 and the whole
	 * line is returned.
	 */
	public String getSimpleStringResultWithEqualityoperatorEndbyNewLine(String base, String compare) {
		String result="";
		
		if(base.contains(compare)) {
			int index = base.indexOf(compare)+compare.length();
			String temp = base.substring(index);
			temp = temp.trim();
			index = temp.indexOf(NEWLINE);
			if (index > 0)
			{
				temp = temp.substring(0,index);
				index = temp.indexOf(EQUALITYOPERATOR)+EQUALITYOPERATOR.length();
				result = temp.substring(index);
			}
		}
		return result.trim();
	}	
	
	/**
	 * Each marker in compare narrows temp so it starts at that marker, and the result is the text
	 * after the last marker up to the line feed. Any missing marker resets index to 0 and gives
	 * empty.
	 */
	public String getSubStringResult(String base, String[] compare) {
		String result="";
		int index = 0, nCount = compare.length;
		String temp = base;
		
		for(int i=0; i<nCount; i++) {
			if(temp.contains(compare[i])) {
				index = temp.indexOf(compare[i]);
				temp = temp.substring(index);
			}
			else {
				index = 0;
				break;
			}
		}
		
		// index is also 0 when every marker is found at the start of temp, for example a single
		// marker at offset 0 of base, so that case returns empty as well. An empty compare array
		// never enters the loop and returns empty.
		if(index != 0) {
			index = temp.indexOf(END);
			if ( index > compare[nCount-1].length())
			{
				result = temp.substring(compare[nCount-1].length(), index);
			}
		}
		
		return result.trim();
	}

	/**
	 * Parses the line right after the one that echoes the getconfig command. It returns 0 if that
	 * line is absent or is the last line, and throws NumberFormatException if the next line is not
	 * an integer.
	 */
	public Integer getPower(String base) {
		String[] sResults = base.split(END);
		Boolean bfound = false;
		
		for(int i=0; i<sResults.length; i++) {
			if(bfound) {
					return Integer.parseInt(sResults[i].trim());
			}
			if (sResults[i].contains("getconfig -g cfgServerInfo -o cfgServerPowerConsumption")) {
					bfound = true;
			}
		}
		
		return 0;
	}
	
	public String getSlot(String base, String compare) {
		String[] sResults = base.split(END);
		
		for(String s : sResults) {
			s = s.trim();
			// Rows with fewer than two columns throw inside the try. The exception is swallowed
			// and the row is skipped.
			String[] sServer = s.split(" +");// TAB: \t, SPACE: +
			try {
				if (sServer[1].equals(compare)) {
					// Drops the first SERVER.length() (7) characters of column one without
					// checking them, so "Server-3" yields "3".
					return sServer[0].substring(SERVER.length());
				}
			}catch(Exception e) {
			}
		}
		
		return "";
	}
	
	public int getSlotCount(String base) {
		int nCount = 0;
		
		// A header at offset 0 counts as not found. The loop starts at 1 to skip the header row.
		int index = base.indexOf("<Slot#>");
		if (index > 0) {
			String sTemp = base.substring(index);
			String[] sResults = sTemp.split(END);
			for(int i=1; i<sResults.length; i++) {
				String s = sResults[i].trim();
				String[] sServer = s.split(" +");// TAB: \t, SPACE: +
				if (sServer.length > 5) {
					if(!sServer[2].equals(NOT_APPLICABLE) && !sServer[2].contains(EXTENSION)) {
						nCount ++;
					}
				}
			}
		}
		
		return nCount;
	}
	
	public void getBladeIpaddress(String base, BladeInfo info) {	
		String[] sResults = base.split(END);
		
		for(String s : sResults) {
			if (s.contains(IP_ADDRESS)) {
				String[] ip = s.split(EQUALITYOPERATOR);
				if (ip.length >= 2) {
					info.IPAddress = ip[1].trim();
				}
				// Stops at the first line that mentions IP_ADDRESS, even when that line has no
				// '='.
				break;
			}
		}
	}
	
	public void getBladeInfo(String base, BladeInfo info, int slotNumber) {
		// contains() checks run in order, so a name holding several of these letters takes the
		// first branch that matches. With master 2 and slotNumber 16, "b" gives 10, "c" gives 18
		// and "d" gives 2+8*3=26.
		if(info.distinguishedName.contains("a")) {
			Integer[] slots = {info.masterSlotNumber};
			info.slotNumber = slots;
		}
		else if(info.distinguishedName.contains("b")) {
			Integer[] slots = {info.masterSlotNumber+slotNumber/2};
			info.masterSlotNumber = slots[0];
			info.slotNumber = slots;
		}
		else if(info.distinguishedName.contains("c")) {
			Integer[] slots = {info.masterSlotNumber+slotNumber};
			info.masterSlotNumber = slots[0];
			info.slotNumber = slots;
		}
		else if(info.distinguishedName.contains("d")) {
			Integer[] slots = {info.masterSlotNumber+slotNumber/2*3};
			info.masterSlotNumber = slots[0];
			info.slotNumber = slots;
		}
		else {											//has extension slot
			// slotNumber must be at least 2 here, or the integer division by zero throws. With
			// master 3, slotNumber 16 and one slot, nmul is 0 and the slots become [3, 11].
			int nmul = info.masterSlotNumber/(slotNumber/2);
			info.masterSlotNumber += nmul*(slotNumber/2);
			Integer[] slots = new Integer[info.slotNumber.length*2];
			for(int i=0; i<slots.length; i++) {
				slots[i] = info.masterSlotNumber+i*(slotNumber/2);
			}
			info.slotNumber = slots;
		}
		// After this line, a second call on the same info, or a matching pass in
		// getModelValue(String, BladeInfo[]), dereferences null.
		info.distinguishedName = null;	
		
		// Later matching lines overwrite earlier values. A line holding two keys counts only for
		// the first branch it matches.
		String[] sResults = base.split(END);
		
		for(String s : sResults) {
			if (s.contains("cfgServerName")) {
				String[] tinfo = s.split(EQUALITYOPERATOR);
				if (tinfo.length >= 2) {
					info.slotName = tinfo[1].trim();
				}
			}else if (s.contains("cfgServerBmcMacAddress")) {
				String[] tinfo = s.split(EQUALITYOPERATOR);
				if (tinfo.length >= 2) {
					info.MACAddress = tinfo[1].trim();
				}
			}else if (s.contains("cfgServerServiceTag")) {
				String[] tinfo = s.split(EQUALITYOPERATOR);
				if (tinfo.length >= 2) {
					info.serviceTag = tinfo[1].trim();
					info.serialNumber = info.serviceTag;
				}
			}
		}
	}
	
	/**
	 * Every line containing SERVER must have at least two columns, since sServer[1] is read
	 * outside any try. A matched blade gets the whole first column, for example "Server-4", as its
	 * slotName.
	 */
	public void getModelValue(String base, BladeInfo[] bladeList) {
		String[] sResults = base.split(END);
		
		for(String s : sResults) {
			if (s.contains(SERVER)) {
				String[] sServer = s.split(" +");// TAB: \t, SPACE: +
				if (sServer[1].contains(NOT_APPLICABLE) || sServer[1].contains(EXTENSION)) {
					continue;
				}
				for(int i=0; i<bladeList.length; i++) {
					BladeInfo info = bladeList[i];
					if (info.distinguishedName.equals(sServer[0].substring(SERVER.length()))) {
						info.slotName = sServer[0];
						break;
					}
				}
			}
		}
	}
	
	public String  getModelValue(String base, String serveridx) {
		int index = base.indexOf("<Slot#>");
		if (index > 0) {
			String sTemp = base.substring(index);
			String[] sResults = sTemp.split(END);
			int idx = 1;
			for(idx=1; idx<sResults.length; idx++) {
				String s = sResults[idx].trim();
				String[] sServer = s.split(" +");// TAB: \t, SPACE: +
				if (sServer.length > 4) {
					if (serveridx.equalsIgnoreCase(sServer[0])) {
						// Returns the line from the first occurrence of its last column onward.
						// Normally that is just the last word, but if the same text appears
						// earlier in the line, everything from that point is returned.
						int nstart = s.indexOf(sServer[sServer.length-1]);
						return s.substring(nstart).trim();
					} 
				}
			}
		}
		
		return "";
	}
	
	public String getPowerOnOffValue(String base, String serveridx) {
		int index = base.indexOf("<Slot#>");
		if (index > 0) {
			String sTemp = base.substring(index);
			String[] sResults = sTemp.split(END);
			
			for(int idx=1; idx<sResults.length; idx++) {
				String s = sResults[idx].trim();
				String[] sServer = s.split(" +");// TAB: \t, SPACE: +
				// Rows with more than six columns return column three. Rows with exactly six
				// return the second or third column, whichever first holds ON, OFF or N/A. Shorter
				// rows are ignored.
				if (sServer.length > 6) {
					if (serveridx.equalsIgnoreCase(sServer[0])) {
						return sServer[2].trim();
					}
				}else if (sServer.length == 6) {
					if (serveridx.equalsIgnoreCase(sServer[0])) {
						if (sServer[1].contains("ON") || sServer[1].contains("OFF") || sServer[1].contains(NOT_APPLICABLE)) {
							return sServer[1].trim();
						}else if (sServer[2].contains("ON") || sServer[2].contains("OFF") || sServer[2].contains(NOT_APPLICABLE)) {
							return sServer[2].trim();
						}
					}
				}
			}
		}
		
		return "";
	}
	
	public int getBladeList(String base, ArrayList<BladeInfo> bladeList) {
		int nCount = 0;
		
		int index = base.indexOf("<Slot#>");
		if (index > 0) {
			String sTemp = base.substring(index);
			// modIdx is the offset of "<Blade Type>" from the start of the header, and each
			// trimmed row is cut at that offset to get the model. If "<Blade Type>" is absent,
			// modIdx is -1 and substring throws.
			int modIdx = sTemp.indexOf("<Blade Type>");
			String[] sResults = sTemp.split(END);
			int idx = 1;
			for(idx=1; idx<sResults.length; idx++) {
				String s = sResults[idx].trim();
				String[] sServer = s.split(" +");// TAB: \t, SPACE: +
				if (sServer.length > 4) {
					// An extension row adds its own slot number to the blade whose master slot
					// matches the number after the prefix. If that blade has not been listed yet,
					// the row is dropped.
					if (sServer[2].contains(EXTENSION)) {
						int slotnumber = getExtensionNumber(sServer[2]);
						for(int i=0; i<bladeList.size(); i++) {
							BladeInfo info = bladeList.get(i);
							if (info.masterSlotNumber == slotnumber) {
								Integer[] slots = new Integer[info.slotNumber.length+1];
								for(int j=0; j<info.slotNumber.length; j++) {
									slots[j] = info.slotNumber[j];
								}
								slots[info.slotNumber.length]=getSlotNumber(sServer[0]);
								info.slotNumber = slots;
								break;
							}
						}
					}else if (!sServer[2].equals(NOT_APPLICABLE)){
						BladeInfo info = new BladeInfo();
						info.distinguishedName = sServer[0];
						if (s.length() > modIdx) {
							info.model = s.substring(modIdx).trim();
						}
						info.masterSlotNumber = getSlotNumber(sServer[0]);
						info.slotNumber = new Integer[1];
						info.slotNumber[0] = info.masterSlotNumber;
						bladeList.add(info);
					}
					// This is overwritten on every row with more than four columns, including N/A
					// and extension rows, so the return value is the slot number of the last such
					// row.
					nCount = getSlotNumber(sServer[0]);
				}
			}
		}
		
		return nCount;
	}
	
	/**
	 * Reads leading digits, always keeping the first character. "12a" gives 12, but a first
	 * character that is not a digit throws NumberFormatException, and an empty string throws
	 * StringIndexOutOfBoundsException.
	 */
	private int getSlotNumber(String slot) 
	{
		int index = 1;
		
		int length = slot.length();
		while (index < length) {
			if (slot.charAt(index) >= '0' && slot.charAt(index) <= '9') {
				index++;
			}else {
				break;
			}
		}
		
		return Integer.parseInt(slot.substring(0, index));
	}
	
	private int getExtensionNumber(String slot) 
	{
		// Skips EXTENSION.length()+1 (10) characters and then reads digits, so "Extension-12"
		// yields 12.
		String s = slot.substring(EXTENSION.length() + 1);

		int index = 1;
		
		int length = s.length();
		while (index < length) {
			if (s.charAt(index) >= '0' && s.charAt(index) <= '9') {
				index++;
			}else {
				break;
			}
		}
		
		return Integer.parseInt(s.substring(0, index));
	}
	
	public String getEnclosureTemp(String base) {
		String result="";
		String[] sResults = base.split(END);
		
		boolean status = false;
		for(String s : sResults) {
			// Only the first line containing ENCLOSURE_THERMAL_SENSOR is used. If it has more than
			// four columns, the token right after the first token containing "OK" is returned,
			// otherwise the result is empty.
			if (s.contains(ENCLOSURE_THERMAL_SENSOR)) {
				String[] sTemp = s.split(" +");// TAB: \t, SPACE: +
				if (sTemp.length > 4) {
					for(String t : sTemp) {
						if (status) {
							result = t;
							break;
						}
						status = t.contains("OK");
					}
				}
				break;
			}			
		}
		
		return result.trim();
	}
	
	public String getMaxDrawrange(String base) {
		String result="";
		String[] sResults = base.split(END);
		
		for(String s : sResults) {
			// Matches the first line with a space followed by "W" and returns its first column.
			// For example, "1500 W" gives "1500".
			if (s.contains(" W")) {
				String[] sTemp = s.split(" +");// TAB: \t, SPACE: +
				if (sTemp.length > 1) {
					result = sTemp[0];
				}
				break;
			}			
		}
		
		return result.trim();
	}
	
	/**
	 * Only the exact strings "OK" and "Not OK" map to a status. Anything else returns null, and
	 * getHealth then skips the row.
	 */
	private static String getHealthStatusString(String healthStatus) {
		switch (healthStatus) {
		case "OK":
			return ComponentFaultHelper.HEALTHSTATUS.NORMAL.name();
		case "Not OK":
			return ComponentFaultHelper.HEALTHSTATUS.ERROR.name();
		}
		return null;
	}
	
	private static Component getComponentName(String moduleName) {
		String[] modules = { "server", "fan", "switch", "cmc", "ps", "chassis" };
		int type = 0;
		// Prefixes are tried in order and the first match wins, so "PS-1" stops at index 4 and
		// maps to POWER_SUPPLY. No match leaves type at 6 and returns null.
		for (; type < modules.length; type++) {
			if (moduleName.toLowerCase().startsWith(modules[type])) {
				break;
			}
		}
		switch (type) {
		case 0:
			return Component.BLADE;
		case 1:
			return Component.FAN;
		case 2:
			return Component.IO_MODULE;
		case 3:
			return Component.MANAGEMENT_MODULE;
		case 4:
			return Component.POWER_SUPPLY;
		case 5:
			return Component.SYSTEM;
		default:
			break;
		}
		return null;
	}

	public static EntityHealthData[] getHealth(String response) {
		Map<Component, EntityHealthData> healthMap = new HashMap<Component, EntityHealthData>();
		ArrayList<EntityHealthData> ret = new ArrayList<EntityHealthData>();
		String[] result = response.split(NEWLINE);
		
		String titleLine = result[1];
		
		// Column bounds start one character before the words "module" and "health" and end at the
		// next '<'. Health therefore cannot be the last header column, because the missing '<'
		// gives -1 and the method returns an empty array.
		int moduleStrStartPos = titleLine.indexOf("module") - 1;
		int moduleStrEndPos = titleLine.indexOf("<", moduleStrStartPos + 1);
		
		int healthStrStartPos = titleLine.indexOf("health") - 1;
		int healthStrEndPos = titleLine.indexOf("<", healthStrStartPos + 1);
		
		if (moduleStrStartPos < 0 || moduleStrEndPos < 0 || healthStrStartPos < 0 ||  healthStrEndPos < 0) {
			PluginLogger.error("Parse CMC result format failed: ( " 
					+ moduleStrStartPos + ", "
					+ moduleStrEndPos + ", "
					+ healthStrStartPos + ", "
					+ healthStrEndPos + ")");
			
			return ret.toArray(new EntityHealthData[0]);
		}
		
		for (int i = 2; i < result.length; i++) {
			String line = result[i];
			// Rows too short to reach the end of the health column are skipped, which keeps the
			// substrings below in range.
			if (line.trim().length() < healthStrEndPos) {
				continue;
			}
			
			String modName = line.substring(moduleStrStartPos, moduleStrEndPos).trim();
			String healthStr = line.substring(healthStrStartPos, healthStrEndPos).trim();
			Component compName = getComponentName(modName);
			String healthStatus = getHealthStatusString(healthStr);
			
			if (null == compName || null == healthStatus) {
				continue;
			}
			
			// Each component type gets one record, and the row that creates it sets the first
			// status. Later rows change the record only on error, so any "Not OK" row makes the
			// whole type ERROR. For example, Fan-1 OK and Fan-2 Not OK give FAN ERROR with desc
			// "Fan-2 :Not OK; ".
			EntityHealthData data;
			if (!healthMap.containsKey(compName)) {
				data = new EntityHealthData(compName.name(), healthStatus, "");
				healthMap.put(compName, data);
			} else {
				data = healthMap.get(compName);
			}
			
			if (healthStatus.equalsIgnoreCase(ComponentFaultHelper.HEALTHSTATUS.ERROR.name())) {
				data.setStatus(healthStatus);
				data.setDesc(data.getDesc() + modName + " :" + "Not OK" + "; ");
			}
		}
		
		// Records that end up NORMAL lose their description, and a SYSTEM error gets fixed text
		// instead of the accumulated names. The output order follows HashMap iteration.
		for (Map.Entry<Component, EntityHealthData> entry : healthMap.entrySet()) {
			EntityHealthData data = entry.getValue();
			if (data.getStatus().equals(ComponentFaultHelper.HEALTHSTATUS.NORMAL.name())) {
				data.setDesc("");
			} else {
				if (data.getComponentname().equals(Component.SYSTEM.name())) {
					data.setDesc("DESC: Not OK, SOURCE: DEVICE");
				}
			}
			ret.add(data);
		}
		
		return ret.toArray(new EntityHealthData[0]); 
	}
}

/*
 * Checks DellCMCResult's text parsers against racadm output, some held inline as CRLF strings and
 * some read from src/test/resources. Each test feeds a response to a reader and compares the
 * field, slot or health entry it returns, including the empty string or zero expected when a
 * marker is missing. The blade tests first fill a list with getBladeList and then add details to
 * its entries.
 */
package pelvirel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.intel.dcm.intf.plugin.helpers.BladeInfo;
import com.intel.dcm.intf.plugin.helpers.EntityHealthData;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

public class DellCMCResultTest {
	private static final String SYSINFO = "racadm getsysinfo\r\n"
			+ "CMC Information:\r\n"
			+ "Primary CMC Version       = 4.45\r\n"
			+ "\r\n"
			+ "Chassis Information:\r\n"
			+ "System Model              = PowerEdge M1000e\r\n"
			+ "Service Tag               = CHS0001\r\n";
	/**
	 * Key=value lines for the first server. getBladeInfo takes the name, the BMC MAC and the
	 * service tag from here.
	 */
	private static final String CFG = "racadm getconfig -g cfgServerInfo -i 1\r\n"
			+ "# cfgServerInfoIndex=1\r\n"
			+ "cfgServerServiceTag=SVC0001\r\n"
			+ "cfgServerName=SLOT-01\r\n"
			+ "cfgServerFW=2.30.30.30\r\n"
			+ "cfgServerBmcMacAddress=00:1E:C9:00:00:01\r\n"
			+ "cfgServerNic1MacAddress=00:1E:C9:00:00:02\r\n";
	private static final String SENSORS = "racadm getsensorinfo\r\n"
			+ "<senType>  <Num>  <sensorName>  <status>  <reading>  <units>  <lc>  <uc>\r\n"
			+ "FanSpeed   1      Fan-1         OK        4800       rpm      2344  14500\r\n"
			+ "Temp       1      Ambient_Temp  OK        21         celcius  N/A   40\r\n";
	/**
	 * Sub-slot blades appear as Server-3a to Server-3d, and there are also rows whose tag is N/A
	 * or Extension(1).
	 */
	private static final String SVCTAG = "racadm getsvctag\r\n"
			+ "<module>   <servicetag>\r\n"
			+ "Chassis    CHS0001\r\n"
			+ "Server-1   SVC0001\r\n"
			+ "Server-2   SVC0002\r\n"
			+ "Server-3a  SVC003A\r\n"
			+ "Server-3b  SVC003B\r\n"
			+ "Server-3c  SVC003C\r\n"
			+ "Server-3d  SVC003D\r\n"
			+ "Server-4   N/A\r\n"
			+ "Server-9   Extension(1)\r\n";
	private static final String MODINFO_HEADER = "racadm getmodinfo\r\n"
			+ "<module>        <presence>      <pwrState>      <health>        <svcTag>\r\n";

	/**
	 * JUnit 4 builds a new test instance for each test method, so tests never share this parser.
	 */
	private final DellCMCResult result = new DellCMCResult();

	private static String read(String name) throws Exception {
		return new String(Files.readAllBytes(Paths.get("src/test/resources", name)), "UTF-8");
	}

	private ArrayList<BladeInfo> blades(String pbinfo) {
		ArrayList<BladeInfo> list = new ArrayList<BladeInfo>();
		// For the resource file, getBladeList must return 16 even though it adds only six blades,
		// so its return value is not the list size.
		assertEquals(16, result.getBladeList(pbinfo, list));
		return list;
	}

	@Test
	public void fieldValueAfterEqualityOperator() {
		assertEquals("PowerEdge M1000e", result.getSimpleStringResultWithEqualityoperatorEndbyNewLine(SYSINFO, DellCMCResult.SYSTEM_MODEL));
	}

	@Test
	public void powerReadings() {
		assertEquals(Integer.valueOf(182), result.getPower(
				"racadm getconfig -g cfgServerInfo -o cfgServerPowerConsumption -i 1\r\n182\r\n"));
		// The unit after the number is dropped, so '7928 W' gives '7928'.
		assertEquals("7928", result.getMaxDrawrange("racadm getconfig -g cfgChassisPower -o cfgChassisPowerCap\r\n7928 W\r\n"));
	}

	@Test
	public void enclosureAmbientTemperature() {
		assertEquals("21", result.getEnclosureTemp(SENSORS));
	}

	@Test
	public void bladeInventory() throws Exception {
		String pbinfo = read("getpbinfo.txt");
		ArrayList<BladeInfo> list = blades(pbinfo);
		assertEquals(6, list.size());
		String[] names = {"1", "2", "3a", "3b", "3c", "3d"};
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], list.get(i).distinguishedName);
		}
		assertEquals("PowerEdgeM910", list.get(0).model);
		// Before getBladeInfo runs, the slot-1 blade spans slots 1 and 9, and sub-slot 3b keeps
		// master slot 3.
		assertArrayEquals(new Integer[] {1, 9}, list.get(0).slotNumber);
		assertEquals("PowerEdgeM420", list.get(3).model);
		assertEquals(3, list.get(3).masterSlotNumber);
		assertEquals(6, result.getSlotCount(pbinfo));
	}

	@Test
	public void perSlotLookUps() throws Exception {
		String pbinfo = read("getpbinfo.txt");
		assertEquals("3b", result.getSlot(SVCTAG, "SVC003B"));
		// Uppercase '3A' is passed, although the blade list names this slot '3a'.
		assertEquals("PowerEdgeM420", result.getModelValue(pbinfo, "3A"));
		assertEquals("OFF", result.getPowerOnOffValue(pbinfo, "2"));
	}

	@Test
	public void componentHealth() throws Exception {
		Map<String, EntityHealthData> health = new HashMap<String, EntityHealthData>();
		// The map is keyed by component name, so the size check also shows that no component
		// appears twice.
		for (EntityHealthData data : DellCMCResult.getHealth(read("getmodinfo.txt"))) {
			health.put(data.getComponentname(), data);
		}
		assertEquals(6, health.size());
		// Each failing module is listed as 'name :Not OK; ' with a trailing space. The chassis
		// fault uses its own DESC/SOURCE form, and healthy groups have an empty description.
		String[][] expected = {
				{"BLADE", "ERROR", "Server-2 :Not OK; "},
				{"FAN", "ERROR", "Fan-2 :Not OK; "},
				{"SYSTEM", "ERROR", "DESC: Not OK, SOURCE: DEVICE"},
				{"IO_MODULE", "NORMAL", ""},
				{"MANAGEMENT_MODULE", "NORMAL", ""},
				{"POWER_SUPPLY", "NORMAL", ""}};
		for (String[] e : expected) {
			assertEquals(e[0], e[1], health.get(e[0]).getStatus());
			assertEquals(e[0], e[2], health.get(e[0]).getDesc());
		}
	}

	@Test
	public void otherFieldReadersAndMissingNames() {
		assertEquals("SVC0001", result.getSimpleStringResult(CFG, "cfgServerServiceTag="));
		assertEquals("SLOT-01", result.getSimpleStringResultEndbyNewLine(CFG, "cfgServerName="));
		assertEquals("2", result.getSimpleStringResultEndbyDot(CFG, "cfgServerFW="));
		assertEquals("OK", result.getSimpleStringResultEndbySpace(SENSORS, "Ambient_Temp"));
		// Markers are found in order: the section header, then the key, then '='. The value after
		// the last marker is returned, and a missing marker gives an empty string.
		assertEquals("CHS0001", result.getSubStringResult(SYSINFO, new String[] {"Chassis Information:", "Service Tag", "="}));
		assertEquals("", result.getSimpleStringResult(SYSINFO, DellCMCResult.SYSTEM_ASSETTAG));
		assertEquals("", result.getSubStringResult(SYSINFO, new String[] {"Server Information:", "="}));
	}

	@Test
	public void powerAndTemperatureWithoutTheirLines() {
		assertEquals(Integer.valueOf(0), result.getPower(SYSINFO));
		assertEquals("", result.getEnclosureTemp(SYSINFO));
	}

	@Test
	public void bladeNamesSlotsAndAddresses() throws Exception {
		BladeInfo[] list = blades(read("getpbinfo.txt")).toArray(new BladeInfo[0]);
		// This overload sets each slotName to SERVER plus the slot name. The loop checks that
		// value before getBladeInfo can overwrite it.
		result.getModelValue(SVCTAG, list);
		Integer[][] slots = {{1, 9, 17, 25}, {2, 10}, {3}, {11}, {19}, {27}};
		for (int i = 0; i < list.length; i++) {
			assertEquals(DellCMCResult.SERVER + list[i].distinguishedName, list[i].slotName);
			// Only the first blade gets CFG. The others get empty text but still receive their
			// slot numbers.
			result.getBladeInfo(i == 0 ? CFG : "", list[i], 16);
			// After this call the slot-1 blade spans {1, 9, 17, 25}. The sub-slots step by 8 (3a
			// is 3, 3b is 11, 3c is 19, 3d is 27), and each is its own master slot.
			assertArrayEquals(slots[i], list[i].slotNumber);
			assertEquals(slots[i][0].intValue(), list[i].masterSlotNumber);
		}
		// cfgServerName replaces the SERVER-based name, the BMC MAC is used rather than Nic1, and
		// the service tag also fills serialNumber.
		assertEquals("SLOT-01", list[0].slotName);
		assertEquals("00:1E:C9:00:00:01", list[0].MACAddress);
		assertEquals("SVC0001", list[0].serviceTag);
		assertEquals("SVC0001", list[0].serialNumber);
		result.getBladeIpaddress("racadm getniccfg -m server-1\r\nDHCP Enabled    = 0\r\nIP Address      = 192.0.2.11\r\n", list[0]);
		assertEquals("192.0.2.11", list[0].IPAddress);
	}

	@Test
	public void unknownSlotsAndSixColumnRows() throws Exception {
		String pbinfo = read("getpbinfo.txt");
		assertEquals("", result.getSlot(SVCTAG, "NOTHERE"));
		assertEquals("", result.getModelValue(pbinfo, "17"));
		assertEquals("", result.getPowerOnOffValue(pbinfo, "17"));
		// A power cell of N/A is returned as text, while an unknown slot gives an empty string.
		assertEquals("N/A", result.getPowerOnOffValue(pbinfo, "4"));
		// The Server Name cell is blank in this six-column table, yet ON is still expected as the
		// power state.
		assertEquals("ON", result.getPowerOnOffValue("racadm getpbinfo\r\n"
				+ "<Slot#>  <Server Name>  <Power State>  <Allocation>  <Priority>  <Blade Type>\r\n"
				+ "1                       ON             252 W         1           PowerEdgeM910\r\n", "1"));
	}

	@Test
	public void healthSkipsUnknownModulesAndBadHeaders() {
		assertEquals(0, DellCMCResult.getHealth(MODINFO_HEADER
				+ "iKVM            Present         ON              Not OK          N/A\r\n"
				+ "PS-2            Not Present     N/A             N/A             N/A\r\n").length);
		// No entries are returned when the header lacks <module> or lacks <health>.
		assertEquals(0, DellCMCResult.getHealth("racadm getmodinfo\r\n<name>    <health>  <svcTag>\r\nChassis   Not OK    N/A\r\n").length);
		assertEquals(0, DellCMCResult.getHealth("racadm getmodinfo\r\n<module>  <state>   <svcTag>\r\nChassis   Not OK    N/A\r\n").length);
	}
}

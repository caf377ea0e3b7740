/*
 * Loads two text files named by the first two command-line arguments, turns the first into a blade
 * list and the second into health entries, and prints one line for each blade and each entry.
 */
import com.intel.dcm.intf.plugin.helpers.BladeInfo;
import com.intel.dcm.intf.plugin.helpers.EntityHealthData;
import pelvirel.DellCMCResult;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

// Reads a saved `racadm getpbinfo` and `racadm getmodinfo` response and prints the blades and the health.
public class Example {
	public static void main(String[] args) throws Exception {
		String pbinfo = new String(Files.readAllBytes(Paths.get(args[0])), "UTF-8");
		String modinfo = new String(Files.readAllBytes(Paths.get(args[1])), "UTF-8");

		DellCMCResult result = new DellCMCResult();
		ArrayList<BladeInfo> blades = new ArrayList<BladeInfo>();
		// getBladeList fills the passed list in place. Its returned count is not used here.
		result.getBladeList(pbinfo, blades);
		for (BladeInfo blade : blades) {
			System.out.println("slot " + blade.distinguishedName + ": " + blade.model + ", power "
					+ result.getPowerOnOffValue(pbinfo, blade.distinguishedName));
		}

		for (EntityHealthData data : DellCMCResult.getHealth(modinfo)) {
			System.out.println(data.getComponentname() + ": " + data.getStatus() + " " + data.getDesc());
		}
	}
}

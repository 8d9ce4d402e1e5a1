// Stand-in for the jUUID library (no registry serves it): hardware ids read from what this Linux
// machine exposes (/etc, /sys, /proc, the network interfaces); null where it cannot tell.
package ir.padina;

import java.net.NetworkInterface;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

public class jUUID {
	/** The trimmed text of the file; null when it is missing, unreadable or empty. */
	private static String read(String path) {
		try {
			String s = Files.readString(Path.of(path)).trim();
			return s.isEmpty() ? null : s;
		} catch (Exception | Error e) {
			return null;
		}
	}

	/** The value of the first "key : value" line of /proc/cpuinfo with this key. */
	private static String cpuInfo(String key) {
		String info = read("/proc/cpuinfo");
		if (info == null)
			return null;
		for (String line : info.split("\n")) {
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equals(key))
				return line.substring(colon + 1).trim();
		}
		return null;
	}

	/** The serial (or else the wwid) of the n-th disk in /sys/block, loop and ram devices skipped. */
	private static String disk(int n) {
		try (var list = Files.list(Path.of("/sys/block"))) {
			Path dev = list.filter(p -> !p.getFileName().toString().matches("(loop|ram|zram|dm-).*"))
					.sorted().skip(n).findFirst().orElse(null);
			if (dev == null)
				return null;
			String serial = read(dev + "/device/serial");
			return serial != null ? serial : read(dev + "/device/wwid");
		} catch (Exception e) {
			return null;
		}
	}

	public String Get_MotherboardSN() {
		return read("/sys/class/dmi/id/board_serial");
	}

	public String Get_MotherboardSN2() {
		return read("/sys/class/dmi/id/product_uuid");
	}

	/** The processor's identity: its serial where the kernel shows one, else vendor, family, model, stepping. */
	public String Get_CPUID() {
		String serial = cpuInfo("Serial");
		if (serial != null)
			return serial;
		String vendor = cpuInfo("vendor_id");
		if (vendor == null)
			return null;
		return vendor + "-" + cpuInfo("cpu family") + "-" + cpuInfo("model") + "-" + cpuInfo("stepping");
	}

	public String Get_CPUName() {
		return cpuInfo("model name");
	}

	public String Get_MachineID() {
		String id = read("/etc/machine-id");
		return id != null ? id : read("/var/lib/dbus/machine-id");
	}

	public String Get_HddID1() {
		return disk(0);
	}

	public String Get_HddID2() {
		return disk(1);
	}

	/** The MAC address of the first interface that has one, as AA:BB:CC:DD:EE:FF. */
	public String Get_MacId() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.isLoopback() ? null : ni.getHardwareAddress();
				if (mac == null || mac.length == 0)
					continue;
				StringBuilder sb = new StringBuilder();
				for (byte b : mac)
					sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
				return sb.toString();
			}
		} catch (Exception e) {
			// no interfaces to tell
		}
		return null;
	}

	public String Get_BiosVersion() {
		return read("/sys/class/dmi/id/bios_version");
	}

	/** The PCI vendor and device ids of the first graphics card. */
	public String Get_GpuID() {
		String vendor = read("/sys/class/drm/card0/device/vendor");
		String device = read("/sys/class/drm/card0/device/device");
		return vendor == null || device == null ? null : vendor + ":" + device;
	}

	/** The board's maker and name. */
	public String Get_HWID1() {
		String vendor = read("/sys/class/dmi/id/board_vendor");
		String name = read("/sys/class/dmi/id/board_name");
		return vendor == null || name == null ? null : vendor + " " + name;
	}
}

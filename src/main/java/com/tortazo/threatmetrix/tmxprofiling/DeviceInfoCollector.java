/*
 * Gathers CPU details, memory size and a device fingerprint into fields during collect, then
 * writes them as encoded strings into a result map in addTo. collect must therefore run before
 * addTo, or only a core count of 0 is published. The CPU info map, the fingerprint and the CPU
 * name are computed once and kept across runs. Core count and speed are refreshed on every run
 * that has a context.
 */
package com.tortazo.threatmetrix.tmxprofiling;

import java.util.Map;

public class DeviceInfoCollector extends BaseCollector {
    private String deviceFingerprint;
    private String cpuName;
    private String cpuSpeed;
    private String memTotal;
    private int cpuCores;
    private Map<String, String> cpuInfoMap;

    public DeviceInfoCollector(long timeout) {
        super(timeout);
    }

    @Override
    public BaseCollector.CollectorType getType() {
        return BaseCollector.CollectorType.COLLECTOR_TYPE_DEVICEINFO;
    }

	@Override
    public void collect(ProfilingContext ctx, Map<String, String> profilingData) throws InterruptedException {
       	if (ctx.ifHasContext() == null) {
			return;
		}
		cpuCores = DeviceInfoUtil.cpuCoreCount();
		// Speed is derived from the core count read just above, so these two calls must stay in
		// this order.
		cpuSpeed = DeviceInfoUtil.cpuSpeed(cpuCores);
		if (cpuInfoMap == null) {
			// read once and reused on later runs
			cpuInfoMap = DeviceInfoUtil.cpuInfo();
		}

		Map<String, String> mem = DeviceInfoUtil.memInfo();
		if (deviceFingerprint == null) {
			// The fingerprint combines the cached CPU info with this run's memory map, and is
			// fixed from its first successful run on.
			deviceFingerprint = DeviceInfoUtil.deviceFingerprint(ctx.ifHasContext(), cpuInfoMap, mem);
		}

		if (cpuName == null) {
			cpuName = DeviceInfoUtil.cpuName(cpuInfoMap);
		}
		// With an empty memory map the previous memTotal is kept. A non-empty map without a
		// MemTotal key clears it to null.
		if (!mem.isEmpty()) {
			memTotal = mem.containsKey("MemTotal") ? mem.get("MemTotal") : null;
			if (memTotal != null) {
				// Only digits are kept: for example "16384 kB" becomes "16384".
				memTotal = memTotal.replaceAll("\\D+", "");
			}
		}
    }

    @Override
	public void addTo(Map<String, String> result) {
        if (result == null) {
			return;
		}
        // The core count is always written, even as "0" when collect never ran or returned early
        // for lack of a context.
        result.put(ProfileKey.NUM_OF_CPU_CORES.key(), Integer.toString(cpuCores));

        if (deviceFingerprint != null) {
            result.put(ProfileKey.DEVICE_FINGERPRINT.key(), StringUtil.encode(deviceFingerprint));
        }

		if (cpuName != null) {
            result.put(ProfileKey.CPU_NAME.key(), StringUtil.encode(cpuName));
        }

		if (cpuSpeed != null) {
            result.put(ProfileKey.CPU_SPEED.key(), StringUtil.encode(cpuSpeed));
        }

		if (memTotal != null) {
			result.put(ProfileKey.MEM_TOTAL.key(), StringUtil.encode(memTotal));
		}
    }
}

package br.com.jalvalor.icpm.mobile.util;

import br.com.jalvalor.icpm.mobile.application.IcpmConstants;
import br.com.jalvalor.icpm.mobile.log.Log;

import java.util.Date;
import java.util.Hashtable;

/**
 * Implement a performance monitor to check the time of a functionality. When running in a release
 * build, the object is disabled, so no time is register.
 */
public class PerformanceMonitor {

	/**
	 * Hash who keeps the start time for each process.<br>
	 * It have the format: [key: start process time, value: PerformanceData of the process]
	 */
	private static Hashtable startTimes = new Hashtable();

	/**
	 * Start the performance monitor for a specific functionality. The return of this method should be used after to retrieve time taken by this process.
	 * 
	 * @param object who call this method
	 * @param description of the process to be monitored
	 * 
	 * @return the startTime key, that can be used after to finish the process time monitor
	 */
	public synchronized static long start(Object object, String description) {
		// Release builds record nothing and return -1. finish also returns early there, so -1 is
		// never used as a key.
		if (IcpmConstants.RELEASE_BUILD) {
			return -1;
		}

		Date startTime = new Date();
		PerformanceData data = new PerformanceData(startTime, description);
		// The key is the start time in milliseconds. Two starts in the same millisecond share one
		// key, and the later entry replaces the earlier one.
		startTimes.put(new Long(startTime.getTime()), data);
		if (Log.isDebugEnabled()) {
			Log.debug(object, "[PERFORMANCE] The '" + description + "' start at " + startTime + ".");
		}
		return startTime.getTime();

	}

	/**
	 * Finishes the performance monitor process and print in log the amount of milliseconds used in this process.
	 * 
	 * @param object who call this method
	 * @param startTime key to identify the process that will be finished
	 */
	public synchronized static void finish(Object object, long startTime) {
		if (IcpmConstants.RELEASE_BUILD) {
			return;
		}

		try {
			// Removing the entry means each key is finished once. A repeated or unknown key finds
			// null and logs nothing.
			PerformanceData performanceData = (PerformanceData) startTimes.remove(new Long(startTime));

			if (performanceData != null) {
				Date sTime = performanceData.startTime;
				Date currentTime = new Date();

				// For example, a start at 1000 ms and a finish at 1250 ms logs "took 250ms".
				long result = currentTime.getTime() - sTime.getTime();
				Log.debug(object, "[PERFORMANCE] The '" + performanceData.tag + "' finish at " + currentTime + " and took " + result + "ms.");
			}

		} catch (ArrayIndexOutOfBoundsException e) {
			Log.error(object, "Error when use the performance monitor.", e);

		}
	}

	/**
	 * Struct whose an object of this class keeps the start time and the tag of a process.
	 */
	static class PerformanceData {
		Date startTime;
		String tag;

		public PerformanceData(Date startTime, String tag) {
			this.startTime = startTime;
			this.tag = tag;
		}
	}
}

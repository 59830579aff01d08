/*
 * Only getters exist, so the fields hold whatever the JSON reader placed there. A key absent from
 * the JSON leaves the Java default (false, 0 or null), so zones and tframe can be null.
 */
package com.meltevan.preference;

import java.util.List;

/**
 * The ad_json text of the server config as a bean, filled by its reader from the JSON (field names
 * are the JSON keys): whether ads play, and per zone the most plays allowed in its time frames.
 */
public class AdConfig {
	private boolean enable;
	private List<ZonesBean> zones;

	public boolean isEnable() {
		return enable;
	}

	public List<ZonesBean> getZones() {
		return zones;
	}

	public static class ZonesBean {
		private int max;
		private String name;
		private List<TframeBean> tframe;

		public int getMax() {
			return max;
		}

		public String getName() {
			return name;
		}

		public List<TframeBean> getTframe() {
			return tframe;
		}

		/** A time frame, start and end as "HH:mm". */
		public static class TframeBean {
			/**
			 * Start and end stay as unparsed text; a caller that compares times must parse the
			 * "HH:mm" values itself.
			 */
			private String stime;
			private String etime;

			public String getStime() {
				return stime;
			}

			public String getEtime() {
				return etime;
			}
		}
	}
}

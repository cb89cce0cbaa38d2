/*
 * Builds two fixed, display-ready lists of time zones when the class loads and serializes one of
 * them, together with the JVM's default zone ID, to JSON. Each entry pairs a zone ID with a label
 * prefixed by its UTC offset. That offset is taken either at the moment the entry class is first
 * loaded or at the Unix epoch. Each list is sorted by offset in minutes. The static initializer
 * fills and sorts both lists once. After that, getTimezoneInfo only picks a list, wraps it in a
 * response object and hands it to Gson, so every call shares the same lists.
 */
package com.syratec.integrations.client.common;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class TimezoneUtils {
	
	/**
	 * One list entry holds the zone ID as given, a label of the form "(GMT+hh:mm) description",
	 * and the offset in minutes that both the label and the sort use. Gson writes the three
	 * instance fields by reflection even though they are private, and it skips the static today
	 * field under its default rules.
	 */
	private static class TZInfo {
		/**
		 * Captured once, when TZInfo is first loaded by the static block below. Every "now" offset
		 * therefore reflects the daylight-saving state at that moment, and a process that runs
		 * across a DST change keeps its startup offsets.
		 */
		private static final Date today = new Date ();
		private String id;
		private String name;
		/**
		 * Signed minutes ahead of UTC, for example 330 for five and a half hours ahead and -300
		 * for five hours behind. It stays 0 when the zone lookup yields nothing.
		 */
		private int offset;
		
		public TZInfo (String id, String name, boolean timeIsNow) {
			this.id = id;
			// TimeZone.getTimeZone falls back to the GMT zone for an ID it does not recognize, so
			// a misspelled ID produces offset 0 and a "(GMT 00:00)" label instead of an error.
			TimeZone tz = TimeZone.getTimeZone(id);
			if (tz != null) {
				// When timeIsNow is false the instant is 0, the Unix epoch. The offset then comes
				// from the time zone data's rules for that instant, which can differ from today's
				// in both daylight saving and base offset.
				long date = timeIsNow ? today.getTime() : 0;
				// getOffset returns milliseconds, including any daylight-saving shift in force at
				// that instant. Dividing by 60000 gives whole minutes, so 19800000 ms becomes 330.
				offset = tz.getOffset(date) / 60000;
				// Integer division truncates toward zero, so h carries the sign and the leftover
				// minutes are made positive on the next line. For -210, h is -3 and m is abs(-210
				// + 180) = 30, giving "(GMT-03:30)". For 345, h is 5 and m is 45, giving
				// "(GMT+05:45)".
				int h = offset/60;
				int m = Math.abs(offset - h * 60);
				StringBuilder sb = new StringBuilder ();
				sb.append("(GMT");
				// The sign comes from the hour part, and a zero hour prints a space in place of a
				// sign, as in "(GMT 00:00) description".
				if (h > 0) {
					sb.append("+");
				} else if (h == 0) {
					sb.append(" ");
				} else {
					sb.append("-");
				}
				// The absolute hour is padded to two digits, so -3 prints as "03" after the "-"
				// already appended. The description then follows the closing parenthesis and a
				// space.
				sb.append(String.format("%02d", Math.abs(h)))
					.append(":")
					.append(String.format("%02d", m)) /* minutes are always positive */
					.append(") ")
					.append(name);
				// name is only set when the lookup returned a zone. Otherwise it stays null, and
				// Gson leaves it out of the JSON because it skips null fields by default.
				this.name = sb.toString();
			}
		}
		
		public String getId() {
			return id;
		}
		
		public String getName() {
			return name;
		}
		
		public int getOffset () {
			return offset;
		}
		
	}
	
	/**
	 * Holds the entries evaluated at the time TZInfo was loaded. The static block fills and sorts
	 * it, and after that it is only read. Each TimezonesResponseNow holds a reference to this same
	 * list, not a copy.
	 */
	private static List<TZInfo> timezonesNow = new ArrayList<TZInfo>();
	/**
	 * Has the same IDs and descriptions as timezonesNow, but its offsets and labels are taken at
	 * instant 0. Its order after sorting can therefore differ from the other list's.
	 */
	private static List<TZInfo> timezones1970 = new ArrayList<TZInfo>();
	static {
        timezonesNow.add(new TZInfo("Etc/GMT+12", "International Date Line West", true));
        timezonesNow.add(new TZInfo("Pacific/Apia", "Midway Island, Samoa", true));
        timezonesNow.add(new TZInfo("Pacific/Honolulu", "Hawaii", true));
        timezonesNow.add(new TZInfo("America/Anchorage", "Alaska", true));
        timezonesNow.add(new TZInfo("America/Los_Angeles", "Pacific Time (US & Canada)", true));
        timezonesNow.add(new TZInfo("America/Tijuana", "Tijuana, Baja California", true));
        timezonesNow.add(new TZInfo("America/Phoenix", "Arizona", true));
        timezonesNow.add(new TZInfo("America/Mazatlan", "Chihuahua, La Paz, Mazatlan", true));
        timezonesNow.add(new TZInfo("America/Denver", "Mountain Time (US & Canada)", true));
        timezonesNow.add(new TZInfo("America/Regina", "Central America", true));
        timezonesNow.add(new TZInfo("America/Chicago", "Central Time (US & Canada)", true));
        timezonesNow.add(new TZInfo("America/Monterrey", "Guadalajara, Mexico City, Monterrey", true));
        timezonesNow.add(new TZInfo("America/Bogota", "Bogota, Lima, Quito, Rio Branco", true));
        timezonesNow.add(new TZInfo("America/New_York", "Eastern Time (US & Canada)", true));
        timezonesNow.add(new TZInfo("America/Indianapolis", "Indiana (East)", true));
        timezonesNow.add(new TZInfo("America/Caracas", "La Paz", true));
        timezonesNow.add(new TZInfo("America/Halifax", "Atlantic Time (Canada)", true));
        timezonesNow.add(new TZInfo("America/Manaus", "Manaus", true));
        timezonesNow.add(new TZInfo("America/Santiago", "Santiago", true));
        timezonesNow.add(new TZInfo("America/St_Johns", "Newfoundland", true));
        timezonesNow.add(new TZInfo("America/Sao_Paulo", "Brasilia", true));
        timezonesNow.add(new TZInfo("America/Buenos_Aires", "Buenos Aires", true));
        timezonesNow.add(new TZInfo("America/Cayenne", "Georgetown", true));
        timezonesNow.add(new TZInfo("America/Godthab", "Greenland", true));
        timezonesNow.add(new TZInfo("America/Montevideo", "Montevideo", true));
        timezonesNow.add(new TZInfo("Atlantic/South_Georgia", "Mid-Atlantic", true));
        timezonesNow.add(new TZInfo("Atlantic/Cape_Verde", "Cape Verde Is.", true));
        timezonesNow.add(new TZInfo("Atlantic/Azores", "Azores", true));
        timezonesNow.add(new TZInfo("Africa/Casablanca", "Casablanca", true));
        timezonesNow.add(new TZInfo("Atlantic/Reykjavik", "Monrovia, Reykjavik", true));
        timezonesNow.add(new TZInfo("Europe/London", "Greenwich Mean Time : Dublin, Edinburgh, Lisbon, London", true));
        timezonesNow.add(new TZInfo("Europe/Berlin", "Amsterdam, Berlin, Bern, Rome, Stockholm, Vienna", true));
        timezonesNow.add(new TZInfo("Europe/Prague", "Belgrade, Bratislava, Budapest, Ljubljana, Prague", true));
        timezonesNow.add(new TZInfo("Europe/Paris", "Brussels, Copenhagen, Madrid, Paris", true));
        timezonesNow.add(new TZInfo("Europe/Belgrade", "Sarajevo, Skopje, Warsaw, Zagreb", true));
        timezonesNow.add(new TZInfo("Africa/Luanda", "West Central Africa", true));
        timezonesNow.add(new TZInfo("Africa/Windhoek", "Windhoek", true));
        timezonesNow.add(new TZInfo("Asia/Amman", "Amman", true));
        timezonesNow.add(new TZInfo("Europe/Athens", "Athens, Bucharest, Istanbul", true));
        timezonesNow.add(new TZInfo("Asia/Beirut", "Beirut", true));
        timezonesNow.add(new TZInfo("Africa/Cairo", "Cairo", true));
        timezonesNow.add(new TZInfo("Africa/Harare", "Harare, Pretoria", true));
        timezonesNow.add(new TZInfo("Europe/Helsinki", "Helsinki, Kyiv, Riga, Sofia, Tallinn, Vilnius", true));
        timezonesNow.add(new TZInfo("Asia/Jerusalem", "Jerusalem", true));
        timezonesNow.add(new TZInfo("Europe/Bucharest", "Minsk", true));
        timezonesNow.add(new TZInfo("Asia/Baghdad", "Baghdad", true));
        timezonesNow.add(new TZInfo("Asia/Riyadh", "Kuwait, Riyadh", true));
        timezonesNow.add(new TZInfo("Europe/Moscow", "Moscow, St. Petersburg, Volgograd", true));
        timezonesNow.add(new TZInfo("Africa/Nairobi", "Nairobi", true));
        timezonesNow.add(new TZInfo("Asia/Tehran", "Tehran", true));
        timezonesNow.add(new TZInfo("Asia/Muscat", "Abu Dhabi, Muscat", true));
        timezonesNow.add(new TZInfo("Asia/Baku", "Baku", true));
        timezonesNow.add(new TZInfo("Asia/Tbilisi", "Caucasus Standard Time", true));
        timezonesNow.add(new TZInfo("Asia/Yerevan", "Yerevan", true));
        timezonesNow.add(new TZInfo("Asia/Kabul", "Kabul", true));
        timezonesNow.add(new TZInfo("Asia/Yekaterinburg", "Ekaterinburg", true));
        timezonesNow.add(new TZInfo("Asia/Karachi", "Islamabad, Karachi", true));
        timezonesNow.add(new TZInfo("Asia/Tashkent", "Tashkent", true));
        timezonesNow.add(new TZInfo("Asia/Calcutta", "Chennai, Kolkata, Mumbai, New Delhi", true));
        timezonesNow.add(new TZInfo("Asia/Colombo", "Sri Jayawardenepura", true));
        timezonesNow.add(new TZInfo("Asia/Katmandu", "Kathmandu", true));
        timezonesNow.add(new TZInfo("Asia/Novosibirsk", "Almaty, Novosibirsk", true));
        timezonesNow.add(new TZInfo("Asia/Dhaka", "Astana, Dhaka", true));
        timezonesNow.add(new TZInfo("Asia/Rangoon", "Yangon (Rangoon)", true));
        timezonesNow.add(new TZInfo("Asia/Bangkok", "Bangkok, Hanoi, Jakarta", true));
        timezonesNow.add(new TZInfo("Asia/Krasnoyarsk", "Krasnoyarsk", true));
        timezonesNow.add(new TZInfo("Asia/Shanghai", "Beijing, Chongqing, Hong Kong, Urumqi", true));
        timezonesNow.add(new TZInfo("Asia/Ulaanbaatar", "Irkutsk, Ulaan Bataar", true));
        timezonesNow.add(new TZInfo("Asia/Singapore", "Kuala Lumpur, Singapore", true));
        timezonesNow.add(new TZInfo("Australia/Perth", "Perth", true));
        timezonesNow.add(new TZInfo("Asia/Taipei", "Taipei", true));
        timezonesNow.add(new TZInfo("Asia/Tokyo", "Osaka, Sapporo, Tokyo", true));
        timezonesNow.add(new TZInfo("Asia/Seoul", "Seoul", true));
        timezonesNow.add(new TZInfo("Asia/Yakutsk", "Yakutsk", true));
        timezonesNow.add(new TZInfo("Australia/Adelaide", "Adelaide", true));
        timezonesNow.add(new TZInfo("Australia/Darwin", "Darwin", true));
        timezonesNow.add(new TZInfo("Australia/Brisbane", "Brisbane", true));
        timezonesNow.add(new TZInfo("Australia/Sydney", "Canberra, Melbourne, Sydney", true));
        timezonesNow.add(new TZInfo("Pacific/Guam", "Guam, Port Moresby", true));
        timezonesNow.add(new TZInfo("Australia/Hobart", "Hobart", true));
        timezonesNow.add(new TZInfo("Asia/Vladivostok", "Vladivostok", true));
        timezonesNow.add(new TZInfo("Pacific/Guadalcanal", "Magadan, Solomon Is., New Caledonia", true));
        timezonesNow.add(new TZInfo("Pacific/Fiji", "Fiji, Kamchatka, Marshall Is.", true));
        timezonesNow.add(new TZInfo("Pacific/Tongatapu", "Nuku'alofa", true));
        // Sorts ascending by offset, from the most negative to the most positive. Collections.sort
        // is stable, so entries with equal offsets keep the order in which they were added above.
        // The subtraction cannot overflow because offsets in minutes stay under a thousand in
        // magnitude.
        Collections.sort(timezonesNow, new Comparator<TZInfo>() {
			@Override
			public int compare(TZInfo tz1, TZInfo tz2) {
				return tz1.getOffset() - tz2.getOffset();
			}
		});

        // Builds new entries with timeIsNow false instead of reusing the ones above, because a
        // TZInfo fixes its offset and label when it is constructed.
        timezones1970.add(new TZInfo("Etc/GMT+12", "International Date Line West", false));
        timezones1970.add(new TZInfo("Pacific/Apia", "Midway Island, Samoa", false));
        timezones1970.add(new TZInfo("Pacific/Honolulu", "Hawaii", false));
        timezones1970.add(new TZInfo("America/Anchorage", "Alaska", false));
        timezones1970.add(new TZInfo("America/Los_Angeles", "Pacific Time (US & Canada)", false));
        timezones1970.add(new TZInfo("America/Tijuana", "Tijuana, Baja California", false));
        timezones1970.add(new TZInfo("America/Phoenix", "Arizona", false));
        timezones1970.add(new TZInfo("America/Mazatlan", "Chihuahua, La Paz, Mazatlan", false));
        timezones1970.add(new TZInfo("America/Denver", "Mountain Time (US & Canada)", false));
        timezones1970.add(new TZInfo("America/Regina", "Central America", false));
        timezones1970.add(new TZInfo("America/Chicago", "Central Time (US & Canada)", false));
        timezones1970.add(new TZInfo("America/Monterrey", "Guadalajara, Mexico City, Monterrey", false));
        timezones1970.add(new TZInfo("America/Bogota", "Bogota, Lima, Quito, Rio Branco", false));
        timezones1970.add(new TZInfo("America/New_York", "Eastern Time (US & Canada)", false));
        timezones1970.add(new TZInfo("America/Indianapolis", "Indiana (East)", false));
        timezones1970.add(new TZInfo("America/Caracas", "La Paz", false));
        timezones1970.add(new TZInfo("America/Halifax", "Atlantic Time (Canada)", false));
        timezones1970.add(new TZInfo("America/Manaus", "Manaus", false));
        timezones1970.add(new TZInfo("America/Santiago", "Santiago", false));
        timezones1970.add(new TZInfo("America/St_Johns", "Newfoundland", false));
        timezones1970.add(new TZInfo("America/Sao_Paulo", "Brasilia", false));
        timezones1970.add(new TZInfo("America/Buenos_Aires", "Buenos Aires", false));
        timezones1970.add(new TZInfo("America/Cayenne", "Georgetown", false));
        timezones1970.add(new TZInfo("America/Godthab", "Greenland", false));
        timezones1970.add(new TZInfo("America/Montevideo", "Montevideo", false));
        timezones1970.add(new TZInfo("Atlantic/South_Georgia", "Mid-Atlantic", false));
        timezones1970.add(new TZInfo("Atlantic/Cape_Verde", "Cape Verde Is.", false));
        timezones1970.add(new TZInfo("Atlantic/Azores", "Azores", false));
        timezones1970.add(new TZInfo("Africa/Casablanca", "Casablanca", false));
        timezones1970.add(new TZInfo("Atlantic/Reykjavik", "Monrovia, Reykjavik", false));
        timezones1970.add(new TZInfo("Europe/London", "Greenwich Mean Time : Dublin, Edinburgh, Lisbon, London", false));
        timezones1970.add(new TZInfo("Europe/Berlin", "Amsterdam, Berlin, Bern, Rome, Stockholm, Vienna", false));
        timezones1970.add(new TZInfo("Europe/Prague", "Belgrade, Bratislava, Budapest, Ljubljana, Prague", false));
        timezones1970.add(new TZInfo("Europe/Paris", "Brussels, Copenhagen, Madrid, Paris", false));
        timezones1970.add(new TZInfo("Europe/Belgrade", "Sarajevo, Skopje, Warsaw, Zagreb", false));
        timezones1970.add(new TZInfo("Africa/Luanda", "West Central Africa", false));
        timezones1970.add(new TZInfo("Africa/Windhoek", "Windhoek", false));
        timezones1970.add(new TZInfo("Asia/Amman", "Amman", false));
        timezones1970.add(new TZInfo("Europe/Athens", "Athens, Bucharest, Istanbul", false));
        timezones1970.add(new TZInfo("Asia/Beirut", "Beirut", false));
        timezones1970.add(new TZInfo("Africa/Cairo", "Cairo", false));
        timezones1970.add(new TZInfo("Africa/Harare", "Harare, Pretoria", false));
        timezones1970.add(new TZInfo("Europe/Helsinki", "Helsinki, Kyiv, Riga, Sofia, Tallinn, Vilnius", false));
        timezones1970.add(new TZInfo("Asia/Jerusalem", "Jerusalem", false));
        timezones1970.add(new TZInfo("Europe/Bucharest", "Minsk", false));
        timezones1970.add(new TZInfo("Asia/Baghdad", "Baghdad", false));
        timezones1970.add(new TZInfo("Asia/Riyadh", "Kuwait, Riyadh", false));
        timezones1970.add(new TZInfo("Europe/Moscow", "Moscow, St. Petersburg, Volgograd", false));
        timezones1970.add(new TZInfo("Africa/Nairobi", "Nairobi", false));
        timezones1970.add(new TZInfo("Asia/Tehran", "Tehran", false));
        timezones1970.add(new TZInfo("Asia/Muscat", "Abu Dhabi, Muscat", false));
        timezones1970.add(new TZInfo("Asia/Baku", "Baku", false));
        timezones1970.add(new TZInfo("Asia/Tbilisi", "Caucasus Standard Time", false));
        timezones1970.add(new TZInfo("Asia/Yerevan", "Yerevan", false));
        timezones1970.add(new TZInfo("Asia/Kabul", "Kabul", false));
        timezones1970.add(new TZInfo("Asia/Yekaterinburg", "Ekaterinburg", false));
        timezones1970.add(new TZInfo("Asia/Karachi", "Islamabad, Karachi", false));
        timezones1970.add(new TZInfo("Asia/Tashkent", "Tashkent", false));
        timezones1970.add(new TZInfo("Asia/Calcutta", "Chennai, Kolkata, Mumbai, New Delhi", false));
        timezones1970.add(new TZInfo("Asia/Colombo", "Sri Jayawardenepura", false));
        timezones1970.add(new TZInfo("Asia/Katmandu", "Kathmandu", false));
        timezones1970.add(new TZInfo("Asia/Novosibirsk", "Almaty, Novosibirsk", false));
        timezones1970.add(new TZInfo("Asia/Dhaka", "Astana, Dhaka", false));
        timezones1970.add(new TZInfo("Asia/Rangoon", "Yangon (Rangoon)", false));
        timezones1970.add(new TZInfo("Asia/Bangkok", "Bangkok, Hanoi, Jakarta", false));
        timezones1970.add(new TZInfo("Asia/Krasnoyarsk", "Krasnoyarsk", false));
        timezones1970.add(new TZInfo("Asia/Shanghai", "Beijing, Chongqing, Hong Kong, Urumqi", false));
        timezones1970.add(new TZInfo("Asia/Ulaanbaatar", "Irkutsk, Ulaan Bataar", false));
        timezones1970.add(new TZInfo("Asia/Singapore", "Kuala Lumpur, Singapore", false));
        timezones1970.add(new TZInfo("Australia/Perth", "Perth", false));
        timezones1970.add(new TZInfo("Asia/Taipei", "Taipei", false));
        timezones1970.add(new TZInfo("Asia/Tokyo", "Osaka, Sapporo, Tokyo", false));
        timezones1970.add(new TZInfo("Asia/Seoul", "Seoul", false));
        timezones1970.add(new TZInfo("Asia/Yakutsk", "Yakutsk", false));
        timezones1970.add(new TZInfo("Australia/Adelaide", "Adelaide", false));
        timezones1970.add(new TZInfo("Australia/Darwin", "Darwin", false));
        timezones1970.add(new TZInfo("Australia/Brisbane", "Brisbane", false));
        timezones1970.add(new TZInfo("Australia/Sydney", "Canberra, Melbourne, Sydney", false));
        timezones1970.add(new TZInfo("Pacific/Guam", "Guam, Port Moresby", false));
        timezones1970.add(new TZInfo("Australia/Hobart", "Hobart", false));
        timezones1970.add(new TZInfo("Asia/Vladivostok", "Vladivostok", false));
        timezones1970.add(new TZInfo("Pacific/Guadalcanal", "Magadan, Solomon Is., New Caledonia", false));
        timezones1970.add(new TZInfo("Pacific/Fiji", "Fiji, Kamchatka, Marshall Is.", false));
        timezones1970.add(new TZInfo("Pacific/Tongatapu", "Nuku'alofa", false));
        // Applies the same stable ascending sort as for timezonesNow, here to the epoch-based
        // offsets.
        Collections.sort(timezones1970, new Comparator<TZInfo>() {
			@Override
			public int compare(TZInfo tz1, TZInfo tz2) {
				return tz1.getOffset() - tz2.getOffset();
			}
		});

    }
	
	/**
	 * Shapes the JSON for the "now" variant: Gson writes the public fields as keys "timezones" (an
	 * array of objects with id, name and offset) and "local".
	 */
	private static class TimezonesResponseNow {
		public final List<TZInfo> timezones = timezonesNow;
		/**
		 * Read each time a response is constructed, so it follows later TimeZone.setDefault
		 * changes in the process, unlike the offsets fixed in the shared list.
		 */
		public final String local = TimeZone.getDefault().getID();
	}
	
	/**
	 * Has the same shape as TimezonesResponseNow but points at the epoch-based list. The list is
	 * chosen by the field initializer, so each variant needs its own class.
	 */
	private static class TimezonesResponse1970 {
		public final List<TZInfo> timezones = timezones1970;
		public final String local = TimeZone.getDefault().getID();
	}
	
	/**
	 * Returns JSON text such as {"timezones":[{"id":"...","name":"(GMT+hh:mm)
	 * ...","offset":minutes},...],"local":"<default zone ID>"}. A new Gson is built on every call
	 * and no state is changed, so concurrent callers only read the shared lists.
	 */
	public static String getTimezoneInfo (boolean timeIsNow) {
		if (timeIsNow) {
			return new Gson().toJson(new TimezonesResponseNow());
		}
		return new Gson().toJson(new TimezonesResponse1970());
	}


}

/**
 * Formats a millisecond count as MM:SS below one hour and as HH:MM:SS from then on, padding each
 * part to two digits. Hours are printed as a total, so 26 hours give "26:…" rather than wrapping.
 * The text pieces live in static fields shared by every call.
 */
public final class TimeFormat2 {
	private static String secondsText;
	private static String minutesText;
	private static String hoursText;

	private TimeFormat2() {
	}

	public static final String formatTime(long millis) {
		// For example, 125000 ms gives 5 seconds and 2 minutes, which prints as "02:05".
		int seconds = (int) ((millis / 1000) % 60);
		int minutes = (int) ((millis / 60000) % 60);
		int hours = (int) ((millis / 3600000) % 24);

		secondsText = new StringBuffer()
				.append(seconds < 10 ? "0" : "").append(seconds).toString();
		minutesText = new StringBuffer()
				.append(minutes < 10 ? "0" : "").append(minutes).toString();

		// The total elapsed hours are tested, so exactly 24 hours prints "24:00:00" with the
		// day folded in.
		if ((millis / 3600000) == 0) {
			return new String(new StringBuffer().append(minutesText).append(":")
					.append(secondsText).toString());
		} else {

			int days = (int) ((millis / 3600000) / 24);
			// Adding back the whole days turns hours into total hours: at 26 h, hours is 2 and
			// days is 1, which gives 26.
			hours += days * 24;

			hoursText = new StringBuffer()
					.append(hours < 10 ? "0" : "").append(hours).toString();
			return new String(new StringBuffer().append(hoursText).append(":")
					.append(minutesText).append(":").append(secondsText).toString());
		}
	}
}

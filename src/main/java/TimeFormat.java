/**
 * Formats milliseconds as MM:SS with zero padding, dropping any fraction of a second. 125000 gives
 * "02:05". Minutes are not capped, so 6000000 gives "100:00".
 */
public final class TimeFormat {
    public static final String formatDuration(final long millis) {
        final int minutes = (int)millis / 60000;
        final int seconds = (int)millis / 1000 - minutes * 60;
        String text = "";
        String minutesText;
        if (minutes < 10) {
            minutesText = text + "0" + minutes;
        }
        else {
            minutesText = text + minutes;
        }
        if (seconds < 10) {
            text = minutesText + ":0" + seconds;
        }
        else {
            text = minutesText + ":" + seconds;
        }
        return text;
    }
}

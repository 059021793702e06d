/*
 * Formats each log record as its raw message followed by CRLF, with no level, time or source.
 */
package cascading.solusi247.scheduler;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class ShortFormatter extends Formatter {
	@Override
	public String format(LogRecord rec) {
		String message = rec.getMessage() + "\r\n";
		return message;
	}
}

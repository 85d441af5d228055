/*
 * Returns the minute field of a file's creation time in the default time zone as two digits, or
 * null if the attributes can't be read.
 */
package shark;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Calendar;

public class java7_base {
	public static String GetMins(File file) {
		BasicFileAttributes attrs;
		try {
			Path path = Paths.get(file.getAbsolutePath());
			attrs = Files.getFileAttributeView(path,
			                                   BasicFileAttributeView.class)
					.readAttributes();
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(attrs.creationTime().toMillis());
			String ms = String.valueOf(cal.get(Calendar.MINUTE));
			while (ms.length()<2) ms="0"+ms;
			return ms;
		} catch (Exception e) {
			return null;
		}

	}
}

/*
 * Static checks that reduce a Date to its calendar day in the JVM's default time zone and compare
 * it with today's date there, so the time of day never matters. A null date throws
 * NullPointerException from toInstant.
 */
package kd.tdc.cadm.bussiness.domain.release;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

/** Day comparisons of a release date with today. */
public class ReleaseValidateHelper {
    private ReleaseValidateHelper() {
    }

    public static boolean releaseDateBeforeEqualCurrDate(Date releaseDate) {
        // For example, a release date of today at 23:59 counts as before-or-equal and not as
        // after.
        return !day(releaseDate).isAfter(LocalDate.now());
    }

    public static boolean releaseDateAfterCurrDate(Date releaseDate) {
        return day(releaseDate).isAfter(LocalDate.now());
    }

    /** The start of the date's day. */
    public static Date dateConvert(Date date) {
        return Date.from(day(date).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    private static LocalDate day(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}

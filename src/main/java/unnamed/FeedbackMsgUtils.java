/*
 * Formats feedback timestamps relative to the current time and sorts message lists oldest first by
 * createdAt. formatTime compares the calendar fields of the timestamp with those of now to pick a
 * pattern. sortByCreatedAt sorts the caller's list in place, using the comparator from
 * createdAtComparator.
 */
package unnamed;

import com.renvozo.wide.framework.db.entity.feedback.FeedbackMsg;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FeedbackMsgUtils {
    /**
     * 格式化时间戳
     *
     * @param milliseconds 毫秒
     */
    public static String formatTime(long milliseconds) {
        // Calendar.getInstance uses the default time zone and locale, so "same day" means the same
        // local day on the device.
        Calendar calendarCreatedAt = Calendar.getInstance();
        calendarCreatedAt.setTimeInMillis(milliseconds);
        int dateCreatedAt = calendarCreatedAt.get(Calendar.DATE);
        int monthCreatedAt = calendarCreatedAt.get(Calendar.MONTH) + 1;
        int yearCreatedAt = calendarCreatedAt.get(Calendar.YEAR);

        Calendar calendarNow = Calendar.getInstance();
        calendarNow.setTimeInMillis(System.currentTimeMillis());
        int dateNow = calendarNow.get(Calendar.DATE);
        int monthNow = calendarNow.get(Calendar.MONTH) + 1;
        int yearNow = calendarNow.get(Calendar.YEAR);

        SimpleDateFormat df;
        // The same day needs year, month and day all equal. A time earlier today prints as HH:mm,
        // such as 09:05, an earlier day this year prints as MM-dd, and anything older prints with
        // the full year.
        if (yearNow == yearCreatedAt && monthNow == monthCreatedAt && dateNow == dateCreatedAt) {
            // 同一日
            df = new SimpleDateFormat("HH:mm", Locale.getDefault());
        } else if (yearNow == yearCreatedAt) {
            // 同一年
            df = new SimpleDateFormat("MM-dd", Locale.getDefault());
        } else {
            df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        }
        return df.format(new Date(milliseconds));
    }

    /**
     * 按时间由早到晚排序。
     *
     * @param list 原始未排序列表。
     */
    public static void sortByCreatedAt(List<FeedbackMsg> list) {
        // A null or empty list is left untouched.
        if (list == null || list.isEmpty()) {
            return;
        }
        // Collections.sort is stable, so messages with equal createdAt keep their relative order.
        Collections.sort(list, createdAtComparator());
    }

    public static Comparator<FeedbackMsg> createdAtComparator() {
        return new Comparator<FeedbackMsg>() {
            @Override
            public int compare(FeedbackMsg f1, FeedbackMsg f2) {
                return compareByCreatedAt(f1, f2);
            }

            public int compareByCreatedAt(FeedbackMsg f1, FeedbackMsg f2) {

                // A null on either side compares as equal, so a null element does not throw.
                if (f1 == null || f2 == null) {
                    return 0;
                }

                // Mapping the long difference to -1, 0 or 1 avoids casting it to int, where a
                // large gap would be truncated and could flip sign.
                final long diff = f1.getCreatedAt() - f2.getCreatedAt();

                if (diff > 0) {
                    return 1;
                } else if (diff < 0) {
                    return -1;
                } else {
                    return 0;
                }
            }
        };
    }
}

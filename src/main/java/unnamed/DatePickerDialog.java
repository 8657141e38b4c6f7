/*
 * Shows a modal year/month/day picker built from three wheel views, each fed by a
 * NumericWheelAdapter, and reports the chosen date through OnDateSelectedListener. Wheel positions
 * are offsets: the year wheel starts at 1900, and the month and day wheels start at 1. When any
 * wheel stops scrolling, updateDate rewrites the title and rebuilds the day wheel to the real
 * length of the selected month. The static fields currentYear and yearOffset are shared by show,
 * updateDate and the confirm handler, so they hold whatever the latest show call set.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renvozo.library.account.widget.date.wheel.AccountSdkWheelView;

import java.util.Calendar;

public class DatePickerDialog {
    /**
     * Both fields are static and reset by every show call, which keeps the year range at 1900
     * through the current year.
     */
    private static int currentYear;
    private static int yearOffset = 100;

    /**
     * 时间选择器选择结果监听回调接口
     *
     */
    public interface OnDateSelectedListener {

        /**
         * 当用户选择了某个时间结果时，回调此方法
         */
        void onDateSelected(int year, int month, int day);
    }

    /**
     * @param listener 当用户选择完毕时，回调此接口
     */
    public static void show(Context context, int year, int month, int day,
                            final OnDateSelectedListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final Dialog dialog = new Dialog(context, R.style.accountsdk_dialog);
        View view = inflater.inflate(R.layout.accountsdk_dialog_select_date, null);

        final TextView title = (TextView) view.findViewById(R.id.tV_Select_Date_Title);
        currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // With current year Y the offset is Y − 1900, so index 0 maps to 1900 and index Y − 1900
        // maps to Y.
        yearOffset = currentYear - 1900;

        // year
        final AccountSdkWheelView wv_year = (AccountSdkWheelView) view.findViewById(R.id.year);
        // The range is inclusive, so the wheel has yearOffset + 1 items.
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(currentYear - yearOffset,
                currentYear);
        wv_year.setAdapter(numericWheelAdapter1);// 设置"年"的显示数据

        // month
        final AccountSdkWheelView wv_month = (AccountSdkWheelView) view.findViewById(R.id.month);
        // Shows 01 to 12; index 0 is 01.
        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(1, 12, "%02d");
        wv_month.setAdapter(numericWheelAdapter2);
        wv_month.setCyclic(true);// 可循环滚动

        final AccountSdkWheelView wv_day = (AccountSdkWheelView) view.findViewById(R.id.day);
        // day
        NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(1, 31, "%02d");
        // Starts with 31 days; updateDate shrinks it to the selected month's length.
        wv_day.setAdapter(numericWheelAdapter3);
        wv_day.setCyclic(true);// 可循环滚动

        final OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AccountSdkWheelView wheel) {

            }

            @Override
            public void onScrollingFinished(AccountSdkWheelView wheel) {
                updateDate(wv_year, wv_month, wv_day, title);
            }
        };

        // 设置初始选中的日期
        wv_year.setCurrentItem(yearOffset - (currentYear - year));
        // The index set just above works out to year − 1900 (for example, 1990 gives 90); the
        // listener is added only after that first position is set.
        wv_year.addScrollingListener(scrollListener);

        // month is used directly as the wheel index, where index 0 shows 01.
        wv_month.setCurrentItem(month);
        wv_month.addScrollingListener(scrollListener);

        // day is 1-based, so it is moved down by one to get the 0-based wheel index.
        wv_day.setCurrentItem(day - 1);
        wv_day.addScrollingListener(scrollListener);

        // Runs once before the dialog shows, so the title and the day wheel's length match the
        // first selection and not only the state after the first scroll.
        updateDate(wv_year, wv_month, wv_day, title);//初始化时间到dialog头部

        ((ImageButton) view.findViewById(R.id.imgBtn_year_top))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The arrow moves the year wheel back one item, with animation.
                        int current = wv_year.getCurrentItem();
                        wv_year.scrollToItem(current - 1, true);
                    }
                });
        ((ImageButton) view.findViewById(R.id.imgBtn_year_bottom))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int current = wv_year.getCurrentItem();
                        // Moves the year wheel forward one item, with animation.
                        wv_year.scrollToItem(current + 1, true);
                    }
                });
        ((ImageButton) view.findViewById(R.id.imgBtn_month_top))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int current = wv_month.getCurrentItem();
                        wv_month.scrollToItem(current - 1, true);
                    }
                });
        ((ImageButton) view.findViewById(R.id.imgBtn_month_bottom))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int current = wv_month.getCurrentItem();
                        wv_month.scrollToItem(current + 1, true);
                    }
                });
        ((ImageButton) view.findViewById(R.id.imgBtn_day_top))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int current = wv_day.getCurrentItem();
                        wv_day.scrollToItem(current - 1, true);
                    }
                });
        ((ImageButton) view.findViewById(R.id.imgBtn_day_bottom))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int current = wv_day.getCurrentItem();
                        wv_day.scrollToItem(current + 1, true);
                    }
                });

        dialog.getWindow().setGravity(Gravity.CENTER);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_Select_Date_Cancel);
        Button btn_sure = (Button) view.findViewById(R.id.btn_Select_Date_Submit);
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns indices back into values: year = 1900 + index through currentYear −
                // yearOffset, and month and day + 1 to make them 1-based.
                listener.onDateSelected(currentYear - yearOffset + wv_year.getCurrentItem(),
                        wv_month.getCurrentItem() + 1,
                        wv_day.getCurrentItem() + 1);
                dialog.dismiss();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The dialog is 82.9% of the screen width, and its height wraps the content.
        dialog.setContentView(view, new ViewGroup.LayoutParams((int) (DeviceUtils.getScreenWidth(context) * 0.829f),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 更新标题时间
     */
    private static void updateDate(AccountSdkWheelView wv_year, AccountSdkWheelView wv_month,
                                   AccountSdkWheelView wv_day, TextView title) {
        // The title format is yyyy-MM-dd; year index 90, month index 1 and day index 4 give
        // 1990-02-05.
        StringBuilder sb = new StringBuilder();
        sb.append((currentYear - yearOffset + wv_year.getCurrentItem())).append("-")
                .append(String.format("%02d", wv_month.getCurrentItem() + 1)).append("-")
                .append(String.format("%02d", (wv_day.getCurrentItem() + 1)));
        title.setText(sb);

        // 同步wheelday控件的日参数
        Calendar calendar = Calendar.getInstance();
        // 从月初计算，避免日期溢出到下个月
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, currentYear - yearOffset + wv_year.getCurrentItem());
        // 月份从0开始，与滚轮下标一致
        calendar.set(Calendar.MONTH, wv_month.getCurrentItem());
        // getActualMaximum gives 29 for February in a leap year, 28 otherwise, and 30 for April.
        int maxDaysOfCurrentMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The new adapter has no format, so after this point the day labels show 1..n without the
        // leading zero used at setup.
        wv_day.setAdapter(new NumericWheelAdapter(1, maxDaysOfCurrentMonth, null));
        // Clamps the old day to the new month's length; day 31 moving to April becomes 30, which
        // is index 29.
        int newCurrentDay = Math.min(maxDaysOfCurrentMonth, wv_day.getCurrentItem() + 1);
        wv_day.scrollToItem(newCurrentDay - 1, true);
    }

    /**
     * 格式化日期字符串
     *
     * @param dateSeparator 日期间分隔符
     */
    public static String formatDate(int year, int month, String dateSeparator) {
        // Pads a year or month below 10 with one zero; formatDate(1990, 3, "/") returns 1990/03.
        StringBuilder builder = new StringBuilder();
        String yearStr = "" + year;
        String monthStr = "" + month;
        if (year < 10) {
            yearStr = "0" + year;
        }
        if (month < 10) {
            monthStr = "0" + month;
        }
        builder.append(yearStr);
        builder.append(dateSeparator);
        builder.append(monthStr);
        return builder.toString();
    }


}

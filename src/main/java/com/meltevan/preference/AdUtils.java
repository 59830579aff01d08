/*
 * Decides whether a named ad may play now, using an AdConfig. adIsAllowPlay takes the first
 * enabled zone whose name matches and whose time frames include the current time and returns that
 * zone's max count, otherwise 0. Times are compared by hour and minute only.
 */
package com.meltevan.preference;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AdUtils {
    /**
     * 判断广告是否允许播放，不允许返回0，允许播放返回播放次数
     */
    public static int adIsAllowPlay(String adName, AdConfig adConfig) {
        // Stays 0 when the config is disabled or no zone matches; a matching zone whose max is 0
        // gives 0 too.
        int result = 0;
        if (adConfig.isEnable()) {
            List<AdConfig.ZonesBean> zones = adConfig.getZones();
            for (AdConfig.ZonesBean zonesBean : zones) {
                int max = zonesBean.getMax();
                boolean isAllow = false;
                if (adName.equals(zonesBean.getName()) && getAdIsInFrameTime(zonesBean)) {
                    isAllow = true;
                }
                if (isAllow) {
                    result = max;
                    // The first matching zone wins, even if a later zone has the same name.
                    break;
                }
            }
        }
        return result;
    }

    private static boolean getAdIsInFrameTime(AdConfig.ZonesBean zonesBean) {
        List<AdConfig.ZonesBean.TframeBean> frameBeans = zonesBean.getTframe();
        // One frame containing the current time is enough; a frame whose times can't be parsed is
        // skipped.
        for (AdConfig.ZonesBean.TframeBean frameBean : frameBeans) {
            String stime, etime;
            stime = frameBean.getStime();
            etime = frameBean.getEtime();
            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.CHINA);
            try {
                Date startDate = format.parse(stime);
                Date endDate = format.parse(etime);
                // The current time is formatted and parsed again so that all three dates share the
                // same base day and differ only in hour and minute.
                Date nowDate = format.parse(format.format(new Date()));
                if (belongCalendar(nowDate, startDate, endDate)) return true;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    private static boolean belongCalendar(Date nowDate, Date startDate,
                                          Date endDate) {
        Calendar now = Calendar.getInstance();
        now.setTime(nowDate);

        Calendar begin = Calendar.getInstance();
        begin.setTime(startDate);

        Calendar end = Calendar.getInstance();
        end.setTime(endDate);

        // Both bounds are exclusive: for a frame from 08:00 to 22:00, 08:00 and 22:00 give false,
        // while 08:01 gives true.
        return now.after(begin) && now.before(end);

    }
}

/*
 * Turns one section of a JSON string into a list of TimeBean schedule entries. The section named
 * by which must be an object whose keys are integer IDs. Each value holds StartTime and EndTime in
 * epoch seconds, a Valid flag and a comma-separated Week string. In the "Reservation" section each
 * entry also carries a Power value that is mapped to a label. Hours and minutes come from
 * DateUtils.getStartOrEndTime in the device's default zone, and a JSONException stops parsing and
 * returns only the entries finished before it.
 */
package com.bradavan.lamp.utils;

import com.bradavan.lamp.bean.TimeBean;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonGetTime {
    public static ArrayList<TimeBean> getTime(String allJson, String which) {
        // Only the exact, case-sensitive name "Reservation" reads Power; which must not be null.
        boolean hasPower = which.equals("Reservation");
        ArrayList<TimeBean> timeBeen = new ArrayList<>();
        try {
            JSONObject rev = new JSONObject(allJson);
            JSONObject reservation = rev.getJSONObject(which);

            // Keys come in the order JSONObject yields them, which need not match the source text.
            Iterator<String> keys = reservation.keys();
            while (keys.hasNext()) {
                TimeBean timeModel = new TimeBean();

                String key = keys.next();
                JSONObject timerJson = reservation.getJSONObject(key);

                long startTime = timerJson.getLong("StartTime");
                timeModel.startTime = startTime;
                // Seconds are multiplied by 1000 for Date: StartTime 3600 is 01:00 UTC, so in a
                // UTC+8 default zone startH is 9 and startM is 0.
                int startH = DateUtils.getStartOrEndTime(startTime * 1000, "HH");
                int startM = DateUtils.getStartOrEndTime(startTime * 1000, "mm");

                long endTime = timerJson.getLong("EndTime");
                timeModel.endTime = endTime;
                int endH = DateUtils.getStartOrEndTime(endTime * 1000, "HH");
                int endM = DateUtils.getStartOrEndTime(endTime * 1000, "mm");

                int valid = timerJson.getInt("Valid");
                String week = timerJson.getString("Week");
                // "1,3,5" gives three entries, and an empty string gives one empty entry.
                String[] weekGroup = week.split(",");
                ArrayList<String> weekList = new ArrayList<>();
                for (String aWeekGroup : weekGroup) {
                    weekList.add(aWeekGroup);
                }
                // Any nonzero Valid counts as enabled.
                boolean is = valid != 0;

                // Integer.parseInt on the key throws NumberFormatException for a non-numeric key,
                // and that is not a JSONException, so it escapes this method.
                timeModel.setStartH(startH)
                        .setStartM(startM)
                        .setEndH(endH)
                        .setEndM(endM)
                        .setIs(is)
                        .setWeek(weekList)
                        .setID(Integer.parseInt(key))
                ;

                if (hasPower) {
                    // getString throws JSONException when Power is missing, which ends the loop
                    // and drops this entry along with all later ones.
                    String power = timerJson.getString("Power");
                    if (power != null) {
                        //    Standby ; Charge at 200w ; Charge at 300w ; Charge at 400w ; Charge at 500w
                        //Discharge at 200w ; Discharge at 300w ; Discharge at 400w; Discharge at 500w
                        switch (power) {
                            case "0":
                                power = "Standby";
                                break;
                            case "200":
                                power = "Charge at 200w";
                                break;
                            case "300":
                                power = "Charge at 300w";
                                break;
                            case "400":
                                power = "Charge at 400w";
                                break;
                            case "500":
                                power = "Charge at 500w";
                                break;
                            case "-200":
                                power = "Discharge at 200w";
                                break;
                            case "-300":
                                power = "Discharge at 300w";
                                break;
                            case "-400":
                                power = "Discharge at 400w";
                                break;
                            case "-500":
                                power = "Discharge at 500w";
                                break;
                        }

                        // A value no case matches, such as "100", is stored as the raw string.
                        timeModel.setPower(power);
                    }
                }
                timeBeen.add(timeModel);
            }
        } catch (JSONException e) {
        }

        // A missing section gives an empty list.
        return timeBeen;
    }

}

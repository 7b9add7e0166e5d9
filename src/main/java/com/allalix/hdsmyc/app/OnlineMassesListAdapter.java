/*
 * Backs the list view of online Masses. It keeps the full list it was given and a separate
 * filtered list that getCount, getItem and getView read; filter rebuilds the filtered list from
 * the full one by case-insensitive substring match, re-sorts it with OnlineMassTimeComparator and
 * notifies the view. getView fills recycled rows through a ViewHolder and compares today's mass
 * instant with the current time. From that it shows one of three things: a countdown with the live
 * URL, a started note with the live URL, or a finished note with the recorded URL or no link at
 * all. remaningTime builds the countdown text.
 */
package com.allalix.hdsmyc.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.threeten.bp.Instant;
import org.threeten.bp.temporal.ChronoUnit;

public class OnlineMassesListAdapter extends BaseAdapter {
    LayoutInflater inflater;
    /**
     * The only list the view reads; filter clears and refills it.
     */
    private List<OnlineMass> filteredListOfOnlineMasses;
    /**
     * Held as passed in and only read, so filtering never loses items.
     */
    private List<OnlineMass> arraylistAllOnlineMasses;
    Context mContext;

    private static class ViewHolder {
        TextView longChurchName;
        TextView city_state_and_country;
        TextView details;
        TextView url;
    }

    public OnlineMassesListAdapter (Context context, List<OnlineMass> itemList) {
        super();
        mContext = context;
        this.inflater = LayoutInflater.from(mContext);
        this.arraylistAllOnlineMasses = itemList;
        // make copy of all items
        this.filteredListOfOnlineMasses = new ArrayList<>();
        this.filteredListOfOnlineMasses.addAll(arraylistAllOnlineMasses);
    }

    @Override
    public int getCount() {
        return filteredListOfOnlineMasses.size();
    }

    @Override
    public OnlineMass getItem(int position) {
        return filteredListOfOnlineMasses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id refers to a different mass after filter reorders or
        // shrinks the list.
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        OnlineMass listItem = getItem(i);

        // Inflate and look up child views only for a new row; recycled rows get their holder back
        // from the tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.online_masses_list_item_layout, viewGroup, false);

            viewHolder.longChurchName = view.findViewById(R.id.list_desc_long);
            viewHolder.city_state_and_country = view.findViewById(R.id.list_city_state_country);
            viewHolder.details = view.findViewById(R.id.list_details);
            viewHolder.url = view.findViewById(R.id.list_url);


            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.longChurchName.setText("\u2004"+listItem.getTransmittingFromChurchName());
        viewHolder.city_state_and_country.setText(listItem.getCityAndState()+" - "+listItem.getCountry());

        String timeinfo, massUrl;
        boolean liveMassAlreadyFinished = false;
        Instant todaysMassInstant = listItem.getTodaysMassInstant();

        if (todaysMassInstant.isAfter(Instant.now())) {
            String timeUntilStart = remaningTime(Instant.now(), todaysMassInstant);
            timeinfo = String.format(mContext.getResources().getString(R.string.liveMassStartingInHHmmAt), timeUntilStart );
            massUrl = listItem.getLiveMassURL();
        } else {  //The starting time has already passed
            //Check if the Mass is still being transmitted
            if ((int) ChronoUnit.MINUTES.between(todaysMassInstant, Instant.now()) < listItem.getDuration()) {
                timeinfo = mContext.getResources().getString(R.string.liveMassAlreadyStartedAt);
                massUrl = listItem.getLiveMassURL();
            } else {
                //The emission already finished
                if (listItem.getRecordedMassURL()!=null && listItem.getRecordedMassURL().length()>0) {
                    timeinfo = mContext.getResources().getString(R.string.liveMassAlreadyFinishedRecordingAvailable);
                    massUrl = listItem.getRecordedMassURL();
                } else {
                    timeinfo = mContext.getResources().getString(R.string.liveMassAlreadyFinishedRecordingNotAvailable);
                    massUrl = "";

                }
                // Set only in the finished branch; it picks the grey link colour below.
                liveMassAlreadyFinished=true;
            }

        }

        String details = mContext.getResources().getString(R.string.languageTitle)+" "+listItem.getLanguage();

        String daysOfWeek = listItem.getDaysOfWeek();
        String days;

        // The days string itself is used as a string resource name, e.g. "MWF" needs R.string.MWF,
        // so every days value in the data needs a matching resource.
        int resID = mContext.getResources().getIdentifier( daysOfWeek, "string", mContext.getPackageName());

        days = (String) mContext.getResources().getText(resID);

        // A resource with empty text leaves out the days line.
        if (days.length()>0) {
            details += "\n"+mContext.getResources().getString(R.string.daysOfTheWeekTitle)+" "+days;
        }

        details += "\n"+mContext.getResources().getString(R.string.startsTitle)+" "+listItem.getLocalTimeInThisDeviceLocale()+" "+mContext.getResources().getString(R.string.in)+" "+
                listItem.getCityAndState()+", "+listItem.getHereTimeInThisDeviceLocale()+" "+mContext.getResources().getString(R.string.here);

        details += "\n"+timeinfo;
        viewHolder.details.setText(details);

        viewHolder.url.setText(massUrl);

        if (massUrl.length()>0) {
            viewHolder.url.setText(massUrl);
            int linkColorID = R.color.orange2;
            // Live and upcoming links are orange; recorded links after the broadcast are dark
            // grey.
            if (liveMassAlreadyFinished) {
                linkColorID = R.color.dark_gray;
            }
            viewHolder.url.setLinkTextColor(mContext.getResources().getColorStateList(linkColorID));
        } else {
            viewHolder.url.setText("");
        }

        return view;
    }

    // Filter by church name, city, country or language
    public void filter(String charText) {
        // Lowercased with the default locale, the same way the compared fields are.
        charText = charText.toLowerCase(Locale.getDefault());
        filteredListOfOnlineMasses.clear();
        // An empty query restores the full list.
        if (charText.length() == 0) {
            filteredListOfOnlineMasses.addAll(arraylistAllOnlineMasses);
        } else {
            for (OnlineMass oneOnlineMass : arraylistAllOnlineMasses) {
                // A null field is skipped instead of compared, so a mass can still match on its
                // other fields.
                if ((oneOnlineMass.getTransmittingFromChurchName()!=null && oneOnlineMass.getTransmittingFromChurchName().toLowerCase(Locale.getDefault()).contains(charText)) ||
                    (oneOnlineMass.getCityAndState()!=null && oneOnlineMass.getCityAndState().toLowerCase(Locale.getDefault()).contains(charText)) ||
                    (oneOnlineMass.getCountry()!=null && oneOnlineMass.getCountry().toLowerCase(Locale.getDefault()).contains(charText)) ||
                    (oneOnlineMass.getLanguage()!=null && oneOnlineMass.getLanguage().toLowerCase(Locale.getDefault()).contains(charText))) {
                    filteredListOfOnlineMasses.add(oneOnlineMass);
                }
            }
        }

        // Sort list by comparator
        Collections.sort(filteredListOfOnlineMasses, new OnlineMassTimeComparator());
        // Sorts after every rebuild so the order matches the activity's initial sort, then tells
        // the list view to redraw.
        notifyDataSetChanged();
    }

    /**
     * Each unit is the truncated total between A and B, then reduced: 1 day 2 h 5 min 30 s apart
     * gives days 1, hours 26 % 24 = 2, minutes 1565 % 60 = 5, giving "1 day 2 hours 5 mins" in the
     * resource words. Units that are zero are left out, and a gap under one minute yields an empty
     * string.
     */
    private String remaningTime(Instant timestampATime, Instant timestampBTime) {

        String durationTime = "";
        long seconds = ChronoUnit.SECONDS.between(timestampATime, timestampBTime);
        int minutes = (int) ChronoUnit.MINUTES.between(timestampATime, timestampBTime);
        int hours = (int) ChronoUnit.HOURS.between(timestampATime, timestampBTime);
        int days = (int) ChronoUnit.DAYS.between(timestampATime, timestampBTime);

        minutes = minutes % 60;
        hours = hours % 24;

        if (days > 0) {
            if (days> 1) {
                durationTime = String.format(Locale.US, "%1$d %2$s", days, mContext.getResources().getString(R.string.days));
            } else {
                durationTime = String.format(Locale.US, "%1$d %2$s", days,  mContext.getResources().getString(R.string.day));
            }
        }
        if (hours > 0) {
            if (hours>1) {
                durationTime = String.format(Locale.US, "%1$s %2$d %3$s", durationTime, hours, mContext.getResources().getString(R.string.hours));
            } else {
                durationTime = String.format(Locale.US, "%1$s %2$d %3$s", durationTime, hours, mContext.getResources().getString(R.string.hour));
            }
        }
        if (minutes > 0) {
            if (minutes>1) {
                durationTime = String.format(Locale.US, "%1$s %2$d %3$s", durationTime, minutes, mContext.getResources().getString(R.string.mins));
            } else {
                durationTime = String.format(Locale.US, "%1$s %2$d %3$s", durationTime, minutes, mContext.getResources().getString(R.string.min));
            }
        }

        // Removes the leading space that the "%1$s %2$d" pattern adds when the earlier parts are
        // empty.
        return durationTime.trim();
    }


}

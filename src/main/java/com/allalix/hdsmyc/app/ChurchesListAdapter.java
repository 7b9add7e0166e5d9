/*
 * Backs a list of churches with two lists: the caller's full list and a separate filtered copy
 * that every adapter method reads, so positions always index the filtered copy. filter() rebuilds
 * that copy from the full list by case-insensitive substring matching over several text fields,
 * sorts it with ChurchDistanceComparator and tells the view to redraw. getView fills each row
 * through a cached ViewHolder, showing placeholder text for a missing address or schedule and the
 * distance in km or miles. Tapping a row opens ChurchDetailsActivity with that church's ID.
 */
package com.allalix.hdsmyc.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Esta clase implementa lo que será una lista de iglesias y tiene todo el código necesario para filtrar la lista
 * de todas las iglesias en RAM y crear una lista filtrada con aquellas que concuerdan con un dado texto recibido.
 * Implementa también los View.OnClickListeners para actuar en base al apretado de los distintos botones
 */
public class ChurchesListAdapter extends BaseAdapter {
    // Declare Variables
    Context mContext;
    LayoutInflater inflater;
    /**
     * Holds what the list shows; getCount, getItem and the row click all read from it, so a
     * position is only meaningful against its current contents.
     */
    private List<Church> filteredListOfChurches;
    /**
     * Refers to the caller's list itself, not a copy, and is only read here, as the source that
     * filter() searches.
     */
    private List<Church> arraylistAllChurches;

    public ChurchesListAdapter(Context c, List<Church> listOfChurches) {
        mContext = c;
        inflater = LayoutInflater.from(mContext);
        arraylistAllChurches = listOfChurches;
        filteredListOfChurches = new ArrayList<Church>();
        // Starts as every church in the caller's order; it is not sorted until filter() is first
        // called.
        filteredListOfChurches.addAll(arraylistAllChurches);
    }

    public int getCount() {
        return filteredListOfChurches.size();
    }

    @Override
    public Church getItem(int position) {
        return filteredListOfChurches.get(position);
    }

    public long getItemId(int position) {
        // The id is only the row position, so after filtering the same id can belong to a
        // different church.
        return position;
    }

    /*
     * Usado por el ListView para cargarle el Tag de listview_item y sus valores correctos
     * */
    @Override
    public View getView(final int position, View contentView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        Church igl = getItem(position);

        // A null view means no recycled row is available, so a row is inflated and its TextViews
        // are looked up once.
        if (contentView == null) {
            viewHolder = new ViewHolder();

            contentView = inflater.inflate(R.layout.churches_list_item_layout, viewGroup, false);
            viewHolder.longChurchName = contentView.findViewById(R.id.list_desc_long);
            viewHolder.address = contentView.findViewById(R.id.list_address);
            viewHolder.distance = contentView.findViewById(R.id.list_distance);
            viewHolder.regularMassTimes = contentView.findViewById(R.id.list_horariosDA);

            // Storing the holder in the tag lets recycled rows skip the findViewById calls through
            // the else branch.
            contentView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) contentView.getTag();
        }

        // An address that is null or only whitespace is replaced by the "address not available"
        // text; the city is appended either way.
        String dir = igl.getAddress(), dir2;

        //Checkear si la dirección recibida está ausente
        if (dir == null || dir.trim().length() == 0)
            dir2 = mContext.getResources().getString(R.string.address_not_available);
        else
            dir2 = igl.getAddress();

        String hor = igl.getRegularMassTimes(), hor2;
        if (hor == null || hor.trim().length() == 0) {
            hor2 = mContext.getResources().getString(R.string.schedule_not_available);
        } else {
            // A schedule is shown under its title, e.g. the title, then ":", a line break, then
            // the stored times.
            hor2 = mContext.getResources().getString(R.string.regular_mass_times_title) + ":\n" + igl.getRegularMassTimes();
        }

        viewHolder.longChurchName.setText("\u2004" + igl.getLongDesc());
        viewHolder.address.setText(dir2 + " - " + igl.getCity());
        // getDistance is treated as kilometres; any unit other than "km" shows miles, e.g. 10.0
        // becomes "6.2 mi". Locale.US keeps a dot as the decimal separator.
        if (Application.userPreferredDistanceUnit.equals("km"))
            viewHolder.distance.setText(String.format(Locale.US, "%.1f km", igl.getDistance()));
        else
            viewHolder.distance.setText(String.format(Locale.US, "%.1f mi", igl.getDistance() / 1.60934));
        viewHolder.regularMassTimes.setText(hor2);

        // Al tocar la fila, abrir los detalles de la iglesia en esa posición
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ChurchDetailsActivity.class);
                Bundle b = new Bundle();
                // "IGLESIA_ID" is the same key ErrorReportActivity reads its church ID from.
                b.putString("IGLESIA_ID", filteredListOfChurches.get(position).getID());
                intent.putExtras(b);

                mContext.startActivity(intent);
            }
        });

        return contentView;
    }

    /**
     * charText must not be null. Both it and every field are lowercased with the default locale,
     * so "SAN" finds a city stored as "San Juan". An empty string brings back the whole list.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        filteredListOfChurches.clear();
        if (charText.length() == 0)
            filteredListOfChurches.addAll(arraylistAllChurches);
        else {
            for (Church cp : arraylistAllChurches) {
                // Null fields are skipped rather than matched, and the short-circuit OR adds a
                // church only once, even when several fields contain the text.
                if (((cp.getLongDesc() != null) && (cp.getLongDesc().toLowerCase(Locale.getDefault()).contains(charText)))
                        || ((cp.getAddress()) != null && (cp.getAddress().toLowerCase(Locale.getDefault()).contains(charText)))
                        || ((cp.getCity() != null) && (cp.getCity().toLowerCase(Locale.getDefault()).contains(charText)))
                        || ((cp.getRegularMassTimes() != null) && (cp.getRegularMassTimes().toLowerCase(Locale.getDefault()).contains(charText)))
                        || ((cp.getSummerMassTimes() != null) && (cp.getSummerMassTimes().toLowerCase(Locale.getDefault()).contains(charText)))
                        || ((cp.getAdditionalInfo() != null) && (cp.getAdditionalInfo().toLowerCase(Locale.getDefault()).contains(charText)))) {
                    filteredListOfChurches.add(cp);
                }
            }
        }
        // Sorting runs after both branches, so even the unfiltered list ends up ordered by
        // distance.
        Collections.sort(filteredListOfChurches, new ChurchDistanceComparator());

        // Makes the list view call getCount and getView again against the rebuilt list.
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        TextView address;
        TextView distance;
        TextView longChurchName;
        TextView regularMassTimes;
    }
}

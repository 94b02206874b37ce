package com.welverix.chogadiahisab;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

/**
 * Binds each Chogadia to a compact two-line row and highlights the one active at the moment the
 * adapter was built.
 */
class ChogadiaAdapter
        extends RecyclerView.Adapter<ChogadiaAdapter.ChogadiaViewHolder> {

    private final List<Chogadia> items;

    /**
     * Captured once in the constructor, so the highlight reflects construction time; rebinding
     * later does not move it.
     */
    private Calendar now;

    private Context context;

    ChogadiaAdapter(Context context, List<Chogadia> items) {
        // Kept by reference: changes to the caller's list show up only after the adapter is
        // notified.
        this.items = items;
        this.context = context;
        now = Calendar.getInstance();
    }

    @Override
    public ChogadiaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //A ViewHolder holds the UI elements for
        // a list item i.e. list_item
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_compact, parent, false);
        return new ChogadiaViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ChogadiaViewHolder holder, int position) {
        Chogadia item = items.get(position);
        // Preferences are read and written through the application context.
        SharedPreferences sharedPreferences = PreferenceManager.
                getDefaultSharedPreferences(context.getApplicationContext());

        String name = item.getName();

        //User Interface Customization
        if(!item.isDay()){
            holder.firstLine.setTextColor(Color.WHITE);
        }else{
            holder.firstLine.setTextColor(Color.BLACK);
        }

        if(name.equalsIgnoreCase("otarid")){
            if(item.isDay()){
                holder.secondLine.setTextColor(Color.DKGRAY);
            }else{
                holder.secondLine.setTextColor(Color.LTGRAY);
            }

        }

        if(name.equalsIgnoreCase("qamar")){
            holder.secondLine.setTextColor(Color.parseColor("#3775f9"));
        }
        if(name.equalsIgnoreCase("shams")){
            holder.secondLine.setTextColor(Color.parseColor("#3775f9"));
        }
        if(name.equalsIgnoreCase("zohra")){
            holder.secondLine.setTextColor(Color.parseColor("#0dd238"));
        }
        if(name.equalsIgnoreCase("mushtari")){
            holder.secondLine.setTextColor(Color.parseColor("#0dd238"));
        }
        if(name.equalsIgnoreCase("mirrikh")){
            holder.secondLine.setTextColor(Color.RED);
        }
        if(name.equalsIgnoreCase("zohal")){
            holder.secondLine.setTextColor(Color.RED);
        }

        /*
         * Get user preference for (12-hour | 24-hour) time format.
         * By default it is set to 12-hour
         */
        boolean timeFormat = sharedPreferences
                .getBoolean("TIME_FORMAT", true);

        //Display the duration for a chogadia, converted to HH:mm format.
        StringBuilder duration = new StringBuilder();
        duration.append(String.format("%s - %s",
                TimeUtils.formatTime(item.getStartTime(), timeFormat),
                TimeUtils.formatTime(item.getEndTime(), timeFormat)));
        // Set before the highlight step, because a highlighted row overrides the first line's
        // colour.
        holder.firstLine.setText(duration);

        //Highlight the chogadia that is active right now.
        Calendar chogadiaBegin = TimeUtils.toCalendar(item.getStartTime());
        Calendar chogadiaEnd = TimeUtils.toCalendar(item.getEndTime());
        Log.d("ContentAdapter",
                "onBindViewHolder: " + duration);
        //End time might seem to be before the start time in case of
        //night chogadias as they end on the next day.
        //i.e., 20:30 to 05:30.
        if (chogadiaEnd.before(chogadiaBegin)){
            //After midnight move the start one day earlier, before it the end one day later.
            if (now.before(chogadiaEnd)) {
                chogadiaBegin.add(Calendar.DAY_OF_YEAR, -1);
            } else {
                chogadiaEnd.add(Calendar.DAY_OF_YEAR, 1);
            }
        }
        // Strict comparisons: at the exact start or end minute no row is current.
        boolean isCurrentChogadia = (now.after(chogadiaBegin) && now.before(chogadiaEnd));
        // Must stay after the day/night text colour above, or that colour would replace the black
        // used on the highlight.
        holder.setHighlighted(isCurrentChogadia);

        //Finally, display the primordial master of the hour.
        String chogadiaString = name.toUpperCase();
        // getIdentifier returns 0 when no such resource exists, and getString then throws.
        int chogadiaNameResId = resolveStringResId(context, chogadiaString);
        holder.secondLine.setText(context.getString(chogadiaNameResId));

        /*
         * Store the master-hour's name and duration in SharedPreferences.
         */
        if(isCurrentChogadia){
            // Runs on every bind of the current row, so scrolling rewrites the same values;
            // apply() writes asynchronously.
            sharedPreferences.edit()
                    .putString("KEY_CURRENT_CHOGADIA_NAME", chogadiaString)
                    .putString("KEY_CURRENT_CHOGADIA_DURATION", duration.toString())
                    .apply();

        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /* A ViewHolder holds the views that should be able to
    modify on the fly. This way, we don't need to repeatedly
    call findViewById().
    */
    class ChogadiaViewHolder extends RecyclerView.ViewHolder {
        TextView firstLine;
        TextView secondLine;
        private RelativeLayout rootView;

        ChogadiaViewHolder(View v) {
            super(v);
            //Initialize the TextViews.
            firstLine = v.findViewById(R.id.firstLine);
            secondLine = v.findViewById(R.id.secondLine);
            rootView = v.findViewById(R.id.root_view);
        }

        /**
         * Clearing only resets the background; the first line's colour comes from
         * onBindViewHolder, which must run first.
         */
        void setHighlighted(boolean highlighted) {
            if(highlighted){
                rootView.setBackgroundColor(Color.
                        parseColor("#f9f0a2"));
                //Since the background is yellow, the text color should be black.
                firstLine.setTextColor(Color.BLACK);
            }else{
                rootView.setBackgroundColor(Color.TRANSPARENT);
            }
        }

    }

    private static int resolveStringResId(final Context context, String res) {
        return context
                .getResources()
                .getIdentifier(res, "string", context.getPackageName());
    }
}

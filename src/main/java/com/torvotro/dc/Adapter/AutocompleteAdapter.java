/*
 * Supplies the dropdown rows for a text field that suggests names while the user types a word
 * starting with "@". Rows are read from fullList, the list given to the constructor, while
 * filtering searches tempItems, a copy taken once at construction. The filter's performFiltering
 * builds the matches and publishResults then swaps them into the adapter with clear and add.
 * Matches are produced only while the UserTagging singleton's showTagging returns true.
 */
package com.torvotro.dc.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.torvotro.dc.chat.UserTagging;

import java.util.ArrayList;
import java.util.List;

public class AutocompleteAdapter extends ArrayAdapter<String> implements Filterable {

    /**
     * Snapshot of the constructor's list; filtering always searches this copy, so later changes
     * made through clear and add do not shrink the pool of names.
     */
    List<String> tempItems;
    List<String> items;
    /**
     * Holds the latest matches; reassigned to a new list on each non-null constraint.
     */
    List<String> suggestions;
    private static final String TAG = AutocompleteAdapter.class.getSimpleName();
    private ArrayList<String> fullList;
    /**
     * Set by setHint to the first word when it starts with "@", otherwise to the empty string.
     */
    String hint = "";

    LayoutInflater inflater;

    /**
     * Counts the list passed to the constructor rather than the adapter's own bookkeeping, so rows
     * shown match fullList.
     */
    @Override
    public int getCount() {
        return fullList.size();
    }

    @Nullable
    @Override
    public String getItem(int position) {
        return fullList.get(position);
    }

    public AutocompleteAdapter(@NonNull Context context, int resource, int textViewResourceId, List<String> objects) {
        super(context, resource, textViewResourceId, objects);
        // The cast means callers must pass an ArrayList; any other List type throws
        // ClassCastException here.
        this.fullList = (ArrayList<String>) objects;
        inflater = LayoutInflater.from(context);
        this.items = items;
        tempItems = new ArrayList<>(objects);
        suggestions = new ArrayList<>();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        Log.d("item", "" + getItem(position));

        // Reuses a recycled row when given one; a new row is inflated from the platform's one-line
        // list layout with no parent.
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, null);
        }


        TextView textView = (TextView) convertView
                .findViewById(android.R.id.text1);
        textView.setText(getItem(position));


        // The return value is ignored here.
        UserTagging.getInstance().showTagging();

        return convertView;
    }

    public void setHint(String text) {
        // Only the first space-separated word counts.
        String[] str = text.split(" ");
        if (str[0].startsWith("@")) {
            hint = str[0];
        } else {
            hint = "";
        }
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    Filter nameFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {

            // The string the text field receives when a suggestion is picked is the item's own
            // toString.
            return resultValue.toString();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Each filtering pass collects its matches into a new list, so a pass running on the
            // filter's thread leaves alone the list an earlier pass is still publishing.
            if (constraint != null) {

                suggestions = new ArrayList<>();
                if (UserTagging.getInstance().showTagging()) {

                    if (constraint.length() >= 1) {
                        // The text after "@" is the search term; a constraint of just "@" keeps
                        // "@" itself as the term.
                        if ((constraint.toString().substring(0, 1).equalsIgnoreCase("@"))) {
                            String constraintString = constraint.toString();

                            if (constraint.length() != 1) {
                                constraintString = constraint.toString().substring(1);

                            }

                            for (String people : tempItems) {

                                // Case-insensitive substring match: "@an" searches for "an" and
                                // accepts both "Anna" and "Dan".
                                if (people.toLowerCase().contains(constraintString.toLowerCase())) {
                                    suggestions.add(people);
                                }
                            }

                            FilterResults filterResults = new FilterResults();
                            filterResults.values = suggestions;
                            filterResults.count = suggestions.size();

                            return filterResults;
                        } else {
                            // Every non-matching case returns an empty result with count zero,
                            // which publishResults treats as nothing to show.
                            return new FilterResults();
                        }
                    } else {
                        return new FilterResults();
                    }

                } else {
                    return new FilterResults();
                }

            } else {
                return new FilterResults();
            }

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<String> filterList = (ArrayList<String>) results.values;
            // Only a non-empty result replaces the rows; with no matches the previously shown
            // suggestions stay in place.
            if (results != null && results.count > 0) {
                clear();
                for (String people : filterList) {
                    add(people);
                    // The adapter is notified after each added name, not once after the loop.
                    notifyDataSetChanged();
                }
            }
        }
    };
}

/*
 * Binds a list of SearchResult entries to cards showing name with distance, sector, address and
 * phone, and turns each card's three buttons into actions. Binding stores the adapter position as
 * the tag of each button; the ViewHolder's shared click handler reads that tag back to find the
 * result, handing phone numbers and positions to the two listener interfaces supplied by the
 * hosting activity. The favorite button instead saves the result into the default
 * SharedPreferences as a JSON array of strings under the FAVORITE_LIST key, capped at ten entries,
 * reading the current array first and rewriting it whole.
 */
package com.telvevex.gyeonggilocalcurrency.Adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telvevex.gyeonggilocalcurrency.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

    /**
     * Kept as the same list instance passed in; button tags are positions into it, so the click
     * handlers look up whatever sits at that index at click time.
     */
    private List<SearchResult> results;
    private Activity activity;
    private LocationClickListener locationClickListener;
    private RecyclerViewPhoneCallClickListener phoneCallClickListener;

    public interface LocationClickListener {
        /**
         * Receives the adapter position of the result whose location button was tapped.
         */
        void onLocationClick(int i);
    }

    public interface RecyclerViewPhoneCallClickListener {
        /**
         * Receives only a non-empty number taken from the result itself.
         */
        void onRecyclerViewPhoneCallClick(String phoneNumber);
    }

    public RecyclerViewAdapter(Activity activity, List<SearchResult> results, LocationClickListener locationClickListener,
                               RecyclerViewPhoneCallClickListener recyclerViewPhoneCallClickListener) {
        this.activity = activity;
        this.results = results;
        this.locationClickListener = locationClickListener;
        this.phoneCallClickListener = recyclerViewPhoneCallClickListener;
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every card uses the same layout; viewType is ignored.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.searchresult_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        try{
            SearchResult mresults = results.get(position);

            String calculateDistane;
            // The distance suffix is computed first so it can be appended to the place name; it is
            // empty when the distance is zero or negative.
            int distance = mresults.getiDistance();
            calculateDistane = setDistanceConvert(distance);

            // Each text field falls back to the none-information string when its value is null or
            // empty; only the name gets the distance suffix.
            if(mresults.getStrPlaceName() != null) {
                if(mresults.getStrPlaceName().length() > 0) {
                    holder.name.setText(mresults.getStrPlaceName() + calculateDistane);
                } else {
                    holder.name.setText(R.string.layout_search_result_none_information);
                }
            } else {
                holder.name.setText(R.string.layout_search_result_none_information);
            }
            if(mresults.getStrSectors() != null) {
                if(mresults.getStrSectors().length() > 0) {
                    holder.sector.setText(mresults.getStrSectors());
                } else {
                    holder.sector.setText(R.string.layout_search_result_none_information);
                }
            } else {
                holder.sector.setText(R.string.layout_search_result_none_information);
            }
            if(mresults.getStrAddress() != null) {
                if(mresults.getStrAddress().length() > 0) {
                    holder.address.setText(mresults.getStrAddress());
                } else {
                    holder.address.setText(R.string.layout_search_result_none_information);
                }
            } else {
                holder.address.setText(R.string.layout_search_result_none_information);
            }
            if(mresults.getStrPhoneNumber() != null) {
                if(mresults.getStrPhoneNumber().length() > 0) {
                    holder.phone.setText(mresults.getStrPhoneNumber());
                } else {
                    holder.phone.setText(R.string.layout_search_result_none_information);
                }
            } else {
                holder.phone.setText(R.string.layout_search_result_none_information);
            }
            // Tags are refreshed on each bind because holders are recycled; the click handlers use
            // them as indexes into results.
            holder.btnFavorite.setTag(position);
            holder.btnLocation.setTag(position);
            holder.btnPhoneCall.setTag(position);
        }catch (Exception ignored){}
    }

    /**
     * Formats meters as a bracketed suffix: below 1000 as whole meters, e.g. 850 gives "( 850 m
     * )"; from 1000 up as kilometers with one decimal taken by truncation from the hundreds digit,
     * e.g. 1250 gives 1 and 250/100 = 2, so "( 1.2 km )", and 1050 gives "( 1.0 km )". Zero or
     * negative input yields an empty string, so no suffix is shown.
     */
    private String setDistanceConvert(int distance) {
        String calculateDistane;
        calculateDistane = "";
        if (distance > 0) {
            try{
                if(distance > 999) {
                    calculateDistane = "( " + (distance/1000)+"."+(distance%1000)/100+" km )";
                } else {
                    calculateDistane = "( " + distance + " m )";
                }
            }catch (Exception ignored){}
        }
        return calculateDistane;
    }

    /**
     * Finds the four text views and three buttons once per card and registers itself as the click
     * listener for all three buttons, so one onClick dispatches by view id.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;
        TextView sector;
        TextView address;
        TextView phone;
        Button btnPhoneCall, btnLocation, btnFavorite;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvPlaceName);
            sector = itemView.findViewById(R.id.tvSectorName);
            address = itemView.findViewById(R.id.tvAddress);
            phone = itemView.findViewById(R.id.tvPhone);

            btnPhoneCall = itemView.findViewById(R.id.btn_phonecall);
            btnPhoneCall.setOnClickListener(this);
            btnLocation = itemView.findViewById(R.id.btn_showLocation);
            btnLocation.setOnClickListener(this);
            btnFavorite = itemView.findViewById(R.id.btn_favorites);
            btnFavorite.setOnClickListener(this);
        }

        /**
         * The phone button passes the tagged result's number, not the text tvPhone shows, so a
         * result with no number gets the toast rather than its placeholder text.
         */
        @Override
        public void onClick(View v) {
            try {
                String phoneNumber;
                if(v.getId() == btnPhoneCall.getId()) {
                    if(phone != null) {
                        // The cast unboxes the Integer position set in onBindViewHolder.
                        phoneNumber = results.get((int) v.getTag()).getStrPhoneNumber();
                        // If the number is null nothing happens at all, neither toast nor call.
                        if(phoneNumber != null) {
                            if (phoneNumber.length() > 0) {
                                phoneCallClickListener.onRecyclerViewPhoneCallClick(phoneNumber);
                            } else {
                                Toast.makeText(activity, R.string.layout_search_result_none_information, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                // Location taps forward the position itself rather than the SearchResult.
                if(v.getId() == btnLocation.getId()) {
                    locationClickListener.onLocationClick((int)v.getTag());
                }
                if(v.getId() == btnFavorite.getId()) {
                    setFavorite((int)v.getTag());
                }
            }catch (Exception ignored){}
        }

        /**
         * Adds the result at iTagID to the stored favorites. The existing list decides the branch:
         * one to nine entries appends unless an identical entry exists, ten or more only shows the
         * count-over toast, and an empty or null list writes a fresh array holding just this
         * entry. Every write replaces the whole JSON string under FAVORITE_LIST and uses apply, so
         * it is saved asynchronously.
         */
        private void setFavorite(int iTagID) {
            try{
                ArrayList<String> favoriteArray = getFavorite();
                if(favoriteArray != null) {
                    if(favoriteArray.size() > 0 && favoriteArray.size() < 10) {
                        /** 즐겨찾기에 등록된 갯수가 10개 미만 **/
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        JSONArray jsonArray ;
                        String strFavoriteItem = "";
                        // Out-of-range positions write nothing and show no toast.
                        if(iTagID > -1 && results.size() > 0 && results.size() > iTagID) {
                            SearchResult mresult = results.get(iTagID);
                            // Each entry is six fields joined by '=': name, sectors, address,
                            // phone, latitude, longitude; a null field becomes the text "null"
                            // through string concatenation.
                            strFavoriteItem += mresult.getStrPlaceName()+"=";
                            strFavoriteItem += mresult.getStrSectors()+"=";
                            strFavoriteItem += mresult.getStrAddress()+"=";
                            strFavoriteItem += mresult.getStrPhoneNumber()+"=";
                            strFavoriteItem += mresult.getStrLocation_Lat()+"=";
                            strFavoriteItem += mresult.getStrLocation_Lon();
                            // Duplicates are detected by exact string equality of the whole entry,
                            // so a result differing in any field, even coordinates, counts as new.
                            if(!favoriteArray.contains(strFavoriteItem)) {

                                jsonArray = new JSONArray();
                                // The stored array is rebuilt from the in-memory copy plus the new
                                // entry, keeping existing order with the newest last.
                                for (int i = 0; i < favoriteArray.size(); i++) {
                                    jsonArray.put(favoriteArray.get(i));
                                }
                                jsonArray.put(strFavoriteItem);
                                editor.putString(activity.getResources().getString(R.string.FAVORITE_LIST), jsonArray.toString());
                                editor.apply();
                                Toast.makeText(activity,
                                        activity.getResources().getString(R.string.FAVORITE_ADD_ITEM_OK),
                                        Toast.LENGTH_SHORT)
                                .show();
                            } else {
                                Toast.makeText(activity,
                                        activity.getResources().getString(R.string.FAVORITE_ADD_ITEM_ERROR),
                                        Toast.LENGTH_SHORT)
                                .show();
                            }
                        }
                    } else if(favoriteArray.size() >= 10) {
                        /** 즐겨찾기에 제한된 등록 갯수 초과 **/
                        Toast.makeText(activity,
                                activity.getResources().getString(R.string.FAVORITE_ADD_ITEM_COUNT_OVER),
                                Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        /** 즐겨찾기에 등록된 아이템이 없음 **/
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        JSONArray jsonArray;
                        String strFavoriteItem = "";
                        if(iTagID > -1 && results.size() > 0 && results.size() > iTagID) {
                            SearchResult mresult = results.get(iTagID);
                            strFavoriteItem += mresult.getStrPlaceName()+"=";
                            strFavoriteItem += mresult.getStrSectors()+"=";
                            strFavoriteItem += mresult.getStrAddress()+"=";
                            strFavoriteItem += mresult.getStrPhoneNumber()+"=";
                            strFavoriteItem += mresult.getStrLocation_Lat()+"=";
                            strFavoriteItem += mresult.getStrLocation_Lon();

                            jsonArray = new JSONArray();
                            jsonArray.put(strFavoriteItem);
                            editor.putString(activity.getResources().getString(R.string.FAVORITE_LIST), jsonArray.toString());
                            editor.apply();
                            Toast.makeText(activity, activity.getResources().getString(R.string.FAVORITE_ADD_ITEM_OK), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                } else {
                    /** 즐겨찾기에 등록된 아이템이 없음 **/
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    JSONArray jsonArray;
                    String strFavoriteItem = "";
                    if(iTagID > -1 && results.size() > 0 && results.size() > iTagID) {
                        SearchResult mresult = results.get(iTagID);
                        strFavoriteItem += mresult.getStrPlaceName()+"=";
                        strFavoriteItem += mresult.getStrSectors()+"=";
                        strFavoriteItem += mresult.getStrAddress()+"=";
                        strFavoriteItem += mresult.getStrPhoneNumber()+"=";
                        strFavoriteItem += mresult.getStrLocation_Lat()+"=";
                        strFavoriteItem += mresult.getStrLocation_Lon();

                        jsonArray = new JSONArray();
                        jsonArray.put(strFavoriteItem);
                        editor.putString(activity.getResources().getString(R.string.FAVORITE_LIST), jsonArray.toString());
                        editor.apply();
                        Toast.makeText(activity, activity.getResources().getString(R.string.FAVORITE_ADD_ITEM_OK), Toast.LENGTH_SHORT)
                            .show();
                    }
                }
            }catch (Exception ignored){}
        }

        /**
         * Reads FAVORITE_LIST and parses it as a JSON array, taking each element with optString. A
         * missing, empty or unparsable value yields an empty list, so callers see size zero; null
         * is returned only when some other exception occurs, such as while reaching preferences or
         * resources.
         */
        private ArrayList<String> getFavorite() {
            try{
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
                String strFavoriteItem = sharedPreferences.getString(activity.getResources().getString(R.string.FAVORITE_LIST), null);
                ArrayList<String> favoriteArray = new ArrayList<>();

                if(strFavoriteItem != null && strFavoriteItem.length() > 0) {
                    try {
                        JSONArray jsonArray = new JSONArray(strFavoriteItem);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            favoriteArray.add(jsonArray.optString(i));
                        }
                    } catch (JSONException ignored) {
                    }
                }
                return favoriteArray;
            }catch (Exception e){
                return null;
            }
        }
    }
}

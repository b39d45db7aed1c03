/*
 * Shows saved favorite places in a RecyclerView, reusing the search-result row layout with the add
 * button hidden and the delete button shown. Each bound row gets the place name, with a distance
 * from a location fixed at construction when one can be computed, plus sector, address and phone
 * text. Each row's location, phone and delete buttons are tagged with the row position. Clicks are
 * handled in the view holder and passed out through three listener interfaces: the phone button
 * passes the displayed number, while the location and delete buttons pass the position. A private
 * pair of methods reads and rewrites the favorites list, which is kept in default
 * SharedPreferences as a JSON array of '='-joined field strings.
 */
package com.telvevex.gyeonggilocalcurrency.Adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.telvevex.gyeonggilocalcurrency.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class RecyclerViewFavoriteAdapter extends RecyclerView.Adapter<RecyclerViewFavoriteAdapter.ViewHolder>
{
    /**
     * Used as the Context for the Toast shown on an empty phone number and for reaching default
     * SharedPreferences.
     */
    private Activity activity;
    /**
     * Held by reference, not copied; getItemCount and every bind read it directly, and the
     * position passed to the location and delete listeners indexes into it.
     */
    private List<SearchResult> results;
    /**
     * Reference point for every row's distance; only the constructor sets it, and a null value
     * leaves every row without a distance.
     */
    private Location mCurrentLocation = null;
    private FavoriteLocationClickListener locationClickListener = null;
    private FavoritePhoneCallClickListener phoneCallClickListener = null;
    private FavoriteDeleteClickListener favoriteDeleteClickListener = null;

    /**
     * Any listener may be null; a click on its button then throws inside onClick and is swallowed,
     * so nothing happens.
     */
    public RecyclerViewFavoriteAdapter(Activity activity, List<SearchResult> results,
                               Location currLoc,
                               FavoritePhoneCallClickListener phoneclickListener,
                               FavoriteLocationClickListener locclickListener,
                               FavoriteDeleteClickListener favoriteDeleteClickListener)
    {
        this.activity = activity;
        this.results = results;
        this.mCurrentLocation = currLoc;
        this.phoneCallClickListener = phoneclickListener;
        this.locationClickListener = locclickListener;
        this.favoriteDeleteClickListener = favoriteDeleteClickListener;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // The row layout contains both the add and delete favorite buttons; attachToRoot is false
        // because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.searchresult_layout, parent, false);

        // These visibility changes are made once per created holder, not per bind, so a recycled
        // row keeps the delete button shown.
        Button btnFavorite = view.findViewById(R.id.btn_favorites);
        btnFavorite.setVisibility(View.GONE);

        Button btnFavoriteDelete = view.findViewById(R.id.btn_favorite_delete);
        btnFavoriteDelete.setVisibility(View.VISIBLE);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            SearchResult result = results.get(position);

            // With no current location, or coordinates that are not numbers, the name is shown
            // with no distance; the texts and tags below are still set.
            String sDistance = "";
            try {
                // The Location only carries the parsed coordinates for distanceTo, so its provider
                // name is left empty.
                Location pointLoc = new Location("");
                pointLoc.setLatitude(Double.parseDouble(result.getStrLocation_Lat()));
                pointLoc.setLongitude(Double.parseDouble(result.getStrLocation_Lon()));

                // distanceTo gives meters as a float and the cast truncates, e.g. 1234.8 becomes
                // 1234, which is shown as '( 1.2 km )'.
                sDistance = setDistanceConvert((int) mCurrentLocation.distanceTo(pointLoc));
            } catch (Exception e) {}

            holder.name.setText(result.getStrPlaceName() + sDistance);
            holder.sector.setText(result.getStrSectors());
            holder.address.setText(result.getStrAddress());
            holder.phone.setText(result.getStrPhoneNumber());

            // Tags are reset on every bind so a recycled holder reports its current position;
            // onClick reads them back with an int cast.
            holder.btnLocation.setTag(position);
            holder.btnPhoneCall.setTag(position);
            holder.btnFavoriteDelete.setTag(position);
        }
        catch (Exception e)
        {

        }
    }

    @Override
    public int getItemCount()
    {
        return results.size();
    }

    /**
     * Created once per row view; it finds the row's views and registers itself as the click
     * listener for all three buttons, so one onClick serves them all.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView name;
        TextView sector;
        TextView address;
        TextView phone;

        Button btnPhoneCall;
        Button btnLocation;
        Button btnFavoriteDelete;

        public ViewHolder(View view)
        {
            super(view);

            name = view.findViewById(R.id.tvPlaceName);
            sector = view.findViewById(R.id.tvSectorName);
            address = view.findViewById(R.id.tvAddress);
            phone = view.findViewById(R.id.tvPhone);

            btnPhoneCall = view.findViewById(R.id.btn_phonecall);
            btnPhoneCall.setOnClickListener(this);
            btnLocation = view.findViewById(R.id.btn_showLocation);
            btnLocation.setOnClickListener(this);
            btnFavoriteDelete = view.findViewById(R.id.btn_favorite_delete);
            btnFavoriteDelete.setOnClickListener(this);

        }

        @Override
        public void onClick(View v)
        {
            try
            {
                // The phone button sends the number text currently shown in the row, not a
                // position; an empty number shows a toast instead of calling the listener.
                if (v.getId() == btnPhoneCall.getId() && phone != null)
                {
                    String phoneNo = phone.getText().toString();
                    if (phoneNo != null)
                    {
                        if (phoneNo.length() > 0)
                        {
                            // 전화걸기
                            phoneCallClickListener.onFavoritePhoneCallClick(phoneNo);
                        }
                        else
                        {
                            Toast.makeText(activity, R.string.layout_search_result_none_information, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                if (v.getId() == btnLocation.getId())
                {
                    // The position comes from the tag set in onBindViewHolder; a missing tag makes
                    // the unboxing cast throw, which the catch below swallows.
                    int position = (int) v.getTag();

                    // 현재위치 보기
                    locationClickListener.onFavoriteLocationClick(position);
                }
                // Removing the entry is left to the listener; this adapter does not change results
                // or notify itself here.
                if (v.getId() == btnFavoriteDelete.getId())
                {
                    int position = (int) v.getTag();
                    // 즐겨찾기 삭제
                    favoriteDeleteClickListener.onFavoriteDeleteClick(position);
                }
            }
            catch (Exception e)
            {

            }
        }
    }

    /**
     * Formats a meter count as a parenthesized suffix: 1 to 999 gives '( 850 m )' style text, and
     * from 1000 up the whole kilometers and the truncated hundreds digit are shown, so 1234 gives
     * '( 1.2 km )' and 1999 gives '( 1.9 km )'. Zero or a negative count yields an empty string.
     */
    private String setDistanceConvert(int distance)
    {
        String sReturnDistance = "";
        try
        {
            if (distance > 0)
            {// meter
                if (distance > 999)
                {// kilometer
                    int iTemp = distance / 1000;
                    int iRemain = distance % 1000;
                    // Only the hundreds digit is kept, with no rounding: 1050 gives 1050 % 1000 =
                    // 50, then 50 / 100 = 0, so the text is '1.0'.
                    int iRemainTemp = iRemain / 100;

                    sReturnDistance = "( " + iTemp + "." + iRemainTemp + " km )";
                }
                else
                {
                    sReturnDistance = "( " + distance + " m )";

                }
            }
        }
        catch (Exception ex)
        {

        }
        return sReturnDistance;
    }

    /**
     * get favorites items
     */
    private ArrayList<String> getFavorite()
    {
        try
        {
            // The preference key is the text of the FAVORITE_LIST string resource; ResultAdapter
            // reads and writes the same key.
            String favoritesString = PreferenceManager.getDefaultSharedPreferences(activity).getString(activity.getResources().getString(R.string.FAVORITE_LIST), null);

            ArrayList<String> favoritesArry = new ArrayList<String>();

            // A missing or empty value yields an empty list; malformed JSON is caught and also
            // leaves the list empty, since the JSONArray constructor throws before anything is
            // added.
            if (favoritesString != null && favoritesString.length() > 0)
            {
                try
                {
                    JSONArray jsonArray = new JSONArray(favoritesString);

                    int iCount = jsonArray.length();

                    for (int i = 0; i < iCount; i++)
                    {
                        favoritesArry.add(jsonArray.optString(i));
                    }
                } catch (JSONException e)
                {

                }
            }

            return favoritesArry;
        } catch (Exception ex)
        {
            // Null comes back only when something other than JSON parsing fails, such as reading
            // preferences; setFavorite treats null like an empty list.
            return null;
        }
    }

    /**
     * Removes the given row from the stored favorites: the row is turned into the same '='-joined
     * key that ResultAdapter saves, and if present the list is rewritten without it. With an empty
     * or unreadable list, or no matching entry, nothing is written.
     */
    private void setFavorite(int position)
    {
        try
        {
            ArrayList<String> favoritesArry = getFavorite();

            if (favoritesArry != null && favoritesArry.size() > 0)
            {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();

                SearchResult result = results.get(position);

                // Field order must match ResultAdapter.setFavorite exactly or contains never
                // matches; a null field becomes the text 'null'. For example, name A, sector B,
                // address C, phone D, lat 1.5 and lon 2.5 give 'A=B=C=D=1.5=2.5'.
                String sTemp = result.getStrPlaceName() + "=";
                sTemp += result.getStrSectors() + "=";
                sTemp += result.getStrAddress() + "=";
                sTemp += result.getStrPhoneNumber() + "=";
                sTemp += result.getStrLocation_Lat() + "=";
                sTemp += result.getStrLocation_Lon();

                if (favoritesArry.contains(sTemp))
                {
                    // List.remove drops only the first equal entry; the whole array is then
                    // rebuilt and stored, replacing the previous value.
                    favoritesArry.remove(sTemp);
                    JSONArray jsonArray = new JSONArray();

                    int iCount = favoritesArry.size();

                    // 저장되어 있는 값을 불러오기
                    for(int i =0;i<iCount; i++)
                    {
                        jsonArray.put(favoritesArry.get(i));
                    }

                    editor.putString(activity.getResources().getString(R.string.FAVORITE_LIST), jsonArray.toString());
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background.
                    editor.apply();
                }
            }
        }catch(Exception ex){

        }
    }

    /**
     * Receives the phone number string shown in the row, unlike ResultAdapter's phone listener,
     * which receives a position.
     */
    public interface FavoritePhoneCallClickListener
    {
        void onFavoritePhoneCallClick(String sPhone);
    }

    /**
     * Receives the adapter position tagged in onBindViewHolder, an index into the results list.
     */
    public interface FavoriteLocationClickListener
    {
        void onFavoriteLocationClick(int nPosition);
    }

    /**
     * Receives the tagged row position; the listener does the removal, since this adapter's delete
     * button does not touch stored data itself.
     */
    public interface FavoriteDeleteClickListener
    {
        void onFavoriteDeleteClick(int nPosition);
    }
}

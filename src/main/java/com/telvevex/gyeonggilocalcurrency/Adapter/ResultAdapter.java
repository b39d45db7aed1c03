/*
 * Fills search-result rows for an AdapterView from a list of SearchResult items, reusing recycled
 * views and clearing any field that is null or empty. The distance suffix comes from each item's
 * stored meter count, not from a live location. The adapter is also the click listener for each
 * row's three buttons and finds the row by the position tagged on the button. Location and phone
 * clicks go to listeners supplied by the caller, while the favorite button appends the row to the
 * JSON favorites list kept in default SharedPreferences. RecyclerViewFavoriteAdapter reads that
 * same stored list and can remove entries from it.
 */
package com.telvevex.gyeonggilocalcurrency.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.telvevex.gyeonggilocalcurrency.GPS.GPSTracker;
import com.telvevex.gyeonggilocalcurrency.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ResultAdapter extends BaseAdapter implements View.OnClickListener
{
    /**
     * Used for SharedPreferences and the favorites key resource; inflation uses the parent's
     * context instead.
     */
    private Context mContext = null;
    /**
     * Filled only on Android M and later; on older versions it stays null.
     */
    private Location currentLocation = null;
    private ArrayList<SearchResult> items = new ArrayList();
    /**
     * Layout inflated for each new row; it must contain the place, sector, address and phone
     * TextViews and the location, phone and favorites buttons, or the lookups in getView fail and
     * the row is left unfilled.
     */
    private int mResultID = 0;
    private LocationClickListener locationClickListener = null;
    private PhoneCallClickListener phoneCallClickListener= null;

    /**
     * The item list is kept by reference; a listener left null makes its button's click throw and
     * be swallowed in onClick.
     */
    public ResultAdapter(Context pContext, int nResultID, ArrayList<SearchResult> pItems, LocationClickListener clickListener, PhoneCallClickListener phoneCallClickListener)
    {
        mContext = pContext;
        mResultID = nResultID;
        items = pItems;
        locationClickListener = clickListener;
        this.phoneCallClickListener = phoneCallClickListener;
        // get current location..
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // The tracker is created, asked once for a location and stopped right away, so the
            // adapter takes a single reading at construction and never updates it.
            GPSTracker gpsTracker = new GPSTracker(pContext);
            currentLocation = gpsTracker.getLocation();

            gpsTracker.stopUsingGPS();
            gpsTracker = null;
        }
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0, so row ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;

        try
        {
            final Context context = parent.getContext();

            // A null convertView means no recycled row is available; otherwise the old row is
            // reused, and every field below is overwritten so no stale text remains.
            if (convertView == null)
            {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                view = inflater.inflate(mResultID, parent, false);

            }
            else
            {
                view = convertView;
            }

            TextView placename = view.findViewById(R.id.tvPlaceName);
            TextView sectorname = view.findViewById(R.id.tvSectorName);
            TextView address = view.findViewById(R.id.tvAddress);
            TextView phone = view.findViewById(R.id.tvPhone);

            Button btnLocation = view.findViewById(R.id.btn_showLocation);
            Button btnPhoneCall = view.findViewById(R.id.btn_phonecall);
            Button btnFavorite = view.findViewById(R.id.btn_favorites);

            SearchResult result = items.get(position);
            Location pointLoc = new Location(result.getStrPlaceName());
            // Coordinates are parsed only when both strings are present and non-empty.
            // Non-numeric text leaves them unset, so the row is still filled below.
            if(result.getStrLocation_Lat()!=null && result.getStrLocation_Lon()!=null &&
                    (result.getStrLocation_Lat().length()>0 && result.getStrLocation_Lon().length()>0)) {
                try {
                    pointLoc.setLatitude(Double.parseDouble(result.getStrLocation_Lat()));
                    pointLoc.setLongitude(Double.parseDouble(result.getStrLocation_Lon()));
                } catch (NumberFormatException ignored) {}
            }

            // Uses the distance stored on the item; a value of 0 or less gives an empty string, so
            // only the name is shown.
            String sDistance = setDistanceConvert(result.getiDistance());

            // A null or empty field clears its text, which a recycled view may still hold.
            if(result.getStrPlaceName()!=null && result.getStrPlaceName().length()>0)
            {
                if(sDistance!=null)
                {
                    if(sDistance.length()>0)
                    {
                        placename.setText(result.getStrPlaceName() + sDistance);
                    }
                    else
                    {
                        placename.setText(result.getStrPlaceName());
                    }
                }
                else
                {
                    placename.setText(result.getStrPlaceName());
                }
            }
            else
                placename.setText("");

            if(result.getStrSectors()!=null && result.getStrSectors().length()>0)
            {
                sectorname.setText(result.getStrSectors());
            }
            else
                sectorname.setText("");

            if(result.getStrAddress()!=null && result.getStrAddress().length()>0)
            {
                address.setText(result.getStrAddress());
            }
            else
                address.setText("");
            
            if(result.getStrPhoneNumber()!=null && result.getStrPhoneNumber().length()>0)
            {
                phone.setText(result.getStrPhoneNumber());
            }
            else
                phone.setText("");

            // Tags and listeners are set on every call so a recycled row's buttons report this
            // position; the adapter itself handles all three.
            btnLocation.setTag(position);
            btnLocation.setOnClickListener(this);
            btnPhoneCall.setTag(position);
            btnPhoneCall.setOnClickListener(this);
            btnFavorite.setTag(position);
            btnFavorite.setOnClickListener(this);
        }
        catch (Exception ex)
        {

        }

        // Exceptions above are swallowed and the view is returned as far as it was filled.
        return view;
    }

    /**
     * Same formatting as in RecyclerViewFavoriteAdapter: 850 gives '( 850 m )', 1234 gives '( 1.2
     * km )' with the hundreds digit truncated, and 0 or less gives an empty string.
     */
    private String setDistanceConvert(int distance)
    {
        String sReturnDistance = "";
        try
        {
            if(distance>0)
            {// meter
                if(distance>999)
                {// kilometer
                    int iTemp = distance/1000;
                    int iRemain = distance%1000;
                    int iRemainTemp = iRemain/100;

                    sReturnDistance = "( " + iTemp + "." + iRemainTemp + " km )";
                }
                else
                {
                    sReturnDistance = "( " + distance + " m )";

                }
            }

        }catch (Exception ex)
        {

        }
        return sReturnDistance;
    }

    @Override
    public void onClick(View v)
    {
        try
        {
            // Buttons are matched by resource id, and the row comes from the Integer tag set in
            // getView.
            if (v.getId() == R.id.btn_showLocation)
            {
                int position = (int) v.getTag();

                // 현재위치 보기
                locationClickListener.onLocationClick(position);
            }
            // Unlike the favorites adapter, the phone listener gets a position and must look up
            // the number itself.
            if (v.getId() == R.id.btn_phonecall)
            {
                int position = (int) v.getTag();
                // 전화 걸기
                phoneCallClickListener.onPhoneCallClick(position);
            }
            // The favorite is saved here directly; no listener is involved.
            if (v.getId() == R.id.btn_favorites)
            {
                int position = (int) v.getTag();
                // 즐겨찾기 추가
                setFavorite(position);
            }
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Adds the row to the stored favorites. A non-empty list gets the new key appended only if it
     * is not already present, and then the whole array is rewritten. An empty list, or a null from
     * getFavorite, leads to a new array holding just this key, which replaces whatever was stored.
     */
    private void setFavorite(int position)
    {
        try
        {
            ArrayList<String> favoritesArry = getFavorite();

            if(favoritesArry!=null && favoritesArry.size()>0)
            {
                if(favoritesArry.size()>0) {

                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();

                    SearchResult result = items.get(position);

                    // Key format is the six fields joined by '=' in this order;
                    // RecyclerViewFavoriteAdapter builds the same string to find and delete an
                    // entry, so both must change together.
                    String sTemp = result.getStrPlaceName()+"=";
                    sTemp += result.getStrSectors() + "=";
                    sTemp += result.getStrAddress() + "=";
                    sTemp += result.getStrPhoneNumber() + "=";
                    sTemp += result.getStrLocation_Lat() + "=";
                    sTemp += result.getStrLocation_Lon();

                    if(!favoritesArry.contains(sTemp)) // 중복방지
                    {
                        JSONArray jsonArray = new JSONArray();

                        int iCount = favoritesArry.size();

                        for(int i =0;i<iCount; i++)
                        {
                            jsonArray.put(favoritesArry.get(i));
                        }

                        // The new key goes last, so favorites keep the order in which they were
                        // added.
                        jsonArray.put(sTemp);

                        editor.putString(mContext.getResources().getString(R.string.FAVORITE_LIST), jsonArray.toString());
                        editor.apply();
                    }
                }
            }
            else
            {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
                JSONArray jsonArray = new JSONArray();

                SearchResult result = items.get(position);

                String sTemp = result.getStrPlaceName()+"=";
                sTemp += result.getStrSectors() + "=";
                sTemp += result.getStrAddress() + "=";
                sTemp += result.getStrPhoneNumber() + "=";
                sTemp += result.getStrLocation_Lat() + "=";
                sTemp += result.getStrLocation_Lon();

                jsonArray.put(sTemp);

                editor.putString(mContext.getResources().getString(R.string.FAVORITE_LIST), jsonArray.toString());
                editor.apply();
            }
        }catch(Exception ex){

        }
    }

    /**
     * get favorites items
     */
    private ArrayList<String> getFavorite()
    {
        try
        {
            // Empty or malformed stored text gives an empty list; null is returned only if reading
            // the preferences or the resource fails.
            String favoritesString = PreferenceManager.getDefaultSharedPreferences(mContext).getString(mContext.getResources().getString(R.string.FAVORITE_LIST), null);

            ArrayList<String> favoritesArry = new ArrayList<String>();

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
            return null;
        }
    }

    /**
     * Both callbacks receive the row position tagged on the clicked button, an index into the
     * items list.
     */
    public interface LocationClickListener
    {
        void onLocationClick(int nPosition);
    }

    public interface PhoneCallClickListener
    {
        void onPhoneCallClick(int nPosition);
    }
}

/*
 * Shows a list of ClusterViewItem rows in a row layout with the name plus a distance suffix, the
 * sector, the phone number and the address, and routes each row's three buttons back to this
 * adapter. getView stores what each button needs in its tag, and onClick reads the tag back to
 * call the phone or location listener, or to save the row as a favorite. Favorites are kept in the
 * default SharedPreferences under a key taken from string resources, as a JSON array of "="-joined
 * strings that getFavorite reads and setFavorite rewrites. mContext is refreshed from the parent
 * on every getView, and the favorite code uses whichever context was set last.
 */
package com.telvevex.gyeonggilocalcurrency.Adapter.Cluster;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telvevex.gyeonggilocalcurrency.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ClusterListView extends ArrayAdapter implements View.OnClickListener
{

    /**
     * The same list handed to ArrayAdapter, so getItem(position) in getView and setFavorite reads
     * from it.
     */
    private ArrayList<ClusterViewItem> clusterViewItems;
    /**
     * Layout inflated for each new row; it must contain the four text views and three buttons
     * looked up in getView, or a lookup returns null and the row is left partly bound.
     */
    int resourceID;

    Context mContext;
    private ListViewButtonClickListener listViewButtonClickListener;
    private ListViewPhoneCallClickListener phoneCallClickListener;
    private ListViewFavoriteClickListener listViewFavoriteClickListener;

    /**
     * Every row's distance is measured from this point, when it is known. distanceTo is called on
     * it for each item that has a location.
     */
    Location mCurrentLocation = null;
    /**
     * Keeps the item list by reference along with both click listeners; a null currentLocation
     * hides every distance suffix.
     */
    public ClusterListView(Context context, int resoureId, ArrayList<ClusterViewItem> items, ListViewButtonClickListener buttonClickListener, ListViewPhoneCallClickListener phoneCallClickListener, Location currentLocation){
        super(context, resoureId, items);
        this.mContext = context;
        this.resourceID = resoureId;
        this.clusterViewItems = items;
        this.listViewButtonClickListener = buttonClickListener;
        this.phoneCallClickListener = phoneCallClickListener;
        mCurrentLocation = currentLocation;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        try
        {
            // Refreshed on every bind, so the toasts and preference access in setFavorite use the
            // list's current context.
            mContext = parent.getContext();

            // Recycled rows are reused as they are; only a null convertView is inflated, and
            // parent is passed just for layout params.
            if(convertView == null)
            {
                LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(resourceID, parent, false);
            }

            TextView tvLabelPlaceName = convertView.findViewById(R.id.tvPlaceName);
            TextView tvLabelSectorName = convertView.findViewById(R.id.tvSectorName);
            TextView tvLabelPhone = convertView.findViewById(R.id.tvPhone);
            TextView tvLabelAddress = convertView.findViewById(R.id.tvAddress);

            Button btnPhoneCall = convertView.findViewById(R.id.btn_phonecall);
            Button btnViewLocation = convertView.findViewById(R.id.btn_showLocation);

            Button btnFavorite = convertView.findViewById(R.id.btn_favorites);

            ClusterViewItem clusterViewItem = (ClusterViewItem) getItem(position);

            // Stays empty for items without a location, or while the device location is unknown,
            // so the name is shown with no suffix.
            String strDistance = "";
            if(clusterViewItem.getItemLocation() != null && mCurrentLocation != null)
            {
                // distanceTo gives meters as a float; the cast drops the fraction, so 1530.8
                // becomes 1530.
                int mDistance = (int) mCurrentLocation.distanceTo(clusterViewItem.getItemLocation());

                strDistance = setDistanceConvert(mDistance);
            }


            // A null or empty field clears its text, which a recycled row may still hold.
            if(clusterViewItem.getStrName() != null && clusterViewItem.getStrName().length() > 0)
            {
                tvLabelPlaceName.setText(clusterViewItem.getStrName() + strDistance);
            }
            else
                tvLabelPlaceName.setText("");

            if(clusterViewItem.getStrSector() != null && clusterViewItem.getStrSector().length() > 0)
            {
                tvLabelSectorName.setText(clusterViewItem.getStrSector());
            }
            else
                tvLabelSectorName.setText("");

            if(clusterViewItem.getStrNumber() != null && clusterViewItem.getStrNumber().length() > 0)
            {
                tvLabelPhone.setText(clusterViewItem.getStrNumber());
            }
            else
                tvLabelPhone.setText("");

            if(clusterViewItem.getStrAddress() != null && clusterViewItem.getStrAddress().length() > 0)
            {
                tvLabelAddress.setText(clusterViewItem.getStrAddress());
            }
            else
                tvLabelAddress.setText("");

            // The phone button carries the raw number, which may be null; onClick hands it to the
            // phone listener unchanged.
            btnPhoneCall.setTag(clusterViewItem.getStrNumber());
            btnPhoneCall.setOnClickListener(this);

            // The location button carries "number:name"; a null part appears as the text "null",
            // e.g. "null:Cafe".
            btnViewLocation.setTag(clusterViewItem.getStrNumber() + ":" + clusterViewItem.getStrName());
            btnViewLocation.setOnClickListener(this);

            // The favorites tag is the row position, boxed to Integer, so setFavorite can fetch
            // the item again with getItem.
            btnFavorite.setTag(position);
            btnFavorite.setOnClickListener(this);

            
        }
        catch (Exception ex){}


        // Any exception while binding is swallowed, so the row is returned bound only as far as it
        // got.
        return convertView;
    }

    /**
     * Formats meters as a bracketed suffix, and zero or negative gives "". From 1000 up, the km
     * value is truncated to one decimal: 1530 gives 1530/1000=1 and (1530%1000)/100=5, so "( 1.5
     * km )", and 1999 gives "( 1.9 km )". Below that, 850 gives "( 850 m )".
     */
    private String setDistanceConvert(int distance)
    {
        String strDistance = "";
        try
        {
            if(distance > 0)
            {
                if(distance > 999)
                {
                   int preInt = distance/1000;
                    int diff = distance%1000 ;
                    int diff2 = diff/100;

                    strDistance = "( " + preInt + "." + diff2 + " km )";
                }else
                {
                    strDistance = "( " + distance + " m )";
                }
            }
        }catch (Exception ex){}
        return strDistance;
    }

    /**
     * Dispatches by view id; the checks are separate ifs, but a view has one id, so one branch
     * runs at most. A missing listener makes its button do nothing.
     */
    @Override
    public void onClick(View view)
    {
        try
        {
            // 장소 위치 버튼.
            if(view.getId() == R.id.btn_showLocation)
            {
                if(listViewButtonClickListener != null)
                {
                    listViewButtonClickListener.OnListButtonClick((String) view.getTag());
                }
            }

            // 전화 걸기 버튼.
            if(view.getId() == R.id.btn_phonecall)
            {
                if(phoneCallClickListener != null)
                {
                    phoneCallClickListener.OnClusterPhoneCall((String) view.getTag());
                }
            }

            if(view.getId() == R.id.btn_favorites)
            {
                // Unboxes the Integer set in getView; a tag of another type throws
                // ClassCastException, which the catch swallows.
                int position = (int) view.getTag();
                setFavorite(position);
            }
        }
        catch (Exception ex){}
    }

    // 즐겨찾기 가져오기.
    private ArrayList<String> getFavorite()
    {
        // Returns the stored favorite strings in stored order. It gives an empty list when nothing
        // is stored or the JSON fails to parse, and null only if reading preferences or resources
        // throws.
        try
        {
            SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(mContext);
            String strFavorites = sf.getString(mContext.getResources().getString(R.string.FAVORITE_LIST), null);

            ArrayList<String> arrayListResult = new ArrayList<String>();
            if(strFavorites != null && strFavorites.length() > 0)
            {
                try
                {
                    JSONArray jsonArray = new JSONArray(strFavorites);
                    for(int i=0; i < jsonArray.length(); i++)
                    {
                        arrayListResult.add(jsonArray.optString(i));
                    }
                }
                catch (JSONException jex){}
            }

            return arrayListResult;
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * Adds the item at position to the stored favorites. With one to nine stored entries, the list
     * is copied and the new string appended unless it is already there. With ten or more, a
     * count-over toast is shown. With none, or when getFavorite returned null, a new one-element
     * array replaces the stored value. The duplicate check runs only in the one-to-nine branch.
     */
    private void setFavorite(int position)
    {
        try
        {
            ArrayList<String> arrayListFavorites = getFavorite();

            if(arrayListFavorites != null)
            {
                if(arrayListFavorites.size() > 0 && arrayListFavorites.size() < 10)
                {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
                    ClusterViewItem clusterViewItem = (ClusterViewItem) getItem(position);

                    // The entry format is name=sector=address=phone=lat=lon, and a null text field
                    // is written as "null". An item with no location throws here, so the catch
                    // ends the call with nothing saved and no toast.
                    String strItemFavorite = clusterViewItem.getStrName() + "=";
                    strItemFavorite += clusterViewItem.getStrSector() + "=";
                    strItemFavorite += clusterViewItem.getStrAddress() + "=";
                    strItemFavorite += clusterViewItem.getStrNumber() + "=";
                    strItemFavorite += clusterViewItem.getItemLocation().getLatitude() + "=";
                    strItemFavorite += clusterViewItem.getItemLocation().getLongitude();

                    // Equality is on the whole joined string, so the same place with a different
                    // number or different coordinates counts as new.
                    if(!arrayListFavorites.contains(strItemFavorite))
                    {
                        JSONArray JsonArray = new JSONArray();
                        for(int i=0; i < arrayListFavorites.size(); i++)
                            JsonArray.put(arrayListFavorites.get(i));
                        JsonArray.put(strItemFavorite);
                        editor.putString(mContext.getResources().getString(R.string.FAVORITE_LIST), JsonArray.toString());
                        // apply writes to disk asynchronously, but the in-memory preferences hold
                        // the new value at once, so a following getFavorite sees it.
                        editor.apply();
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.FAVORITE_ADD_ITEM_OK), Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.FAVORITE_ADD_ITEM_ERROR), Toast.LENGTH_SHORT).show();
                        return;
                    }

                }
                else
                {
                    if(arrayListFavorites.size() >= 10)
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.FAVORITE_ADD_ITEM_COUNT_OVER), Toast.LENGTH_SHORT).show();
                    else
                    {
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
                        JSONArray JsonArray = new JSONArray();
                        ClusterViewItem clusterViewItem = (ClusterViewItem) getItem(position);

                        String strItemFavorite = clusterViewItem.getStrName() + "=";
                        strItemFavorite += clusterViewItem.getStrSector() + "=";
                        strItemFavorite += clusterViewItem.getStrAddress() + "=";
                        strItemFavorite += clusterViewItem.getStrNumber() + "=";
                        strItemFavorite += clusterViewItem.getItemLocation().getLatitude() + "=";
                        strItemFavorite += clusterViewItem.getItemLocation().getLongitude();
                        JsonArray.put(strItemFavorite);
                        editor.putString(mContext.getResources().getString(R.string.FAVORITE_LIST), JsonArray.toString());
                        editor.apply();
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.FAVORITE_ADD_ITEM_OK), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            else
            {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
                JSONArray JsonArray = new JSONArray();
                ClusterViewItem clusterViewItem = (ClusterViewItem) getItem(position);

                String strItemFavorite = clusterViewItem.getStrName() + "=";
                strItemFavorite += clusterViewItem.getStrSector() + "=";
                strItemFavorite += clusterViewItem.getStrAddress() + "=";
                strItemFavorite += clusterViewItem.getStrNumber() + "=";
                strItemFavorite += clusterViewItem.getItemLocation().getLatitude() + "=";
                strItemFavorite += clusterViewItem.getItemLocation().getLongitude();
                JsonArray.put(strItemFavorite);
                editor.putString(mContext.getResources().getString(R.string.FAVORITE_LIST), JsonArray.toString());
                editor.apply();
                Toast.makeText(mContext, mContext.getResources().getString(R.string.FAVORITE_ADD_ITEM_OK), Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception ex){}
    }

    /**
     * Receives the location button's tag, "number:name" as built in getView.
     */
    public interface ListViewButtonClickListener
    {
        void OnListButtonClick(String strNumberName);
    }

    /**
     * Receives the phone button's tag: the row's number as stored, possibly null or empty.
     */
    public interface ListViewPhoneCallClickListener
    {
        void OnClusterPhoneCall(String strPhoneNumber);
    }

    public interface ListViewFavoriteClickListener
    {
        void OnClusterFavoriteClick();
    }
}

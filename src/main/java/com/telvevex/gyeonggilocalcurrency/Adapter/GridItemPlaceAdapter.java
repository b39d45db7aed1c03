/*
 * Supplies a grid with one cell per string in the place array resource, loaded once in the
 * constructor, and reports taps on a cell's text back through ListClickLister. Each cell's
 * TextView carries its place string as a tag, and the adapter itself is the click listener, so
 * onClick needs only the view to recover which place was chosen.
 */
package com.telvevex.gyeonggilocalcurrency.Adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.telvevex.gyeonggilocalcurrency.R;

public class GridItemPlaceAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private String[] mPlace;
    int resourceId;
    /**
     * May be null; onClick then ignores taps.
     */
    private ListClickLister listClickLister;

    public interface ListClickLister {
        public void OnListClick(String list);
    }

    public GridItemPlaceAdapter(Context context, @LayoutRes int resource, ListClickLister listClickLister) {
        mContext = context;
        resourceId = resource;
        this.listClickLister = listClickLister;
        Resources res = context.getResources();
        mPlace = res.getStringArray(R.array.place);
    }

    @Override
    public int getCount() {
        return mPlace.length;
    }

    @Override
    public Object getItem(int position) {
        return mPlace[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View grid = convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            grid = inflater.inflate(resourceId, parent, false);
        }
        // Text, listener and tag are set on every call, for new and recycled views alike, so a
        // reused cell never keeps the previous position's place.
        TextView tv = grid.findViewById(R.id.tvGirdItem);
        tv.setText(mPlace[position]);
        tv.setOnClickListener(this);
        tv.setTag(mPlace[position]);
        return grid;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvGirdItem && listClickLister != null)
            listClickLister.OnListClick(v.getTag().toString());
    }
}

/*
 * Same grid pattern for business sectors: the sectors string array is read once at construction,
 * each cell's TextView is tagged with its sector text, and taps come back to this adapter, which
 * forwards the tag string to SectorsClickListener.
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

public class GridItemSectorsAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private SectorsClickListener sectorsClickListener;
    private String[] mSectors;
    private int mResourceID;

    public interface SectorsClickListener {
        public void OnSectorsListClick(String sectors);
    }

    public GridItemSectorsAdapter(Context context, @LayoutRes int resource, SectorsClickListener sectorsClickListener) {
        mContext = context;
        mResourceID = resource;
        this.sectorsClickListener = sectorsClickListener;
        Resources res = context.getResources();
        // The array length fixes getCount, and positions index straight into it, so a position
        // must lie between zero and length minus one.
        mSectors = res.getStringArray(R.array.sectors);
    }

    @Override
    public int getCount() {
        return mSectors.length;
    }

    @Override
    public Object getItem(int position) {
        return mSectors[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View grid = convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            grid = inflater.inflate(mResourceID, parent, false);
        }
        TextView tv = grid.findViewById(R.id.tvGirdItem);
        tv.setText(mSectors[position]);
        // Rebinding the listener and tag on every call keeps a recycled cell pointing at the
        // sector it now shows rather than the one it first showed.
        tv.setOnClickListener(this);
        tv.setTag(mSectors[position]);
        return grid;
    }

    @Override
    public void onClick(View v) {
        // No view id is checked here; any view wired to this listener forwards its tag, and a null
        // listener simply drops the tap.
        if(sectorsClickListener != null) {
            sectorsClickListener.OnSectorsListClick(v.getTag().toString());
        }
    }
}

package com.telvevex.gyeonggilocalcurrency.Map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Holds the map. The map draws an info window as a picture, so its buttons get no touches; while
 * a marker's info window is shown, this layout hands the touches to the info window view, placed
 * where the window sits on screen, so its buttons can be pressed.
 */
public class MapWarpperLayout extends RelativeLayout {
    private GoogleMap map;
    private int bottomOffsetPixels;   // from the marker's point up to the window's bottom edge
    private Marker marker;
    private View infoWindow;

    public MapWarpperLayout(Context context) {
        super(context);
    }

    public MapWarpperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapWarpperLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init(GoogleMap map, int bottomOffsetPixels) {
        this.map = map;
        this.bottomOffsetPixels = bottomOffsetPixels;
    }

    public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
        this.marker = marker;
        this.infoWindow = infoWindow;
        layoutInfoWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        if (marker != null && marker.isInfoWindowShown() && map != null && infoWindow != null) {
            layoutInfoWindow();
            MotionEvent copyEv = MotionEvent.obtain(ev);
            copyEv.offsetLocation(-infoWindow.getLeft(), -infoWindow.getTop());
            ret = infoWindow.dispatchTouchEvent(copyEv);
            copyEv.recycle();
        }
        return ret || super.dispatchTouchEvent(ev);
    }

    // The marker is taken to be at the camera target, the centre of this layout (the map always
    // moves there when it opens a window). The window is centred above it by bottomOffsetPixels,
    // kept inside the layout's top edge.
    private void layoutInfoWindow() {
        int widthSpec = getWidth() > 0
                ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        infoWindow.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = infoWindow.getMeasuredWidth();
        int height = infoWindow.getMeasuredHeight();
        int left = (getWidth() - width) / 2;
        int top = Math.max(0, getHeight() / 2 - bottomOffsetPixels - height);
        infoWindow.layout(left, top, left + width, top + height);
    }
}

// Stand-in for TNK's ad item (the ad service is not rebuilt here).
package com.tnkfactory.ad;

public interface AdItem {
    void show();
}

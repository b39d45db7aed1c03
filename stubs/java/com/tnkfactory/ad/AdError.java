// Stand-in for TNK's ad error (the ad service is not rebuilt here).
package com.tnkfactory.ad;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

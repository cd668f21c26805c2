/*
 * Orders ad network configs by ascending getOrder() and puts null entries first. AdsManager sorts
 * its networks with it, so lower order values come earlier in adsList.
 */
package com.app.beautycam.service.managers.ads;

import com.app.beautycam.service.model.Config;

import java.util.Comparator;

public class AdConfigComparator implements Comparator<Config.AdConfig> {
    public AdConfigComparator() {
    }

    public int compare(Config.AdConfig lhs, Config.AdConfig rhs) {
        if(lhs == null && rhs == null) {
            return 0;
        } else if(lhs == null && rhs != null) {
            return -1;
        } else if(lhs != null && rhs == null) {
            return 1;
        } else if(lhs.getOrder() != rhs.getOrder()) {
            // Example: orders 2 and 5 give -1, so the config with order 2 sorts first; equal
            // orders fall through to 0.
            return lhs.getOrder() < rhs.getOrder()?-1:(lhs.getOrder() > rhs.getOrder()?1:0);
        } else {
            return 0;
        }
    }
}

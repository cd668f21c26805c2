/*
 * Holds a shop pack's display data (cover URL, name and two ribbon colours) and its list of filter
 * packs, each of which is a named list of effects. Effect keeps its values as given and interprets
 * only the rotatable flag, which it turns from text into a boolean. The getters return the live
 * lists rather than copies, so a caller that modifies a returned list changes the pack itself.
 */
package com.app.beautycam.service.model;

import java.util.ArrayList;
import java.util.List;

public class ShopPack {

    public static class Effect {

        private String acv;
        private String layer;
        private String mode;
        private String rotatable;
        private String type;
        private Double value;

        public String getAcv() {
            return acv;
        }

        public String getLayer() {
            return layer;
        }

        public String getMode() {
            return mode;
        }

        /**
         * Accepts "true" or "1" in any letter case. A null value, or any other text such as "yes"
         * or "0", gives false.
         */
        public boolean getRotatable() {
            boolean rotatableVal = false;
            if (rotatable != null) {
                if (rotatable.equalsIgnoreCase("true")) rotatableVal = true;
                else if (rotatable.equalsIgnoreCase("1")) rotatableVal = true;
            }
            return rotatableVal;
        }

        public String getType() {
            return type;
        }

        public Double getValue() {
            return value;
        }

        public void setAcv(final String acv) {
            this.acv = acv;
        }

        public void setLayer(final String layer) {
            this.layer = layer;
        }

        public void setMode(final String mode) {
            this.mode = mode;
        }

        public void setType(final String type) {
            this.type = type;
        }

        public void setValue(final Double value) {
            this.value = value;
        }
    }

    public static class FilterPack {

        /**
         * Starts as an empty list, so getEffects returns a non-null list unless setEffects is
         * later given null.
         */
        private List<Effect> effects = new ArrayList<>();
        private String name;

        public List<Effect> getEffects() {
            return effects;
        }

        public String getName() {
            return name;
        }

        public void setEffects(final List<Effect> effects) {
            this.effects = effects;
        }

        public void setName(final String name) {
            this.name = name;
        }
    }

    private String coverUrl;
    /**
     * Starts empty, so getFilters and getPacks return a non-null list by default.
     */
    private List<FilterPack> filters = new ArrayList<>();
    private String name;
    private String ribbonColor;
    private String ribbonCornersColor;

    public String getCoverUrl() {
        return coverUrl;
    }

    public List<FilterPack> getFilters() {
        return filters;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the same list object as getFilters, so a change made through one getter is seen
     * through the other.
     */
    public List<FilterPack> getPacks() {
        return filters;
    }

    public String getRibbonColor() {
        return ribbonColor;
    }

    public String getRibbonCornersColor() {
        return ribbonCornersColor;
    }
}

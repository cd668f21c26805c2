/*
 * Models the filter catalogue: a list of Bundles, each with display data, before/after image pairs
 * and the Packs it contains. A bundle's type is tested against "bundle" and "simple", and for a
 * simple one the ID and filter count come from its first Pack. Boolean flags are boxed so they can
 * be absent; the isX methods read a missing flag as false, while the getIsX methods return the raw
 * value. The copy constructor gives a Bundle its own lists that hold the same image and pack
 * objects.
 */
package com.app.beautycam.service.model;

import java.util.ArrayList;
import java.util.List;

public class FilterPacks {

    /**
     * Starts empty, so getList returns an empty list for a catalogue with no bundles.
     */
    private List<Bundle> list = new ArrayList<>();

    public List<Bundle> getList() {
        return list;
    }

    public static class Bundle {

        private String coverUrl;
        private String type;

        private String systemName;
        private String name;
        private String htmlBannerUrl;
        private String description;

        /**
         * Every flag defaults to false except isTryable, which starts null; through isTryable()
         * both cases read as false.
         */
        private Boolean isNew = new Boolean(false);
        private Boolean isTryable;
        private Boolean isFree = new Boolean(false);
        private Boolean isForShare = new Boolean(false);

        private List<ImagePair> images = new ArrayList<>();
        private List<Pack> packs = new ArrayList<>();

        public Bundle() {
        }

        /**
         * The new Bundle shares the source's strings. Flags go through the null-safe getters, so a
         * null isTryable becomes false in the copy. The lists are new ArrayLists holding the same
         * ImagePair and Pack objects, so a change to a Pack shows in both bundles. Null source
         * lists give empty lists.
         */
        public Bundle(Bundle bundle) {
            this.coverUrl = bundle.coverUrl;
            this.type = bundle.type;

            this.systemName = bundle.systemName;
            this.name = bundle.name;
            this.htmlBannerUrl = bundle.htmlBannerUrl;
            this.description = bundle.description;

            this.isFree = new Boolean(bundle.isFree());
            this.isForShare = new Boolean(bundle.isForShare());
            this.isNew = new Boolean(bundle.isNew());
            this.isTryable = new Boolean(bundle.isTryable());

            this.images = new ArrayList<>();
            if (bundle.getImages() != null) {
                this.images.addAll(bundle.getImages());
            }

            this.packs = new ArrayList<>();
            if (bundle.getPacks() != null) {
                this.packs.addAll(bundle.getPacks());
            }
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Returns the filter count of the first pack, or 0 when there are no packs, the first pack
         * is null or its count is missing. Later packs are ignored.
         */
        public int getFiltersCountForSimple() {
            int count = 0;
            List<Pack> packs = getPacks();
            if (packs != null && packs.size() > 0) {
                Pack pack = packs.get(0);
                if (pack != null && pack.getCountFilters() != null) {
                    count = pack.getCountFilters();
                }
            }
            return count;
        }

        public String getHtmlUrl() {
            return htmlBannerUrl;
        }

        /**
         * Returns the ID of the first pack, or an empty string when there is none; the result is
         * still null if that pack has no ID.
         */
        public String getIdForSimple() {
            String str = "";
            if (getPacks() != null
                    && getPacks().size() > 0
                    && getPacks().get(0) != null) {
                str = getPacks().get(0).getId();
            }
            return str;
        }

        public List<ImagePair> getImages() {
            return images;
        }

        /**
         * These return the raw boxed flag, which may be null; isForShare() and the like give a
         * primitive with null read as false.
         */
        public Boolean getIsForShare() {
            return isForShare;
        }

        public Boolean getIsFree() {
            return isFree;
        }

        public Boolean getIsNew() {
            return isNew;
        }

        public Boolean getIsTryable() {
            return isTryable;
        }

        public String getName() {
            return name;
        }

        public List<Pack> getPacks() {
            return packs;
        }

        public String getSystemName() {
            return systemName;
        }

        public String getType() {
            return type;
        }

        /**
         * The comparison ignores case, so "Bundle" also matches; a null type gives false.
         */
        public boolean isBundle() {
            return "bundle".equalsIgnoreCase(type);
        }

        public boolean isForShare() {
            return isForShare == null ? false : isForShare;
        }

        public boolean isFree() {
            return isFree == null ? false : isFree;
        }

        public boolean isNew() {
            return isNew == null ? false : isNew;
        }

        public boolean isSimple() {
            return "simple".equalsIgnoreCase(type);
        }

        public boolean isTryable() {
            return isTryable == null ? false : isTryable;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setHtmlUrl(String htmlUrl) {
            this.htmlBannerUrl = htmlUrl;
        }

        /**
         * Stores the given list itself, so later changes by the caller affect this bundle.
         */
        public void setImages(List<ImagePair> images) {
            this.images = images;
        }

        public void setIsForShare(Boolean isForShare) {
            this.isForShare = isForShare;
        }

        public void setIsFree(Boolean isFree) {
            this.isFree = isFree;
        }

        public void setIsNew(Boolean isNew) {
            this.isNew = isNew;
        }

        public void setIsTryable(Boolean isTryable) {
            this.isTryable = isTryable;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPacks(List<Pack> packs) {
            this.packs = packs;
        }

        public void setSystemName(String systemName) {
            this.systemName = systemName;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * One before/after pair of image references, stored as strings.
     */
    public static class ImagePair {

        private String after;
        private String before;

        public String getAfter() {
            return after;
        }

        public String getBefore() {
            return before;
        }

        public void setAfter(String after) {
            this.after = after;
        }

        public void setBefore(String before) {
            this.before = before;
        }
    }


    /**
     * A filter pack with price, purchase flag and download data; price is kept as a string and
     * countFilters may be null.
     */
    public static class Pack {

        private String id;
        private String name;
        private String price;
        private Integer countFilters;
        private String systemName;
        private String coverUrl;
        private String binaryUrl;
        private boolean isByed;
        /**
         * Defaults to false; only setSynchronized changes it.
         */
        private boolean isSynchronized = false;//ne sravnyvat' s servisnoy versiey
        private Long fromDate;


        public String getBinaryUrl() {
            return binaryUrl;
        }

        public Integer getCountFilters() {
            return countFilters;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        /**
         * A missing fromDate reads as 0.
         */
        public long getFromDateValue() {
            return fromDate == null ? 0 : fromDate;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public String getSystemName() {
            return systemName;
        }

        public boolean isByed() {
            return isByed;
        }

        public boolean isSynchronized() {
            return isSynchronized;
        }

        public void setBinaryUrl(String binaryUrl) {
            this.binaryUrl = binaryUrl;
        }

        /**
         * Sets the purchase flag that isByed() reads.
         */
        public void setByed(boolean byed) {
            isByed = byed;
        }

        public void setCountFilters(Integer countFilters) {
            this.countFilters = countFilters;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public void setFromDate(Long fromDate) {
            this.fromDate = fromDate;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setSynchronized(boolean aSynchronized) {
            isSynchronized = aSynchronized;
        }

        public void setSystemName(String systemName) {
            this.systemName = systemName;
        }
    }
}

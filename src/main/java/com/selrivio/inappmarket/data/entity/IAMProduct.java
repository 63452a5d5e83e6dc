/*
 * Carries one market product's catalogue data as a plain mutable bean. That data covers identity,
 * texts, image by key, URL or drawable, quantities, price, type, reward, status and sorting. It
 * has no behaviour beyond its accessors, except that imageUrl is never stored as null. A product
 * built with the empty constructor starts with an empty id and URL, unknown product and reward
 * types, an unknown currency and IN_ACTIVE status. An unfilled record therefore reads as inactive
 * until its setters run.
 */
package com.selrivio.inappmarket.data.entity;

/**
 * A product of the market: a row of iam_product and a document of the iam_products collection.
 * Firestore builds it through the no-argument constructor and the setters. "validated" is one
 * field read as isValidated() and as getValidated().
 */
public class IAMProduct {
    /**
     * Starts as "" rather than null, but the setter and the constructor store whatever they are
     * given, null included.
     */
    private String productId = "";
    /**
     * title, description, imageKey and formattedPrice have no default and stay null until set.
     */
    private String title;
    private String description;
    private String imageKey;
    private String imageUrl = "";
    /**
     * An Android drawable resource id; the default 0 names no resource.
     */
    private int imageDrawable;
    private long quantity;
    private long extraQuantity;
    /**
     * formattedPrice and price are set independently; nothing here derives one from the other.
     */
    private String formattedPrice;
    private long price;
    /**
     * The four enum fields default to UNKNOWN or IN_ACTIVE constants, but their setters and the
     * constructor accept null and replace the default.
     */
    private IAMCurrency currency = IAMCurrency.UNKNOWN;
    private long lastModificationTime;
    private IAMProductType productType = IAMProductType.UNKNOWN_PRODUCT;
    private IAMRewardType rewardType = IAMRewardType.UNKNOWN_REWARD;
    private IAMProductStatus status = IAMProductStatus.IN_ACTIVE;
    private boolean oneTimeProduct;
    private int minimumSdkVersion;
    private boolean validated;
    private int sortingOrder;

    public IAMProduct() {
    }

    /**
     * Takes every field by position. The first five parameters are all Strings, and quantity and
     * extraQuantity are both longs, so swapping two neighbours still compiles.
     */
    public IAMProduct(String productId, String title, String description, String imageKey,
                      String imageUrl, int imageDrawable, long quantity, long extraQuantity,
                      String formattedPrice, long price, IAMCurrency currency,
                      long lastModificationTime, IAMProductType productType,
                      IAMRewardType rewardType, IAMProductStatus status, boolean isOneTimeProduct,
                      int minimumSdkVersion, boolean isValidated, int sortingOrder) {
        this.productId = productId;
        this.title = title;
        this.description = description;
        this.imageKey = imageKey;
        // Goes through setImageUrl so a null imageUrl is stored as "", the same as with the
        // setter. Every other argument is stored exactly as given.
        setImageUrl(imageUrl);
        this.imageDrawable = imageDrawable;
        this.quantity = quantity;
        this.extraQuantity = extraQuantity;
        this.formattedPrice = formattedPrice;
        this.price = price;
        this.currency = currency;
        this.lastModificationTime = lastModificationTime;
        this.productType = productType;
        this.rewardType = rewardType;
        this.status = status;
        this.oneTimeProduct = isOneTimeProduct;
        this.minimumSdkVersion = minimumSdkVersion;
        this.validated = isValidated;
        this.sortingOrder = sortingOrder;
    }

    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getImageKey() { return imageKey; }
    public void setImageKey(String imageKey) { this.imageKey = imageKey; }

    /** Never null: a product with no URL yet has "". */
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl == null ? "" : imageUrl; }

    public int getImageDrawable() { return imageDrawable; }
    public void setImageDrawable(int imageDrawable) { this.imageDrawable = imageDrawable; }

    public long getQuantity() { return quantity; }
    public void setQuantity(long quantity) { this.quantity = quantity; }

    public long getExtraQuantity() { return extraQuantity; }
    public void setExtraQuantity(long extraQuantity) { this.extraQuantity = extraQuantity; }

    public String getFormattedPrice() { return formattedPrice; }
    public void setFormattedPrice(String formattedPrice) { this.formattedPrice = formattedPrice; }

    public long getPrice() { return price; }
    public void setPrice(long price) { this.price = price; }

    public IAMCurrency getCurrency() { return currency; }
    public void setCurrency(IAMCurrency currency) { this.currency = currency; }

    public long getLastModificationTime() { return lastModificationTime; }
    public void setLastModificationTime(long lastModificationTime) { this.lastModificationTime = lastModificationTime; }

    public IAMProductType getProductType() { return productType; }
    public void setProductType(IAMProductType productType) { this.productType = productType; }

    public IAMRewardType getRewardType() { return rewardType; }
    public void setRewardType(IAMRewardType rewardType) { this.rewardType = rewardType; }

    public IAMProductStatus getStatus() { return status; }
    public void setStatus(IAMProductStatus status) { this.status = status; }

    public boolean isOneTimeProduct() { return oneTimeProduct; }
    public void setOneTimeProduct(boolean oneTimeProduct) { this.oneTimeProduct = oneTimeProduct; }

    public int getMinimumSdkVersion() { return minimumSdkVersion; }
    public void setMinimumSdkVersion(int minimumSdkVersion) { this.minimumSdkVersion = minimumSdkVersion; }

    public boolean isValidated() { return validated; }
    public boolean getValidated() { return validated; }
    public void setValidated(boolean validated) { this.validated = validated; }

    public int getSortingOrder() { return sortingOrder; }
    public void setSortingOrder(int sortingOrder) { this.sortingOrder = sortingOrder; }
}

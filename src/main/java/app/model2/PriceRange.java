/*
 * Boxed price bounds, average and quantity bounds; each field stays null until it is set.
 */
package app.model2;

public class PriceRange {
    public Double minPrice;
    public Double maxPrice;
    public Double averagePrice;
    public Long totalQuantity;
    public Long minQuantity;
    public Long maxQuantity;
}

// Stand-in for the Algolia Kotlin client (not on the class path): the parameters of one search.
package com.algolia.search.model.search;

import java.util.List;

public class Query {

    private String query;
    private List<List<String>> optionalFilters;
    private Integer hitsPerPage;
    private Integer page;

    public Query() {
    }

    public Query(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /** Groups of "attribute:value<score=n>" strings that rank matching records higher. */
    public List<List<String>> getOptionalFilters() {
        return optionalFilters;
    }

    public void setOptionalFilters(List<List<String>> optionalFilters) {
        this.optionalFilters = optionalFilters;
    }

    public Integer getHitsPerPage() {
        return hitsPerPage;
    }

    public void setHitsPerPage(Integer hitsPerPage) {
        this.hitsPerPage = hitsPerPage;
    }

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }
}

// Stand-in for the Algolia Kotlin client (not on the class path): the answer to one search.
package com.algolia.search.model.response;

import java.util.Collections;
import java.util.List;

import kotlinx.serialization.json.JsonObject;

public class ResponseSearch {

    private final List<Hit> hitsOrNull;
    private final int nbHits;
    private final int page;
    private final int nbPages;
    private final int hitsPerPage;
    private final String query;

    public ResponseSearch(List<Hit> hits, int nbHits, int page, int nbPages, int hitsPerPage, String query) {
        this.hitsOrNull = hits == null ? null : Collections.unmodifiableList(hits);
        this.nbHits = nbHits;
        this.page = page;
        this.nbPages = nbPages;
        this.hitsPerPage = hitsPerPage;
        this.query = query;
    }

    public List<Hit> getHitsOrNull() {
        return hitsOrNull;
    }

    public List<Hit> getHits() {
        if (hitsOrNull == null) {
            throw new IllegalStateException("hits is null");
        }
        return hitsOrNull;
    }

    public int getNbHits() {
        return nbHits;
    }

    public int getPage() {
        return page;
    }

    public int getNbPages() {
        return nbPages;
    }

    public int getHitsPerPage() {
        return hitsPerPage;
    }

    public String getQuery() {
        return query;
    }

    /** One matching record as JSON, with its id under "objectID". */
    public static final class Hit {

        private final JsonObject json;

        public Hit(JsonObject json) {
            this.json = json;
        }

        public JsonObject getJson() {
            return json;
        }
    }
}

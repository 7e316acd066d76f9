// Stand-in for FirebaseUI Firestore paging's FirestorePagingOptions (FirebaseUI not served): the
// query, page sizes, parser and lifecycle owner of a paging adapter. The page sizes are read from
// the caller's androidx.paging.PagingConfig by its public fields, so this class itself doesn't
// need androidx.paging on the class path.
package com.firebase.ui.firestore.paging;

import androidx.lifecycle.LifecycleOwner;

import com.firebase.ui.firestore.ClassSnapshotParser;
import com.firebase.ui.firestore.SnapshotParser;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.Source;

public final class FirestorePagingOptions<T> {
    final Query query;
    final Source source;
    final int pageSize;
    final int initialLoadSize;
    final int prefetchDistance;
    final SnapshotParser<T> parser;
    final LifecycleOwner owner;

    private FirestorePagingOptions(Builder<T> builder) {
        this.query = builder.query;
        this.source = builder.source;
        this.pageSize = builder.pageSize;
        this.initialLoadSize = builder.initialLoadSize;
        this.prefetchDistance = builder.prefetchDistance;
        this.parser = builder.parser;
        this.owner = builder.owner;
    }

    public SnapshotParser<T> getParser() {
        return parser;
    }

    public LifecycleOwner getOwner() {
        return owner;
    }

    public static final class Builder<T> {
        private Query query;
        private Source source = Source.DEFAULT;
        private int pageSize;
        private int initialLoadSize;
        private int prefetchDistance;
        private SnapshotParser<T> parser;
        private LifecycleOwner owner;

        public Builder<T> setQuery(Query query, Object config, SnapshotParser<T> parser) {
            return setQuery(query, Source.DEFAULT, config, parser);
        }

        public Builder<T> setQuery(Query query, Object config, Class<T> modelClass) {
            return setQuery(query, Source.DEFAULT, config, new ClassSnapshotParser<>(modelClass));
        }

        public Builder<T> setQuery(Query query, Source source, Object config, Class<T> modelClass) {
            return setQuery(query, source, config, new ClassSnapshotParser<>(modelClass));
        }

        // config is an androidx.paging.PagingConfig.
        public Builder<T> setQuery(Query query, Source source, Object config, SnapshotParser<T> parser) {
            this.query = query;
            this.source = source;
            // Unlike FirebaseUI, whose setQuery takes a typed PagingConfig, this stub accepts any
            // object and reads its public pageSize, prefetchDistance and initialLoadSize fields by
            // reflection, so a wrong object fails at runtime with IllegalArgumentException instead
            // of at compile time.
            this.pageSize = intField(config, "pageSize");
            this.prefetchDistance = intField(config, "prefetchDistance");
            this.initialLoadSize = intField(config, "initialLoadSize");
            if (pageSize <= 0 || initialLoadSize <= 0) {
                throw new IllegalArgumentException("Page sizes must be positive.");
            }
            this.parser = parser;
            return this;
        }

        private static int intField(Object config, String name) {
            try {
                return config.getClass().getField(name).getInt(config);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Not a PagingConfig: " + config, e);
            }
        }

        public Builder<T> setLifecycleOwner(LifecycleOwner owner) {
            this.owner = owner;
            return this;
        }

        public FirestorePagingOptions<T> build() {
            if (query == null || parser == null) {
                throw new IllegalStateException("Must call setQuery() before calling build().");
            }
            return new FirestorePagingOptions<>(this);
        }
    }
}

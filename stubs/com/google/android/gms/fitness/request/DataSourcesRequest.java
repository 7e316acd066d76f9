// Stand-in for Google Fit (play-services-fitness, not served): which data sources to find.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Carries the data types and source kinds to search for and must name at least one of each, though
 * SensorsClient here returns no sources for any request.
 */
public final class DataSourcesRequest {

    private final List<DataType> dataTypes;
    private final List<Integer> dataSourceTypes;

    private DataSourcesRequest(List<DataType> dataTypes, List<Integer> dataSourceTypes) {
        this.dataTypes = dataTypes;
        this.dataSourceTypes = dataSourceTypes;
    }

    public List<DataType> getDataTypes() {
        return dataTypes;
    }

    public static final class Builder {
        private final List<DataType> dataTypes = new ArrayList<>();
        private final List<Integer> dataSourceTypes = new ArrayList<>();

        public Builder setDataTypes(DataType... types) {
            dataTypes.addAll(Arrays.asList(types));
            return this;
        }

        public Builder setDataSourceTypes(int... types) {
            for (int type : types) {
                dataSourceTypes.add(type);
            }
            return this;
        }

        public DataSourcesRequest build() {
            if (dataTypes.isEmpty()) {
                throw new IllegalStateException("Must add at least one data type");
            }
            if (dataSourceTypes.isEmpty()) {
                throw new IllegalStateException("Must add at least one data source type");
            }
            return new DataSourcesRequest(dataTypes, dataSourceTypes);
        }
    }
}

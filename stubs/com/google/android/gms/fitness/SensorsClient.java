// Stand-in for Google Fit (play-services-fitness, not served): no device sensors are known.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.request.DataSourcesRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.List;

public class SensorsClient {

    SensorsClient() {
    }

    public Task<List<DataSource>> findDataSources(DataSourcesRequest request) {
        return Tasks.forResult(Collections.emptyList());
    }
}

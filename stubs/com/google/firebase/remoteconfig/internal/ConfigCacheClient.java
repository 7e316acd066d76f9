// Stand-in for a Remote Config internal named by merged callback code: the in-memory cache of the
// last stored config container.
package com.google.firebase.remoteconfig.internal;

import com.google.android.gms.tasks.Task;

public class ConfigCacheClient {

    public Task<ConfigContainer> cachedContainerTask;
}

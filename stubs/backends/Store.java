// Stand-in for a transport backend of Firebase's data transport (not served; disguised name): the
// service that runs a request.
package backends;

import requests.Request;

public class Store {
    public interface Service {
        Object execute(Request request);
    }

    public Service service;

    public Store(Service service) {
        this.service = service;
    }
}

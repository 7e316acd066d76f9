// Stand-in for a backend request of Firebase's data transport (not served; disguised name).
package requests;

public class Request {
}

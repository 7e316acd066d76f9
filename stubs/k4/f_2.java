// Stand-in for an unknown interface (disguised name) that app/listeners/FriendSearchResultCallback implements; it declares nothing.
package k4;

public interface f_2 {
}

// Stand-in for an unknown interface (disguised name) that app/model/ValueBag implements; it declares nothing.
package app.model;

public interface ValueHolder {
}

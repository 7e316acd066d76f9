// Stand-in for an unknown lookup type (disguised name) that app/model/ValueBag holds in a field; it declares nothing.
package mapping;

public interface Mapping {
}

// Stand-in for the Algolia Kotlin client (not on the class path; disguised name): a function of one argument.
package functional;

public interface Action1<A, R> {

    R invoke(A argument);
}

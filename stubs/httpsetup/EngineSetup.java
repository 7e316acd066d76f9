// Stand-in for the Algolia Kotlin client (not on the class path; disguised name): the HTTP engine. The stand-in makes no HTTP calls, so it only has a name.
package httpsetup;

public class EngineSetup {

    public String getName() {
        return "firestore-stand-in";
    }
}

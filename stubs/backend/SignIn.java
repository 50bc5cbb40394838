package backend;

/**
 * Stand-in for the sign-in service: the app starts signed in as the data file's account.
 */
public class SignIn {

    /** The signed-in session, or null when signed out. */
    public static String session() {
        return Backend.get().session();
    }

    public static void signIn() {
        Backend.get().signIn();
    }

    public static void signOut() {
        Backend.get().signOut();
    }
}

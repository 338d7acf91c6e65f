// Stand-in for the support library's Fragment (not served here): the framework's Fragment,
// which already has the getContext() that the app's fragments call.
package android.support.v4.app;

/**
 * Unlike the support library's, this is a framework Fragment.
 */
public class Fragment extends android.app.Fragment {
}

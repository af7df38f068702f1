// Stand-in for the old Android support library's android.support.v4.app.Fragment (not served;
// the app uses androidx). Glide 3 names it in overloads of Glide.with, so compiling a call to
// Glide.with needs the class; the app never makes one.
package android.support.v4.app;

public class Fragment {
}

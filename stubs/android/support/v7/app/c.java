/* Stand-in for the support library's AppCompatActivity under its shrunk name android.support.v7.app.c. */
package android.support.v7.app;

/**
 * The shrunk name of {@link AppCompatActivity}.
 */
public class c extends AppCompatActivity {
}

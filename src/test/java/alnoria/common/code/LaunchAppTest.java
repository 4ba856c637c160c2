/*
 * Starts the app from a launcher intent under Robolectric and lets SplashScreen hand over. It then
 * builds MainActivity from the very intent the splash started, so the main screen is reached as it
 * would be from the home screen. It checks the first type's first word, switches to type 2, and
 * prints a text picture of the screen before and after the switch. screen() reads the activity
 * field, so that field is set before it is called.
 */
package alnoria.common.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start as a user sees it: the launcher's splash screen, then the main screen, which is
 * printed. The README runs this as the app's start.
 */
public class LaunchAppTest extends AppTestBase {
    @Test
    public void splashOpensMainScreenWithTheFourTypes() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
        assertTrue(splash.findViewById(android.R.id.content).isShown());
        idle(1600);
        assertTrue(splash.isFinishing());
        // Robolectric only records the intent the splash starts and does not launch it, so
        // MainActivity is built by hand from that intent below.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        activity = controller.get();
        idle(300);
        System.out.println(screen());
        assertEquals(0, dict().mDictType);
        // getView with a null convertView inflates a fresh row, so this reads the word the adapter
        // binds at position 0.
        assertEquals("apple", ((TextView) list().getAdapter().getView(0, null, list()).findViewById(R.id.bis_item_word)).getText().toString());

        showType(2);
        assertEquals(2, dict().mDictType);
        System.out.println(screen());
    }

    private String screen() {
        StringBuilder out = new StringBuilder("== ");
        for (int id : TABS) {
            Button tab = activity.findViewById(id);
            // An enabled tab prints as its name padded with spaces, a disabled one as [name].
            out.append(tab.isEnabled() ? " " + tab.getText() + " " : "[" + tab.getText() + "]").append(' ');
        }
        ListView list = list();
        // At most five rows are printed: with 3 rows i runs 0 to 2, and with 12 it stops at 4
        // while the last line still says (12 rows).
        for (int i = 0; i < Math.min(5, list.getAdapter().getCount()); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            out.append("\n  ").append(((TextView) row.findViewById(R.id.bis_item_word)).getText())
                    .append("  ").append(((TextView) row.findViewById(R.id.bis_item_phonetic)).getText());
        }
        return out.append("\n  (").append(list.getAdapter().getCount()).append(" rows)").toString();
    }
}
